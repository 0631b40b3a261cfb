package bix;

import java.util.List;

import org.selteRo.Element;

/**
 * Frees a variable bound by XStore. Forward keeps the freed value on the history heap, so that
 * backward can bind it again before the actions between the store and the free run backward.
 */
public class XFree implements XAction{
	String var;
	Element ty_arg,ty_result;
	
	public XFree(String n){
		var=n;
	}
	
	public XFree(CodeElement elmcode){
		var=elmcode.getTextTrim();
	}

    /**
     * No ListNull short-cut: the free always runs, so that it stays paired with its store. The
     * history entry is popped by the enclosing XSeq forward, or taken off by tranBackward.
     */
    public	List tranForward(List S){
    	// The value is loaded while it is still bound. It goes to the history heap before the
    	// working binding is freed.
    	List V=Init.workingheap.load(var);
    	Init.historyheap.store(var,V);
    	Init.workingheap.free(var);
    	return S;
    }
    /**
     * The variable is bound again with the value kept by the forward pass, so that XLoad can
     * update it and XStore can read and free it. The view passes through unchanged.
     */
    public	List tranBackward(List S, List V){
    	List V1=Init.historyheap.load(var);
    	// Freed from the history heap before the rebinding, so each forward free is undone only
    	// once.
    	Init.historyheap.free(var);
    	Init.workingheap.store(var,V1);
    	return V;
    }
   
    public Element typeinf(Element argtype){
		ty_arg=argtype;
		ty_result=argtype;
		// Typing frees the variable too, so typing after this point sees it as unbound.
		Init.typingheap.free(var);
		return ty_result;
	}
    
}
