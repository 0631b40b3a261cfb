/*
 * Compares two numbers that two sub-actions compute from the same source. Forward, it gives the
 * list ["true"] when the first is strictly greater, an empty list otherwise, and null when either
 * sub-action returns null. Backward, it accepts only a view that matches the forward result for
 * the current source and returns the source unchanged; any other view raises an error. Type
 * inference always gives a choice of string or unit, whatever the argument type.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * 
 * XGt evaluates whether the first value is greater than the second value. 
 * The values are assumed to be numbers. The view is "true" when this holds,
 * and empty otherwise.
 */
public class XGt implements XAction
{
  /**
   * Both operands are evaluated on the same source list S, and each must produce exactly one
   * value.
   */
  XAction  action1, action2;
  Element  ty_arg;
  Element  ty_result;

  public XGt()
  {
  }

  public XGt(CodeElement elmcode)
  {
    List xlist = elmcode.getChildren();

    // Exactly two child code elements are required; the first becomes the left operand and the
    // second the right.
    if (xlist.size() != 2)
      Util.throwException("XLt should have two arguments!");

    CodeElement elmcode1 = (CodeElement) xlist.get(0);
    CodeElement elmcode2 = (CodeElement) xlist.get(1);

    action1 = elmcode1.makeAction();
    action2 = elmcode2.makeAction();
  }

  public List tranForward(List S)
  {
    if (S instanceof ListNull) return S;

    if (S instanceof ListNull)
      return S;

    List V1 = action1.tranForward(S);
    List V2 = action2.tranForward(S);

    // A null from either operand is passed on as a null result rather than an empty list.
    if (V1 != null && V2 != null)
    {
      if (V1.size() != 1)
        Util.throwException("The first argument of Xgt should have one result value!");

      if (V2.size() != 1)
        Util.throwException("The second argument of Xgt should have one result value!");

      Object obj1 = V1.get(0);
      Object obj2 = V2.get(0);

      List ValSeq = new ArrayList();

      // Each operand becomes a float in the same way: the text of a Text or String, the trimmed
      // text of an Element, or an Attribute value. For example, an element whose text is " 3.5 "
      // gives 3.5, while text that is not a number makes Float.parseFloat throw.
      float n1, n2;

      if (obj1 instanceof Text)
      {
        String v1 = ((Text) obj1).getValue();
        n1 = Float.parseFloat(v1);
      }
      else if (obj1 instanceof String)
      {
        String v1 = (String) obj1;
        n1 = Float.parseFloat(v1);
      }
      else if (obj1 instanceof Element)
      {
        Element elm1 = (Element) obj1;
        String v1 = elm1.getTextTrim();
        n1 = Float.parseFloat(v1);
      }
      else if (obj1 instanceof Attribute)
      {
        Attribute att1 = (Attribute) obj1;
        String v1 = att1.getValue();
        n1 = Float.parseFloat(v1);
      }
      else
      {
        // The zero only gives n1 a definite assignment so that the comparison below compiles.
        n1 = 0;
        Util.throwException("The first branch of xgt has a wrong type!");
      }
      if (obj2 instanceof Text)
      {
        String v2 = ((Text) obj2).getValue();
        n2 = Float.parseFloat(v2);
      }
      else if (obj2 instanceof String)
      {
        String v2 = (String) obj2;
        n2 = Float.parseFloat(v2);
      }
      else if (obj2 instanceof Element)
      {
        Element elm2 = (Element) obj2;
        String v2 = elm2.getTextTrim();
        n2 = Float.parseFloat(v2);
      }
      else if (obj2 instanceof Attribute)
      {
        Attribute att2 = (Attribute) obj2;
        String v2 = att2.getValue();
        n2 = Float.parseFloat(v2);
      }
      else
      {
        n2 = 0;
        Util.throwException("The second branch of xgt has a wrong type!");
      }

      // The comparison is strict: "5" against "3.2" gives ["true"], but "2" against "2.0" gives an
      // empty list.
      if (n1 > n2)
      {
        ValSeq.add("true");
        return ValSeq;
      }
      return ValSeq;
    }
    else
      return null;

  } // end tranForward

  public List tranBackward(List S, List V)
  {
    // The forward view is recomputed from S so that V can be checked against it: both empty, or
    // both a single item.
    List ValSeq = tranForward(S);

    if (ValSeq.size() == 0 && V.size() == 0)
      return S;
    else if (ValSeq.size() == 1 && V.size() == 1)
    {
      // A single view item is accepted only when its string form is "true".
      String str = XEq.viewString(V.get(0));
      if ("true".equals(str))
        return S;
      else
        Util.throwException("The view of xgt cannot be changed!");
    }
    else
      Util.throwException("The view of xgt cannot be changed!");

    return S;
  }

  // Type inference under context type heap
  public Element typeinf(Element argtype)
  {
    // remember the argument type 
    ty_arg = argtype;

    // begin simple type inference process
    ty_result = new Element("TyChoice");
    // The string case stands for the "true" result and the unit case for the empty result.
    ty_result.addContent(new Element("TyString"));
    ty_result.addContent(new Element("TyUnit"));

    return ty_result;
  } // end typeinf
}
