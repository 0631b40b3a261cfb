/*
 * Applies one inner transformation to every item of a source list and joins the per-item results
 * into a view list, optionally binding each item's index under a position variable in
 * Init.workingheap while the inner transformation runs. The backward direction first replays the
 * forward pass to learn how many view items each source item produced. If the view length is
 * unchanged, it cuts the updated view by those counts and maps each piece back to its item.
 * Otherwise it uses the source and view type annotations to line view pieces up with source items
 * and builds new source values for inserted pieces. typeinf derives the view type by walking the
 * source type, sending each leaf type through the inner transformation and tagging results with
 * increasing subsequence ids; it also fills in any annotation not given as an attribute, so a
 * changed view length can be handled only after both annotations are set.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

/**
 * Implements XAction so it can nest inside other transformations; the fields below are per
 * instance and are shared by the forward, backward and type inference methods.
 */
public class XMap implements XAction {

	/**
	 * Inner transformation, run once per source item in both directions and during type inference.
	 */
	XAction action;

	/**
	 * Rewritten argument type and resulting view type, both recorded by typeinf.
	 */
	Element ty_arg;

	Element ty_result;

	/**
	 * Types used to line up pieces when the view length changes; set from the viewty and srcty
	 * attributes, or else filled in by typeinf.
	 */
	Element annoViewTy=null;
	Element annoSrcTy=null;

	/**
	 * True when the matching annotation came from an attribute, so typeinf leaves it as it is.
	 */
	boolean userViewAnno=false;
	boolean userSrcAnno =false;

    /**
     * Name taken from the text of a <pos> child; while it is null, no index is bound.
     */
    String positionVar=null;
    /**
     * The one list object stored under positionVar; it holds the current index as a string, or
     * "-1" while a value for an inserted piece is built.
     */
    List positionVal = new ArrayList(1);

	/**
	 * positionVal starts with one entry so that set(0, ...) can overwrite it later.
	 */
	public XMap(XAction act) {
		action = act;
        positionVal.add("0");
	}
	/**
	 * Accepts either exactly one child, the action, or two elements with <pos> first and <code>
	 * second, where <code> holds exactly one action. Any other shape goes to Util.throwException.
	 */
	public XMap(CodeElement elm) {
        positionVal.add("0");
		List elms = elm.getChildren();
		if(elms.size()==1){
			CodeElement actionElm = (CodeElement) elms.get(0);
			action = actionElm.makeAction();
		} else if(elms.size()==2) {
			Object secondObj = elms.get(1);
			Object firstObj = elms.get(0);
			if(secondObj instanceof Element && firstObj instanceof Element) {
				Element codeElm = (Element) secondObj;
				Element posElm = (Element) firstObj;
				if(codeElm.getName().equals("code") && posElm.getName().equals("pos")) {
					List codeChildren = codeElm.getChildren();
					if(codeChildren.size()==1){
						CodeElement actionElm = (CodeElement) codeChildren.get(0);
                        action = actionElm.makeAction();
					} else {
						Util.throwException("The code under <xmap><code>...</code>.. should be one tran");
					}
					positionVar=posElm.getText();
				} else
					Util.throwException("The transformation arguments in one xmap should be elements: <pos>Var</pos><code>...</code>");
			} else 
					Util.throwException("The transformation arguments in one xmap should be elements: <code>...</code><pos>Var</pos>");
		} else {
			Util.throwException("The number of transformation arguments in xmap is not correct!");
        }
		// Annotation names are resolved through Init.typetable when the map is built, so the named
		// types must already be defined by then.
		Attribute viewtyatt = elm.getAttribute("viewty");
        if (viewtyatt != null){
            String tyname = viewtyatt.getValue();
            Element elmtypedef = Init.typetable.getDefinition(tyname);
			annoViewTy=elmtypedef;
            userViewAnno = true;
        }
		Attribute srctyatt = elm.getAttribute("srcty");
        if (srctyatt != null){
            String tyname = srctyatt.getValue();
            Element elmtypedef = Init.typetable.getDefinition(tyname);
			annoSrcTy=elmtypedef;
            userSrcAnno = true;
        }

	}

