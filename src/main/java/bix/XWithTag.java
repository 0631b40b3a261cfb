/*
 * Filters a single item by element tag. The forward pass keeps a one-item input that is an Element
 * with the stored tag name and returns an empty list for anything else, while the backward pass
 * returns the source unchanged. Type inference splits a choice type into element types with that
 * label and the rest, with string types always in the rest, and builds a two-branch TyChoice from
 * them. dump writes the filter back as an xwithtag code element.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XWithTag implements XAction
{
	String isthistag=null;
	Element ty_arg, ty_result;
	public List filteredelms;
	public List falsefilteredelms;

	public XWithTag(String s) { isthistag = s;}

        public XWithTag(CodeElement elmcode) { isthistag = elmcode.getTextTrim();}

	public List tranForward(List S)
	{
		if (S instanceof ListNull)
			return S;			

		int len = S.size();
		if(len != 1) {
			Util.throwException("XWithTag should be applied to a single element!");
		}

		Object obj = S.get(0);
		// Non-element items such as text never match, in line with typeinf placing TyString in the
		// false branch.
		if(!(obj instanceof Element)) {
			return new ArrayList();
		}
		Element elm = (Element)obj;
		String tag = elm.getName();
		if(tag.equals(isthistag))
			return S;
		else
			return new ArrayList();
	}

	public List tranBackward(List S, List V)
	{
		return S;
	}

    public CodeElement dump() {
      CodeElement elmcode = new CodeElement("xwithtag"); 
      // The tag is stored as the element text, the same text the CodeElement constructor reads
      // back trimmed.
      elmcode.setText(isthistag);

	  return elmcode;
	}

	public Element typeinf(Element argtype)
	{
		Element trueChoice, falseChoice;

		filteredelms =  new ArrayList();
		falsefilteredelms =  new ArrayList();

		// Returns null when the type cannot be read as a choice of element and string types; the
		// lists may then hold a partial split.
		if (!isChoiceOfElm(argtype)) return null;

		ty_arg = argtype;
		ty_result = new Element("TyChoice");

		// Each branch collapses by size: several types go into a nested TyChoice, one is used as
		// is, and none becomes TyUnit. For example, a TyChoice of elements labelled a and b plus a
		// TyString, filtered on tag a, gives TyChoice(element a, TyChoice(element b, TyString)).
		if(filteredelms.size() > 1) {
			trueChoice = new Element("TyChoice");
			trueChoice.setContent(filteredelms);
		}
		else if (filteredelms.size() == 1)
			trueChoice = (Element)filteredelms.get(0);
		else
			trueChoice = new Element("TyUnit");

		if(falsefilteredelms.size() > 1) {
			falseChoice = new Element("TyChoice");
			falseChoice.setContent(falsefilteredelms);
		}
		else if (falsefilteredelms.size() == 1)
			falseChoice = (Element)falsefilteredelms.get(0);
		else
			falseChoice = new Element("TyUnit");

		ty_result.addContent(trueChoice);
		ty_result.addContent(falseChoice);

		return ty_result;
	}

	/**
	 * A type carrying an occurrence attribute is rejected, as is a TySeq with other than one child
	 * or an empty TyChoice. TyVar is resolved through Init.typetable, and a choice qualifies only
	 * if every alternative does.
	 */
	private boolean isChoiceOfElm(Element Ty) {
		if(Ty == null) return false;
		//cannot have a occurence attribute
		Attribute occatt = Ty.getAttribute("occurrence");
		if(occatt != null) return false;
		
		String tykind = Ty.getName();
		if(tykind.equals("TyVar")) {
			String tyname = Ty.getText();
			Element tydef = Init.typetable.getDefinition(tyname);
			return isChoiceOfElm(tydef);
		}
		else if(tykind.equals("TyString")) {
			falsefilteredelms.add(Ty);
			return true;
		}
		else if(tykind.equals("TyElement")) {
			//To check whether the type tag is the same as tag or not
			String tag = Ty.getChildTextTrim("label");
			if(tag.equals(isthistag)) {
			    filteredelms.add(Ty);
			}
			else {
			    falsefilteredelms.add(Ty);
			}
			return true;
		}
		else if(tykind.equals("TySeq")) {
			//To check whether the given element has only one child
			List cntty = Ty.getChildren();
			if(cntty.size() != 1) {
				return false;
			}

			Element onety = (Element)cntty.get(0);
			return isChoiceOfElm(onety);
		}
		else if(tykind.equals("TyChoice")) {
			//To check every child of the given elelment
			List cntty = Ty.getChildren();
			if(cntty.size() == 0) {
				return false;
			}

			for(int i=0; i<cntty.size(); i++) {
				Element onety = (Element)cntty.get(i);
				if(!isChoiceOfElm(onety)) {
					return false;
				}
			}
			return true;
		}
		else if(tykind.equals("TyRec")) {
			/** get the recursive variable name */
			Element recVarNameElm = Ty.getChild("var");
			if (recVarNameElm == null)
				Util.throwException("No recrive variable defined in a recursive type!");
			// A TyRec must have a var child and exactly two children, the second being the body.
			// The body is cloned and passed with the variable name and the whole TyRec to
			// Util.typeSubstitution, and the result is checked in its place.
			String tyvar = recVarNameElm.getText();
			List tmpcnt = Ty.getChildren();
	
			if(tmpcnt.size() != 2) { 
				Util.throwException("Argument number error in one TyRec!"); 
			}

			//content to be nested in
			Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();
			//get the element to be nested in, with recursive substitution
			Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, Ty);
			return isChoiceOfElm(unrolledTy);
		}
		else {
			Util.throwException("Incorrect type tag in xwithtag!");
			return false;
		}
	}
}
