/*
 * Scopes a variable around an action. Construction wraps the action as an XSeq of XStore(var), the
 * action and XFree(var), and forward, backward and type inference all delegate to that sequence.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

public class XLet implements XAction {


    XAction act;
    public XLet(String var, XAction action) {

	XAction st = new XStore(var);
        XAction fr = new XFree(var);
	List xlist = new ArrayList();
	xlist.add(st);
        xlist.add(action);
        xlist.add(fr);
	act = new XSeq(xlist);
    }
    
    public XLet(CodeElement codeelm) {

	List xcnt = codeelm.getChildren();
	// Expects exactly two children: the body is taken from the second child, and the name from the
	// var child's text.
	if (xcnt.size() != 2)
	    Util.throwException("The argument number of xlet is not correct!");
		String var = codeelm.getChildText("var");
	if (var == null || var.equals(""))
	    Util.throwException("The variable name in xlet is not valid!");
	CodeElement elm = (CodeElement)(xcnt.get(1));
	XAction a = elm.makeAction();

        XAction st = new XStore(var);
        XAction fr = new XFree(var);
	List xlist = new ArrayList();
	xlist.add(st);
        xlist.add(a);
        xlist.add(fr);
	act = new XSeq(xlist);
    }    
        
    public List tranForward(List S) {
	// Only the forward direction short-circuits a ListNull; backward and typeinf pass straight to
	// the sequence.
	if (S instanceof ListNull) return S;
	return act.tranForward(S);
    }
    
    public List tranBackward(List S, List V) {
	return act.tranBackward(S,V);
    }

    public Element typeinf(Element argtype) {
	return act.typeinf(argtype);
    }

}