	/**
	 * Example: with S = [a, b] and positionVar p, the action sees [a] with p bound to "0", then
	 * [b] with p bound to "1", and the view is the two results joined in order. A ListNull source
	 * is returned as it is.
	 */
	public List tranForward(List S) {
        if(S instanceof ListNull) return S;
		int len = S.size();
		List ValSeq = new ArrayList();
        if(positionVar==null){
		    for (int i = 0; i < len; i++) {
                // Each item is passed as a one-item subList view of S.
                List Si = S.subList(i,i+1);
			    List Vi = action.tranForward(Si);
		        ValSeq.addAll(Vi);
            }
		    return ValSeq;
        } else{
		    for (int i = 0; i < len; i++) {
                // positionVal is a single-element list that is reused. Its one entry is overwritten
                // with the current index before it is stored under positionVar, and the binding is
                // freed after each item.
                positionVal.set(0,Integer.toString(i));
                Init.workingheap.store(positionVar, positionVal);
                List Si = S.subList(i,i+1);
			    List Vi = action.tranForward(Si);
                ValSeq.addAll(Vi);
                Init.workingheap.free(positionVar);
            }

		    return (ValSeq);
        }
	}

	public List tranBackward(List S, List V) {
        // When Util.getUpdatingSum gives zero for V, the source is returned unchanged and the
        // action is not run.
        if (Util.getUpdatingSum(V)==0){ return S;}
		int len = S.size();
		List lens = new ArrayList();
        List lensNo0 = new ArrayList();
		List ValSeq = new ArrayList();
        int originalViewLen = 0;
        // The forward pass is replayed with the same index bindings to learn how many view items
        // each source item produced; lens keeps every count and lensNo0 keeps only the non-zero
        // ones.
        for(int i =0;i<len;i++){
            List Si =S.subList(i,i+1);
            if(positionVar != null) {
                positionVal.set(0,Integer.toString(i));
			    Init.workingheap.store(positionVar, positionVal);
                }
            List Vi = action.tranForward(Si);
            if(positionVar != null) {
                Init.workingheap.free(positionVar);
            }
            int sublen = Vi.size();
            originalViewLen +=sublen;
            // Example: for S = [a, b, c] whose views have sizes 2, 0 and 1, lens is [2, 0, 1],
            // lensNo0 is [2, 1] and originalViewLen is 3.
            lens.add(new Integer(sublen));
            if(sublen != 0){lensNo0.add(new Integer(sublen));}
        }
        int newViewLen = V.size();
        boolean starBarinSrcTy= true;

		// Same total length: Util.split1 cuts V by lens, and piece i is mapped back with source
		// item i, so the loop needs at least one piece per source item.
		if(originalViewLen==newViewLen) {
            List subseqList = Util.split1(V, lens);
            for (int i = 0; i < len; i++) {
                if(positionVar != null) {
                    positionVal.set(0,Integer.toString(i));
			        Init.workingheap.store(positionVar, positionVal);
                }
                List Vi = (List) subseqList.get(i);
                List Si =S.subList(i,i+1);
                List updatedSi = action.tranBackward(Si,Vi);
                ValSeq.addAll(updatedSi);
                if(positionVar != null) {
                    Init.workingheap.free(positionVar);
                }
            }
            return (ValSeq);
		} else {
            // A changed length means view items were added or removed, and lining them up needs
            // both annotations.
            if (annoViewTy != null && annoSrcTy != null) {

                //check whether there is *| in annoSrcTy
                starBarinSrcTy = modifiedByStarAtTopLevel(annoSrcTy);
                 // InsSrc collects source values built for insertion pieces during alignment, in
                 // the order those pieces are placed, so the second pass can reuse them instead of
                 // calling the action again.
                 List InsSrc = new ArrayList();
                 List subseqList;
                 if(starBarinSrcTy){
                     // Util.split3 cuts V using only the non-zero counts and the view type; the
                     // loop below rebuilds the list as tempList so that every source item gets one
                     // piece, with insertion pieces placed between items.
                     subseqList= Util.split3(V, lensNo0,annoViewTy);
                     List tempList  = new ArrayList();
                     int pos=0;
                     // The piece at insBuiltPos has its value built already, as the last one in
                     // InsSrc: it waited past an empty-view source item.
                     int insBuiltPos=-1;
                     // idInTy1 lists the type ids of annoSrcTy in order; position() ranks a value
                     // by the index of its id in this list.
                     List idInTy1=new ArrayList();
                     Util.getTypeId(annoSrcTy,idInTy1);

                     int i;
                     each_lens:
                     for(i=0;i<lens.size();i++){
                         // pos walks subseqList while i walks source items, and the two advance
                         // independently.
                         int l = ((Integer)lens.get(i)).intValue();
                         if (l!=0){
                             if(pos>=subseqList.size()){break;};
                             List Vi = (List) subseqList.get(pos);
                             // Insertion pieces met before an item's own piece are placed ahead of
                             // it and given a source value built from an empty ListNull source,
                             // with the position bound to -1. A piece already built while handling
                             // an earlier empty item is not built twice.
                             while(Util.isInsList(Vi))
                             {
                               if(pos!=insBuiltPos){
                                 if(positionVar != null) {
                                     positionVal.set(0,Integer.toString(-1));
			                         Init.workingheap.store(positionVar, positionVal);
                                 }
                                 List insertedSi = action.tranBackward(new ListNull(), Vi);
                                 InsSrc.add(insertedSi);
                                 if(positionVar != null) {
                                     Init.workingheap.free(positionVar);
                                 }
                               }
                                 tempList.add(Vi);
                                 pos++;
                                 // The view ends inside this item's segment: the item and the
                                 // ones after it get empty pieces below.
                                 if(pos>=subseqList.size()){break each_lens;};
                                 Vi=(List) subseqList.get(pos);
                             }
                             // The first non-insertion piece becomes this item's own piece.
                             tempList.add(Vi);
                             pos++;
                         }else{
                              // An item whose old view was empty gets an empty piece, unless
                              // insertion pieces stand at pos.
                              if(pos>=subseqList.size()){break;};
                              List Vi = (List) subseqList.get(pos);
                              if (Util.isInsList(Vi))
                              {
                                  // Inserted pieces are ordered against this item by type: the
                                  // item's value id and the id of the inserted value's first
                                  // element are ranked in idInTy1.
                                  Object objSi =S.get(i);
                                  int idsi=Util.getOneValueId(objSi);
                                  int idv0;
                                  while(true)
                                  {
                                      List insertedSi;
                                      // A value already built for this piece is reused.
                                      if(pos==insBuiltPos){
                                          insertedSi = (List) InsSrc.get(InsSrc.size()-1);
                                      }else{
                                          if(positionVar != null) {
                                              positionVal.set(0,Integer.toString(-1));
			                                  Init.workingheap.store(positionVar, positionVal);
                                          }
                                          insertedSi = action.tranBackward(new ListNull(), Vi);
                                          InsSrc.add(insertedSi);
                                          insBuiltPos=pos;
                                          if(positionVar != null) {
                                              Init.workingheap.free(positionVar);
                                          }
                                      }
                                      idv0=Util.getOneValueId(insertedSi.get(0));
                                      // Example: with idInTy1 = [7, 9], an item of id 7 and an
                                      // inserted value of id 9, the insertion ranks 1 > 0 and
                                      // belongs after the item. The item takes an empty piece, and
                                      // the insertion stays at pos, with its built value kept, for
                                      // the next item.
                                      if (position(idv0,idInTy1)>position(idsi,idInTy1))
                                      {
                                          tempList.add(new ArrayList());
                                          continue each_lens;
                                      }
                                      else
                                      {
                                          // Otherwise the insertion goes before the item and the
                                          // scan moves on; when the next piece is not an
                                          // insertion, the item takes an empty piece and that
                                          // piece is left for the following item.
                                          tempList.add(Vi);
                                          pos++;
                                          if(pos>=subseqList.size()){tempList.add(new ArrayList());continue each_lens;};
                                         Vi=(List) subseqList.get(pos);
                                         if(!Util.isInsList(Vi))
                                         {
                                             tempList.add(new ArrayList());
                                             break;
                                         }
                                      }
                                  }
                              } else {tempList.add(new ArrayList());}
                         }
                     }
                     // Pieces left after the last item, such as trailing insertions, are appended,
                     // and items from index i on get empty pieces after an early break. When the
                     // loop ran to the end, i equals lens.size() and no empty pieces are added.
                     if (pos<subseqList.size()){tempList.addAll(subseqList.subList(pos, subseqList.size()));}
                     for(int j=i;j<lens.size();j++){tempList.add(new ArrayList());}
                     subseqList=tempList;

                 }else{
                    // Without a top-level repetition in the source type, the whole view is handled
                    // as one piece.
                    subseqList =  new ArrayList();
                    subseqList.add(V);
                 }

                 // Second pass: pos counts source items consumed and inspos counts insertion
                 // pieces consumed. An empty piece is never treated as an insertion.
                 int pos =0; int inspos = 0;
                 for(int i=0; i<subseqList.size();i++){
                    List Vi = (List) subseqList.get(i);
                     if(Vi.size()>0 && Util.isInsList(Vi))
                     {
                        if(positionVar != null) {
                            positionVal.set(0,Integer.toString(-1));
			                Init.workingheap.store(positionVar, positionVal);
                        }
                        // Values built during alignment are used in order, and later insertion
                        // pieces, such as those appended after the last item, are built here.
                        if(starBarinSrcTy){
                            if(inspos<InsSrc.size()) {
                                List insertedSi = (List) InsSrc.get(inspos);
                                 ValSeq.addAll(insertedSi);
                                } else{
                                   List insertedSi = action.tranBackward(new ListNull(), Vi);
                                   ValSeq.addAll(insertedSi);
                                  }
                            inspos++;
                        } else{
                            // With the whole view as one piece, an insertion is mapped back
                            // against the first source item when there is one.
                            if (S.size()>0)
                            {
                                List S0 = S.subList(0,1);
                                List insertedSi = action.tranBackward(S0, Vi);
                                ValSeq.addAll(insertedSi);
                                inspos++;
                            } else {
                               // InsSrc is filled only in the top-level repetition case, so here
                               // it is empty and a value is built from ListNull.
                               if(inspos<InsSrc.size()) {
                                 List insertedSi = (List) InsSrc.get(inspos);
                                 ValSeq.addAll(insertedSi);
                                } else{
                                     List insertedSi = action.tranBackward(new ListNull(), Vi);
                                     ValSeq.addAll(insertedSi);
                                }
                               inspos++;
                            }
                        }
			            if(positionVar != null) {
                                Init.workingheap.free(positionVar);
                         }



                    } else{
                        // An ordinary piece is mapped back with the next unconsumed source item;
                        // an empty piece gives that item an empty view.
                        if(S.size()>0){
                                if(positionVar == null) {
                                   List Si = S.subList(pos,pos+1);
                                   List updatedSi = action.tranBackward(Si,Vi);
                                   ValSeq.addAll(updatedSi);
                                   pos++;
                                }else{
                                   // The position bound here is the item's index in S.
                                   positionVal.set(0,Integer.toString(pos));
			                       Init.workingheap.store(positionVar, positionVal);
                                   List Si = S.subList(pos,pos+1);
                                    List updatedSi = action.tranBackward(Si,Vi);
                                    ValSeq.addAll(updatedSi);
                                    pos++;
                                    Init.workingheap.free(positionVar);
                                }
                        } else{
                                // With no source items, each ordinary piece becomes a new value
                                // built from ListNull.
                                List insertedSi = action.tranBackward(new ListNull(), Vi);
                                ValSeq.addAll(insertedSi);
                        }
                    }
                   
                    
                 }
                 return ValSeq;
            } else {
                Util.throwException("The xmap must be annotated (both source type and view type) for dealing with insertions!");
                return null;
            }
        }
	}

