/*
 * Chooses between two actions with a predicate action. Forward, the predicate runs on the source,
 * and a nonempty result sends the source through action1; an empty result sends it through
 * action2. Backward, updates without insertions go to the branch the predicate picks again on S.
 * Insertions are routed by checking the view values against each branch's view type. Those view
 * types come from the viewty1/viewty2 attributes or from typeinf, so typeinf must run before
 * backward insertions unless both annotations were given.
 */
package bix;

import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

//pred;action1;action2
public class XIf implements XAction {    
    
    //The predicate can be any expression
    XAction pred;
    /**
     * Run when the predicate's forward result has at least one item; action2 runs when that result
     * is empty.
     */
    XAction action1;
    XAction action2;
    
    //Used for type inference
    Element annoViewTy1 = null;
    /**
     * The view types of the two branches, which tranBackward uses to route insertions; the
     * constructor sets them from attributes, and typeinf fills any that are still missing.
     */
    Element annoViewTy2 = null;
    /**
     * True when the matching view type came from an attribute, so that typeinf keeps it instead of
     * overwriting it with the inferred type.
     */
    boolean userAnno1 = false;
    boolean userAnno2 = false;
    
    /**
     * Argument and result types recorded by the most recent typeinf call.
     */
    Element ty_arg;
    Element ty_result;
    
    public XIf(XAction predicate, XAction first, XAction second) {
        pred = predicate;
        action1 = first;
        action2 = second;
    }
    
    //Children are the predicate and the two branches; viewty1/viewty2 annotate the branch view types
    public XIf(CodeElement elmcode) {
        // The children are read by position as predicate, first branch and second branch, so fewer
        // than three children fail at get; any children beyond the third are ignored.
        List contents = elmcode.getChildren();
        CodeElement elmpred = (CodeElement)contents.get(0);
        pred = elmpred.makeAction();
        
        CodeElement elmcode1 = (CodeElement)contents.get(1);
        CodeElement elmcode2 = (CodeElement)contents.get(2);
        action1 = elmcode1.makeAction();
        action2 = elmcode2.makeAction();
        
        Attribute viewtyatt1 = elmcode.getAttribute("viewty1");
        if (viewtyatt1 != null) {
            String tyname = viewtyatt1.getValue();
            // The attribute holds a type name, and the definition looked up in the global type
            // table is what gets stored.
            annoViewTy1 = Init.typetable.getDefinition(tyname);
            userAnno1 = true;
        }
        
        Attribute viewtyatt2 = elmcode.getAttribute("viewty2");
        if (viewtyatt2 != null) {
            String tyname = viewtyatt2.getValue();
            annoViewTy2 = Init.typetable.getDefinition(tyname);
            userAnno2 = true;
        }
    }
    
    public List tranForward(List S) {
        // A ListNull input is returned as is, without evaluating the predicate or either branch.
        if (S instanceof ListNull) return S;
        
        // Only the size of the predicate's result matters: for example, a one-item result selects
        // action1, and an empty list selects action2.
        List predVal = pred.tranForward(S);
        
        List ValSeq;
        if (predVal.size() >= 1) {
            ValSeq = action1.tranForward(S);
        } else {
            ValSeq = action2.tranForward(S);
        }
        
        return ValSeq;
    }
    
    public List tranBackward(List S, List V) {
        
        // When the updating sum of V is zero, S comes back unchanged and no branch is consulted.
        if (Util.getUpdatingSum(V) == 0) {
            return S;
        }

        
        // Without insertions, the branch is chosen by the same predicate test as tranForward on
        // the same S, so the view goes back through the branch that produced it.
        if (!Util.isInsList(V)) {
            List predVal = pred.tranForward(S);
            if (predVal.size() >= 1) {
                return action1.tranBackward(S, V);
            } else {
                return action2.tranBackward(S, V);
            }
        } else {
            //Handle with insertions
            if (annoViewTy1 == null || annoViewTy2 == null) {
                Util.throwException("The xif must be annotated for dealing with insertions!");
                return null;
            }
            
            // action1 is tried first, so a V that fits both view types goes back through the first
            // branch.
            if (Util.typingValues(V, annoViewTy1)) {
                return action1.tranBackward(S, V);
            }
            
            if (Util.typingValues(V, annoViewTy2)) {
                return action2.tranBackward(S, V);
            }
            
            Util.throwException("The changed view does not belong to any branch for one xif!");
            return null;
        }
    }
    
