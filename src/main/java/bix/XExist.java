package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

/**
 * A predicate for xif: the view is the single value "true" when the source is not empty, and
 * empty otherwise.
 */
public class XExist implements XAction {
    Element ty_arg, ty_result;

    public XExist(CodeElement elmcode) {

    }

    public List tranForward(List S) {
        // A ListNull source propagates as in XEq; it does not count as empty.
        if (S instanceof ListNull) {
            return S;
        }
        List ValSeq = new ArrayList();
        // The values themselves are not inspected, so a source of one empty text still gives
        // "true".
        if (S.size() > 0) {
            ValSeq.add("true");
        }
        return ValSeq;
    }

    /**
     * The view cannot be edited, as for XEq, and S is returned unchanged.
     */
    public List tranBackward(List S, List V) {
        XEq.checkView(tranForward(S), V, "xexist");
        return S;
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
        // TyString for "true", TyUnit for the empty result.
        this.ty_result.addContent(new Element("TyString"));
        this.ty_result.addContent(new Element("TyUnit"));
        return ty_result;
    }
}