    /**
     * Returns the index of p in l, the ordered list of type ids; an id that is absent goes to
     * Util.throwException.
     */
    int position(int p,List l){
    for (int i=0;i<l.size();i++)
    {
        Integer iobj = (Integer) l.get(i);
        if (iobj.intValue() == p) {
            return i;
        }
    }
    Util.throwException("A source value is not in the XMap source type.");
    return 0;
    }


    /**
     * Reports whether a type may repeat at its top level. It is true for any element carrying an
     * occurrence attribute, for a sequence of more than one member, and for a choice with such an
     * alternative. Variables and recursive types are followed to their content, while leaves and
     * attribute kinds give false. Example: a TySeq of two TyElement children is true even without
     * an occurrence attribute.
     */
    boolean modifiedByStarAtTopLevel(Element Ty) {
	    String tykind = Ty.getName();
        Attribute occatt = Ty.getAttribute("occurrence");
        if (occatt != null ) {
                return true;
        }
	    if(tykind.equals("TyVar")){
	        String tyname = Ty.getTextTrim();
            Element tydef = Init.typetable.getDefinition(tyname);
            return modifiedByStarAtTopLevel(tydef);
        } else if(tykind.equals("TyUnit")){
            return false;
        } else if(tykind.equals("TyString")){
            return false;
        } else if(tykind.equals("TyElement")){
            return false;
            } else if(tykind.equals("TySeq")){
                List cntTy =Ty.getChildren();
                if(cntTy.size()>1) return true;
                else { //there is only one child
                    Element oneChocie =(Element)cntTy.get(0);
                    return modifiedByStarAtTopLevel(oneChocie);
                }
        } else if(tykind.equals("TyChoice")){
                List cntTy =Ty.getChildren();
                boolean Modified = false;
                for(int i=0;i<cntTy.size();i++) {
                    Element oneChocie =(Element)cntTy.get(i);
                    if(modifiedByStarAtTopLevel(oneChocie)) Modified = true;
                    }
                if(Modified) return true;
                else return false;
       } else if(tykind.equals("TyRec")){
                    List cntTy =Ty.getChildren();
                    // The second child of a TyRec is its body; the first is the variable name
                    // element that deepmap reads.
                    Element contentTy= (Element)((Element)cntTy.get(1)).clone();
                    return modifiedByStarAtTopLevel(contentTy);
        }else if(tykind.equals("TyAtt") || tykind.equals("TyAttSeq") || tykind.equals("TyAttChoice")){
            return false;
        }
        else {
	        Util.throwException("Wrong type tag name in xmap!");
            return false;
        }
    }




