/*
 * Forward, the single input element is replaced by its content list; backward, an element is
 * rebuilt around the changed content, keeping the old element's name, id, attributes and
 * namespaces. For insertions there is no old element, so the new one is built from the source type
 * choices in annoSrcTy. Those choices come from the srcty annotation or from typeinf. typedefflat
 * flattens a type into its TyElement choices, resolving type variables through Init.typetable and
 * unrolling recursive types. Inserted views throw backward unless annoSrcTy has been set by one of
 * these two routes.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Content;
import org.selteRo.Element;
import org.selteRo.Namespace;

/* Extract the contents of a single element. */
public class XChild implements XAction {
	XAction tran;
	
	/**
	 * Holds only TyElement types, since typedefflat adds nothing else to its list.
	 */
	List annoSrcTy = null ; // the source type is set by users whenever annoSrcTy != null
	boolean userAnno = false;
	
	Element ty_arg , ty_result;
	
	/**
	 * Static, so it is shared by every XChild and every typedefflat call. A TyRec is added before
	 * its unrolled body is flattened and removed afterwards; meeting it again meanwhile ends that
	 * branch.
	 */
	static List unrolling = new ArrayList(); // the recursive types typedefflat is unrolling
	
	public XChild(){
		
	}
	
	public XChild(CodeElement elmcode){
		Attribute srctyatt = elmcode.getAttribute("srcty");
		if(srctyatt != null){
			// annotation is present
			// it only allows one annotation, which must be a choice of element types.
			List srcTy = new ArrayList();
			String tyname = srctyatt.getValue();
			Element elm = new Element("TyVar");
			elm.setText(tyname);
			// Wrapping the name in a TyVar lets typedefflat resolve it through the type table like
			// any type reference.
			typedefflat(elm,srcTy);
			annoSrcTy = srcTy;
			userAnno = true;
		}
	}
	
