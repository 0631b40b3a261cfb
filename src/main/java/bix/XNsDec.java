/*
 * Exposes an element's additional namespace declarations as the view, and rebuilds them from an
 * edited view. Forward returns the list that getAdditionalNamespaces gives, or a new empty list
 * when that is null. Backward clones the source element, removes every declaration the source had,
 * adds the view's namespaces in order and marks the clone when the result differs from the source.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;
import org.selteRo.Namespace;

public class XNsDec implements XAction
{
    public XNsDec()
    {}

    public XNsDec(CodeElement elmcode)
    {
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

        List nsDecList = null;

        if(!(obj instanceof Element))
        {
            Util.throwException("XNsDec should be applied to an element!");
        }

        Element elm = (Element)obj;

        nsDecList = elm.getAdditionalNamespaces();

        List ValSeq = new ArrayList();
        if(nsDecList != null)
           ValSeq = nsDecList;

        return ValSeq;
    }

    public List tranBackward(List S, List V)
    {
        int len = S.size();
        if(len == 0)
           return S;

        if(len != 1)
        {
           Util.throwException("XNsDec should be applied to a single element or attribute!");
        }

	Object obj = S.get(0);

        List nsDecList = null;

        if(!(obj instanceof Element))
        {
            Util.throwException("XNsDec should be applied to an element!");
        }

        Element elm = (Element)obj;

        // The work is done on a clone, so the source element keeps its declarations; the clone is
        // the result.
        Element newelm = (Element)elm.clone();

        nsDecList = elm.getAdditionalNamespaces();
        for(int i=0; i< nsDecList.size(); i++)
	{
            Namespace nm = (Namespace)nsDecList.get(i);
            newelm.removeNamespaceDeclaration(nm);
	}

        // Declarations carry no status, so a set that differs from the source's marks the element.
        boolean changed = V.size() != nsDecList.size();
        // Order counts: [a=u1, b=u2] against [b=u2, a=u1] marks the element, because each view
        // namespace is compared with the source declaration at the same index. A differing count
        // marks it without any comparison.
        for(int i=0; i< V.size(); i++)
	{
            Namespace nm = (Namespace)V.get(i);
            newelm.addNamespaceDeclaration(nm);
            Namespace old = changed ? null : (Namespace)nsDecList.get(i);
            changed = changed || !nm.getPrefix().equals(old.getPrefix()) || !nm.getURI().equals(old.getURI());
	}
        if(changed)
            newelm.setUpdatingStatus(1);

        List ValSeq = new ArrayList();
        ValSeq.add(newelm);

        return ValSeq;
    }

    public Element typeinf(Element argtype)
    {
        return null;
    }
}
