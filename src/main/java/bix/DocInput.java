/*
 * Wraps an Input so that its value becomes a single doc element. Forward execution puts the first
 * value from Input under a new doc element. Backward execution hands that element's children back
 * to Input. typeinf must run before tranForward so the doc element receives its type id. When the
 * element has a child expression, typeinf also creates the Input from a string type inferred for
 * that child.
 */
package bix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

public class DocInput implements XAction {
	Input in = null;
	Element docelmty;
	XAction argAct;
	
	public DocInput(String srcfn) {
		in = new Input(srcfn);
	}

	public DocInput(CodeElement elmcode) {
		List argcodes = elmcode.getChildren();
		if(argcodes.size() == 0){
			in = new  Input(elmcode);
		}else{
			CodeElement argcode = (CodeElement) argcodes.get(0);
			argAct = argcode.makeAction();
		}
	}

	public DocInput(InputStream src, InputStream type, OutputStream newSrc) {
		in = new Input(src, type, newSrc);
	}

	public List tranForward(List S) {
		List ValSeq = in.tranForward(S);
		// Only the first value from Input is used; any further values are dropped.
		Element rootelm = (Element) ValSeq.get(0);
		List V = new ArrayList();
		Element docelm = new Element("doc");
		docelm.setContent(rootelm);
		if(docelmty !=null){
			docelm.setID(docelmty.getID());
		}
		V.add(docelm);
		return V;
	}

	public List tranBackward(List S, List V) {
		Element outElm = (Element) V.get(0);
		List cnt = outElm.getChildren();
		// S is returned exactly as passed in.
		in.tranBackward(S,cnt);
		return S;
	}

	public Element typeinf(Element argtype) {
		if(argAct != null) {
			Element argty = argAct.typeinf(argtype);
			argty = Util.tyRewrite2(argty);
			if(argty.getName().equals("TyString")){
				String filename = argty.getText();
				if(filename != null){
					CodeElement ce = new CodeElement("docinput");
					ce.setText(filename);
					in = new Input(ce);
				}
			}
		}
		// With no Input yet, for example when the child type was not a string, type inference
		// gives null.
		if(in == null){
			return null;
		}
		Element viewty = in.typeinf(argtype);
		docelmty = new Element("TyElement");
		Element lbl = new Element("label");
		lbl.setText("doc");
		docelmty.addContent(lbl);
		docelmty.addContent(viewty);
		// A type without an id takes the next Init.typeId, and the counter then advances.
		if(docelmty.getID() == -1) {
			docelmty.setID(Init.typeId);
			Init.typeId++;
		}
		return docelmty;
	}

}
