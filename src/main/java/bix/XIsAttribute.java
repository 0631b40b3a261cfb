/*
 * Tests for an attribute. Forward, a one-item list holding an Attribute is returned unchanged, and
 * any other input, including empty or longer lists, yields an empty list. Backward, the source is
 * returned as is. Its inferred type is a choice of the argument type and TyUnit.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XIsAttribute implements XAction {

    
    public XIsAttribute() {
        
    }
    
    public XIsAttribute(CodeElement elmcode) {

    }
    
    
    public List tranForward(List S) {
  
        if (S instanceof ListNull) return S;
        List V;
        int len = S.size();
        if (len != 1) {
            V = new ArrayList();
            return V;
        }
        
        Object obj = S.get(0);
        if (obj instanceof Attribute) return S;
        
        V = new ArrayList();
        return V;
    }
    
    public List tranBackward(List S, List V) {
        return S;
    }
    
    public Element typeinf(Element argtype) {
        //All elements are allowed
        Element tyresult = new Element("TyChoice");
        tyresult.addContent(argtype);
        tyresult.addContent(new Element("TyUnit"));
        return tyresult;
    }
}
