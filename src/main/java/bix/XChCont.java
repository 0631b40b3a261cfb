package bix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Content;
import org.selteRo.Element;

/**
 * Rebuilds one element whose content and attributes are produced by the argument actions in xlist.
 * Each action is run on an empty input, and its result becomes either attributes or content of the
 * new element.
 */
public class XChCont implements XAction{
	List xlist = null;
	/* all the type annotations. It must be set by the command interpreter if user does not*/
	List annoViewTys = null ;   
	List attTys = null ;
	
	boolean userAnno  = false;  // whether the annotation is set by users
	List viewKindFromTypeInf = new ArrayList();
	List unrolling = new ArrayList(); // the recursive types isChoiceOfElm is unrolling
	
	Element ty_arg , ty_result;
	
	
	public XChCont(List actionlist){
		xlist = actionlist;
	}
	
	/* Load view type annotations from action definitions */
	public XChCont(CodeElement elm){
		List elms = elm.getChildren();
		Iterator iterator = elms.iterator();
		List actionList = new ArrayList();
		while (iterator.hasNext()){
			CodeElement actionElm = (CodeElement)iterator.next();
			XAction act = actionElm.makeAction();
			actionList.add(act);
		}
		xlist = actionList;
		
		Attribute viewtyatt = elm.getAttribute("viewty");
		if(viewtyatt != null){
			// annotation is present
			// create the view type annotation 
			String tynames =  viewtyatt.getValue();
			String[] viewTypeNameArray = tynames.split(":");
			annoViewTys = new ArrayList();
			userAnno = true;
			// The annotation holds one type name per argument action, separated by ':', so "a:b"
			// needs exactly two actions.
			if(viewTypeNameArray.length != xlist.size()) Util.throwException("The numbers of type annotations and argument transformations are not consistent!");
			for(int i = 0;i < viewTypeNameArray.length;i++){
				String tyname = viewTypeNameArray[i];
				Element elmtypedef = Init.typetable.getDefinition(tyname);
				annoViewTys.add(elmtypedef);
			}
		}
	}
	

	public List tranForward(List seq) {
		// A ListNull input passes through unchanged in place of an element.
		if (seq instanceof ListNull) return seq;
		
		int len = seq.size();
		
		if (len != 1) Util.throwException("XChCont should be applied to a single element!");
        Object obj = seq.get(0);
        if (!(obj instanceof Element)) Util.throwException("XChCont must accept a single element!");
		Element elm = (Element) obj;
		Element newElm = new Element(elm.getName());
		newElm.setID(elm.getID());
		List  newContent = newElm.getContent();
		List  attList = newElm.getAttributes();
		
		int xlen = xlist.size();
		for(int i = 0;i < xlen;i++){
			Object item = xlist.get(i);
			XAction action = (XAction) item;
			// Each argument action gets a fresh empty list, so its output does not depend on the
			// source element's content.
			List actVals = action.tranForward(new ArrayList());
			// A null result from any argument aborts the whole forward step with null.
			if( actVals == null ) return null;
			// An empty result counts as attributes only when type inference recorded kind 0 for
			// this index. Otherwise it goes to the content.
			if(actVals.size() > 0 && isAttributeList(actVals,i))
				attList.addAll(actVals);
			else
				newContent.addAll(actVals);
		}
		List ValSeq = new ArrayList();
	    ValSeq.add(newElm);
	    return ValSeq;
	}
	
	
	
	
	
	/**
	 * Returns true when items are all Attributes and false when they are all Content or String. A
	 * mixture, or any other object, throws. For an empty list, viewKindFromTypeInf is read at
	 * index, so typeinf must have filled it first or the list must be empty.
	 */
	private boolean isAttributeList(List items,int index){
		int len = items.size();
		if (len == 0){
			/* Empty list: fall back on the kinds found by type inference */
			if (viewKindFromTypeInf.size() == 0) return false;
			// The value is 0 for attribute and 1 for content, matching what typeinf records.
			Integer kind = (Integer)  viewKindFromTypeInf.get(index);
			if(kind.intValue() == 0) return true;
			return false;
		}
		boolean isAtt = false;
		boolean isContent = false;
		
		for (int i = 0;i < items.size();i++){
			Object obj = items.get(i);
			if (obj instanceof Attribute)
				isAtt = true;
			else if (obj instanceof Content || obj instanceof String)
				isContent = true;
			else Util.throwException("XChcont only accepts attibutes or contents");			
		}
		if(isAtt && isContent){
    		Util.throwException("One argument transformation of XChcont contains the mixture of attibutes and contents ");
    	}
		if(isAtt) return true;
		if(isContent) return false;
		Util.throwException("One argument transformation of XChcont contains neither attibutes nor contents ");
		return false;
	}
	

