/*
 * Maps a single Namespace to its prefix string and back, keeping the URI of the source namespace
 * when an edited prefix is written back. Type inference gives a fresh TyString element.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;
import org.selteRo.Namespace;
import org.selteRo.Text;

public class XNsPrefix implements XAction
{
    public XNsPrefix()
    {}

    public XNsPrefix(CodeElement elmcode)
    {
    }

    public List tranForward(List S)
    {
        // Only the forward direction lets a ListNull through; backward demands exactly one source
        // item.
        if (S instanceof ListNull)
            return S;

        int len = S.size();
        if(len != 1)
        {
            Util.throwException("XNSPrefix should be applied to a single Namespace object!");
        }

	Object obj = S.get(0);

        Namespace ns = (Namespace)obj;
        String prefix = ns.getPrefix();

        List V = new ArrayList();
        V.add(prefix);

        return V;
    }

    public List tranBackward(List S, List V)
    {
        int len = S.size();
        if(len != 1)
        {
            Util.throwException("XNSPrefix should be applied to a single namespace object!");
        }
	Object obj = S.get(0);
        Namespace ns = (Namespace)obj;

        String uri = ns.getURI();

        int len1 = V.size();
        if(len1 != 1)
        {
            Util.throwException("XNSPrefix should generate a single string as its view!");
        }

        String newval = null;
        Object obj1 = V.get(0);
        // The view may hold a String or a Text, and anything else throws.
        if(obj1 instanceof String)
            newval = (String)obj1;
        else if(obj1 instanceof Text)
            newval = ((Text)obj1).getValue();
        else
            Util.throwException("XNSPrefix should accept a single string as its view!");

        List ValSeq = new ArrayList();
        // Example: a source namespace binding p to u with the view value q gives
        // Namespace.getNamespace with q and u.
        ValSeq.add(Namespace.getNamespace(newval,uri));

        return ValSeq;
    }
    
    public Element typeinf(Element argtype)
    {
        Element elmty;

        elmty = new Element("TyString");
        // A new element whose ID is -1 takes the next number from the shared counter Init.typeId,
        // which is then advanced.
        if(elmty.getID() == -1)
        {
            elmty.setID(Init.typeId);
            Init.typeId++;
        }

        return elmty;
    }
}
