/*
 * Adds two integers, each computed by running one of two child actions on the same input list, and
 * returns the sum as a one-item list holding its decimal string. The backward pass reruns the
 * forward one and accepts the view only if it still equals that sum, so the source list comes back
 * untouched. Type inference gives the result a fresh string type.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

public class XSum implements XAction
{
	XAction action1;
	XAction action2;
	Element ty_arg;
	Element ty_result;
	
	public XSum(XAction a1, XAction a2) {
		action1 = a1; action2 = a2;
	}

	public XSum(CodeElement elmcode) {
		List xlist = elmcode.getChildren();
		if(xlist.size() != 2) {
			Util.throwException("XSum should have two arguments!");
		}
		
		CodeElement elmcode1 = (CodeElement) xlist.get(0);
		CodeElement elmcode2 = (CodeElement) xlist.get(1);
		action1 = elmcode1.makeAction();
		action2 = elmcode2.makeAction();
	}	

	public List tranForward(List S)
	{
		if(S instanceof ListNull)
			return S;
		
		// An empty input is passed straight through, without evaluating either argument, only when
		// Init.direction is 1.
		if(S.size() == 0 && Init.direction == 1)
			return S;

		List V1 = action1.tranForward(S);
		List V2 = action2.tranForward(S);
		// Each argument must yield exactly one item, because only that item is read.
		if(V1.size() != 1)
			Util.throwException("The first argument of Xgt should have one result value!");
		if(V2.size() != 1)
			Util.throwException("The second argument of Xgt should have one result value!");
		Object obj1 = V1.get(0);
		Object obj2 = V2.get(0);
		
		List ValSeq = new ArrayList();
		// Text, String, Element (trimmed text) and Attribute items are all parsed as decimal
		// integers. For example "2" and an element whose text is " 3 " give 2 and 3, so the result
		// is "5". A non-numeric string makes parseInt throw NumberFormatException.
		int n1=0,n2=0;
		if(obj1 instanceof Text) {
			Text t1 = (Text)obj1;
			String v1 = t1.getValue();
			n1 = Integer.parseInt(v1);
		}
		else if(obj1 instanceof String) {
			String v1 = (String)obj1;
			n1 = Integer.parseInt(v1);
		}
		else if(obj1 instanceof Element) {
			Element elm1 = (Element)obj1;
			String v1 = elm1.getTextTrim();
			n1 = Integer.parseInt(v1);
		}
		else if(obj1 instanceof Attribute) {
			Attribute att1 = (Attribute)obj1;
			String v1 = att1.getValue();
			n1 = Integer.parseInt(v1);
		}
		else {
			Util.throwException("The first branch of xsum has a wrong type!");
		}
		
		if(obj2 instanceof Text) {
			Text t2 = (Text)obj2;
			String v2 = t2.getValue();
			n2 = Integer.parseInt(v2);
		}
		else if(obj2 instanceof String) {
			String v2 = (String)obj2;
			n2 = Integer.parseInt(v2);
		}
		else if(obj2 instanceof Element) {
			Element elm2 = (Element)obj2;
			String v2 = elm2.getTextTrim();
			n2 = Integer.parseInt(v2);
		}
		else if(obj2 instanceof Attribute) {
			Attribute att2 = (Attribute)obj2;
			String v2 = att2.getValue();
			n2 = Integer.parseInt(v2);
		}
		else {
			Util.throwException("The second branch of xsum has a wrong type!");
		}
		
		int sum = n1+n2;
		String s = Integer.toString(sum);
		ValSeq.add(s);
		return ValSeq;
	}
	
        public List tranBackward(List S, List V)
	{
		// The view must be one String, or one Text when read back from a file, equal to the
		// recomputed sum, and S is returned unchanged.
		List ValSeq = tranForward(S);
		if(ValSeq.size() == 1 && V.size() == 1) {
			// The forward result always holds a String. XEq.viewString turns the view item into a
			// string, so a Text view can be compared too.
			String oviewstr = (String)ValSeq.get(0);
			String uviewstr = XEq.viewString(V.get(0));
			if(!oviewstr.equals(uviewstr))
				Util.throwException("The view of xsum cannot be changed!");
		}
		else {
			Util.throwException("The view of xsum cannot be changed!");
		}

		return S;
	}
	
	public Element typeinf(Element argtype) {		
		ty_arg = argtype;
		
		//the sum is returned as a string
		ty_result = new Element("TyString");
		// Each call takes the next value of the shared Init.typeId counter and advances it.
		ty_result.setID(Init.typeId++);
		return ty_result;
	}

}
