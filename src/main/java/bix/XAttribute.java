package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

/**
 *
 * XAttribute is used to take an xml element as the
 * input and return its attribute list.
 *
 * The complete type annotation for the xattribute typically
 * like (TyAttChoice (TyAtt ...) (TyAtt ...) ... (TyAtt ...))
 * or like (TyAtt ...)
 *
 */
public class XAttribute implements XAction {
    List annoSrcTy = null;
    Element ty_arg, ty_result;
    List unrolling = new ArrayList(); // the recursive types typedefflat is unrolling
    public XAttribute () {}
    public XAttribute (CodeElement elmcode) {}

    /**
     * Return an attribute list
     *
     * @param S A single Element object
     * @return  an attribute list
     */

    public List tranForward(List S) {
        // An empty source passes through, so the view of a missing element is an empty list rather
        // than an error.
        if(S instanceof ListNull)  return S;
        int len = S.size();
        if(len == 0) return S;
        if(len != 1) {
            Util.throwException("XAttribute should be applied to a single element!");
        }
        Element elm = (Element)S.get(0);
        List attr = elm.getAttributes();
        return attr;
    }


    /**
     * Return a list only containing one element whose
     * attributes are replaced with the 'AttrList'. When the source
     * is empty, the element is newly created with the label of its
     * annotated source type. Otherwise, throw an exception.
     *
     * @param S A single Element object
     * @param AttrList An attribute list to be put into one source element
     * @return A list only containing one element holding the attributes
     *
     */

    public List tranBackward(List S,List AttrList) {
        // check updates on view
	if(Util.getUpdatingSum(AttrList)==0) {
            return S;
	}

        int len = S.size();
	// An empty source with a changed view is an insertion. The element to create is picked from
	// annoSrcTy, so typeinf must have run on this instance first.
	if(len == 0) {
            // use the annotated source type to decide which element to generate;
            // the first element type whose attribute type fits the view holds the attributes
            if(annoSrcTy != null) {
                List choices = annoSrcTy;
		int len1 = choices.size();
                if(len1==0) {
		    Util.throwException("The xattribute must be annotated with element types of their choices!");
                }
		for(int i=0;i<len1;i++) {
		    Element oneChoice = (Element)choices.get(i);
		    // A TyElement is expected to have three children, the third being its attribute type.
		    // The first choice whose attribute type accepts the view wins, so the order of choices
		    // matters.
		    if(oneChoice.getName().equals("TyElement")) {
			List elmcnt = oneChoice.getChildren();
			if(elmcnt.size()!=3) {
			    Util.throwException("The xattribute must be annotated with element types having attributes!");
			}
			Element attty = (Element)elmcnt.get(2);
			if(Util.typingValues(AttrList,attty)) {
			    String tag = oneChoice.getChildTextTrim("label");
			    Element Val = new Element(tag);
			    // Updating status 3 together with the type's ID marks the element as newly
			    // created.
			    Val.setUpdatingStatus(3);
			    Val.setAttributes(AttrList);
			    Val.setID(oneChoice.getID());
			    List ValSeq = new ArrayList();
			    ValSeq.add(Val);
			    return ValSeq;
			}
		    }else if(!oneChoice.getName().equals("TySeq")) {// no way to insert another element
		    	Util.throwException("The annotated type on xchild should be element type!");
		    }
		}
		Util.throwException("The xattribute does not includes correct type annotation for one view!");
	    }
	    Util.throwException("The xattribute has to be annotated with its source type for processing insertions!");
        }

	if(len != 1) {
	    Util.throwException("XAttribute should be applied to a single element (backward)!");
        }

        Element Val = (Element)S.get(0);
        // The element ID is copied across so the rebuilt element stays matched to its source.
        Element newElm = Val.setAttributesF(AttrList);
        newElm.setID(Val.getID());
        List ValSeq = new ArrayList();
        ValSeq.add(newElm);
        return ValSeq;
    }

