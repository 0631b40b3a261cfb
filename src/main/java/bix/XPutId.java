/*
 * Replaces the content of the element whose id attribute matches a stored position with the values
 * of an inner action, and on the backward run hands that content back to the inner action. Both
 * directions find the target with the same depth-first search over a single-element list.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Content;
import org.selteRo.Element;

public class XPutId implements XAction{
	String posid=null;
	String nmprefix=null;
	XAction act;

	/**
	 * A position such as "ns:p1" splits at the first colon into prefix "ns" and id "p1"; "p1"
	 * alone gives an empty prefix, so only unprefixed id attributes match.
	 */
	public	XPutId(String i, XAction a){
		int n=i.indexOf(":");
		if (n>=0) {
			nmprefix=i.substring(0,n);
			posid=i.substring(n+1);
		}
		else {
			posid=i;
			nmprefix="";
		}
		act=a;
	}
	public	XPutId(CodeElement elmcode){
		String i=elmcode.getChildText("pos");
		int n=i.indexOf(":");
		if (n>=0) {
			nmprefix=i.substring(0,n);
			posid=i.substring(n+1);
		}
		else {
			nmprefix="";
			posid=i;
		}
		CodeElement actelm=(CodeElement) elmcode.getContent(1);
		act=actelm.makeAction();
	}

	public List tranForward(List S){
		if (S instanceof ListNull) return S;
		if (S.size()!=1) Util.throwException("XPutId should be applied a single value!");
		//the inside action
		List val=act.tranForward(new ArrayList());
		S=Util.cloneList(S);
		Object obj=S.get(0);
		if (obj instanceof Element)
		{
			Element poselm=valOfId((Element)obj);
			if (poselm!=null)
				poselm.setContent(val);
		}
		return S;
	 }
	/**
	 * Checks the element itself before its child elements, in document order, and returns the
	 * first match or null.
	 */
	private Element valOfId(Element elm){
		List atts=elm.getAttributes();
		for (int i=0;i<atts.size();i++){
			Attribute att=(Attribute) atts.get(i);
			if (att.getName().equals("id") && att.getNamespacePrefix().equals(nmprefix) &&att.getValue().equals(posid))
				return elm;
		}
		List contents=elm.getContent();
		for (int i=0;i<contents.size();i++){
			Content cnt=(Content) contents.get(i);
			if (cnt instanceof Element){
				Element val=valOfId((Element) cnt);
				if (val!=null) return val;// only one can have this id
			}
		}
		return null;
	}
	public List tranBackward(List S, List V){
		if (V.size()!=1) Util.throwException("XPutId should be applied a single value!");
		Element totalelm=(Element) V.get(0);
		Element poselm=valOfId(totalelm);
		if (poselm!=null){
			// The content taken off the target is handed to the inner action's backward step with
			// an empty source.
			List L1=poselm.removeContent();
			act.tranBackward(new ArrayList(), L1);
		}
		return V;
	}
    public Element typeinf(Element argtype){
    	return null;  //this action is not typed
    }

}
