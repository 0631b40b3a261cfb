package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

/**
 * Counts the values of the source. The count is returned as a single decimal string. The view is
 * read-only backward.
 */
public class XCount implements XAction
{
	Element ty_arg;
	Element ty_result;

	public XCount(CodeElement elmcode) {
		
	}	

	public List tranForward(List S)
	{
		// A ListNull source is passed on as it is; it does not count as 0.
		if(S instanceof ListNull)
			return S;
		
		// For example, [<a/>, "t", <b/>] gives "3", and an empty source gives "0".
		List ValSeq = new ArrayList();
		String s = Integer.toString(S.size());
		ValSeq.add(s);
		return ValSeq;
	}
	
	public List tranBackward(List S, List V)
	{
		// The view must be one String, or one Text when read back from a file, equal to the
		// recomputed count, and S is returned unchanged.
		List ValSeq = tranForward(S);
		// viewString gives null for an element or attribute view, and equals(null) is false, so
		// such a view throws.
		if(ValSeq.size() != 1 || V.size() != 1 || !ValSeq.get(0).equals(XEq.viewString(V.get(0))))
			Util.throwException("The view of xcount cannot be changed!");
		return S;
	}
	
	public Element typeinf(Element argtype) {		
		ty_arg = argtype;
		
		//the count is returned as a string
		ty_result = new Element("TyString");
		// Each call takes a fresh id from Init.typeId.
		ty_result.setID(Init.typeId++);
		return ty_result;
	}

}
