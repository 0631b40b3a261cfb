/*
 * Exposes the namespace of a single element or attribute as a one-item view, and writes an edited
 * namespace back onto the element. Forward reads the namespace. Backward replaces it on an element
 * through setNamespaceF, keeps the element's ID and marks the element when the prefix or URI
 * changed; attributes pass back untouched. Type inference builds no result type. It flattens the
 * argument type into the element types it may denote and stores them in annoSrcTy. It rejects
 * occurrence modifiers, sequences of several elements and any other type form.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Namespace;

public class XNamespace implements XAction
{
    /**
     * Element-type choices gathered by the last typeinf call with a non-null type; null before
     * such a call.
     */
    List annoSrcTy = null;
    /**
     * Argument type after Util.tyRewrite2, kept from the last typeinf call.
     */
    Element ty_arg;
    Element ty_result;
    List unrolling = new ArrayList(); // the recursive types typedefflat is unrolling

    public XNamespace()
    {}

    public XNamespace(CodeElement elmcode)
    {
    }

    public List tranForward(List S)
    {
        // A ListNull passes through unchanged, and so does an empty sequence below.
        if (S instanceof ListNull)
            return S;

        int len = S.size();
        if (len == 0)
            return S;

        if(len != 1)
        {
            Util.throwException("XNamespace should be applied to a single element or attribute!");
        }

	Object obj = S.get(0);
        Namespace nm;
        if(obj instanceof Element)
        {
            Element elm = (Element)obj;
            nm = elm.getNamespace();
        }
        else
        {
            Attribute att = (Attribute)obj;
            nm = att.getNamespace();
        }

        List ValSeq = new ArrayList();
        ValSeq.add(nm);
        return ValSeq;
    }

    public List tranBackward(List S, List V)
    {
        int len = S.size();
        if(len == 0)
           return S;

        if(len != 1)
        {
           Util.throwException("XNamespace should be applied to a single element (backward)!");
        }

        Object obj = S.get(0);
        // Attributes are returned as they were, and the view's namespace is not applied to them.
        if(obj instanceof Attribute)
            return S;

        Element Val = (Element)obj;

        Element newVal = Val;
        // With an empty view the source element is returned unchanged and unmarked.
        if(V.size() > 0)
        {
            Namespace nm = (Namespace)V.get(0);
            // setNamespaceF gives the element that carries the new namespace, and Val's ID is
            // copied onto it so it keeps its identity.
            newVal = Val.setNamespaceF(nm);
            newVal.setID(Val.getID());
            // A namespace carries no status, so a changed one marks the element itself.
            if(!nm.getPrefix().equals(Val.getNamespacePrefix()) || !nm.getURI().equals(Val.getNamespaceURI()))
                newVal.setUpdatingStatus(1);
	}

        List ValSeq = new ArrayList();
        ValSeq.add(newVal);

        return ValSeq;
    }
    
    public Element typeinf(Element argtype)
    {
        if(argtype == null)
            return null;

        // typeinf always returns null; its effect is to set ty_arg and annoSrcTy.
        argtype = Util.tyRewrite2(argtype);
        ty_arg = argtype;
        List srcTy = new ArrayList();

        // A fresh list on each call, so annoSrcTy holds only the choices of this argument type.
        typedefflat(ty_arg, srcTy);
        annoSrcTy = srcTy;

        return null;
    }

    private void typedefflat(Element elm, List accTypeChoices)
    {
        Attribute occatt = elm.getAttribute("occurrence");
        if(occatt != null)
            Util.throwException("The annotation type  on XChild cannot have occurence modifiers!");

        if(elm.getName().equals("TyElement"))
            accTypeChoices.add(elm);
        else if(elm.getName().equals("TyVar"))
        {
            // A type variable is replaced by its definition from Init.typetable and flattened in
            // its place.
            String newtyname = elm.getTextTrim();
            Element tydef = Init.typetable.getDefinition(newtyname);
            typedefflat(tydef, accTypeChoices);
        }
        else if(elm.getName().equals("TyChoice"))
        {
            // Each branch of a choice adds its own element types; for example, a choice of two
            // TyElement entries adds both.
            List cnt = elm.getChildren();
            int len = cnt.size();
            for(int i=0; i<len; i++)
            {
               Element oneChoice = (Element)cnt.get(i);
               typedefflat(oneChoice, accTypeChoices);
            }
        }   
        else if(elm.getName().equals("TySeq"))
        {
            List cnt = elm.getChildren();
            int len = cnt.size();
            // onlyoneelement turns true once a non-unit child has added a choice, and any later
            // child that adds one throws. For example, [TyUnit, TyElement a, TyUnit] adds a, while
            // [TyElement a, TyElement b] throws on b.
            boolean onlyoneelement = false;
            int oldnum = accTypeChoices.size();
            for(int i=0; i<len; i++)
            {
                Element oneChoice = (Element)cnt.get(i);
                // TyUnit children are skipped, so they never count as a second item.
                if(!oneChoice.getName().equals("TyUnit"))
                {
                    oldnum = accTypeChoices.size();
                    typedefflat(oneChoice, accTypeChoices);
                    if(accTypeChoices.size() > oldnum && onlyoneelement)
                    {
                        Util.throwException("XChild cannot be applied to a sequence!");
		    }
                    else if(accTypeChoices.size() > oldnum)
		    {
                        onlyoneelement = true;
		    }
                }
            }
        }
        else if(elm.getName().equals("TyRec"))
        {
            // Reached again outside any element type, the recursive type adds no new choice.
            if(unrolling.contains(elm))
                return;
            // A TyRec needs a var child and exactly two children, and the second child is the body
            // that gets unrolled.
            Element recVarNameElm =  elm.getChild("var");
            if(recVarNameElm == null)
            {
               Util.throwException("No recrive variable defined in a recursive type!");
            }
            String tyvar = recVarNameElm.getTextTrim();

            List tmpcnt = elm.getChildren();
            if(tmpcnt.size() != 2)
                Util.throwException("Argument number error in one TyRec!");

            // Substitution works on a clone, so the body held under elm itself is not passed on.
            Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();

            // A single unrolling step is flattened; recursion ends once the unrolled body reaches
            // element types or the recursive type itself.
            Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, elm);
            // elm stays in unrolling only while its unrolled body is flattened. The same TyRec met
            // again inside that body returns at the check above, while a later occurrence
            // elsewhere is unrolled again.
            unrolling.add(elm);
            typedefflat(unrolledTy, accTypeChoices);
            unrolling.remove(elm);
        }
        else
        {
           // Any type name other than TyElement, TyVar, TyChoice, TySeq or TyRec ends flattening
           // here.
           Util.throwException("The annotation type  on XChild can only be element type or their choices!");
        }
    }
}