	/* the source type must be of element types */
	/* we do not check the existence of an element since a sub-structure view may be created on it */
	public static void typedefflat(Element elm,List accTypeChoices){
		// Checked on every recursive call, so a modifier on a nested choice member or on a
		// resolved definition is rejected too.
		Attribute occatt = elm.getAttribute("occurrence");
		if (occatt != null)
				Util.throwException("The annotation type  on XChild cannot have occurence modifiers!");
		if(elm.getName().equals("TyElement")) accTypeChoices.add(elm);
		else if(elm.getName().equals("TyVar")){
			String newtyname = elm.getTextTrim();
			Element tydef = Init.typetable.getDefinition(newtyname);
			typedefflat(tydef,accTypeChoices);
		}else if(elm.getName().equals("TyChoice")){
			List cnt = elm.getChildren();
			int len = cnt.size();
			for(int i =0;i< len;i++){
				Element oneChoice = (Element)cnt.get(i);
				typedefflat(oneChoice,accTypeChoices);
			}
		}
		else if(elm.getName().equals("TySeq")){
			List cnt = elm.getChildren();
		    int len = cnt.size();
		    // TyUnit members are skipped, and a member that adds no choices is allowed. The first
		    // member that adds choices sets this flag, and a second one throws. For example,
		    // TySeq[TyUnit, TyVar a] with a a TyElement gives one choice, while TySeq[TyElement a,
		    // TyElement b] throws.
		    boolean onlyoneelement = false; 
		    int oldnum = accTypeChoices.size();
		    for (int i =0;i< len;i++){
		    	Element oneChoice = (Element)cnt.get(i);
		    	if(!oneChoice.getName().equals("TyUnit")) {
		    		oldnum = accTypeChoices.size();
		    		typedefflat(oneChoice,accTypeChoices);
		    		if( (accTypeChoices.size() > oldnum) && onlyoneelement )
		    			Util.throwException("XChild cannot be applied to a sequence!");
		    		else if(accTypeChoices.size() > oldnum) onlyoneelement = true;
		    	}
		    }
		} else if (elm.getName().equals("TyRec")){
			// Reached again outside any element type, the recursive type adds no new choice.
			if(unrolling.contains(elm)) return;
			Element recVarNameElm = elm.getChild("var");
			if(recVarNameElm == null ) Util.throwException("No recrive variable defined in a recursive type!");
			String tyvar = recVarNameElm.getTextTrim();
			List tmpcnt = elm.getChildren();
			if(tmpcnt.size() != 2) Util.throwException("Argument number error in one TyRec!");
			// The body is the second child, after var; substitution works on a clone of it.
			Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();
			Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, elm);
			unrolling.add(elm);
			typedefflat(unrolledTy,accTypeChoices);
			unrolling.remove(elm);
 		}
		else Util.throwException("The annotation type  on XChild can only be element type or their choices!");
	 }
	
	public List tranForward(List seq) {
		if (seq instanceof ListNull) return seq;
		int len = seq.size();
		
		// An empty input gives the same empty list back, not an error.
		if (len == 0) return seq;
		if (len != 1) Util.throwException("XChild should be applied to a single element!");
	    Element  elm = (Element) seq.get(0);
	    List ValSeq = elm.getContent();
	    return ValSeq;
	}
	
	public List tranBackward(List oldSeq,List changed) {
		/* backprop on xchild should be sound 
		 * since the transformation always brings the value in sync */
		if (Util.getUpdatingSum(changed) == 0) return oldSeq;
		// The first choice whose content type, the child after label, accepts the view by id gives
		// the new element its tag and id. The changed list becomes that element's content, with
		// updating status 3.
		if (Util.isInsList(changed)){
			// we need to know which choice is instiantiated.
			if (annoSrcTy != null){
				List choices = annoSrcTy;
				int len1 = choices.size();
				if(len1 == 0) Util.throwException("The xchild must be annotated with element types of their choices!");
				for(int i =0;i< len1;i++){
					Element oneChoice = (Element)choices.get(i);
					if(oneChoice.getName().equals("TyElement")){
					List elmcnt = oneChoice.getChildren();
					Element viewty = (Element)elmcnt.get(1);
					if(Util.valInTypeById(changed, viewty)){
						String tag = oneChoice.getChildTextTrim("label");
						Element Val = new Element(tag);
						Val.setUpdatingStatus(3);
						Val.setID(oneChoice.getID());
						Val.setContent(changed);
						List ValSeq = new ArrayList();
					    ValSeq.add(Val);
					    return ValSeq;
					}
					} else if(!oneChoice.getName().equals("TySeq")) 
						Util.throwException("The annotated type on xchild should be element type!");
				}
				Util.throwException("The xchild cannot accept an changed view with incorrect type!");
			}
			Util.throwException("The xchild has to be annotated with its source type for processing insertions!");
		}
		int len = oldSeq.size();
		if (len != 1) Util.throwException("XChild should be applied to a single element (backward)!");
		Element Val = (Element)oldSeq.get(0);
		List attList = Val.getAttributes();
		// Only the content is replaced by the view; the name, id, attributes, namespace and extra
		// namespace declarations are copied from the old element.
		Element newVal = new Element(Val.getName());
		newVal.setID(Val.getID());
		for(int i = 0;i < attList.size();i++){
			Attribute att= (Attribute)attList.get(i);
			newVal.setAttribute(att);
		}
		newVal.setNamespace(Val.getNamespace());
		List addns = Val.getAdditionalNamespaces();
		for(int i = 0;i< addns.size();i++)
			newVal.addNamespaceDeclaration((Namespace)addns.get(i));
		newVal.setContent(changed);
		/* mark the element deleted when all of its new contents are deleted */
		boolean allDeleted = true;
		// Two changed items both with status 2 mark the element 2; if any item has another status,
		// the element keeps the default. An empty changed list never marks it.
		for (int i =0;i < changed.size();i++){
			Content cnt = (Content)changed.get(i);
			if(cnt.getUpdatingStatus() != 2){allDeleted = false; break;}
		}
		if(allDeleted && changed.size() > 0) newVal.setUpdatingStatus(2);
		List ValSeq = new ArrayList();
		ValSeq.add(newVal);
	    return ValSeq;
	}
	
	public Element typeinf(Element argtype) {
    	if(argtype == null) return null;
    	argtype = Util.tyRewrite2(argtype);
    	ty_arg = argtype;
    	List srcTy = new ArrayList();// the element type choices of the source
		typedefflat(ty_arg, srcTy);
		// With a srcty annotation the inferred choices still give the result type, but annoSrcTy
		// keeps the annotated choices for backward use.
		if(!userAnno){
		 annoSrcTy = srcTy;
		}
		List choices = srcTy;
    	int len1 = choices.size();
    	// Each element type must have two or three children, with its content type at index 1.
    	// Choices a[T1] and b[T2] give TyChoice(T1, T2); a single choice a[T1] gives T1 itself.
    	if(len1 > 1){
    		ty_result = new Element("TyChoice");
    		for(int i = 0;i<len1;i++){
    			Element oneChoiceTy = (Element)choices.get(i);
    			List cnt = oneChoiceTy.getChildren();
    			if(cnt.size() != 2 && cnt.size() != 3) Util.throwException("Wrong definition of an element type!");
    			Element cntTy = (Element)cnt.get(1);
    			ty_result.addContent(cntTy);
    		}
    	}
    	else if(len1 == 1){
    		Element oneChoiceTy = (Element) choices.get(0);
    		List cnt = oneChoiceTy.getChildren();
			if(cnt.size() != 2 && cnt.size() != 3) Util.throwException("Wrong definition of an element type!");
			Element cntTy = (Element)cnt.get(1);
			ty_result = cntTy;
    	}else{
    		// This is reached, for example, for a TySeq of TyUnit members only, which flattens to
    		// no choices.
    		Util.throwException("xchild is applied to an empty value in type inference");
    	}
    	return ty_result;
	}
}
