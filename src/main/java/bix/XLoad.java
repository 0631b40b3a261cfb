/*
 * Reads a variable from the global working heap. Forward, it ignores S apart from the ListNull
 * check. Backward, it writes nonzero updates of the view back to the heap under the same name.
 * Type inference reads the variable's type from the typing heap.
 */
package bix;

import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XLoad implements XAction {

    String var;

    /**
     * Taken from the strty attribute if present; otherwise typeinf fills it from the rewritten
     * heap type, and tranBackward passes it to the heap update.
     */
    Element annoStrTy = null;
    Element ty_arg, ty_result;

    XLoad(String name) {
	var = name;
    }
    
    //xload(var, strty) 
    XLoad(CodeElement elmcode) {
        var = elmcode.getTextTrim();

        Attribute strtyatt = elmcode.getAttribute("strty");
        if (strtyatt != null) {
            String tyname = strtyatt.getValue();
            annoStrTy = Init.typetable.getDefinition(tyname);
        }
    }

    public List tranForward(List S) {
	if (S instanceof ListNull) return S;
	List V = Init.workingheap.load(var);
	return V;
    }

    public List tranBackward(List S, List V) {
        // A zero updating sum leaves the heap untouched.
        if (Util.getUpdatingSum(V) == 0) {
            return S;
        }
        
        Init.workingheap.update(var, V, annoStrTy);
        
        return S;
    }
    
    public CodeElement dump(){

	// Only the variable name is written out; annoStrTy is not included in the dump.
	CodeElement elmcode = new CodeElement("xload");
	elmcode.setText(var);
	return elmcode;
    }
    
    public Element typeinf(Element argtype) {
   
        if (argtype == null)  return null;
        
        ty_arg = argtype;
        
        ty_result = Init.typingheap.load(var);
        
        if (annoStrTy == null) {
            // An annotation given by the user is kept; only a missing one is inferred.
            annoStrTy = Util.tyRewrite2(ty_result);
        }
        
        return ty_result;
    }

}
