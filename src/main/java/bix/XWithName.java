/*
 * Filters a single attribute by name. The forward pass keeps a one-item input whose attribute name
 * equals the stored name and otherwise returns an empty list, while the backward pass returns the
 * source unchanged. Type inference splits an attribute-choice type into the attribute types whose
 * name matches and those that do not, collecting them in two public lists that each typeinf call
 * resets.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XWithName implements XAction
{
	String isthisname=null;
	Element ty_arg, ty_result;
	public List filteredatts;
	public List falsefilteredatts;

	public XWithName(String s) { isthisname = s;}
        /**
         * The name is the trimmed text of the code element.
         */
        public XWithName(CodeElement elmcode) { isthisname = elmcode.getTextTrim();}

	public List tranForward(List S)
	{
		if (S instanceof ListNull)
			return S;			

		int len = S.size();
		if(len != 1) {
			Util.throwException("XWithName should be applied to a single attribute!");
		}

		Object obj = S.get(0);
		// The lone item must be an Attribute; any other object makes this cast throw
		// ClassCastException.
		Attribute att = (Attribute)obj;
		String nm = att.getName();
		if(nm.equals(isthisname))
			return S;
		else
			return new ArrayList();
	}

	public List tranBackward(List S, List V)
	{
	       // V is not used; the source is returned as it is.
	       return S;
	}

	public Element typeinf(Element argtype)
	{
		Element trueChoice, falseChoice;

		filteredatts =  new ArrayList();
		falsefilteredatts =  new ArrayList();

		// A type not made only of attribute types gives null, and the two lists may then hold a
		// partial split.
		if (!isChoiceOfAtt(argtype)) return null;

		ty_arg = argtype;
		ty_result = new Element("TyChoice");
		// Each branch collapses by size: several types are wrapped in a TyAttChoice, one type is
		// used directly, and none becomes TyUnit. The matching branch is always added first and
		// the rest second.
		if(filteredatts.size() > 1) {
			trueChoice = new Element("TyAttChoice");
			trueChoice.setContent(filteredatts);
		}
		else if (filteredatts.size() == 1) {
			trueChoice = (Element)filteredatts.get(0);
		}
		else {
			trueChoice = new Element("TyUnit");
		}
		if(falsefilteredatts.size() > 1) {
			falseChoice = new Element("TyAttChoice");
			falseChoice.setContent(falsefilteredatts);
		}
		else if (falsefilteredatts.size() == 1) {
			falseChoice = (Element)falsefilteredatts.get(0);
		}
		else {
			falseChoice = new Element("TyUnit");
		}
		ty_result.addContent(trueChoice);
		ty_result.addContent(falseChoice);

		return ty_result;
	}

	/**
	 * Accepts TyVar (resolved through Init.typetable), TyAtt, a TyAttSeq with exactly one child,
	 * and a non-empty TyAttChoice whose every child qualifies. Each TyAtt reached goes into one of
	 * the two lists by its name child, and any other kind throws.
	 */
	private boolean isChoiceOfAtt(Element Ty) {
		if(Ty == null) return false;
		
		String tykind = Ty.getName();
		if(tykind.equals("TyVar")) {
			String tyname = Ty.getText();
			Element tydef = Init.typetable.getDefinition(tyname);
			return isChoiceOfAtt(tydef);
		}
		else if(tykind.equals("TyAtt")) {
			//To check whether the attribute name is the same as isthisname or not
			String attName = Ty.getChildTextTrim("name");
			if(attName.equals(isthisname)) {
			    filteredatts.add(Ty);
			}
			else {
			    falsefilteredatts.add(Ty);
			}
			return true;
		}
		else if(tykind.equals("TyAttSeq")) {
			//To check whether the given element has only one child
			List cntty = Ty.getChildren();
			if(cntty.size() != 1) {
				return false;
			}

			Element onety = (Element)cntty.get(0);
			return isChoiceOfAtt(onety);
		}
		else if(tykind.equals("TyAttChoice")) {
			//To check every child of the given elelment
			List cntty = Ty.getChildren();
			if(cntty.size() == 0) {
				return false;
			}

			for(int i=0; i<cntty.size(); i++) {
				Element onety = (Element)cntty.get(i);
				if(!isChoiceOfAtt(onety)) {
					return false;
				}
			}
			return true;
		}
		else {
			Util.throwException("Incorrect type attribute tag in xwithname!");
			return false;
		}
	}

}
