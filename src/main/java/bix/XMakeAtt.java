/*
 * Turns a source into a one-attribute view whose name comes from one sub-action and whose value
 * comes from another, and maps edits on that attribute back into the source. Forward, the name
 * must be a single String or Text, and the value a single String, Text or Attribute or nothing at
 * all, in which case the value "?" is used. Backward, an edited attribute is split into its name
 * and value, each is sent back through its own sub-action, and the two partial sources are
 * combined with the original by Util.merge. typeinf builds the TyAtt type and hands out the id
 * stamped on created attributes.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * Builds one attribute from a name action and a value action, both run on the same source. typeinf
 * should run before tranBackward, since it sets valTy and typeid; without it they stay unset.
 */
public class XMakeAtt implements XAction {
    XAction nameAct, valAct;
    Element annoSrcTy = null; //source type passed to Util.merge
    Element valTy = null;//2nd argument's type
    /**
     * Stays -1 until typeinf assigns one, so attributes built before that carry -1.
     */
    int typeid = -1;//id of the created attribute type

    public XMakeAtt(XAction nameAction, XAction valueAction) {
        nameAct = nameAction;
        valAct = valueAction;
    }

    /**
     * Code must have exactly two children: the name action first, the value action second.
     */
    public XMakeAtt(CodeElement elmcode) {
        List elms = elmcode.getChildren();
        if (elms.size() != 2) {
            Util.throwException("The transformation arguments in xmakeatt are not correct!");
        }
        CodeElement nameactionElm = (CodeElement) elms.get(0);
        this.nameAct = nameactionElm.makeAction();
        CodeElement valactionElm = (CodeElement) elms.get(1);
        this.valAct = valactionElm.makeAction();
    }

    public List tranForward(List S) {
        if (S instanceof ListNull) {
            return S;
        }
        List nameValSeq = nameAct.tranForward(S);
        int len = nameValSeq.size();
        // Only a single name value is accepted; zero or several fall to the error branch below.
        if (len == 1) {
            Object obj = nameValSeq.get(0);
            if (!(obj instanceof String) && !(obj instanceof Text)) {
                Util.throwException("The first argument of XMakeAtt should generate a single string or Text!");
            }
            String nm;
            if (obj instanceof String)
                nm = (String) obj;
            else
                nm = ((Text) obj).getValue();
            List valValSeq = valAct.tranForward(S);
            len = valValSeq.size();
            if (len == 1) {
                obj = valValSeq.get(0);
                // An Attribute value gives only its value string and its own name is dropped, so a
                // value attribute b="x" under the name "a" gives a="x".
                if (obj instanceof String || obj instanceof Text || obj instanceof Attribute) {
                    String val;
                    if (obj instanceof String) {
                        val = (String) obj;
                    } else if (obj instanceof Text) {
                        val = ((Text) obj).getValue();
                    } else //Attribute
                    {
                        val = ((Attribute) obj).getValue();
                    }
                    Attribute att = new Attribute(nm, val);
                    att.setID(typeid);
                    List V = new ArrayList();
                    V.add(att);
                    return V;
                } else {
                    Util.throwException("The second argument of XMakeAtt should generate a single string or attirbute!");
                    return null;
                }
            } else if (len == 0) {
                // An empty value result still yields an attribute, with the placeholder value "?".
                String val = "?";
                Attribute att = new Attribute(nm, val);
                att.setID(typeid);
                List V = new ArrayList();
                V.add(att);
                return V;
            } else {
                Util.throwException("The second argument of XMakeAtt should generate a single string!");
                return null;
            }
        } else {
            Util.throwException("The first argument of XMakeAtt should generate a single string!");
            return null;
        }
    }

