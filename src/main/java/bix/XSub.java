package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

/**
 * Extracts a slice of the input sequence. Start and length come from two sub-actions run on the
 * same input, and positions count from 1. tranBackward puts the view back in place of that slice.
 */
public class XSub implements XAction
{
	XAction start;
	XAction length;
        List subOfType;
	
	public XSub(XAction s, XAction l) {
		start = s;
		length = l;
	}
	
	public XSub(CodeElement elm) {
		List elms = elm.getChildren();
		if(elms.size() != 2) {
			Util.throwException("The transformation arguments in xsub are not correct!");
		}
		
		CodeElement startElm = (CodeElement)elms.get(0);
		start = startElm.makeAction();
		
		CodeElement lenElm = (CodeElement)elms.get(1);
		length = lenElm.makeAction();
	}

	public List tranForward(List S)
	{
		// A ListNull input passes through unchanged, before either argument is evaluated.
		if(S instanceof ListNull)
			return S;
		
		int startVal=0;
		int lengthVal=0;
		
		XAction fndata = new XfnData();
		List startValList = start.tranForward(S);
		List strStartValList = fndata.tranForward(startValList);
		if (strStartValList.size() != 1)
			Util.throwException("The first argument of xsub should return one value!");
		String strStartVal = (String) strStartValList.get(0);
		//the start position must not be empty; positions start from 1
		if(strStartVal.length() == 0)
			Util.throwException("The first argument of xsub should return one digit string!");
		// Integer.parseInt throws NumberFormatException on text that is not an integer, including
		// a leading plus sign or surrounding spaces.
		startVal = Integer.parseInt(strStartVal);
		
		List lengthValList = length.tranForward(S);
		List strLengthValList = fndata.tranForward(lengthValList);
		if (strLengthValList.size() != 1)
			Util.throwException("The second argument of xsub should return one value!");
		String strLengthVal = (String) strLengthValList.get(0);
		//the length must not be empty
		if(strLengthVal.length() == 0)
			Util.throwException("The second argument of xsub should return one digit string!");
		lengthVal = Integer.parseInt(strLengthVal);
		
		// lengthVal is the number of items to extract; nothing to extract gives an empty result
		if(lengthVal<=0)
			return new ArrayList();
		
		// Maps the 1-based start to an index. On [a,b,c,d,e] with length 3, start 2 gives [b,c,d],
		// start 0 gives [a,b], start -1 gives length 3-1-1=1 and so [a], and start -2 gives 0 and
		// so an empty list.
		if(startVal > 0) {
			//this means starting from startVal
			//if startVal is 1, then the index of it is 0
			startVal--;
		}
		else if(startVal == 0) {
			// start at index 0 and take one item less
			lengthVal--; if(lengthVal<=0)	return new ArrayList();
		}
		else {
			//this means starting from -startVal
			//then the length is the old length plus startVal-1
			//if startVal is -1, then the index of it is 0
			lengthVal+=startVal- 1 ;
			if(lengthVal<=0)
				return new ArrayList();
			//set startVal to 0
			startVal = 0;
		}
		
		List ValSeq = new ArrayList();
		List subseq = null;

		// Important !!!: subList is inclusive of from and not inclusive of to.
		// For example, "S.subList(0,3)" has 3 items whose indexes are 0,1, and 2.
		if(startVal + lengthVal <= S.size())
			subseq = S.subList(startVal, startVal + lengthVal);
		else if(startVal < S.size())
			subseq = S.subList(startVal, S.size());
			
		// A start at or past the end fits neither branch, so the empty ValSeq is returned. A
		// non-empty result is a subList view backed by S, not a copy.
		if(subseq != null)
			return subseq;
		return ValSeq;
	}
	
	/**
	 * Start and length are evaluated against the source S, not V. The result is S with that slice
	 * replaced by V. For example, S=[a,b,c,d] with start 2, length 2 and V=[x] gives [a,x,d].
	 */
	public List tranBackward(List S, List V)
	{
		int startVal=0;
		int lengthVal=0;
		
		XAction fndata = new XfnData();
		List startValList = start.tranForward(S);
		List strStartValList = fndata.tranForward(startValList);
		if (strStartValList.size() != 1)
			Util.throwException("The first argument of xsub should return one value!");
		String strStartVal = (String) strStartValList.get(0);
		//the start position must not be empty; positions start from 1
		if(strStartVal.length() == 0)
			Util.throwException("The first argument of xsub should return one digit string!");
		startVal = Integer.parseInt(strStartVal);
		
		List lengthValList = length.tranForward(S);
		List strLengthValList = fndata.tranForward(lengthValList);
		if (strLengthValList.size() != 1)
			Util.throwException("The second argument of xsub should return one value!");
		String strLengthVal = (String) strLengthValList.get(0);
		//the length must not be empty
		if(strLengthVal.length() == 0)
			Util.throwException("The second argument of xsub should return one digit string!");
		lengthVal = Integer.parseInt(strLengthVal);
		
		if(startVal > 0) {
			//this means starting from startVal
			//if startVal is 1, then the index of it is 0
			startVal--;
		}
		else if(startVal == 0) {
			// start at index 0 and replace one item less
			lengthVal--;
		}
		else {
			//this means starting from -startVal
			//then the length is the old length plus startVal-1
			//if startVal is -1, then the index of it is 0
			lengthVal+=startVal- 1 ;
			//set startVal to 0
			startVal = 0;
		}
		// When nothing is left to replace, V is inserted before index startVal. If startVal is at
		// or past the end, V is appended. For example, S=[a,b] with start 0 and length 1 gives V
		// followed by a,b.
		if(lengthVal <= 0) {
			//This means we just insert the upvalue at startVal
			List ValSeq = new ArrayList();
			ValSeq.addAll(S);
			if(startVal<S.size())
				ValSeq.addAll(startVal,V);
			else
				ValSeq.addAll(V);
			return ValSeq;
		}
		
		List headPart = null;
		List tailPart =  null;
		
		// When the slice starts past the end, the head is clamped to all of S.
		if(startVal <= S.size())
			headPart = S.subList(0,startVal);
		else if(startVal > S.size())
			headPart = S.subList(0,S.size());
		
		// If the slice runs past the end, tailPart stays null and nothing follows V.
		if(startVal + lengthVal <= S.size())
			tailPart = S.subList(startVal + lengthVal,S.size());

		List ValSeq = new ArrayList(); 

		if(headPart != null)
			ValSeq.addAll(headPart);
		ValSeq.addAll(V);
		if(tailPart != null)
			ValSeq.addAll(tailPart);

		return ValSeq;
	}

