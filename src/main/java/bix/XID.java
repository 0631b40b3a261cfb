package bix;

import java.util.List;

import org.selteRo.Element;

/**
XID denotes the basic operation of copying a value. 
The source is returned unchanged forward, and the view is returned unchanged backward.
*/
public class XID implements XAction
{
  Element ty_arg;
  Element ty_result;

  public XID()
  {
  }

  public XID(CodeElement elmcode)
  {
  }

  public List tranForward(List S)
  {
    return S;
  }

  public List tranBackward(List S, List V)
  {
    // The view becomes the new source, so any edit is accepted as is.
    return V;
  }

  // Type inference under context type heap
  public Element typeinf(Element argtype)
  {
    if (argtype == null)
      return null;

    // remember the argument type
    ty_arg = argtype;

    // the result type is the argument type
    ty_result = argtype;
    return ty_result;
  } // end typeinf
}
