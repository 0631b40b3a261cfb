/*
 * Passes forward, backward and typeinf calls unchanged to one wrapped action; the code-element
 * constructor requires exactly one child action.
 */
package bix;

import java.util.List;

import org.selteRo.Element;

public class XSetCnt implements XAction{
	XAction action;

	public XSetCnt(XAction a){
		action=a;
	}

	public XSetCnt(CodeElement elmcode){
		List xlist=elmcode.getChildren();
		if (xlist.size()!=1) Util.throwException("XSetCnt should have one argument!");
		CodeElement elmcode1=(CodeElement) xlist.get(0);
		action=elmcode1.makeAction();
	}	

	public	List tranForward(List S){
		return action.tranForward(S);
	}
	public	List tranBackward(List S, List V){
		return action.tranBackward(S,V);
	}
	public Element typeinf(Element argtype){
		return action.typeinf(argtype);
	}

}
