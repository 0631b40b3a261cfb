/*
 * Maps each item of a list of XML content to one view string and writes edited strings back into
 * that content. tranForward flattens each item with getTextNode and joins its text, string and
 * attribute values. tranBackward flattens the item again and pushes the new string into those same
 * pieces, changing the source nodes in place. An empty joined string travels through the view as
 * the placeholder "dymmyStr".
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

public class XfnData implements XAction {
	
	public XfnData(){
		
	}
	
	public XfnData(CodeElement elm){
		
	}
			
	/**
	 * Flattens V depth-first, keeping Text, String and Attribute items in order and replacing each
	 * Element by the flattened items of its content; any other type goes to Util.throwException.
	 */
	List getTextNode(List V){
		List ValSeq = new ArrayList();
		
		int len = V.size();
		for(int i = 0; i < len; i++){
			Object obj = V.get(i);
			if(obj instanceof Text){
				ValSeq.add(obj);				
			}
			else{
				if(obj instanceof String){
					ValSeq.add(obj);
				}else if(obj instanceof Attribute){
					ValSeq.add(obj);
				}
				else if(obj instanceof Element){
					List content = ((Element)obj).getContent();
					List res = getTextNode(content);
					ValSeq.addAll(res);
				}
				else
					Util.throwException("Unknow object type in xfndata!");
			}
		}
		
		return ValSeq;
	}
	
	public List tranForward(List S){
		if(S instanceof ListNull)
			return S;
		
		List ValSeq = new ArrayList();
	    if(S == null)  return ValSeq;
		
		for(int k= 0; k < S.size(); k++){
			// Each item is flattened alone, giving exactly one string per input item; e.g. an
			// element holding text "ab" and a child element with text "c" gives "abc".
			List textNodeList = getTextNode(S.subList(k,k+1));
			String str = "";
		    for(int i = 0; i < textNodeList.size(); i++){
			   Object obj = textNodeList.get(i);
			   if(obj instanceof Text){
				   str += ((Text)obj).getValue();
			   }else if(obj instanceof String){
				   str += (String)obj;
			   }else if(obj instanceof Attribute){
				   str += ((Attribute) obj).getValue();
			   }
		    }
		    
		    // placeholder for an empty view string
		    if(str.equals("")) str = "dymmyStr";
		    ValSeq.add(str);
		}
	
		return ValSeq;
	}
	
	/**
	 * Collects the elements reachable through V that have no content, in document order;
	 * non-Element items at any level are skipped.
	 */
	List getSimpleElement(List V){
		List ValSeq = new ArrayList();
		int len = V.size();
		for(int i = 0; i < len; i++){
			Object obj = V.get(i);
			if(obj instanceof Element){
				List content = ((Element)obj).getContent();
				if(content.size() != 0){
					for(int j = 0; j < content.size(); j++){
						List elmS = getSimpleElement(content);
					    ValSeq.addAll(elmS);
					}					
				}
				else{
					ValSeq.add(obj);
				}		
			}
		}
		
		return ValSeq;
	}
	
	
	/**
	 * Returns the index in S of the no-th String or Attribute item, counting from 1; when fewer
	 * such items exist it calls Util.throwException.
	 */
	int getPos(List S, int no){
		int pos = 0; int i = 0;
		Object obj = null;
		for(i = 0; i < S.size(); i++){
			obj = S.get(i);
			if(( obj instanceof String) || (obj instanceof Attribute))
				if(++pos == no) return i;
		}
		Util.throwException("An error in xfndata!");
		return -1;
	}
	
	public List tranBackward(List S, List V){
		// A length mismatch is accepted only for an empty source, in which case the view itself is
		// returned.
		if(V.size() != S.size()){
			if(S.size() == 0)
			  return V;
			else
		      Util.throwException("The view of xfndata cannot be inserted!");
		}
		
		for(int k = 0; k < V.size(); k++){
		   Object obj = V.get(k);
		   // Turn the forward placeholder, as a Text or as the String that tranForward made, back
		   // into empty text, so an untouched empty view writes back empty.
		   if(obj instanceof Text){
			   String str = ((Text) obj).getValue();
			   if(str.equals("dymmyStr")) ((Text)obj).setText("");
		   }
		   else if("dymmyStr".equals(obj)) V.set(k, "");
		}
		
		List ValSeq = new ArrayList();
		for(int k = 0; k < S.size(); k++){
			String strview;
			Object obj = V.get(k);
			
			if( ! ( obj instanceof String || obj instanceof Text) )
				Util.throwException("The view of xfndata should be a string");
			if(obj instanceof String)
				strview = (String)obj;
			else
			    strview = ((Text)obj).getValue();
			
			// S1 is a subList view, so the replacements below write through into S.
			List S1 = S.subList(k,k+1);
			List textNodeList = getTextNode(S1);
			
			// With no text pieces, a nonempty view string is stored as the text of the first empty
			// element found under the item.
			if(textNodeList.size() == 0){
			   if(strview.equals("")){
				   ValSeq.addAll(S1);
			   }
			   else{
				   List simpleElmList = getSimpleElement(S1);
				   if(simpleElmList.size() == 0)
					   Util.throwException("The view cannot be changed if the input to xfndata is empty!");
				   else{
					   Element elm = (Element) simpleElmList.get(0);
					   elm.setText(strview);
					   ValSeq.addAll(S1);
				   }
					   
			   }				
			}
			else if(textNodeList.size() == 1){
				Object nd = textNodeList.get(0);
				if(nd instanceof Text){
				    Text txt = (Text)nd;
				    txt.setText(strview);
				    ValSeq.addAll(S1);
				}
				else if(nd instanceof String){
				   S1.remove(0);
				   S1.add(0,strview);
				   ValSeq.addAll(S1);								
				}
				else if(nd instanceof Attribute){
					Attribute att = (Attribute) nd;
					att.setValue(strview);
					ValSeq.addAll(S1);
				}
			}
			else{					
				// With several pieces, the view is split by the lengths of the original pieces, so
				// the total length must not change; e.g. originals "ab" and "cde" with view
				// "VWXYZ" become "VW" and "XYZ".
				List oriV = tranForward(S1);
				String oriStrView = (String) oriV.get(0);
				if(strview.length() != oriStrView.length())
					Util.throwException("The view string of xfndata must be kept with same length when the view string comes several places!");
				
				// split the new view string across the original text pieces by their lengths
				int no = 1;
				int currPos = 0;
				for(int i = 0; i < textNodeList.size(); i++){
					Object nd = textNodeList.get(i);
					if(nd instanceof Text){
						String oritxt = ((Text)nd).getValue();
						String newtxt = strview.substring(currPos,(currPos+oritxt.length()));
						((Text)nd).setText(newtxt);
						currPos += oritxt.length();
					}
					else if(nd instanceof String){
						String oritxt = (String)nd;
						String newtxt = strview.substring(currPos,(currPos+oritxt.length()));
						// getPos finds this piece's slot among the String and Attribute entries of
						// S1.
						int pos = getPos(S1, no);
						S1.remove(pos);
						S1.add(pos,newtxt);
						currPos += oritxt.length();
						no++;
					}
					else if(nd instanceof Attribute){
						String oritxt = ((Attribute)nd).getValue();
						String newtxt = strview.substring(currPos,(currPos+oritxt.length()));
						((Attribute)nd).setValue(newtxt);
						int pos = getPos(S1, no);
						S1.remove(pos);
						S1.add(pos,nd);
						currPos += oritxt.length();
						no++;
					}
				}
				
				ValSeq.addAll(S1);
			}			
		}
		
		return ValSeq;
	}	
	
	
	/**
	 * Unit stays unit, a string type is returned as given, and anything else becomes string.
	 */
	public Element typeinf(Element argtype){
		if(argtype.getName().equals("TyUnit"))
			return new Element("TyUnit");
		else if(argtype.getName().equals("TyString"))
			return argtype;
		else return new Element("TyString");
	}
}
