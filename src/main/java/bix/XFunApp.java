package bix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 
XFunApp defines function applications.
 
A function application is viewed as a big <code>xseq</code> action as follows.  
<pre>
  f(X1,..,Xn) =  X1; store(x1); ...; Xn; store(xn); X ; free(x1); ...; free(xn)
</pre>
where <code>xi</code> are the formal argument names and <code>X</code> is the function body.
The backward direction frees the arguments in reverse order.
 */
public class XFunApp implements XAction
{
  /**
   * Set by the constructor for a literal name; otherwise filled in from nmAct by type inference or
   * the first transformation, and reused by every later call.
   */
  String   funname = null;      // the function name

  XAction  nmAct = null;        // or, computed  function name action

  /**
   * One action per actual argument, in source order; each is run on the whole source, and its
   * result is stored under the matching formal name.
   */
  List     xlist;               // action list for arguments
  List     annoArgsTy = null;   // User annotated type on arguments
  Element  annoViewTy = null;   // User annotated type on the result view
  boolean  userAnnoArgsTy = false;
  boolean  userAnnoViewTy = false;
  Element  ty_arg;
  Element  ty_result;

  public XFunApp(CodeElement elm)
  {
    Element elmfunname = elm.getChild("name");
    Element elmargs = elm.getChild("args");

    // Parsing the function name
    List fnList = elmfunname.getContent();
    // Exactly one content node is allowed: either text naming the function or a single code
    // element that computes the name.
    if (fnList.size() != 1)
      Util.throwException("The function application must have one funciton name!");

    Object obj = fnList.get(0);
    if (obj instanceof Text) // obj is a string, which is the function name
      funname = elmfunname.getTextTrim();
    else
      nmAct = ((CodeElement) obj).makeAction();

    // Compute the actions of arguments
    List elms = elmargs.getChildren();
    Iterator iterator = elms.iterator();
    List actionList = new ArrayList();

    while (iterator.hasNext())
    {
      CodeElement actionElm = (CodeElement) iterator.next();
      XAction act = actionElm.makeAction();
      actionList.add(act);
    }

    xlist = actionList;

    // Processing the annotated type
    Attribute argstyatt = elm.getAttribute("argsty");
    if (argstyatt != null)
    {
      String tynames = argstyatt.getValue();
      // Types are separated by ':' and must match the argument count one to one, e.g. "a:b" for
      // two arguments.
      String[] argsTyNameArray = tynames.split(":");
      annoArgsTy = new ArrayList();
      userAnnoArgsTy = true;
      // Check if it is a correct annotated type
      if (argsTyNameArray.length != xlist.size())
        Util.throwException("The numbers of type annotations and argument transformations are not consistent!");
      // Setup annotated types
      for (int i = 0; i < argsTyNameArray.length; i++)
      {
        String tyname = argsTyNameArray[i];
        Element elmtypedef = Init.typetable.getDefinition(tyname);
        annoArgsTy.add(elmtypedef);
      }
    }

    Attribute viewtyatt = elm.getAttribute("viewty"); // viewty is the result type
    if (viewtyatt != null)
    {
      String tyname = viewtyatt.getValue();
      Element elmtypedef = Init.typetable.getDefinition(tyname);
      annoViewTy = elmtypedef;
      userAnnoViewTy = true;
    }
  }

  /**
   * Builds and runs the sequence X1; store(x1); ...; Xn; store(xn); body; free(x1); ...; free(xn)
   * on S. The body and argument names are looked up again on each call.
   */
  public List tranForward(List S)
  {
    // A ListNull source passes through untouched, so a failed earlier step is not evaluated
    // further.
    if (S instanceof ListNull) return S;
    // Transform funname
    if (funname == null)
    {

      // The name action runs on an empty list, so the computed name cannot depend on the current
      // source.
      List tempNmList = nmAct.tranForward(new ArrayList());
      if (tempNmList.size() != 1)
        Util.throwException("The function application must have one computed funciton name!");
      if (tempNmList.get(0) instanceof Text)
      {
        Text txt = (Text) tempNmList.get(0);
        // Caching the computed name means a later call reuses it even if nmAct would now produce a
        // different name.
        funname = txt.getValue();
      }
      else
        Util.throwException("The function application must compute a string!");
    }

    // The treatment of the function body
    CodeElement funbodyelm = Init.symboltable.getFunBody(funname);
    XAction bodyAct = funbodyelm.makeAction();
    List argnames = Init.symboltable.getArgList(funname);

    List actions = new ArrayList();

    int formalarglen = argnames.size();
    int concretearglen = xlist.size();
    // Formal and actual argument counts must agree, or the store/free pairing below would be
    // unbalanced.
    if (formalarglen != concretearglen)
      Util.throwException("Argment number is not correct!");

    // store argument names
    for (int i = 0; i < formalarglen; i++)
    {
      actions.add(xlist.get(i));
      String argnamei = (String) argnames.get(i);
      actions.add(new XStore(argnamei));
    } // end for
    actions.add(bodyAct);

    // free argument names
    for (int i = 0; i < formalarglen; i++)
    {
      String argnamei = (String) argnames.get(i);
      actions.add(new XFree(argnamei));
    } // end for
    XSeq act = new XSeq(actions);
    return act.tranForward(S);
  }

