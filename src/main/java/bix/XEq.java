package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * Equality of the strings of two sub-results, for both forward and backward transformation. The
 * view is the single value "true" when they are equal, and empty otherwise.
 */
public class XEq implements XAction {
    XAction action1, action2;
    Element ty_arg, ty_result;

    public XEq(CodeElement elmcode) {
        List xlist = elmcode.getChildren();
        if (xlist.size() != 2) {
            Util.throwException("XEq should have two arguments!");
        }
        CodeElement elmcode1 = (CodeElement) xlist.get(0);
        CodeElement elmcode2 = (CodeElement) xlist.get(1);
        // The argument actions are built once and reused by every forward and backward call.
        action1 = elmcode1.makeAction();
        action2 = elmcode2.makeAction();
    }

    /**
     * Both arguments run on the same source S. Each must yield exactly one Text, String, Element
     * or Attribute, read as XLt reads them, and the two strings are compared.
     */
    public List tranForward(List S) {
        // A ListNull source propagates.
        if (S instanceof ListNull) {
            return S;
        }
        // Both arguments read the same S. action1 runs first, so any state it changes is already
        // changed when action2 runs.
        List V1 = action1.tranForward(S);
        List V2 = action2.tranForward(S);
        // A null result from either argument propagates as null before any size check.
        if (V1 == null || V2 == null) {
            return null;
        }
        if (V1.size() != 1) {
            Util.throwException("The first argument of XEq should have one result value!");
        }
        if (V2.size() != 1) {
            Util.throwException("The second argument of XEq should have one result value!");
        }
        String v1 = argString(V1.get(0), "first");
        String v2 = argString(V2.get(0), "second");
        List ValSeq = new ArrayList();

        // For example, "a" and an element <n> a </n> give ["true"], while "a" and "b" give an
        // empty list.
        if (v1.equals(v2)) {
            ValSeq.add("true");
            return ValSeq;
        } else {
            return ValSeq;
        }
    }

    /**
     * The string of an argument's value: a Text, String or Attribute as it is, an Element by its
     * trimmed text.
     */
    private static String argString(Object obj, String which) {
        if (obj instanceof Text) {
            return ((Text) obj).getValue();
        } else if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Element) {
            // Only the element's own text children are read; text inside its child elements is
            // left out.
            return ((Element) obj).getTextTrim();
        } else if (obj instanceof Attribute) {
            return ((Attribute) obj).getValue();
        }
        Util.throwException("The " + which + " branch of xeq has a wrong type!");
        return null;   //the code not come here
    }

    /**
     * The view cannot be edited. It must match the recomputed forward result, and S is returned
     * unchanged.
     */
    public List tranBackward(List S, List V) {
        // Recomputing forward runs both arguments again on S, with the same errors as a forward
        // pass.
        checkView(tranForward(S), V, "xeq");
        return S;
    }

    /**
     * The view of a predicate may only repeat its recomputed result ValSeq: empty with empty, or
     * one "true" with one "true". XExist shares it.
     */
    static void checkView(List ValSeq, List V, String tag) {
        // The sizes must match, and a single view value must read as "true". A Text read back from
        // a file is accepted through viewString.
        if (ValSeq.size() != V.size() || (V.size() == 1 && !"true".equals(viewString(V.get(0))))) {
            Util.throwException("The view of " + tag + " cannot be changed!");
        }
    }

    /**
     * The string of a view value given as a String or, when read back from a file, as a Text;
     * null for any other value. XCount shares it.
     */
    static String viewString(Object obj) {
        if (obj instanceof Text) {
            return ((Text) obj).getValue();
        } else if (obj instanceof String) {
            return (String) obj;
        }
        // Null makes the comparison with a count or with "true" fail, so the view is refused.
        return null;
    }

    /**
     * Infer the data type for XEq
     *
     * @param argtype The argument type
     * @return a choice of string and unit
     */
    public Element typeinf(Element argtype) {
        this.ty_arg = argtype;
        //Currently we always return a choice of string and unit without using ty_arg
        this.ty_result = new Element("TyChoice");
        // TyString for the "true" result, TyUnit for the empty result. Neither one carries an id.
        this.ty_result.addContent(new Element("TyString"));
        this.ty_result.addContent(new Element("TyUnit"));
        return ty_result;
    }
}
