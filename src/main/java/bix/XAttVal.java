/*
 * Exposes the value of a single attribute as a one-item view holding a Text, and writes an edited
 * value back by building a replacement attribute. If the view value equals the current one, the
 * source list is returned untouched. Otherwise a new list holding a new Attribute with the same
 * name and updating status 1 is returned. Type inference yields TyString.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * To deal with an attribute value of a string with Tystring
 */
public class XAttVal implements XAction {

    public XAttVal() {}
    public XAttVal(CodeElement elmcode) {}

    public List tranForward(List S) {
	if(S instanceof ListNull)  return S;

	int len=S.size();
        if(len!=1) {
	    Util.throwException("XAttVal should be applied to a single attribute!");
        }
        Object item = S.get(0);
        Attribute att = (Attribute)item;
        String val = att.getValue();
        Text txt = new Text(val);
        List V = new ArrayList();
        V.add(txt);
        return V;
    }


    public List tranBackward(List S,List V) {
	int len = S.size();
        if(len != 1) {
	    Util.throwException("XAttVal should be applied to a single attribute!");
        }
        Object item = S.get(0);
        Attribute att = (Attribute)item;
        int len1 = V.size();
        if(len1 != 1) {
	    Util.throwException("XAttVal should generate a single string as its view!");
        }
        String newval=null;
        Object item1 = V.get(0);
        // Anything that is not a Text is cast to String, so any other view item fails with a
        // ClassCastException.
        if(item1 instanceof Text) {
            newval = ((Text)item1).getValue();
	}else {
            newval = (String)item1;
        }

	// An unchanged value keeps the original object: value "5" with view "5" returns S itself.
	if(att.getValue().equals(newval)) {
	    return S;
	}else {
            // The original attribute is left unmodified; the caller gets a fresh one carrying the
            // new value.
            Attribute newatt = new Attribute(att.getName(), newval);
            newatt.setUpdatingStatus(1);
            List S1 = new ArrayList();
            S1.add(newatt);
            return  S1;
        }
    }

    public Element typeinf(Element argtype) {
        return new Element("TyString");
    }

}