    /**
     * Return the view type of the xattribute
     *
     * @param argtype the source type of the input element
     * @return Return the attribute type of the input, or a TyAttChoice of them
     */
    public Element typeinf(Element argtype) {
        // Besides returning the view type, this stores annoSrcTy, which tranBackward later uses
        // for insertions.
        if(argtype == null) return null;
        argtype=Util.tyRewrite2(argtype);

        ty_arg = argtype;
        List srcTy = new ArrayList();
        typedefflat(ty_arg,srcTy);
        annoSrcTy = srcTy;

	List choices = srcTy;
	int len1 = choices.size();
	// With several element choices, their attribute types are combined into a TyAttChoice. Choices
	// without an attribute child are left out here, but a single choice without one throws.
	if(len1>1){
	    ty_result = new Element("TyAttChoice");
	    for(int i=0;i<len1;i++){
		Element oneChoiceTy = (Element)choices.get(i);
		List cnt = oneChoiceTy.getChildren();
		if(cnt.size()==3){
		    Element attTy = (Element)cnt.get(2);
		    ty_result.addContent(attTy);
		}
	    }
	}else if(len1==1){
    		Element oneChoiceTy = (Element)choices.get(0);
		List cnt = oneChoiceTy.getChildren();
		if(cnt.size()!=3) {
		    Util.throwException("Wrong attempt to get missing attribute from an element type!");
                }
		Element attTy = (Element)cnt.get(2);
		ty_result = attTy;
        }else {
            Util.throwException("xattribute is applied to an empty value in type inference");
        }
        return ty_result;
    }



    /**
     * Flattens a source type into the list of TyElement choices it can stand for. Named types are
     * looked up, choices are expanded, and recursive types are unrolled one step. No occurrence
     * modifiers are allowed anywhere.
     */
    private void typedefflat(Element elm,List accTypeChoices) {
    	Attribute occatt = elm.getAttribute("occurrence");
    	if(occatt != null) {
    	    Util.throwException("The annotation type  on XAttribute cannot have occurence modifiers!");
    	}
	if(elm.getName().equals("TyElement")) {
	    accTypeChoices.add(elm);
	}else if(elm.getName().equals("TyVar")) {
	    String newtyname = elm.getTextTrim();
	    Element tydef = Init.typetable.getDefinition(newtyname);
	    typedefflat(tydef,accTypeChoices);
	}else if(elm.getName().equals("TySeq")) {
	    List cnt = elm.getChildren();
	    int len = cnt.size();
	    boolean onlyoneelement = false;
	    int oldnum = accTypeChoices.size();
	    for(int i=0;i<len;i++) {
		Element oneChoice = (Element)cnt.get(i);
		if(!oneChoice.getName().equals("TyUnit")){
		    oldnum = accTypeChoices.size();
		    typedefflat(oneChoice,accTypeChoices);
		    // A sequence may contribute element types from only one non-unit member. If a second
		    // member adds element choices, it throws.
		    if(accTypeChoices.size()>oldnum&&onlyoneelement) {
			Util.throwException("XChild cannot be applied to a sequence!");
		    }else if(accTypeChoices.size()>oldnum) {
			onlyoneelement = true;
		    }
		}
	    }
	}else if(elm.getName().equals("TyChoice")){
	    List cnt = elm.getChildren();
	    int len = cnt.size();
	    for(int i=0;i<len;i++) {
		Element oneChoice = (Element)cnt.get(i);
		typedefflat(oneChoice,accTypeChoices);
	    }
        }else if (elm.getName().equals("TyRec")) {
            // Reached again outside any element type, the recursive type adds no new choice.
            if (unrolling.contains(elm)) {
		return;
            }
            Element recVarNameElm = elm.getChild("var");
            if (recVarNameElm == null) {
		Util.throwException("No recrive variable defined in a recursive type!");
            }

            String tyvar = recVarNameElm.getTextTrim();
            List tmpcnt = elm.getChildren();
            if (tmpcnt.size() != 2) {
		Util.throwException("Argument number error in one TyRec!");
            }

            // The body is cloned before substitution so the type definition itself is never
            // changed.
            Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();
            // unroll recursive types
            Element unrolledTy = Util.typeSubstitution(tyvar,contentTy,elm);
	    unrolling.add(elm);
	    typedefflat(unrolledTy,accTypeChoices);
	    unrolling.remove(elm);
    	}else {
	    Util.throwException("The annotation type  on XAttribute can only be element type or their choices!");
    	}
    }
}
