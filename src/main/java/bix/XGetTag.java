package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;
import org.selteRo.Text;

/**

XGetTag denotes the operation of copying the tag part from a tree.

Forward transformation: produce the tag name of the element.

Backward transformation: an unchanged tag keeps the source; for an empty source, a new
element is created from the annotated source type.
 */
public class XGetTag implements XAction
{
  List  annoSrcTy = null;  // Annotated source type choices

  boolean userAnno = false;

  public XGetTag()
  {
  }

  public XGetTag(CodeElement elmcode)
  {
  }

  public List tranForward(List S)
  {
    if (S instanceof ListNull) return S;

    int len = S.size();
    // An empty source (Nil) yields an empty view rather than an error.
    if (len == 0) return S;  // When the element to be returned by xgettag is Nil

    if (len != 1)
      Util.throwException("XGetTag should be applied to a single element!");

    Object obj = S.get(0);
    Element elm = (Element) obj;

    String nm = elm.getName();
    List V = new ArrayList();
    V.add(nm);

    return V;

  } // end tranForward

  public List tranBackward(List S, List V)
  {
    // An unedited view leaves the source as is, even when the source is empty.
    if (Util.getUpdatingSum(V) == 0) return S;

    // The code of updatings    
    if (V.size() != 1)
      Util.throwException("XGetTag should generate a single string as its view!");

    String newval = null;

    Object obj1 = V.get(0);
    if (obj1 instanceof String)
    {
      newval = (String) obj1;
    }
    else if (obj1 instanceof Text)
    {
      newval = ((Text) obj1).getValue();
    }
    else
      Util.throwException("XGetTag should accept a single string as its view!");

    int len = S.size();
    // An empty source with an edited tag is treated as an insertion: the first annotated element
    // choice whose label equals the new tag, and whose content accepts an empty value, supplies
    // the new element.
    if (len == 0)
    {
      if (annoSrcTy != null)
      {
        // do inference by the annotated branch type 
        List choices = annoSrcTy;
        if (choices.size() == 0) // check error
          Util.throwException("The xgettag must be annotated with element types of their choices!");
        for (int i = 0; i < choices.size(); i++)
        {
          Element oneChoice = (Element) choices.get(i);
          if (oneChoice.getName().equals("TyElement"))
          {
            String tagty = oneChoice.getChildText("label");
            // note the label is assumed to be just one without choices
            List elmcnt = oneChoice.getChildren();
            // Child 1 of a TyElement is taken as its content type; child 0 is the label.
            Element viewty = (Element) elmcnt.get(1);
            if (tagty.equals(newval) && Util.typingValues(new ArrayList(), viewty))
            {
              // create an element that matches the value
              Element Val = new Element(tagty);
              // set id for XUpdate processing
              Val.setID(oneChoice.getID()); // reuse the old physical id
              Val.setUpdatingStatus(3); // insertion
              List ValSeq = new ArrayList();
              ValSeq.add(Val);
              return ValSeq;
            }
          }
          else if (oneChoice.getName().equals("TySeq")) // TySeq choices are skipped
          {

          }
          else // error
            Util.throwException("The annotated type on xgettag should be element type!");
        } // end for
        // report error if no case is matched
        Util.throwException("The xgettag cannot accept an changed view with incorrect type!");
      } // end if
      else // report error
      {
        Util.throwException("The xgettag has to be annotated with its source type for processing insertions!");
      }
    } // end if len == 0

    if (len != 1)
      Util.throwException("XGetTag should be applied to a single element!");

    Object obj = S.get(0);
    Element elm = (Element) obj;

    // The tag is a read-only part of an existing element: only an unchanged tag is accepted.
    if (elm.getName().equals(newval))      // do nothing when the tag is the same
      return S;
    else
      Util.throwException("A tag is changed from " + elm.getName() + " to " + newval + ", not allowed for type safety!");
    return S;

  } // end tranBackward

  public Element typeinf(Element argtype)
  {
    if (argtype == null) return null;

    // The source type is rewritten and flattened into its choices. Each choice yields its label as
    // a string type, and several choices produce a TyChoice of labels.
    argtype = Util.tyRewrite2(argtype);

    List srcTy = new ArrayList();
    XChild.typedefflat(argtype, srcTy);
    // Unless the user annotated the source type, the inferred choices are kept for building
    // insertions in tranBackward.
    if (!userAnno)
      annoSrcTy = srcTy;

    // This is a simple inference process

    Element ty_result = null;
    List choices = srcTy;
    int len1 = choices.size();
    if (len1 > 1)
    {
      ty_result = new Element("TyChoice");
      for (int i = 0; i < len1; i++)
      {
        Element oneChoiceTy = (Element) choices.get(i);
        String tag = oneChoiceTy.getChildText("label");
        Element tagTy = new Element("TyString");
        tagTy.setText(tag);
        ty_result.addContent(tagTy);
      } // end for
      return ty_result;
    }
    else if (len1 == 1)
    {
      Element oneChoiceTy = (Element) choices.get(0);
      String tag = oneChoiceTy.getChildText("label");
      Element tagTy = new Element("TyString");
      tagTy.setText(tag);
      ty_result = tagTy;
    }
    else
      Util.throwException("xchild is applied to an empty value in type inference");

    return ty_result;
  } // end typeinf

}