	public List tranBackward(List old,List valSeq){
		/* If modified, annoViewTy must be a list, otherwise, it returns the original source */
		if (Util.getUpdatingSum(valSeq) == 0) return old;
		int vlen = valSeq.size();
		if ((vlen != 1)) Util.throwException("XChCont should be applied to a single element (backward)!");
		List contentLens = new ArrayList(); // the content
		List attLens = new ArrayList(); //the attirbute
		List viewKind  = new ArrayList(); // the kind
		int xlen = xlist.size();
		int originalViewLen = 0;  // the number of sources in the view
		int originalAttLen = 0; // the number of sources attributes in the view.
		
		
		// Each action is run forward again to learn how many items it produced and of which kind.
		// contentLens then holds the content lengths and attLens the attribute lengths, each in
		// action order.
		for(int i= 0 ; i < xlen;i++){
			XAction action = (XAction) xlist.get(i);
			List actVals = action.tranForward(new ArrayList());
			int sublen = actVals.size();
			if (isAttributeList(actVals,i)){
				viewKind.add(new Integer(0));
				originalAttLen  += sublen;
				attLens.add(new Integer(sublen));
			}else{
				viewKind.add(new Integer(1));
				originalViewLen += sublen;
				contentLens.add(new Integer(sublen));
			}
		}
		Element elmV = (Element)valSeq.get(0);
		List viewContent = elmV.getContent();
		List subseqList = null; 
		// If the view content length still matches what the actions produce, it is split by those
		// lengths. For example, contentLens [2,1] splits 3 items into 2 and 1.
		if(originalViewLen == viewContent.size()) 
			subseqList = Util.split1(viewContent,contentLens);
		else{
			// A length change means items were inserted or deleted, so the split has to come from
			// the type annotations. With a single action, that action receives the whole content.
			if (annoViewTys != null){
				if(xlist.size() == 1){
					subseqList = new ArrayList();
					subseqList.add(viewContent);
				}
				else subseqList = Util.split2(viewContent,contentLens,annoViewTys);
			}  
			else Util.throwException("The xchcont must be annotated for dealing with insertions!");
		}
		
		List updatedAttList = elmV.getAttributes();
		List subseqAttList = null;
		// The same length test is applied to attributes. On a mismatch each expected attribute is
		// found by name, and attTys must have been set by typeinf.
		if(originalAttLen == updatedAttList.size())
			subseqAttList = Util.split1(updatedAttList,attLens);
		else{
		 /*
		  * attributes are inserted in elmV 
		  * at this situation, attributeTypes accompanied with attributes must be presented.
		  */
			subseqAttList = new ArrayList();
			for(int i =0;i <  attTys.size();i++){
				Element attTyi = (Element) attTys.get(i);
				// Each type is rewritten before its name is checked, so only a resolved TyAtt is
				// accepted.
				attTyi = Util.tyRewrite2(attTyi);
				if(!attTyi.getName().equals("TyAtt"))
				Util.throwException("The " + i + " attribute expression must have TyAtt type, rather than "
						+ attTyi.getName());
				String attNamei = attTyi.getChildText("name");
				int j = 0;
				for(j = 0;j < updatedAttList.size();j++){
					Attribute att = (Attribute)updatedAttList.get(j);
					if(att.getName().equals(attNamei)){
						// A one-item subList view of the view's attribute list is taken, not a
						// copy.
						List tempAtt = updatedAttList.subList(j , j+1);
						subseqAttList.add(tempAtt);
						break;
					}
				}
				// An attribute that is missing from the view is given with the name and an empty
				// value.
				if(j == updatedAttList.size()){
					List tempAtt = new ArrayList();
					Attribute tempatt	= new Attribute(attNamei,"");
					tempAtt.add(tempatt);
					subseqAttList.add(tempAtt);
				}
			}
		}
		
	     int viewindex = 0; // the index for the list
	     int attindex = 0;
	     // viewindex and attindex advance separately, so content and attribute slices are consumed
	     // in the order the actions appear.
	     for(int i =0;i < xlen;i++){
				XAction action = (XAction) xlist.get(i);
				Integer kindOfAction = (Integer) viewKind.get(i);
				if(kindOfAction.intValue() == 1){
					/* update the entire content */
					List actVals = (List)subseqList.get(viewindex);
					viewindex++;
					// Empty slices are skipped, so those actions get no backward call.
					if(actVals.size() > 0)
					 action.tranBackward(new ArrayList(), actVals);
				}else{
					/* update the entire attributes */
					List actAtts = (List)subseqAttList.get(attindex);
					attindex++;
					if(actAtts.size() > 0)
					 action.tranBackward(new ArrayList(), actAtts);
				}
	     }
	     Element newElm = null;
	     // With no old source, a fresh element is built. Otherwise the old element is renamed
	     // through setNameF, and its returned element is used. Content and attributes come from
	     // the actions' backward updates, not from here.
	     if (old.size() == 0){
				newElm = new Element(elmV.getName());
				newElm.setID(elmV.getID());
			}
	     else{
				Element oldElm = (Element)old.get(0);
				newElm = oldElm.setNameF(elmV.getName());
				newElm.setID(elmV.getID());
			}
		List NewValSeq = new ArrayList();
		NewValSeq.add(newElm);
		return NewValSeq;
	 }
	