	// The start and length arguments are only used to find the sub type.
	public Element typeinf(Element argtype)
	{
		// Reset on every call, because typeSub only appends to it.
		subOfType =  new ArrayList();

		Element startTy = start.typeinf(argtype);
		Element lenTy = length.typeinf(argtype);

		// A precise type is derived only when both argument types are TyString with integer text.
		// Otherwise argtype is returned as it is.
		if(startTy.getName().equals("TyString") && lenTy.getName().equals("TyString")
				&& startTy.getText().matches("[-+]?\\d{1,9}") && lenTy.getText().matches("[-+]?\\d{1,9}")) {
			int s = Integer.parseInt(startTy.getText());
			if (s < 1) Util.throwException("The starting position arg of XSub begins from 1");

			int l = Integer.parseInt(lenTy.getText());
			if (l <= 0) Util.throwException("The length arg of XSub should be greater than 1");

			argtype = Util.tyRewrite2(argtype);

			boolean b = typeSub(argtype,s,l,new ArrayList());
			if (b)	{
				// Several item types become a TySeq, one is returned as it is, and none gives
				// TyUnit.
				if(subOfType.size() > 1) {
					Element viewty = new Element("TySeq");
					viewty.setContent(subOfType);
					return viewty;
				}
				else { 
					if(subOfType.size() == 1) {
						Element viewty = (Element) subOfType.get(0);
						return viewty;
					}
					else {
						return new Element("TyUnit");
					}
				}
			}
		}

		return argtype;
	}

	// Derives the sub type from a given type. There are two conditions for the derivation to be doable:
	// 1. Ty does not have occurrence attribute.
	// 2. the item position is valid in the given type.
	private boolean typeSub(Element Ty, int s, int l, List tailTys) {
		// Flattens nested TySeq types into a first item plus tailTys, then skips s-1 items and
		// collects l items. For TySeq(A, TySeq(B,C)) with s=2 and l=2, subOfType becomes [B,C].
		if(Ty == null) return false;

		Attribute occatt = Ty.getAttribute("occurrence");
		// A type carrying an occurrence attribute stops the derivation, so typeinf falls back to
		// argtype.
		if(occatt != null) return false;

		String tykind = Ty.getName();

		if(tykind.equals("TyVar")) {
			String tyname = Ty.getText();
			Element tydef = Init.typetable.getDefinition(tyname);
			return typeSub(tydef, s, l, tailTys);
		}
		else if( (tykind.equals("TyString") || tykind.equals("TyElement")) ) {
			if(s == 1) {
				if(l == 1) {
					subOfType.add(Ty);
					return true;
				}
				else if(l > 1) {
					subOfType.add(Ty); // at this point, l > 1 and s == 1, but tailTys may be empty
					if(tailTys.size() > 0) {
						Element tyelm = (Element)tailTys.get(0);
						return typeSub(tyelm, 1, l-1, tailTys.subList(1,tailTys.size()));
					}
					Util.throwException("The argument of XSub does not have enough length");
				}
			}
			else {
				if(s > 1 && tailTys.size() > 0) {
					Element tyelm = (Element)tailTys.get(0);
					if(tailTys.size() > 1)
						return typeSub(tyelm, s-1, l, tailTys.subList(1,tailTys.size()));
					else
						return typeSub(tyelm, s-1, l, new ArrayList());
				}
				Util.throwException("The argument of XSub does not have enough length");
			}
			return false;
		}
		else if(tykind.equals("TySeq")) {
			List cntty = Ty.getChildren();
			if(cntty.size() == 0)
				Util.throwException("The argument of XSub does not have enough length");

			Element onety = (Element)cntty.get(0);
			List newtailty = cntty.subList(1,cntty.size());
			if(tailTys == null)
				return typeSub(onety, s, l, newtailty);
			// The sequence's own remaining items go ahead of the outer tail, which keeps item
			// order.
			List newtailtys =  new ArrayList();
			newtailtys.addAll(newtailty);
			newtailtys.addAll(tailTys);
			return typeSub(onety, s, l, newtailtys);
		}
		// Any other type kind returns false, so typeinf returns argtype.
		return false;
	}
}