  /**
   * Runs the same sequence backward. When argument types are annotated, it first records a summary
   * type for the body in the type table under a fresh variable.
   */
  public List tranBackward(List S, List V)
  {
    // Transform funname
    if (funname == null)
    {
      List tempNmList = nmAct.tranForward(new ArrayList());
      if (tempNmList.size() != 1)
        Util.throwException("The function application must have one computed funciton name!");
      if (tempNmList.get(0) instanceof Text)
      {
        Text txt = (Text) tempNmList.get(0);
        funname = txt.getValue();
      }
      else
        Util.throwException("The function application must compute a string!");
    }

    // The treatment of the function body
    CodeElement funbodyelm = Init.symboltable.getFunBody(funname);
    XAction bodyAct = funbodyelm.makeAction();
    List argnames = Init.symboltable.getArgList(funname);

    List actions = new ArrayList();

    int formalarglen = argnames.size();
    int concretearglen = xlist.size();
    if (formalarglen != concretearglen)
      Util.throwException("Argment number is not correct!");

    // Record the summarized type of the body under the argument types
    if (annoArgsTy != null)
    {
      // annoArgsTy is the list of argument types

      List arginList = annoArgsTy;

      // do: store(zi : annoArgsTy[i]); 
      //     store(funname : var)
      //     viewty = typeinf(bodyAct)
      //     add var = rewrite2(viewty) to the type table
      //     free(funname)
      //     free(zi)
      int newno = Init.typingheap.newNum();
      // A fresh number gives a unique variable name, e.g. newNum() = 7 gives "var7", which stands
      // for the function's result type during inference.
      String str = Integer.toString(newno);
      String newVarName = "var" + str;
      Element newVarElm = new Element("TyVar");
      newVarElm.setText(newVarName);

      for (int i = 0; i < formalarglen; i++)
      {
        // Initialize each argument's type into the heap
        Init.typingheap.store((String) argnames.get(i), (Element) arginList.get(i));
      }
      // Initialize funname into the heap
      Init.typingheap.store(funname, newVarElm, arginList);

      Element viewty = bodyAct.typeinf(new Element("TyUnit"));
      Init.typetable.add(newVarName, Util.tyRewrite2(viewty));

      // finalization: free funname, arguments
      Init.typingheap.free(funname);
      // Frees run in reverse order of the stores, so the heap is unwound like a stack.
      for (int i = formalarglen - 1; i >= 0; i--)
        Init.typingheap.free((String) argnames.get(i));
    } // end if

    // store argument names
    for (int i = 0; i < formalarglen; i++)
    {
      actions.add(xlist.get(i));
      String argnamei = (String) argnames.get(i);
      actions.add(new XStore(argnamei));
    } // end for

    // An empty constant after the last store makes the body start from an empty value, matching
    // the body's typing against TyUnit.
    actions.add(new XConst(new ArrayList()));

    actions.add(bodyAct);

    // free argument names
    for (int i = formalarglen - 1; i >= 0; i--)
    {
      String argnamei = (String) argnames.get(i);
      actions.add(new XFree(argnamei));
    } // end for

    XSeq act = new XSeq(actions);

    return act.tranBackward(S, V);      
  }

  int startId = -1;

