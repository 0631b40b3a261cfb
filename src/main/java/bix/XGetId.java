package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Content;
import org.selteRo.Element;

/**

   XGetId selects the element whose <code>id</code> attribute has the namespace prefix
   <code>nmprefix</code> and the value <code>posid</code>. The element itself is checked
   first, then its descendants in document order.
*/
public class XGetId implements XAction
{
  String posid = null;
  String nmprefix = null;

  public XGetId(String idText)
  {
    // Only the first ':' splits the text, so "a:b:c" gives prefix "a" and id "b:c". With no colon,
    // the prefix is empty.
    int n = idText.indexOf(":");

    if (n >= 0)
    {
      nmprefix = idText.substring(0, n);
      posid = idText.substring(n + 1);
    }
    else
    {
      posid = idText;
      nmprefix = "";
    }
  }

  public XGetId(String pid, String np)
  {
    posid = pid;
    nmprefix = np;
  }

  public XGetId(CodeElement elmcode)
  {
    String idText = elmcode.getText();
    int n = idText.indexOf(":");

    if (n >= 0)
    {
      nmprefix = idText.substring(0, n);
      posid = idText.substring(n + 1);
    }
    else
    {
      nmprefix = "";
      posid = idText;
    }
  }

  /**
   * Accepts at most one value. An empty source gives an empty view, and a non-element value or a
   * failed match also gives an empty view.
   */
  public List tranForward(List S)
  {
    if (S instanceof ListNull) return S;

    if (S.size() > 1)
      Util.throwException("XGetId should be applied a single value!");

    List ValSeq = new ArrayList(1);
    if (S.size() == 0)
      return ValSeq;

    Object obj = S.get(0);

    if (obj instanceof Element)
    {
      Element val = valOfId((Element) obj);
      if (val == null)
      {
        return ValSeq;
      } // end if
      ValSeq.add(val);
    } // end if
    return ValSeq;
  } // end tranForward

  /** 
   *  Collect the part of the element that matches id 
   */
  private Element valOfId(Element elm)
  {
    // first check elm itself
    List atts = elm.getAttributes();
    for (int i = 0; i < atts.size(); i++)
    {
      Attribute att = (Attribute) atts.get(i);

      if (att.getName().equals("id") &&
        att.getNamespacePrefix().equals(nmprefix) &&
        att.getValue().equals(posid))
        return elm;
    }

    // next check subnodes
    List contents = elm.getContent();
    for (int i = 0; i < contents.size(); i++)
    {
      Content cnt = (Content) contents.get(i);
      if (cnt instanceof Element)
      {
        Element val = valOfId((Element) cnt);
        if (val != null)
          return val;
      } // end if			
    } // end for  		

    // finally
    return null;
  }

  public List tranBackward(List S, List V)
  {
    // If the view is unchanged (also when empty), keep the source; otherwise copy the
    // updated element into the part of S that matches the id
    if (Util.getUpdatingSum(V) == 0) return S;

    if (V.size() != 1)
      Util.throwException("XGetId should be applied a single value!");

    Element newelm = (Element) V.get(0);
    Object obj = S.get(0);

    if (obj instanceof Element)
    {
      // Assumes the id is still present in the source. The matched element is overwritten in
      // place, so S itself is modified.
      Element val = valOfId((Element) obj);
      val.setAttributes(newelm.getAttributes());
      val.setContent(newelm.getContent());
      val.setUpdatingStatus(newelm.getUpdatingStatus());
      val.refreshUpdatinSum();
    }

    return S;
  }

  public Element typeinf(Element argtype)
  {
    return null; // not checked!
  }
}