	/**
	 * Infers the result element type and records, per action, whether it yields attributes (0) or
	 * content (1) in viewKindFromTypeInf. It also fills annoViewTys when the user gave none, and
	 * it fills attTys. Returns null if the argument is not a choice of at least one element.
	 */
	public Element typeinf(Element argtype) {
		/* check that all types are elements */
		List tags = new ArrayList();
		List tagsID = new ArrayList();
		if(!isChoiceOfElm(argtype,tags,tagsID) || tags.size() == 0) return null;
		ty_arg = argtype;
		/* types of the attribute views */
		attTys = new ArrayList();
		
		int len = xlist.size();
		if(!userAnno){
			/* type annotation are infered by the type checker.*/
			annoViewTys = new ArrayList();
			// Without a user annotation, the content types are derived by running each action's
			// typeinf on TyUnit.
			if (len == 0) annoViewTys.add(new Element("TyUnit"));
			else if (len != 1){
				/* determine the kinds of transformations */
				for(int i = 0;i < len;i++){
					XAction act = (XAction)xlist.get(i);
					Element viewtyi = act.typeinf(new Element("TyUnit"));
					/* we need to determine whether viewtyi is an attribute or content type */
					if(Util.isAttType(viewtyi)){
						/* the augmented view is for attribute */
						attTys.add(viewtyi);
						viewKindFromTypeInf.add(new Integer(0));
					}
					else{
						viewKindFromTypeInf.add(new Integer(1));
						annoViewTys.add(Util.tyRewrite2(viewtyi));
					}
				}
				// When every action yields attributes, the content type falls back to TyUnit.
				if(annoViewTys.size() == 0) annoViewTys.add(new Element("TyUnit"));
			}else{ // len ==1
				XAction act = (XAction)xlist.get(0);
				Element viewty = act.typeinf(new Element("TyUnit"));
				if(Util.isAttType(viewty)){
					annoViewTys.add(new Element("TyUnit"));
					attTys.add(viewty);
					viewKindFromTypeInf.add(new Integer(0));
				}else{
					annoViewTys.add(Util.tyRewrite2(viewty));
					viewKindFromTypeInf.add(new Integer(1));
				}
			}
		}
		
		// With several possible source tags, the result is a TyChoice that has one TyElement per
		// tag, each keeping its tag's ID.
		if(tags.size() > 1){
			/* as result of type inference, we always reduce all type variables so that ty_result will have no type definition */
			ty_result = new Element("TyChoice");
			for(int j = 0;j <  tags.size();j++){			
				String tag = (String)tags.get(j);
				Element onechoice = new Element("TyElement");
				Element lbl = new Element("label");
				lbl.setText(tag);
				onechoice.addContent(lbl);
				onechoice.setID(((Integer)tagsID.get(j)).intValue());
				/* for length = 0,1 the types are the same */
				if(len==0){
					onechoice.addContent(new Element("TyUnit"));
					ty_result.addContent(onechoice);
				}
				else if (len == 1){
					XAction act = (XAction)xlist.get(0);
					// With a user annotation the kinds are not yet known, so they are inferred and
					// recorded here. This happens once per tag, so viewKindFromTypeInf can grow by
					// one entry for each tag.
					if (userAnno){	
						Element viewty = act.typeinf(new Element("TyUnit"));
						if(Util.isAttType(viewty)){
							onechoice.addContent(new Element("TyUnit"));
							onechoice.addContent(viewty);
							viewKindFromTypeInf.add(new Integer(0));
						}
						else {onechoice.addContent(viewty);viewKindFromTypeInf.add(new Integer(1));}
					}
					else {
						Element viewty = (Element)annoViewTys.get(0);
						onechoice.addContent(viewty);
						if(attTys.size() == 1){
							Element tempAtt = (Element)attTys.get(0);
							onechoice.addContent(tempAtt);
						}else if(attTys.size() > 1){
							Element tempAtt = new Element("TyAttSeq");
							// setContent takes the attTys list, so the same list is shared by
							// every choice.
							tempAtt.setContent(attTys);
							onechoice.addContent(tempAtt);
						}
					}
					ty_result.addContent(onechoice);
				}
				else{
					Element cntty = new Element("TySeq");
					if(userAnno){
						for(int i = 0;i < len;i++){
							XAction act = (XAction)xlist.get(i);
							// The attribute types are recorded once, for the first tag; later tags
							// share them.
							Element viewtyi = act.typeinf(new Element("TyUnit"));
							if(Util.isAttType(viewtyi)) {
								if(j == 0) attTys.add(viewtyi);
								viewKindFromTypeInf.add(new Integer(0));
							}
							else{
								cntty.addContent(viewtyi);
								viewKindFromTypeInf.add(new Integer(1));
							}
						}
						if(cntty.getContentSize() == 0) cntty.addContent(new Element("TyUnit"));
					}
					else{
						for(int i = 0;i < annoViewTys.size() ;i++){
							Element viewtyi = (Element)annoViewTys.get(i);
							cntty.addContent(viewtyi);
						}
					}
					onechoice.addContent(cntty);
					if(attTys.size() == 1){
						Element tempAtt = (Element)attTys.get(0);
						onechoice.addContent(tempAtt);
					}else if(attTys.size() > 1){
						Element tempAtt = new Element("TyAttSeq");
						tempAtt.setContent(attTys);
						onechoice.addContent(tempAtt);
					}
					ty_result.addContent(onechoice);
				}
			}
		}else{
			String tag = (String) tags.get(0);
			Element onechoice = new Element("TyElement");
			Element lbl = new Element("label");
			lbl.setText(tag);
			onechoice.addContent(lbl);
			onechoice.setID(((Integer)tagsID.get(0)).intValue());
				if(len==0){
					onechoice.addContent(new Element("TyUnit"));
				}
				else if (len == 1){
					XAction act = (XAction)xlist.get(0);
					if (userAnno){	
						Element viewty = act.typeinf(new Element("TyUnit"));
						if(Util.isAttType(viewty)){
							onechoice.addContent(new Element("TyUnit"));
							onechoice.addContent(viewty);
							viewKindFromTypeInf.add(new Integer(0));
						}
						else {
							viewKindFromTypeInf.add(new Integer(1));
							onechoice.addContent(viewty);
						}
					}
					else {
						Element viewty = (Element)annoViewTys.get(0);
						onechoice.addContent(viewty);
						if(attTys.size() == 1){
							Element tempAtt = (Element)attTys.get(0);
							onechoice.addContent(tempAtt);
						}else if(attTys.size() > 1){
							Element tempAtt = new Element("TyAttSeq");
							tempAtt.setContent(attTys);
							onechoice.addContent(tempAtt);
						}
					}
				}
				else {
					Element cntty = new Element("TySeq");
					if(userAnno){
							for(int i = 0;i < len;i++){
								XAction act = (XAction)xlist.get(i);
								Element viewtyi = act.typeinf(new Element("TyUnit"));
								if(Util.isAttType(viewtyi)) {
									attTys.add(viewtyi);
									viewKindFromTypeInf.add(new Integer(0));
									}
								else {
									cntty.addContent(viewtyi);
									viewKindFromTypeInf.add(new Integer(1));
								}
							}
							if(cntty.getContentSize() == 0) cntty.addContent(new Element("TyUnit"));
						}
						else {
							for(int i =0;i< annoViewTys.size() ;i++){
								Element viewtyi = (Element)annoViewTys.get(i);
								cntty.addContent(viewtyi);
							}
						}
					onechoice.addContent(cntty);
					if(attTys.size() == 1){
						Element tempAtt = (Element)attTys.get(0);
						onechoice.addContent(tempAtt);
					}else if(attTys.size() > 1){
						Element tempAtt = new Element("TyAttSeq");
						tempAtt.setContent(attTys);
						onechoice.addContent(tempAtt);
					}
				}
				ty_result = onechoice;
		}
		return ty_result ;
 }
	