  /**
   * Infers the result type for the argument type argtype. Each argument's type is threaded from
   * the previous one, and results are memoized per function name and argument types in the typing
   * heap. A null argtype yields null.
   */
  public Element typeinf(Element argtype)
  {
    if (argtype == null)
      return null;

    ty_arg = argtype;

    // A computed name is found here as in tranForward, since inference runs before any
    // transformation.
    if (funname == null)
    {
      List tempNmList = nmAct.tranForward(new ArrayList());
      if (tempNmList.size() != 1)
        Util.throwException("The function application must have one computed funciton name!");
      if (tempNmList.get(0) instanceof Text)
        funname = ((Text) tempNmList.get(0)).getValue();
      else
        Util.throwException("The function application must compute a string!");
    }

    CodeElement funbodyelm = Init.symboltable.getFunBody(funname);

    XAction bodyAct = funbodyelm.makeAction();

    List argnames = Init.symboltable.getArgList(funname);

    // Check the number of arguments
    int formalarglen = argnames.size();
    int concretearglen = xlist.size();
    if (formalarglen != concretearglen)
      Util.throwException("Argment number is not correct!");

    Element tempty = argtype;
    List arginList = new ArrayList(formalarglen);
    for (int i = 0; i < formalarglen; i++)
    {
      XAction Xi = (XAction) xlist.get(i);
      // Each argument action is typed against the result type of the previous argument, not
      // against argtype directly.
      tempty = Xi.typeinf(tempty);
      arginList.add(tempty);
    }
    // if no annotated argument types, then this is a simple application, 
    // just remember the inferred argument types
    if (!userAnnoArgsTy)
      annoArgsTy = arginList;

    // A non-null result means this function has already been inferred for these argument types, so
    // the body is not inferred again.
    Element resultty = Init.typingheap.lookupFunApp(funname, arginList);

    if (resultty == null)
    {
      // If this is the first execution of the function on heap
      // do: store(zi : arginList[i]); 
      //     store(funname : var)
      //     viewty = typeinf(bodyAct)
      //     free(funname)
      //     free(zi)      
      int newno = Init.typingheap.newNum();
      String str = Integer.toString(newno);
      String newVarName = "var" + str;
      Element newVarElm = new Element("TyVar");
      newVarElm.setText(newVarName);

      for (int i = 0; i < formalarglen; i++)
      {
        // initialize the typingheap for the execution of the functions
        Init.typingheap.store((String) argnames.get(i), (Element) arginList.get(i));
      }
      Init.typingheap.store(funname, newVarElm, arginList);

      // start to evaluate the function body using the initial context heap
      Element viewty = bodyAct.typeinf(new Element("TyUnit"));

      // finalization: free funname, arguments
      Init.typingheap.free(funname);
      for (int i = formalarglen - 1; i >= 0; i--)
        Init.typingheap.free((String) argnames.get(i));

      // If the body type mentions the fresh variable, the function is recursive, and the result
      // becomes TyRec(var, bodytype).
      if (isRecursive(viewty, newVarName))
      {
        // wrap the body type into a recursive type bound to the new variable
        ty_result = new Element("TyRec");
        Element recvar = new Element("var");
        recvar.setText(newVarName);
        ty_result.addContent(recvar);
        ty_result.addContent(viewty);
      } // end if
      else // nonrecursive type 
        ty_result = viewty;
    } // end if
    else // resultty != null  
    {
      // If this function has been executed, GET the summarized type
      if (userAnnoViewTy)
        ty_result = annoViewTy;
      else
        ty_result = resultty;
    } // end else

    return ty_result;
  } // end typeinf

  /**
   * Checks whether a type refers to the type variable <code>tyname</code>.
   * @param Ty           The candidate type to test.
   * @param tyname       The name of the type variable.
   * @return             <code>true</code> if the variable occurs in the type,
   *                     otherwise <code>false</code>.
   */
  boolean isRecursive(Element Ty, String tyname)
  {

    String tykind = Ty.getName();
    if (tykind.equals("TyVar"))
    {
      String nm = Ty.getText();
      if (nm.equals(tyname))
        return true;
      else
        return false;
    }
    else if (tykind.equals("TyUnit") || tykind.equals("TyString"))
    {
      return false;
    }
    else if (tykind.equals("TyElement") || tykind.equals("TyRec"))
    {
      Element cntty = (Element) Ty.getContent(1);
      return isRecursive(cntty, tyname);
    }
    else if (tykind.equals("TySeq") || tykind.equals("TyChoice"))
    {
      for (int i = 0; i < Ty.getContentSize(); i++)
      {
        Element cntty = (Element) Ty.getContent(i);
        boolean b = isRecursive(cntty, tyname);
        if (b)
          return true;
      }
      return false;
    }
    else
      return false;
  } // end recursive
}
