/*
 * Tests whether a single item is text. Forward, a one-item list holding a Text node passes through
 * unchanged, and anything else gives an empty list. Type inference sorts string alternatives into
 * the true part and element alternatives into the false part, returning them as a two-child
 * TyChoice for XIf. Backward, the source is returned as is.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

public class XIsText implements XAction {

    Element ty_arg;
    Element ty_result;
    /**
     * Filled during typeinf in the opposite way to XIsElement: TyString goes to filteredelms and
     * TyElement goes to falsefilteredelms.
     */
    public List filteredelms;         //TySElms
    public List falsefilteredelms;         //TySElms
    
    
    public XIsText() {
        
    }
    
    public XIsText(CodeElement elmcode) {

    }
    
    public List tranForward(List S) {
        if (S instanceof ListNull) return S;
        
        List V = new ArrayList();
        int len = S.size();
        // A list size other than one is reported as an error instead of yielding an empty result.
        if (len != 1) {
            Util.throwException("XIsText should be applied to a single element!");
        }
        
        Object obj = S.get(0);
        if (obj instanceof Text){
            return S;
        }
        
        return V;
    }
    
    public List tranBackward(List S, List V) {
        return S;
    }
    
    public Element typeinf(Element argtype) {
        filteredelms = new ArrayList();
        falsefilteredelms = new ArrayList();
        
        // Returns null when the argument type contains something other than strings, elements,
        // units, single-item sequences, choices or recursive types, or when it carries an
        // occurrence attribute.
        if (!isChoiceOfString(argtype)) return null;
    
        // For example, TyChoice(TyString, TyUnit) gives filteredelms [TyString] and an empty false
        // list, so the result is TyChoice(TyString, TyUnit).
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
    
    
    private boolean isChoiceOfString(Element Ty) {    
        if (Ty == null) return false;
        //Limit in the pricate scope
        Attribute occatt = Ty.getAttribute("occurrence");
        boolean NoOccConstraint = (occatt == null);
        if (!NoOccConstraint) return false;
        
        String tykind = Ty.getName();
        if (tykind.equals("TyVar")) {
            String tyname = Ty.getText();
            Element tydef = Init.typetable.getDefinition(tyname);
            return isChoiceOfString(tydef);
        } else if (tykind.equals("TyUnit")) {
            return true;
        } else if (tykind.equals("TyString")) {
           filteredelms.add(Ty);
            return true;
        } else if (tykind.equals("TyElement")) { 
            falsefilteredelms.add(Ty);
            return true;
        } else if (tykind.equals("TySeq")) {
            List cntty = Ty.getChildren();
            if (cntty.size() != 1) return false;
            Element onety = (Element)(cntty.get(0));
            return  isChoiceOfString(onety);
        } else if (tykind.equals("TyChoice")) {
            List cntty = Ty.getChildren();
            if (cntty.size() == 0) return false;
            
            for (int i = 0; i < cntty.size(); i++) {
                Element onety = (Element)(cntty.get(i));
                if (!isChoiceOfString(onety)) {
                    return false;
                }
            }
            return true;
            
        } else if (tykind.equals("TyRec")) {
            // The recursive variable is unrolled once by substitution each time a TyRec is
            // reached; no record of unrolled types is kept here.
            Element recVarNameElm = Ty.getChild("var");
            if (recVarNameElm == null) Util.throwException("No recrive variable defined in a recursive type!");
            String tyvar = recVarNameElm.getText();
            //Unroll one time
            List tmpcnt = Ty.getChildren();
            if (tmpcnt.size() != 2) Util.throwException("Argument number error in one TyRec!");
            Element contentTy =  (Element)(((Element)(tmpcnt.get(1))).clone());
            Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, Ty);
            
             return isChoiceOfString(unrolledTy);
        } else {
            Util.throwException("Incorrect type tag in xwithtag!");
            return false;
        }
    }
}