	/**
	 * Counter for subsequence ids handed out during one type inference; typeinf resets it to 1.
	 */
	int subseqid = 1;

	/**
	 * Rewrites the argument with Util.tyRewrite2 and maps it to a view type, using deepmapAtt for
	 * attribute types and deepmap otherwise. Unless the user gave them, the source annotation
	 * becomes the rewritten argument and the view annotation becomes the rewritten mapped type. A
	 * null argument yields null after only the counter reset.
	 */
	public Element typeinf(Element argtype) {
        subseqid=1;
		if (argtype == null)
			return null;
		ty_arg = Util.tyRewrite2(argtype);
        if(!userSrcAnno){annoSrcTy=ty_arg;}
		if(Util.isAttType(ty_arg)) {
            Element attChoices = new Element("TyAttChoice");
            Element temp = deepmapAtt(ty_arg,attChoices);
			// The leaf types collected in attChoices are passed to the action as one choice when
			// there are several; the returned type is not kept.
			if(attChoices.getChildren().size()>1) action.typeinf(attChoices);
            if(!userViewAnno){annoViewTy=Util.tyRewrite2(temp);}
            ty_result = temp;
			return ty_result;
        } else { 
            Element choices = new Element("TyChoice");
			Element temp = deepmap(ty_arg,choices);
			if(choices.getChildren().size()>1) action.typeinf(choices);
            if(!userViewAnno){annoViewTy=Util.tyRewrite2(temp);}
            // annoViewTy is taken before the star marks are removed, so it still carries them,
            // while ty_result does not.
            ty_result=removeStarBar(temp);
            return ty_result;
        }

	}

