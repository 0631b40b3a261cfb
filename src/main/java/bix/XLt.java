/*
 * Tests whether one integer is less than another, each read from the single value that a
 * sub-action computes from the same source list. Forward, a true comparison yields the one-item
 * list ["true"] and a false one yields an empty list. Backward, the source comes back unchanged as
 * long as the view keeps that outcome, since a comparison has nothing to write back.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

public class XLt implements XAction {
    /**
     * Left and right operands, both run on the same source.
     */
    XAction action1, action2;
    Element ty_arg, ty_result;

    public XLt(XAction act1, XAction act2) {
        action1 = act1;
        action2 = act2;
    }

    /**
     * Code must have exactly two children: the left operand first, the right second.
     */
    public XLt(CodeElement elmcode) {
        List xlist = elmcode.getChildren();
        if (xlist.size() != 2) {
            Util.throwException("XLt should have two arguments!");
        }
        CodeElement elmcode1 = (CodeElement) xlist.get(0);
        CodeElement elmcode2 = (CodeElement) xlist.get(1);
        action1 = elmcode1.makeAction();
        action2 = elmcode2.makeAction();
    }

    public List tranForward(List S) {
        // A ListNull source propagates.
        if (S instanceof ListNull) {
            return S;
        }
        List V1 = action1.tranForward(S);
        List V2 = action2.tranForward(S);
        // A null from either operand gives null, not a false result.
        if (V1 == null || V2 == null) {
            return null;
        }
        if (V1.size() != 1) {
            Util.throwException("The first argument of XLt should have one result value!");
        }
        if (V2.size() != 1) {
            Util.throwException("The second argument of XLt should have one result value!");
        }
        Object obj1 = V1.get(0);
        Object obj2 = V2.get(0);
        String v1;
        String v2;
        List ValSeq = new ArrayList();

        int num1;
        // Text, Attribute and String values are parsed as they are, but an Element's text is
        // trimmed first, so an Element with text " 4 " gives 4 while an Attribute value " 4 "
        // makes Integer.parseInt throw NumberFormatException.
        if (obj1 instanceof Text) {
            Text txt = (Text) obj1;
            v1 = txt.getValue();
            num1 = Integer.parseInt(v1);
        } else if (obj1 instanceof String) {
            v1 = (String) obj1;
            num1 = Integer.parseInt(v1);
        } else if (obj1 instanceof Element) {
            Element elm1 = (Element) obj1;
            v1 = elm1.getTextTrim();
            num1 = Integer.parseInt(v1);
        } else if (obj1 instanceof Attribute) {
            Attribute att1 = (Attribute) obj1;
            v1 = att1.getValue();
            num1 = Integer.parseInt(v1);
        } else {
            num1 = 0;
            Util.throwException("The first branch of xlt has a wrong type!");
        }

        int num2;
        if (obj2 instanceof Text) {
            Text txt = (Text) obj2;
            v2 = txt.getValue();
            num2 = Integer.parseInt(v2);
        } else if (obj2 instanceof String) {
            v2 = (String) obj2;
            num2 = Integer.parseInt(v2);
        } else if (obj2 instanceof Element) {
            Element elm2 = (Element) obj2;
            v2 = elm2.getTextTrim();
            num2 = Integer.parseInt(v2);
        } else if (obj2 instanceof Attribute) {
            Attribute att2 = (Attribute) obj2;
            v2 = att2.getValue();
            num2 = Integer.parseInt(v2);
        } else {
            num2 = 0;
            Util.throwException("The second branch of xlt has a wrong type!");
        }


        // Strictly less: "3" and "5" give ["true"], while "5" and "5" give an empty list.
        if (num1 < num2) {
            ValSeq.add("true");
            return ValSeq;
        } else {
            return ValSeq;
        }
    }

    public List tranBackward(List S, List V) {
        // The outcome is recomputed from S and matched to V by size: both empty, or both one item
        // reading "true", leaves S as it is; any other pairing is an edit that cannot be mapped
        // back.
        List ValSeq = tranForward(S);
        if (ValSeq.size() == 0 && V.size() == 0) {
            return S;
        } else if (ValSeq.size() == 1 && V.size() == 1) {
            String str = XEq.viewString(V.get(0));
            if (!"true".equals(str)) {
                Util.throwException("The view of xlt cannot be changed!");
            } else {
                return S;
            }
        } else {
            Util.throwException("The view of xlt cannot be changed!");
            return S;    //the code not come here
        }
        return S;  // the code not come here
    }

    /**
     * Infer the data type for XLt
     *
     * @param argtype The argument type
     * @return a choice of string and unit
     */
    public Element typeinf(Element argtype) {
        // Only the argument type is kept from the input; ty_result is rebuilt on each call.
        this.ty_arg = argtype;
        //Currently we always return a choice of string and unit without using ty_arg
        this.ty_result = new Element("TyChoice");
        this.ty_result.addContent(new Element("TyString"));
        this.ty_result.addContent(new Element("TyUnit"));
        return ty_result;
    }
}
