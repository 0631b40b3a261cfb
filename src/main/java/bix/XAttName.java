/*
 * Maps a single attribute to a one-item view holding its name as a String. On the way back it
 * accepts only that same name and returns the source unchanged. Type inference always yields a
 * TyString element, whatever the argument.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * To deal with an attribute name as a string with type "TyString"
 */
public class XAttName implements XAction {
    public XAttName() {}
    public XAttName(CodeElement elmcode) {}

    public List tranForward(List S) {
	// A ListNull source passes through before the size check.
	if(S instanceof ListNull)  return S;

	int len=S.size();
        // Any source size other than one is rejected through Util.throwException.
        if(len!=1) {
	    Util.throwException("XAttName should be applied to a single attribute!");
        }
        Object item = S.get(0);
        Attribute att = (Attribute)item;
        String nm = att.getName();
        List V = new ArrayList();
        V.add(nm);
        return V;
    }
    public List tranBackward(List S,List V) {
	// Unlike tranForward, there is no ListNull shortcut here.
	int len = S.size();
        if(len != 1) {
	    Util.throwException("XAttName should be applied to a single attribute!");
        }
        Object item = S.get(0);
        Attribute att = (Attribute)item;
        int len1 = V.size();
        if(len1 != 1) {
	    Util.throwException("XAttName should generate a single string as its view!");
        }
        String newval=null;
        Object item1 = V.get(0);
        // The view item may be a plain String or a Text, so both are unwrapped before the names
        // are compared.
        if(item1 instanceof String){
            newval = (String)item1;
        }else if(item1 instanceof Text) {
            newval = ((Text)item1).getValue();
        }else {
	    Util.throwException("XAttName should accept a single string as its view!");
        }
        // Renaming is refused: source name "id" with view "ident" is rejected, while "id" with
        // "id" returns S itself.
        if(att.getName().equals(newval)) {
            return S;
        }else {
	    Util.throwException("An attribute name is changed from " +att.getName()+ " to " + newval+ ", not allowed for type safety!");
        }
        return S;
    }
    public Element typeinf(Element argtype) {
        return new Element("TyString");
    }
}