    /**
     * An update sum of zero means nothing in V was changed, so S is returned without calling
     * either sub-action.
     */
    public List tranBackward(List S, List V) {
        //check if V is totally unchanged
        int updatingSum = Util.getUpdatingSum(V);
        if (updatingSum == 0)
            return S;
        int len = V.size();
        if (len != 1) {
            Util.throwException("XMakeAtt should be applied to a single modified attribute!");
        }
        Object obj = V.get(0);
        // V must hold exactly one Attribute; its name goes back through nameAct as a plain String
        // and its value through valAct.
        Attribute att = (Attribute) obj;
        String nm = att.getName();
        String val = att.getValue();
        List tempV1 = new ArrayList();
        tempV1.add(nm);
        List tempS1 = nameAct.tranBackward(S, tempV1);
        // The value action is rerun forward so that the edited value can be sent back in the same
        // kind of node it came from.
        List valValSeq = valAct.tranForward(S);
        len = valValSeq.size();
        if (len == 1) {
            obj = valValSeq.get(0);
        } else if (len == 0) {
            List tempV2 = new ArrayList();

            // With no forward value to copy, the node is shaped from the valTy recorded by
            // typeinf: an Attribute named after the type's name child when it is TyAtt, otherwise
            // a Text.
            if (valTy != null && valTy.getName().equals("TyAtt")) {
                Attribute srcatt = new Attribute(valTy.getChildText("name"), val);
                srcatt.setUpdatingStatus(att.getUpdatingStatus());
                srcatt.setID(valTy.getID());
                tempV2.add(srcatt);
            } else {
                Text txt = new Text(val);
                txt.setUpdatingStatus(att.getUpdatingStatus());
                // Without inferred types valTy is null, and the text keeps no type ID.
                if (valTy != null)
                    txt.setID(valTy.getID());
                tempV2.add(txt);
            }
            List tempS2 = valAct.tranBackward(S, tempV2);
            // Both partial sources are combined with the original S, under the annoSrcTy type.
            List newS = Util.merge(S, tempS1, tempS2, annoSrcTy);
            return newS;
        } else {
            Util.throwException("The second argument of XMakeAtt should generate a single string!");
            return null;
        }
        if (obj instanceof String || obj instanceof Text || obj instanceof Attribute) {
            List tempV2 = new ArrayList();
            if (obj instanceof Attribute) {
                Attribute oriatt = (Attribute) obj;
                // The clone keeps the original attribute's name and ID; only the value and the
                // update status change.
                Attribute newatt = (Attribute) oriatt.clone();
                newatt.setValue(val);
                newatt.setUpdatingStatus(att.getUpdatingStatus());
                tempV2.add(newatt);
            } else if (obj instanceof Text) {
                Text txtObj = new Text(val);
                // The new Text keeps the original node's ID, so the merge can pair it with the
                // source text it replaces.
                txtObj.setID(((Text) obj).getID());
                txtObj.setUpdatingStatus(att.getUpdatingStatus());
                tempV2.add(txtObj);
            } //the second is a string
            else if (obj instanceof String) {
                Text txtObj = new Text(val);
                // A String has no ID to copy, so the new Text gets the fixed ID -5 instead.
                txtObj.setID(-5);
                txtObj.setUpdatingStatus(att.getUpdatingStatus());
                tempV2.add(txtObj);
            } else {
                Util.throwException("An attribute value has string type, a text type expected");
                tempV2.add(val);
            }

            List tempS2 = valAct.tranBackward(S, tempV2);
            List newS = Util.merge(S, tempS1, tempS2, annoSrcTy);
            return newS;
        } else {
            Util.throwException("The second argument of XMakeAtt should generate a single string or attirbute!");
            return null;
        }
    }

    /**
     * The attribute name is the trimmed text of the name action's type when that type is TyString,
     * otherwise "any"; for example, a TyString with text "id" yields a TyAtt named "id".
     */
    public Element typeinf(Element argtype) {
        String prename = "any";
        Element nameElm = nameAct.typeinf(argtype);
        // Kept for tranBackward, which shapes the value node from it when the value action
        // produces nothing.
        valTy = Util.tyRewrite2(valAct.typeinf(argtype));
        if (nameElm.getName().equals("TyString")) {
            prename = nameElm.getTextTrim();
        }
        Element attTy = new Element("TyAtt");
        Element attname = new Element("name");
        attname.setText(prename);
        attTy.addContent(attname);
        // When the new element's ID is -1, it takes the current Init.typeId, which is then
        // advanced: with the counter at 7, typeid and the type's ID become 7 and the counter
        // becomes 8.
        if (attTy.getID() == -1) {
            typeid = Init.typeId;
            attTy.setID(Init.typeId);
            Init.typeId++;
        }
        Element attreq = new Element("requirement");
        attreq.setText("implied");
        attTy.addContent(attreq);
        return attTy;
    }
}
