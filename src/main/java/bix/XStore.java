/*
 * Binds the value flowing through under a variable in the working heap and passes it on. Backward,
 * that binding is read, released, and merged with the source and view under a source type. typeinf
 * records the argument type both as that merge type and in the typing heap.
 */
package bix;

import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XStore implements XAction{
	String var;
	Element annoSrcTy=null;
	Element ty_arg,ty_result;
	
	public XStore(String n){
		var=n;
	}
	
	public XStore(CodeElement elmcode){
		var=elmcode.getTextTrim();
		Attribute srctyatt=elmcode.getAttribute("srcty");
		if (srctyatt!=null){
			String tyname=srctyatt.getValue();
			annoSrcTy=Init.typetable.getDefinition(tyname);
		}		
	}

    public	List tranForward(List S){
    	Init.workingheap.store(var,S);
    	return S;
    }
    public	List tranBackward(List S, List V){
    	// The binding must be read before free releases it. Each backward step thus uses one
    	// binding made by a forward step.
    	List V1=Init.workingheap.getTgt(var);
    	Init.workingheap.free(var);
    	// With no updates in V the stored value is returned, not S or V.
    	if (Util.getUpdatingSum(V)==0) return V1;
    	List V2=Util.merge(S,V1,V,annoSrcTy);
    	return V2;
    }
    public CodeElement dump(){
    	CodeElement elmcode=new CodeElement("xstore");
    	elmcode.setText(var);
    	return elmcode;
    }
   
    public Element typeinf(Element argtype){
    	if (argtype==null)
    		return null;
		ty_arg=Util.tyRewrite2(argtype);
		ty_result=argtype;
		// Overrides any type set from the srcty attribute with the inferred argument type.
		annoSrcTy=ty_arg;
		Init.typingheap.store(var,argtype);
		return ty_result;
	}
    
}
