/*
 * Renames a single element to the tag that an inner action computes from that element. Backward,
 * the view's tag is pushed back through that action and the source, view and recovered contents
 * are merged. With no source element, a new element is built from the matching source type.
 * typeinf collects the element types the argument type allows; forward, backward and insertion all
 * rely on them through annoSrcTyList.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.ContentList;
import org.selteRo.Element;
import org.selteRo.Namespace;
import org.selteRo.Text;

public class XRename implements XAction{

    XAction action;
    List annoSrcTyList=null;
    boolean userAnno=false;
    List unrolling=new ArrayList(); // the recursive types isChoiceOfElm is unrolling
    
	Element ty_arg,ty_result;

	public XRename(XAction act){
		action=act;
	}

	public XRename(CodeElement elm){
		List elms=elm.getChildren();
		if (elms.size()!=1)
			Util.throwException("The transformation argument in xrename is not correct!");
		CodeElement actionElm=(CodeElement) elms.get(0);
		action=actionElm.makeAction();
	}	
  /**
   * Empty input passes through; more than one value is rejected.
   */
  public List tranForward(List S){
	 if (S instanceof ListNull) return S;
	 int len=S.size(); if (len==0) return S;
	 if (len!=1) Util.throwException("XRename should be applied to a single element!");
	 Element elm=(Element) S.get(0);
	 Element elm1=null;
	 List ValSeq=new ArrayList();
     // The tag action reads the same one-element list S. It must give exactly one Text or String,
     // whose value names the renamed copy.
     List V=action.tranForward(S);
     int lenV=V.size();
     if (lenV!=1) Util.throwException("The argument in XRename should return a string!");
     Object obj=V.get(0);
     if (obj instanceof Text){
       String newtag=((Text) obj).getValue();
       elm1=elm.setNameF(newtag);
       elm1.setID(elm.getID());
     }
     else if (obj instanceof String){
      String newtag=(String) obj;
      elm1=elm.setNameF(newtag);
      elm1.setID(elm.getID());
	 }
     else {
     	Util.throwException("The argument in XRename should return a string!");
     }
	 ValSeq.add(elm1);
	 return ValSeq;
  }

  public List tranBackward(List S, List V){
  	// A view with no updates leaves the source as it is, so the tag action is not run backward at
  	// all.
  	if (Util.getUpdatingSum(V)==0) return S;
  	int vlen=V.size();
  	if (vlen!=1)
  		Util.throwException("XRename should be applied to a single element (backward)!");
  	if (!(V.get(0) instanceof Element))
    	Util.throwException("XRename should be applied to a single element (backward)!");
	 Element elm=(Element) V.get(0);
	 ContentList ValSeq1=elm.getContent();
  	
    int len=S.size();
    // An empty source means the view element was inserted. It is rebuilt from the first annotated
    // TyElement choice whose content type accepts the view content, and fails through
    // Util.throwException if no annotation exists or none matches.
    if (len==0){
       if (annoSrcTyList!=null){
          List choices=annoSrcTyList;
          int len1=choices.size();
          if (len1==0)
             Util.throwException("The xrename must be annotated with element types of their choices!");
          for (int i=0;i<len1;i++){
             Element oneChoice=(Element)choices.get(i);
             if (oneChoice.getName().equals("TyElement")){
                List elmcnt=oneChoice.getChildren();
                //check the content conformance
                Element viewty=(Element)elmcnt.get(1);
				List newV=((Element)V.get(0)).getContent();
                if (Util.typingValues(newV,viewty)){
                   String tag=oneChoice.getChildTextTrim("label");
	 	           Element Val=new Element(tag);
	 	           Val.setID(oneChoice.getID());
	 	           // Updating status 3 marks the rebuilt element; it keeps the chosen type's ID
	 	           // and the view's content.
	 	           Val.setUpdatingStatus(3);
	 	           Val.setContent(ValSeq1);//also keep the content the same
                    List ValSeq=new ArrayList();
                    ValSeq.add(Val);
                    return ValSeq;
                }
             }
             else if (oneChoice.getName().equals("TySeq")){
				//need to do more
             }
             else Util.throwException("The annotated type on xrename should be element type!");
          }
          Util.throwException("The xrename cannot accept an changed view with incorrect type!");
       }
       Util.throwException("The xrename has to be annotated with its source type for processing insertions!");
       
    }//insertion
    Element elmS=(Element)S.get(0);
    ContentList ValSeq0=elmS.getContent();
    // Only the view's tag goes backward through the tag action, as a Text, so S2 carries the
    // source with its possibly changed name.
    Text newtag1=new Text(elm.getName());
    List V1=new ArrayList();
    V1.add(newtag1);
    List S2=action.tranBackward(S,V1);
    int s2len=S2.size();
    if (s2len!=1)
     Util.throwException("XRename should be applied to a single element (backward)!");
    Element elm1=(Element) S2.get(0);
    List ValSeq2=elm1.getContent();
    // Several annotated source types are merged under a TyChoice of them, one under that type, and
    // none under a null type.
    Element tempElm=null; //consider subtyping
    if (annoSrcTyList!=null){
       if (annoSrcTyList.size()>1){
          tempElm=new Element("TyChoice");
          tempElm.setContent(annoSrcTyList);
       }
       else if (annoSrcTyList.size()==1)
          tempElm=(Element)annoSrcTyList.get(0);
    }
    // Combines the original source content, the updated view content and the content returned by
    // the tag action's backward step.
    List ValSeq3=Util.merge(ValSeq0,ValSeq1,ValSeq2,tempElm);
    // The result takes its name, namespace and extra namespace declarations from the
    // backward-processed source, but its ID, updating status and attributes from the view element.
    Element newelm=new Element(elm1.getName());
    newelm.setID(elm.getID());
    newelm.setUpdatingStatus(elm.getUpdatingStatus());
    List updatedAttList=elm.getAttributes();
    for (int i=0;i<updatedAttList.size();i++){
       Attribute att=(Attribute)updatedAttList.get(i);
       newelm.setAttribute(att);
    }                        
    newelm.setNamespace(elm1.getNamespace());
    List addns=elm1.getAdditionalNamespaces();
    for (int i=0;i<addns.size();i++){
       newelm.addNamespaceDeclaration((Namespace)addns.get(i));
    }
    newelm.setContent(ValSeq3);
    List ValSeq=new ArrayList();
    ValSeq.add(newelm);
    return ValSeq;
 }
  
  /**
   * Rewrites the argument type and returns null unless it reduces to a choice of element types.
   * The result keeps each element's content type and ID but replaces its label.
   */
  public Element typeinf(Element argtype){
	 List filteredelms=new ArrayList();
	 argtype=Util.tyRewrite2(argtype);
	 if (!isChoiceOfElm(argtype,filteredelms))
	    return null;
	 ty_arg=argtype;
     if (!userAnno)
  	    annoSrcTyList=filteredelms;
	 Element tagnameElm=action.typeinf(argtype);
	 // An untyped tag action leaves the result untyped.
	 if (tagnameElm==null) return null;
	 // A tag action typed as TyString fixes the new label to its text; any other type gives the
	 // label "any". Example: a choice of elements a and b with a tag typed TyString "c" yields a
	 // TyChoice of two TyElement types, both labelled c.
	 String pretag="any";
	 if (tagnameElm.getName().equals("TyString"))
	    pretag=tagnameElm.getTextTrim();
	 List renamedElms=new ArrayList();
	 for (int i=0;i<filteredelms.size();i++){
	 	Element oneelm=(Element) filteredelms.get(i);
	    List cnts=oneelm.getChildren();  //children are label, content and external variable occurrences  
        if (cnts.size()==2){ //fixed well-tagged type
	 	   Element lbl=new Element("label");
	 	   lbl.setText(pretag);
	 	   Element newoneelm=new Element("TyElement");
	 	   newoneelm.addContent(lbl); //use label because tag may match var name
	 	   newoneelm.addContent((Element)cnts.get(1));
	 	   newoneelm.setID(oneelm.getID());
	 	   renamedElms.add(newoneelm);
	 	}
	 	else{ //nested type elmty(well-tag...,content,ty2...,ty-var)
	 	   Element lbl=new Element("label");
	 	   lbl.setText(pretag);
	 	   Element newoneelm=new Element("TyElement");
	 	   newoneelm.addContent(lbl); //use label because tag may match var name
	 	   newoneelm.addContent((Element)cnts.get(1));
	 	   // Only child index 2 is carried over, so a nested element type keeps its label
	 	   // replaced, its content and one further child.
	 	   newoneelm.addContent((Element)cnts.get(2));     	
	 	   newoneelm.setID(oneelm.getID());
	 	   renamedElms.add(newoneelm);
	 	}
	 }
	 if (renamedElms.size()>1) {
	 	ty_result=new Element("TyChoice");
	 	ty_result.setContent(renamedElms);
	 }
	 else {
	 	// isChoiceOfElm adds at least one element type whenever it returns true, so index 0 exists
	 	// here.
	 	ty_result=(Element) renamedElms.get(0);
	 }
	 return ty_result;
  }
   private boolean isChoiceOfElm(Element Ty, List filteredElms){
   	    // Collects into filteredElms every TyElement reachable through type variables,
   	    // single-child sequences, choices and recursive types. Any occurrence attribute, string
   	    // type, multi-child or empty sequence, or empty choice makes the whole type fail. On
   	    // failure the list may already hold some elements.
   	    if (Ty==null) return false;
		//types with occurrences (optional, one or more, zero or more) are not allowed
		Attribute occatt=Ty.getAttribute("occurrence");
	    if (occatt!=null) return false;

   	    String tykind=Ty.getName();
		if (tykind.equals("TyVar")){
			String tyname=Ty.getTextTrim();
			Element tydef=Init.typetable.getDefinition(tyname);
			return isChoiceOfElm(tydef,filteredElms);
	    }
		else if (tykind.equals("TyString")) return false;
		else if (tykind.equals("TyElement")){
			filteredElms.add(Util.tyRewrite2(Ty));
			return true;
	    }
	    else if (tykind.equals("TySeq")){
		   List cntty=Ty.getChildren();
		   if (cntty.size()!=1) return false;
		   Element onety=(Element) cntty.get(0);
		   return isChoiceOfElm(onety,filteredElms);
		}
        else if (tykind.equals("TyChoice")){
		   List cntty=Ty.getChildren();
		   // Every branch of a choice must itself qualify; one failing branch rejects the whole
		   // choice.
		   if (cntty.size()==0) return false;
		   for (int i=0;i<cntty.size();i++){
		   	  Element onety=(Element) cntty.get(i);
		   	  if (!isChoiceOfElm(onety,filteredElms)) return false;
		   }    
		   return true;
		}	 
		else if (tykind.equals("TyRec")){
			// Reached again outside any element type, the recursive type adds no new choice.
			if (unrolling.contains(Ty)) return true;
			//recursive type, unroll it once
			Element recVarNameElm=Ty.getChild("var");
			if (recVarNameElm==null)
				Util.throwException("No recrive variable defined in a recursive type!");
			String tyvar=recVarNameElm.getTextTrim();
			List tmpcnt=Ty.getChildren();
			if (tmpcnt.size()!=2)
				Util.throwException("Argument number error in one TyRec!");
			Element contentTy=(Element) ((Element)tmpcnt.get(1)).clone();
			Element unrolledTy=Util.typeSubstitution(tyvar,contentTy,Ty);
			// Each TyRec is unrolled once by substituting itself for its variable, so the
			// recursion ends when an element type or the TyRec itself is reached.
			unrolling.add(Ty);
			// The TyRec stays in unrolling only for this nested call. The list is a field, so it
			// must be emptied again before the next typeinf on this object.
			boolean isChoice=isChoiceOfElm(unrolledTy, filteredElms);
			unrolling.remove(Ty);
			return isChoice;
		}
		else {
			Util.throwException("Incorrect type tag in xrename!");
			return false;
		}
   }
}