    // return a view type, and accTy with some content
	private Element deepmap(Element Ty, Element accTy) {
	    // Leaf types are appended to accTy and sent through action.typeinf, and each leaf result
	    // and each resolved variable gets the next subsequence id. A repeated leaf or variable is
	    // wrapped in a TySeq carrying its occurrence attribute and star="bar"; a TyElement with an
	    // occurrence attribute, for instance, reaches the action without it, and its view is a
	    // star-bar TySeq around the action's result.
	    String tykind = Ty.getName();
	    if(tykind.equals("TyVar")){
            Attribute occatt = Ty.getAttribute("occurrence");
	        String tyname = Ty.getTextTrim();
            Element tydef = Init.typetable.getDefinition(tyname);
            Element viewty = deepmap(tydef,accTy);
            // A variable whose definition maps to null contributes nothing, and the sequence and
            // choice builders drop null members.
            if (viewty==null){return null;}
	            viewty = viewty.setSubseqId(subseqid++);
                if(occatt == null) return viewty;
                else {
                    Element wrapper= new Element("TySeq");
                    wrapper.setAttribute(occatt);
                    wrapper.setAttribute(new Attribute("star","bar"));
                    wrapper.setContent(viewty);
                    return wrapper;
                }
        } else if(tykind.equals("TyUnit")){
            return Ty;
        } else if((tykind.equals("TyString"))||(tykind.equals("TyElement"))){
                Attribute occatt = Ty.getAttribute("occurrence");
                if (occatt != null ){
                    // The occurrence is removed from a copy that keeps the original ID, so the
                    // action types a single item while the wrapper carries the repetition.
                    Element copyTy = Ty.removeAttributeF(occatt);
                    copyTy.setID(Ty.getID());
                    accTy.addContent(copyTy);
                    Element viewty = action.typeinf(copyTy);
                    viewty=viewty.setSubseqId(subseqid++);
                    Element wrapper= new Element("TySeq");
                    wrapper.setContent(viewty);
                    wrapper.setAttribute(occatt);
                    wrapper.setAttribute(new Attribute("star","bar"));
                    return wrapper;
                }else {
                    accTy.addContent(Ty);
                    Element viewty = action.typeinf(Ty);
                    viewty=viewty.setSubseqId(subseqid++);
                    return viewty;
                }
        } else if(tykind.equals("TySeq")){
                List cnttys = Ty.getChildren();
                List newcnttys = new ArrayList();
                int len = cnttys.size();
		        for(int i = 0;i<len;i++){
		            Element cnttype = (Element)cnttys.get(i);
                    Element elm = deepmap(cnttype,accTy);
                    if (elm!=null) {
                        newcnttys.add(elm);
                    }
                }
                Element viewty = new Element("TySeq");
                viewty.setAttributes(Ty.getAttributes());
                Attribute occatt = viewty.getAttribute("occurrence");
                // Sequences keep their own attributes, and a repeated one is also marked
                // star="bar".
                if (occatt !=null) viewty.setAttribute(new Attribute("star","bar"));

                viewty.setContent(newcnttys);
                return viewty;
        } else if(tykind.equals("TyChoice")){
                List cnttys = Ty.getChildren();
                List newcnttys = new ArrayList();
                int len = cnttys.size();
		        for(int i = 0;i<len;i++){
		            Element cnttype = (Element)cnttys.get(i);
                    // Empty alternatives stay in the view as a fresh TyUnit and are not sent to
                    // the action.
                    if(!cnttype.getName().equals("TyUnit")){
                        Element elm = deepmap(cnttype,accTy);
                        if (elm!=null) {
                            newcnttys.add(elm);
                        }
                    }else{
                        newcnttys.add(new Element("TyUnit"));
                    }
                }
                Element viewty = new Element("TyChoice");
                viewty.setAttributes(Ty.getAttributes());
                Attribute occatt = viewty.getAttribute("occurrence");
                if (occatt !=null) viewty.setAttribute(new Attribute("star","bar"));
                viewty.setContent(newcnttys);
                return viewty;
        } else if(tykind.equals("TyRec")){

                Element recVarNameElm = Ty.getChild("var");
                if(recVarNameElm==null){
                    Util.throwException("No recrive variable defined in a recursive type!");
                }
                String tyvar =recVarNameElm.getText();
                List tmpcnt =Ty.getChildren();
                if (tmpcnt.size()!=2) {
	                Util.throwException("Argument number error in one TyRec!");
	            }
                // A recursive type is unrolled once with Util.typeSubstitution on a clone of its
                // body, keeps its occurrence attribute, and is then mapped again.
                Element contentTy= (Element)((Element)tmpcnt.get(1)).clone();
                Element unrolledTy = Util.typeSubstitution(tyvar,contentTy,Ty);
                Attribute occatt = Ty.getAttribute("occurrence");
                if(occatt!=null) unrolledTy.setAttribute(occatt);
                Element viewty = deepmap(unrolledTy,accTy);
                return viewty;
            } else {
                Util.throwException("Incorrect type tag in xmap!");
                return null;
            }
    }


