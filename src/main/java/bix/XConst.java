package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

/**
 * A constant: the content of the xconst element, taken as it was parsed and numbered by
 * Util.makeCodeId. Forward gives the constant whatever the source is; backward the view cannot be
 * changed.
 */
public class XConst implements XAction{
	/**
	 * The values as parsed. The XConst(List) constructor keeps the given list itself, not a copy.
	 */
	List constVal;
	Element ty_arg,ty_result;
	
	public XConst(List vals){
		constVal=vals;
	}
	
	public XConst(CodeElement elmcode){
		// The values are neither cloned nor renumbered, so they keep the ids given at load time.
		constVal=new ArrayList(elmcode.getContent());
	}

	/**
	 * S is not read, not even a ListNull, so an empty constant makes the next action start from an
	 * empty value.
	 */
	public List tranForward(List S){
		// Each call returns a new list, so a caller that changes V leaves constVal as it is. The
		// values themselves are shared, and tranBackward relies on that.
		List V=new ArrayList(constVal);
		return V;
	}
	
	/**
	 * An unchanged view, or one that holds the constant's own values, returns S; any other view
	 * throws.
	 */
	public List tranBackward(List S, List V){
		// An updating sum of 0 counts as an unchanged view, even when V is not the same list as
		// constVal.
		if (Util.getUpdatingSum(V)==0) return S;
		if (V.size()==constVal.size()){
			boolean same=true;
			for (int i=0;i<V.size();i++){
				// Compared by identity, not by content, so only the very objects that tranForward
				// handed out match. An equal but rebuilt value throws.
				if (V.get(i)!=constVal.get(i)){
					same=false;
					break;
				}
			}
			if (same) return S;
		}
		Util.throwException("The view of xconst cannot be changed!");
		return S;   //the code not come here
	}
	
	/**
	 * The type of the constant's values, whatever the argument type: TyUnit for none, the value's
	 * type for one, a TySeq for several. Each type takes the id of its value.
	 */
	public Element typeinf(Element argtype){
		ty_arg=argtype;
		ty_result=valsType(constVal);
		return ty_result;
	}
	
	Element valsType(List vals){
		// An empty constant gets a TyUnit, which carries no id.
		if (vals.size()==0)
			return new Element("TyUnit");
		if (vals.size()==1)
			return valType(vals.get(0));
		Element seqty=new Element("TySeq");
		for (int i=0;i<vals.size();i++){
			seqty.addContent(valType(vals.get(i)));
		}
		return seqty;
	}
	
	Element valType(Object obj){
		if (obj instanceof Text){
			Text txt=(Text) obj;
			// The text is kept in the type, e.g. <xconst>entry</xconst> gives <TyString>entry</TyString>.
			Element strty=new Element("TyString");
			strty.setText(txt.getValue());
			strty.setID(txt.getID());
			return strty;
		}
		else{
			// As in Util.makeCodeId, any value other than a text is an element.
			Element elm=(Element) obj;
			Element elmty=new Element("TyElement");
			Element lbl=new Element("label");
			lbl.setText(elm.getName());
			elmty.addContent(lbl);
			// The content is typed by recursion. An element with no content gets a TyUnit inside
			// it, and one with a single child gets that child's type rather than a TySeq.
			elmty.addContent(valsType(elm.getContent()));
			List atts=elm.getAttributes();
			if (atts.size()>0){
				Element attseqty=new Element("TyAttSeq");
				for (int i=0;i<atts.size();i++){
					Attribute att=(Attribute) atts.get(i);
					Element attty=new Element("TyAtt");
					Element attname=new Element("name");
					attname.setText(att.getName());
					attty.addContent(attname);
					Element attreq=new Element("requirement");
					// Every attribute of a constant is present in it, so each one is typed as
					// required.
					attreq.setText("required");
					attty.addContent(attreq);
					attty.setID(att.getID());
					attseqty.addContent(attty);
				}
				elmty.addContent(attseqty);
			}
			elmty.setID(elm.getID());
			return elmty;
		}
	}
}
