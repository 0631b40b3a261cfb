/*
 * Tests whether a single item is an element. Forward, a one-item list holding an Element passes
 * through unchanged, and a non-element gives an empty list. Type inference splits the argument
 * type into element alternatives and string alternatives. It does this by walking variables,
 * single-item sequences, choices and recursive types, and it returns a two-part TyChoice, which
 * XIf reads as the true part and the false part.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XIsElement implements XAction {

    Element ty_arg;
    Element ty_result;
    /**
     * Filled by isChoiceOfElm during typeinf: TyElement alternatives go to filteredelms and
     * TyString alternatives go to falsefilteredelms. XIf reads both lists.
     */
    public List filteredelms;         //TySElms
    public List falsefilteredelms;         //TySElms
    List unrolling = new ArrayList(); // the recursive types isChoiceOfElm is unrolling
    
    public XIsElement() {
        
    }
    
    public XIsElement(CodeElement elmcode) {

    }
    
    public List tranForward(List S) {
        if (S instanceof ListNull) return S;
        
        
        int len = S.size();
        // Any list size other than one is reported as an error here, whereas XIsAttribute returns
        // an empty list in that case.
        if (len != 1) {
            Util.throwException("XIsElement should be applied to a single element!");
        }
        
        Object obj = S.get(0);
        if (obj instanceof Element) return S;
        
        List V = new ArrayList();
        return V;
    }
    
    public List tranBackward(List S, List V) {
        return S;
    }
    
    //Element -> Tag1New Tag2New
    public Element typeinf(Element argtype) {
        // Both lists are rebuilt on each call so that alternatives from an earlier argument type
        // do not carry over.
        filteredelms = new ArrayList();
        falsefilteredelms = new ArrayList();
        
        // Returns null, leaving ty_arg unchanged, when the argument is not a choice made only of
        // element and string types.
        if (!isChoiceOfElm(argtype)) return null;
        
        ty_arg = argtype;

        // Each part is TyUnit when its list is empty, the single type when it has one entry, and a
        // nested TyChoice when it has several. For example, two TyElement alternatives plus one
        // TyString give TyChoice(TyChoice(elem, elem), TyString).
        ty_result = new Element("TyChoice");
        Element trueChoice;
        if (filteredelms.size() > 1) {
            trueChoice = new Element("TyChoice");
            trueChoice.setContent(filteredelms);
        } else if (filteredelms.size() == 1) {
            trueChoice = (Element)(filteredelms.get(0));
        } else {
            trueChoice = new Element("TyUnit");
        }

        Element falseChoice;
        if (falsefilteredelms.size() > 1) {
            falseChoice = new Element("TyChoice");
            falseChoice.setContent(falsefilteredelms);
        } else if (falsefilteredelms.size() == 1) {
            falseChoice = (Element)(falsefilteredelms.get(0));
        } else {
            falseChoice = new Element("TyUnit");
        }
        ty_result.addContent(trueChoice);
        ty_result.addContent(falseChoice);
        
        return ty_result;
    }
    
     //Determine all elements contained in the type
    private boolean allElm(Element Ty) {
        if (Ty == null) return false;
        //Limit in the pricate scope
        Attribute occatt = Ty.getAttribute("occurrence");
        // An occurrence attribute on any node rejects the type at once.
        boolean NoOccConstraint = (occatt == null);
        if (!NoOccConstraint) return false;
        
        String tykind = Ty.getName();
        if (tykind.equals("TyVar")) {
            String tyname = Ty.getTextTrim();
            Element tydef = Init.typetable.getDefinition(tyname);
            return allElm(tydef);
        } else if (tykind.equals("TyString")) {
            return false;
        } else if (tykind.equals("TyElement")) {
            return true;

        } else if (tykind.equals("TySeq")) {
            // A sequence counts only when it wraps exactly one type, and it is judged by that
            // type.
            List cntty = Ty.getChildren();
            if (cntty.size() != 1) return false;
            Element onety = (Element)(cntty.get(0));
            return allElm(onety);
        } else if (tykind.equals("TyChoice")) {
            List cntty = Ty.getChildren();
            if (cntty.size() == 0) return false;
            
            for (int i = 0; i < cntty.size(); i++) {
                Element onety = (Element)(cntty.get(i));
                if (!allElm(onety)) {
                    return false;
                }
            }
            return true;
            
        } else if (tykind.equals("TyRec")) {
            // A TyRec is expected to have a var child and the body as its second child; the body
            // is cloned and passed to Util.typeSubstitution with the variable name and Ty for a
            // one-step unrolling.
            Element recVarNameElm = Ty.getChild("var");
            if (recVarNameElm == null) 
                Util.throwException("No recrive variable defined in a recursive type!");
            String tyvar = recVarNameElm.getTextTrim();
            //Unroll one time
            List tmpcnt = Ty.getChildren();
            if (tmpcnt.size() != 2)
                Util.throwException("Argument number error in one TyRec!");
            Element contentTy =  (Element)(((Element)(tmpcnt.get(1))).clone());
            Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, Ty);
            return allElm(unrolledTy);
        } else {
            Util.throwException("Incorrect type tag!");
            return false;
        }
    }
    
    /**
     * Accepts types built from TyElement and TyString alternatives, recording each one in
     * filteredelms or falsefilteredelms as it is reached. It returns false at the first
     * unsupported shape, though entries already recorded remain in the lists.
     */
    private boolean isChoiceOfElm(Element Ty) {
        if (Ty == null) return false;
        //Limit in the pricate scope
        Attribute occatt = Ty.getAttribute("occurrence");
        boolean NoOccConstraint = (occatt == null);
        if (!NoOccConstraint) return false;
        
        String tykind = Ty.getName();
        if (tykind.equals("TyVar")) {
            String tyname = Ty.getTextTrim();
            Element tydef = Init.typetable.getDefinition(tyname);
            return isChoiceOfElm(tydef);
        } else if (tykind.equals("TyString")) {
                falsefilteredelms.add(Ty);
                return true;
        } else if (tykind.equals("TyElement")) {
            filteredelms.add(Ty);
            return true;
            
        } else if (tykind.equals("TySeq")) {
            List cntty = Ty.getChildren();
            if (cntty.size() != 1) return false;
            Element onety = (Element)(cntty.get(0));
            return  isChoiceOfElm(onety);
        } else if (tykind.equals("TyChoice")) {
            List cntty = Ty.getChildren();
            // An empty choice offers no alternatives and is rejected.
            if (cntty.size() == 0) return false;
            
            for (int i = 0; i < cntty.size(); i++) {
                Element onety = (Element)(cntty.get(i));
                if (!isChoiceOfElm(onety)) {
                    return false;
                }
            }
            return true;
            
        } else if (tykind.equals("TyRec")) {
            // Reached again outside any element type, the recursive type adds no new choice.
            if (unrolling.contains(Ty)) return true;
            Element recVarNameElm = Ty.getChild("var");
            if (recVarNameElm == null) Util.throwException("No recrive variable defined in a recursive type!");
            String tyvar = recVarNameElm.getTextTrim();
            //Unroll one time
            List tmpcnt = Ty.getChildren();
            if (tmpcnt.size() != 2) Util.throwException("Argument number error in one TyRec!");
            Element contentTy =  (Element)(((Element)(tmpcnt.get(1))).clone());
            Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, Ty);
            
            // Ty stays on the unrolling list only while its unrolled body is checked, so a
            // reference back to this same TyRec inside it returns true instead of unrolling again.
            // Ty is then removed so that the list is empty once checking finishes.
            unrolling.add(Ty);
            boolean isChoice = isChoiceOfElm(unrolledTy);
            unrolling.remove(Ty);
             return isChoice;
        } else {
            Util.throwException("Incorrect type tag in xwithtag!");
            return false;
        }
    }
}
