package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;
import org.selteRo.Text;

/**
 * A predicate for xif: the view is the single value "true" when the source is not empty, and
 * empty otherwise.
 */
public class XExist implements XAction {
    Element ty_arg, ty_result;

    public XExist(CodeElement elmcode) {

    }

    public List tranForward(List S) {
        if (S instanceof ListNull) {
            return S;
        }
        List ValSeq = new ArrayList();
        if (S.size() > 0) {
            ValSeq.add("true");
        }
        return ValSeq;
    }

    /**
     * The view cannot be edited. It must match the recomputed forward result: empty with empty, or
     * one "true" with one "true", given as a String or, when read back from a file, as a Text.
     * Any other view throws, and S is returned unchanged.
     */
    public List tranBackward(List S, List V) {
        List ValSeq = tranForward(S);
        if (ValSeq.size() == 0 && V.size() == 0) {
            return S;
        } else if (ValSeq.size() == 1 && V.size() == 1) {
            Object obj = V.get(0);
            String str = null;
            if (obj instanceof Text) {
                str = ((Text) obj).getValue();
            } else if (obj instanceof String) {
                str = (String) obj;
            }
            if (str == null || !str.equals("true")) {
                Util.throwException("The view of xexist cannot be changed!");
            } else {
                return S;
            }
        } else {
            Util.throwException("The view of xexist cannot be changed!");
            return S;    //the code not come here
        }
        return S;  // the code not come here
    }

    /**
     * Infer the data type for XExist
     *
     * @param argtype The argument type
     * @return a choice of string and unit
     */
    public Element typeinf(Element argtype) {
        this.ty_arg = argtype;
        //Currently we always return a choice of string and unit without using ty_arg
        this.ty_result = new Element("TyChoice");
        this.ty_result.addContent(new Element("TyString"));
        this.ty_result.addContent(new Element("TyUnit"));
        return ty_result;
    }
}
