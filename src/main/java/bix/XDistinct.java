package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * Removes repeated values from the source, keeping the first of each in order. The view is
 * read-only backward.
 */
public class XDistinct implements XAction
{
	Element ty_arg;
	Element ty_result;

	public XDistinct(CodeElement elmcode) {
		
	}

	public List tranForward(List S)
	{
		if(S instanceof ListNull)
			return S;

		// For example, ["a", <b/>, 'a', <b/>] gives ["a", <b/>].
		List ValSeq = new ArrayList();
		for(int i = 0; i < S.size(); i++) {
			Object obj = S.get(i);
			boolean found = false;
			for(int j = 0; j < ValSeq.size(); j++) {
				// A linear scan of the values kept so far, which makes the pass quadratic in the
				// source size. valEq is used so that a Text and a String can match.
				if(valEq(ValSeq.get(j), obj)) {
					found = true;
					break;
				}
			}
			if(!found)
				ValSeq.add(obj);
		}
		return ValSeq;
	}

	/**
	 * Texts and Strings are equal by their strings, elements by Util.elementEq, attributes by name
	 * and value. Any other pair is not equal.
	 */
	boolean valEq(Object obj1, Object obj2)
	{
		String str1 = null;
		String str2 = null;
		if(obj1 instanceof Text)
			str1 = ((Text)obj1).getValue();
		else if(obj1 instanceof String)
			str1 = (String)obj1;
		if(obj2 instanceof Text)
			str2 = ((Text)obj2).getValue();
		else if(obj2 instanceof String)
			str2 = (String)obj2;
		// A Text and a String with the same characters are equal, e.g. Text "a" and "a". A Text
		// whose value is null gives no string here and ends up not equal.
		if(str1 != null && str2 != null)
			return str1.equals(str2);

		if(obj1 instanceof Element && obj2 instanceof Element)
			return Util.elementEq((Element)obj1, (Element)obj2);

		if(obj1 instanceof Attribute && obj2 instanceof Attribute) {
			Attribute att1 = (Attribute)obj1;
			Attribute att2 = (Attribute)obj2;
			return att1.getName().equals(att2.getName()) && att1.getValue().equals(att2.getValue());
		}
		return false;
	}
	
	public List tranBackward(List S, List V)
	{
		// Only an unchanged view is accepted, and S is returned as it is.
		if(Util.getUpdatingSum(V) != 0)
			Util.throwException("The view of xdistinct cannot be changed!");
		return S;
	}
	
	public Element typeinf(Element argtype) {
		ty_arg = argtype;
		// The result type is the argument type as it stands. It is not narrowed to the values that
		// are kept.
		ty_result = argtype;
		return ty_result;
	}

}