    /**
     * Strips the star attribute at every level. Sequences and choices are rebuilt with stripped
     * children, other kinds get a copy without it that keeps the original ID, and a variable is
     * replaced by its stripped definition. For a TyVar, the attribute is removed from the element
     * passed in.
     */
    private Element removeStarBar(Element Ty) {
        String tykind = Ty.getName();
        if(tykind.equals("TyVar")){
            Attribute staratt = Ty.getAttribute("star");
            if (staratt != null ){
                Ty.removeAttribute(staratt);
            }
	        String tyname = Ty.getTextTrim();
            Element tydef = Init.typetable.getDefinition(tyname);
            Element viewty = removeStarBar(tydef);
            return viewty;
        } else if(tykind.equals("TyUnit")){
            return Ty;
        } else if(tykind.equals("TyString")){
            Attribute staratt = Ty.getAttribute("star");
            if (staratt != null ){
                Element newTy = Ty.removeAttributeF(staratt);
                newTy.setID(Ty.getID());
                return newTy;
            }else{
                return Ty;
            }
        } else if(tykind.equals("TyElement")){
            Attribute staratt = Ty.getAttribute("star");
            if (staratt != null ){
                Element newTy = Ty.removeAttributeF(staratt);
                newTy.setID(Ty.getID());
                return newTy;
            }else{
                return Ty;
            }
        } else if(tykind.equals("TySeq") || tykind.equals("TyChoice")){
            Element newTy = new Element(tykind);
            List atts = Ty.getAttributes();
            newTy.setAttributes(atts);
            Attribute staratt = newTy.getAttribute("star");
            if (staratt != null ){
                newTy.removeAttribute(staratt);
            }
            List cntList =Ty.getContent();
            for(int i=0;i<cntList.size();i++){
               Element elmTy=(Element)cntList.get(i);
               newTy.addContent(removeStarBar(elmTy));
            }
            return newTy;
        } else if(tykind.equals("TyRec")) {
            Attribute staratt = Ty.getAttribute("star");
            if (staratt != null ){
                Element newTy = Ty.removeAttributeF(staratt);
                newTy.setID(Ty.getID());
                return newTy;
            }else{
                return Ty;
            }
        }else{
            Attribute staratt = Ty.getAttribute("star");
            if (staratt != null ){
                Element newTy = Ty.removeAttributeF(staratt);
                newTy.setID(Ty.getID());
                return newTy;
            }else{
                return Ty;
            }
        }
    }
  


////////////////////////////////////////////////////////
//no star bar
	private Element deepmapAtt(Element Ty, Element accTy) {
        // Maps attribute types like deepmap but with no occurrence handling or star wrappers: each
        // TyAtt goes into accTy and through the action, variables follow their definitions, and
        // attribute sequences and choices are rebuilt from their mapped members without their
        // original attributes.
        String tykind = Ty.getName();
	    if(tykind.equals("TyVar")){
	        String tyname = Ty.getTextTrim();
            Element tydef = Init.typetable.getDefinition(tyname);
            Element viewty = deepmapAtt(tydef,accTy);
	            viewty = viewty.setSubseqId(subseqid++);
                return viewty;
        } else if(tykind.equals("TyAtt")){
                accTy.addContent(Ty);
                Element viewty = action.typeinf(Ty);
                viewty=viewty.setSubseqId(subseqid++);
		        return viewty;
        } else if(tykind.equals("TyAttSeq")||tykind.equals("TyAttChoice")){
                List cnttys = Ty.getChildren();
                List newcnttys = new ArrayList();
                int len = cnttys.size();
		        for(int i = 0;i<len;i++){
		            Element cnttype = (Element)cnttys.get(i);
                    Element elm = deepmapAtt(cnttype,accTy);
                    if (elm!=null) {
                        newcnttys.add(elm);
                    }
                }
                Element viewty = new Element(tykind);
                viewty.setContent(newcnttys);
                return viewty;
            } else {
                Util.throwException("Incorrect attribute tag in xmap!");
                return null;
            }
        }
}
