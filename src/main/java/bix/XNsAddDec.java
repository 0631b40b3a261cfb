/*
 * Adds a namespace declaration to a single element, with the prefix and URI computed by two
 * argument transformations that both run on the same source. Forward requires one element. It
 * takes the prefix from the first action, which may give a String or Text and falls back to an
 * empty prefix unless exactly one value comes out. It takes the URI from the second action, which
 * must give exactly one String, Text or Attribute. Backward reads the URI now bound to the source
 * prefix on the view element and passes it through the URI action's backward step. It then strips
 * that declaration from the view element and merges the URI action's result when the URI was
 * edited.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Namespace;
import org.selteRo.Text;

public class XNsAddDec implements XAction
{
    /**
     * In both directions, both actions run forward on the source sequence that this transformation
     * receives.
     */
    XAction prefixAct;
    XAction URIAct;

    public XNsAddDec(XAction prefixAction, XAction uriAction)
    {
        prefixAct = prefixAction;
        URIAct = uriAction;
    }

    public XNsAddDec(CodeElement elmcode)
    {
        // Exactly two children are required: the prefix action first and the URI action second.
        List elms = elmcode.getChildren();
        if(elms.size() != 2)
        {
            Util.throwException("The transformation arguments in xnsadddec are not correct!");
        }

        CodeElement prefixActionElm = (CodeElement)elms.get(0);
        prefixAct = prefixActionElm.makeAction();

        CodeElement uriActionElm = (CodeElement)elms.get(1);
        URIAct = uriActionElm.makeAction();
    }

    public List tranForward(List S)
    {
        if (S instanceof ListNull)
            return S;

        int len = S.size();
        if (len == 0)
            return S;

        if(len != 1)
        {
            Util.throwException("XNsDec should be applied to a single element or attribute!");
        }

	Object obj = S.get(0);

        if(!(obj instanceof Element))
        {
            Util.throwException("XNsDec should be applied to an element!");
        }

        Element elm = (Element)obj;

        // The prefix action sees the whole one-element source S, not the bare element.
        List prefixValSeq = prefixAct.tranForward(S);
        len = prefixValSeq.size();
        String prefix;
        // Zero or several prefix values give the empty prefix; a single value must be a String or
        // Text.
        if(len == 1)
        {
            obj = prefixValSeq.get(0);
            if(!(obj instanceof String) && !(obj instanceof Text))
            {
                Util.throwException("The first argument of XSetNs should generate a single string or Text!");
	    }
            if(obj instanceof String)
                prefix = (String)obj;
            else
                prefix = ((Text)obj).getValue();
	}
        else prefix = "";

        // Unlike the prefix, the URI must come out as exactly one value.
        List URIValSeq = URIAct.tranForward(S);
        len = URIValSeq.size();
        String URI = "";
        if(len == 1)
        {
            obj = URIValSeq.get(0);
            if(!(obj instanceof String) && !(obj instanceof Text) && !(obj instanceof Attribute))
            {
                Util.throwException("The second argument of XSetNs should generate a single string or attirbute!");
	    }
            if(obj instanceof String)
                URI = (String)obj;
            else if(obj instanceof Attribute)
                URI = ((Attribute)obj).getValue();
            else
                URI = ((Text)obj).getValue();
	}
        else 
	{
            Util.throwException("The second argument of XNsAddDec should generate a single string or attirbute!");
	}

        List V = new ArrayList();

        // Example: prefix p and URI u yield the element with an added declaration that binds p to
        // u and carries the source element's ID.
        Element newelm = elm.addNamespaceDeclarationF(Namespace.getNamespace(prefix, URI));
        newelm.setID(elm.getID());
        V.add(newelm);

        return V;
    }

    public List tranBackward(List S, List V)
    {
        int len = V.size();
        if(len != 1)
        {
            Util.throwException("XNsAddDec should be applied to a single element!");
        }

	Object obj = V.get(0);

        Element newelm = (Element)obj;

        // The prefix is recomputed from the source, and here it must be exactly one value; the
        // forward default of an empty prefix does not apply.
        List prefixValSeq = prefixAct.tranForward(S);
        len = prefixValSeq.size();

        String oldPrefix = ""; 
        if(len == 1)
        {
           obj = prefixValSeq.get(0);
           if(obj instanceof Text)
               oldPrefix = ((Text)obj).getValue();
           else
               oldPrefix = (String)obj;
	}
        else
        {
           Util.throwException("The first argument of XNsAddDec should generate a single string or attirbute!");
	}

        // The URI bound to that prefix on the view element is the possibly edited value. For
        // example, if the source declares p as u and the view declares p as v, then URI is v and
        // oldURI is u.
        String URI = newelm.getNamespace(oldPrefix).getURI();

        List URIValSeq = URIAct.tranForward(S);

        List tempV2 = new ArrayList();
        len = URIValSeq.size();
        String oldURI = "";
        // The URI goes back in the form the URI action produced: a new Text when it gave a Text,
        // otherwise a plain String.
        if(len == 1)
        {
            obj = URIValSeq.get(0);
            if(obj instanceof Text)
            {
                Text txtObj = new Text(URI);
                oldURI = ((Text)obj).getValue();
                // An edited URI is marked modified, so that the URI action's backward step takes it.
                if(!URI.equals(oldURI))
                    txtObj.setUpdatingStatus(1);
                tempV2.add(txtObj.clone());
	    }
            else
	    {
                tempV2.add(URI);
                oldURI = (String)obj;
	    }
	}
        else 
	{
            Util.throwException("The second argument of XNsAddDec should generate a single string or attirbute!");
	}

        // The URI action's backward step runs before the empty-source check, and with an empty
        // source V is returned as it is.
        List tempS2 = URIAct.tranBackward(S, tempV2);

        len = S.size();
        if(len == 0)
            return V;

        // The old declaration is removed from the view element itself, and that element becomes
        // the result.
        newelm.removeNamespaceDeclaration(Namespace.getNamespace(oldPrefix, oldURI));

        List ValSeq = new ArrayList();
        ValSeq.add(newelm);
        // An edited URI has changed the source through the URI action, so that source is merged in.
        if(!URI.equals(oldURI))
            return Util.merge(S, ValSeq, tempS2, null);

        return ValSeq;
    }

    public Element typeinf(Element argtype)
    {
        return null;
    }
}