	/**
	 * Collects the tags and IDs of every element type that ty can be, through variables,
	 * single-item sequences, choices and recursion. Returns false for strings, occurrence
	 * modifiers, empty choices or longer sequences. TyUnit is accepted but adds no tag.
	 */
	private boolean isChoiceOfElm(Element ty,List tags,List tagsID){
		if(ty == null) return false;
		Attribute occatt = ty.getAttribute("occurrence");
		if (occatt != null)
				return false;
		String tykind = ty.getName();
		if(tykind.equals("TyVar")){
			String tyname = ty.getTextTrim();
			Element tydef = Init.typetable.getDefinition(tyname);
			return isChoiceOfElm(tydef,tags,tagsID);
		}else if(tykind.equals("TyUnit") ) return true;
		else if(tykind.equals("TyString")) return false;
		else if(tykind.equals("TyElement") ){
			String tag = ty.getChildTextTrim("label");
			tags.add(tag);
			tagsID.add(new Integer(ty.getID()));
			return true;
		}else if(tykind.equals("TySeq")){
			List cntty = ty.getChildren();
			if (cntty.size() != 1) return false;
			Element onety = (Element)cntty.get(0);
			return isChoiceOfElm(onety, tags, tagsID);
		}else if(tykind.equals("TyChoice")){
			List cntty = ty.getChildren();
			if(cntty.size() == 0) return false;
			for(int i= 0;i < cntty.size();i++){
				Element onety = (Element)cntty.get(i);
				if(!isChoiceOfElm(onety,tags,tagsID))
					return false;
			}
			return true;
		}else if(tykind.equals("TyRec")) {
			// Reached again outside any element type, the recursive type adds no new choice.
			if(unrolling.contains(ty)) return true;
			Element recVarNameElm = ty.getChild("var");
			if(recVarNameElm == null ) Util.throwException("No recrive variable defined in a recursive type!");
			String tyvar = recVarNameElm.getTextTrim();
			List tmpcnt = ty.getChildren();
			if(tmpcnt.size() != 2) Util.throwException("Argument number error in one TyRec!");
			// A recursive type is unrolled once, by substituting the type itself for its variable
			// in a clone of its body, and then checked again.
			Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();
			Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, ty);
			unrolling.add(ty);
			boolean isChoice = isChoiceOfElm(unrolledTy, tags, tagsID);
			unrolling.remove(ty);
			return isChoice;
		} else{
			Util.throwException("Incorrect type tag in xchcont!");
		}
		return false;  // make java compiler happy
	}
	
	
}