    /**
     * Returns null for a null argument. For tag, name, text and element predicates, the
     * predicate's type is read as two children, the true part and the false part, and each branch
     * is typed against its own part. A part of an unexpected kind makes that branch TyUnit without
     * typing the branch action.
     */
    public Element typeinf(Element argtype) {
        if (argtype == null) return null;
        ty_arg = argtype;
        Element viewty1;
        Element viewty2;
        
        Element predTy = pred.typeinf(argtype);
        // For XWithTag, the true and false parts are passed on when they are TyElement or
        // TyChoice; for example, a TyString part gives TyUnit for that branch.
        if (pred instanceof XWithTag) {
            if (predTy == null) Util.throwException("Type inference fails for one XWithTag");
            
            List choices = predTy.getChildren();
            Element trueChocieTy = (Element)(choices.get(0));
            if (trueChocieTy.getName().equals("TyElement")) {
                viewty1 = action1.typeinf(trueChocieTy);
            } else if (trueChocieTy.getName().equals("TyChoice")) {
                viewty1 = action1.typeinf(trueChocieTy);    
            } else {
                viewty1 = new Element("TyUnit");
            }

            Element falseChocieTy = (Element)(choices.get(1));
            if (falseChocieTy.getName().equals("TyElement")) {
                viewty2 = action2.typeinf(falseChocieTy);
            } else if (falseChocieTy.getName().equals("TyChoice")) {
                viewty2 = action2.typeinf(falseChocieTy);    
            } else {
                viewty2 = new Element("TyUnit");
            }            

        } else if (pred instanceof XWithName) {
            // For XWithName, the parts are attribute types, so TyAtt and TyAttChoice are the kinds
            // passed on to the branches.
            List choices = predTy.getChildren();
            Element trueChocieTy = (Element)(choices.get(0));
            if (trueChocieTy.getName().equals("TyAtt")) {
                viewty1 = action1.typeinf(trueChocieTy);
            } else if (trueChocieTy.getName().equals("TyAttChoice")) {
                viewty1 = action1.typeinf(trueChocieTy);    
            } else {
               viewty1 = new Element("TyUnit");
            }

            Element falseChocieTy = (Element)(choices.get(1));
            if (falseChocieTy.getName().equals("TyAtt")) {
                viewty2 = action2.typeinf(falseChocieTy);
            } else if (falseChocieTy.getName().equals("TyAttChoice")) {
                viewty2 = action2.typeinf(falseChocieTy);    
            } else {
               viewty2 = new Element("TyUnit");
            }

        }  else if (pred instanceof XIsText || pred instanceof XIsElement) {
            // For XIsText and XIsElement, the true part may also be a bare TyString, while the
            // false part is passed on only when it is TyElement or TyChoice.
            List choices = predTy.getChildren();
            Element trueChocieTy = (Element)(choices.get(0));
            if (trueChocieTy.getName().equals("TyElement") || trueChocieTy.getName().equals("TyString")) {
                viewty1 = action1.typeinf(trueChocieTy);
            } else if (trueChocieTy.getName().equals("TyChoice")) {
                viewty1 = action1.typeinf(trueChocieTy);    
            } else {
               viewty1 = new Element("TyUnit");
            }
            Element falseChocieTy = (Element)(choices.get(1));
            if (falseChocieTy.getName().equals("TyElement")) {
                viewty2 = action2.typeinf(falseChocieTy);
            } else if (falseChocieTy.getName().equals("TyChoice")) {
               viewty2 = action2.typeinf(falseChocieTy);    
            } else {
               viewty2 = new Element("TyUnit");
            } 
        } else {
             // Any other predicate yields a single type rather than a pair. TyUnit makes the first
             // branch TyUnit, and only action2 is typed; any other type, as with XIsAttribute,
             // types both branches against the whole argtype.
             if (predTy.getName().equals("TyUnit")) {
                 viewty1 = new Element("TyUnit");
                 viewty2 = action2.typeinf(argtype);
             } else {
                 //treat XIsAttribute
                 viewty1 = action1.typeinf(argtype);
                 viewty2 = action2.typeinf(argtype);
             }
        }
        

        // The inferred view types fill only the annotations the user did not supply; they are
        // normalized by Util.tyRewrite2 before being stored for tranBackward.
        if (!userAnno1) annoViewTy1 = Util.tyRewrite2(viewty1);
        if (!userAnno2) annoViewTy2 = Util.tyRewrite2(viewty2);
        
        // s@tag1 -> XIf(s@tag1, h1, s@tag2, h2)
        if ((Util.isAttType(viewty1) && Util.isAttType(viewty2)) ||
            (Util.isAttType(viewty1) && viewty2.getName().equals("TyUnit")) ||
            (Util.isAttType(viewty2) && viewty1.getName().equals("TyUnit"))
           ) {
            // In the attribute case, a TyUnit side drops out and the other view type is returned
            // on its own; two attribute types become a TyAttChoice.
            if (viewty1.getName().equals("TyUnit")) return viewty2;
            if (viewty2.getName().equals("TyUnit")) return viewty1;
            ty_result = new Element("TyAttChoice");
            ty_result.addContent(viewty1);
            ty_result.addContent(viewty2);
        } else if (pred instanceof XIsElement || pred instanceof XIsText) {
            // For XIsElement and XIsText, a TyUnit part means that branch receives nothing, so the
            // result is the other branch's view type. For example, a predicate type of
            // TyChoice(TyUnit, TyElement) gives viewty2.
            List choices = predTy.getChildren();
            Element trueChocieTy = (Element)(choices.get(0));
            Element falseChocieTy = (Element)(choices.get(1));
            
            if (trueChocieTy.getName().equals("TyUnit")) {
                ty_result = viewty2;
            } else if (falseChocieTy.getName().equals("TyUnit")) {
                ty_result = viewty1;
            } else {
                ty_result = new Element("TyChoice");
                ty_result.addContent(viewty1);
                ty_result.addContent(viewty2);
            }
        } else if (pred instanceof XWithTag) {
           //Major rep type changing point
            XWithTag wpred = (XWithTag)pred;
            // If the XWithTag predicate collected no elements in filteredelms, the result is
            // viewty2 alone; if its falsefilteredelms is empty, the result is viewty1 alone.
            if (wpred.filteredelms.size() == 0) {
                //NOTicE: Can only applied to top level
                ty_result = viewty2;
            } else if (wpred.falsefilteredelms.size() == 0) {
                //NOTicE: Can only applied to top level
                ty_result = viewty1;
            } else {   
                // Two TyUnit branches collapse to a single TyUnit instead of a choice of two
                // units.
                if (viewty1.getName().equals("TyUnit") &&
                    viewty2.getName().equals("TyUnit")) {
                    ty_result = viewty1;
                } else {
                    ty_result = new Element("TyChoice");
                    ty_result.addContent(viewty1);
                    ty_result.addContent(viewty2);
                }
            }
        } else {
            // For other predicates, the branch types are combined into a TyChoice unless both are
            // TyUnit.
            if (viewty1.getName().equals("TyUnit") &&
                viewty2.getName().equals("TyUnit")) {
                ty_result = viewty1;
            } else {
                ty_result = new Element("TyChoice");
                ty_result.addContent(viewty1);
                ty_result.addContent(viewty2);
            }
        }
             
        return ty_result; 
    }
}
