/*
 * Tests a value against a named type. Forward, only the name TyInt applied to a one-item String
 * list is checked, and every other case returns an empty list. The inferred type is always
 * TyChoice(TyString, TyUnit), and backward returns the source unchanged.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

public class XIsType implements XAction {

    String tyname;
    Element ty_arg;
    Element ty_result;
    
    public XIsType(CodeElement elmcode) {
        //Get the type name to test against
        tyname = elmcode.getText();
    }
    
    public List tranForward(List S) {
        //Type checking would be done in type inference
        if (S instanceof ListNull) return S;
        
        List ValSeq = new ArrayList();
        
        // The string passes when every char is a digit or '.', which yields ["true"]; for example,
        // "3.5" passes and "3a" gives an empty list. An empty string also passes, since no char is
        // rejected.
        if (this.tyname.equals("TyInt") && S.size() == 1) {
            Object obj = S.get(0);
            if (obj instanceof String) {
                String str = (String) obj;
                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    if (ch < '0' || ch > '9') {
                        if (ch == '.') continue;
                        return ValSeq;
                    }
                }
                ValSeq.add("true");
                return ValSeq;
            }
        }
        
        return ValSeq;
    }
    
    public List tranBackward(List S, List V) {
        return S;
    }    
    
    /**
     * The result does not depend on argtype, which is only recorded.
     */
    public Element typeinf(Element argtype) {
        ty_arg = argtype;
        ty_result = new Element("TyChoice");
        ty_result.addContent(new Element("TyString"));
        ty_result.addContent(new Element("TyUnit"));
        return ty_result;
    }
}
