/*
 * Static helpers that work on XML content lists and on types written as XML trees (TyString,
 * TyElement, TySeq, TyChoice, TyVar, TyRec, TyAtt and their attribute forms). Update marks arrive
 * as a "u" attribute, which updatingFlagElm turns into numeric statuses (3 inserted, 2 deleted),
 * or they are derived by annoModElm from an old and an updated tree (1 for a changed value).
 * merge, newMerge and mergeIns combine such annotated sequences and treat status 0 as untouched.
 * makeTypeId numbers type nodes and hasType stamps those numbers onto the values it matches, so
 * valInTypeById and the split routines, which compare value ids with type ids, need values that
 * already carry such ids. Type variables resolve through the shared Init.typetable, which TyRec
 * checking extends for the duration of a check, and code constants are numbered from the shared
 * counter Init.typeId.
 */
package bix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Content;
import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.Namespace;
import org.selteRo.ProcessingInstruction;
import org.selteRo.Text;
import org.selteRo.output.XMLOutputter;

/**
 * Various basic procedures in BiX
 * 
 */
public class Util {

	/**
	 * Prints the message on standard output and then throws it as an unchecked exception. The
	 * compiler cannot see that this call never returns, so callers in value-returning methods
	 * still need a return statement after it.
	 */
	public static void throwException(String msg) {
		System.out.println("=====Error=====\n" + msg);
		throw new RuntimeException(msg);
	}

	/**
	 * Glue an action and input trees and an action and output trees
	 * */
	public static XAction glue(Input in, XAction action, Output out) {
		// A sequence action absorbs the input and output in place and the same object is returned.
		// Any other action is wrapped in a new three-step sequence [in, action, out].
		if (action instanceof XSeq) {
			XSeq xseq = (XSeq) action;
			xseq.glue(in, out);
			return xseq;
		} else {
			List xlist = new ArrayList();
			xlist.add(in);
			xlist.add(action);
			xlist.add(out);
			XAction newact = new XSeq(xlist);
			return newact;
		}
	}

	/**
	 * Remove the bix tag flag
	 */
	public static void removeBiXFlag(List S) {
		// The bound is read once. This holds because a "bix" element is replaced at the same
		// index, so the size never changes; other elements are searched recursively and plain
		// texts are left alone.
		int len = S.size();
		for (int i = 0; i < len; i++) {
			Object obj = S.get(i);
			if (obj instanceof Element) {
				Element elm = (Element) obj;
				String tag = elm.getName();
				if (tag.equals("bix")) {
					String str = elm.getText();
					// Removing and then adding at i keeps every later item at its old position,
					// which the index loop relies on.
					S.remove(i);
					S.add(i, new Text(str));
				} else {
					List content = elm.getContent();
					removeBiXFlag(content);
				}
			} 
		}
	}
	
	/**
	 * Put a bix flag to a partial parsed list to avoid parsing errors to invalid XML files
	 */
	public static List putBiXFlag(List S) {
		// Two passes. The first copies S into a new list and wraps raw Strings as Text. The second
		// recurses into each element and turns a Text into a "bix" element whenever the next item
		// is also a Text. Example: texts [a, b, c] become [bix(a), bix(b), c]. The last text of a
		// run stays plain, so no two text nodes are left next to each other.
		int len = S.size();
		List newS = new ArrayList();
		for (int i = 0; i < len; i++) {
			Object obj = S.get(i);
			if (obj instanceof String) {
				String str = (String) obj;
				newS.add(new Text(str));
			} else {
				newS.add(obj);
			}
		}
		// From here S is a new list; the caller's top-level list is left unchanged, so the
		// returned list must be used. The content of each element is replaced by its flagged copy.
		S = newS;
		
		for (int i = 0; i < len; i++) {
			Object obj = S.get(i);
			if (obj instanceof Element) {
				Element elm = (Element) obj;
				List content = elm.getContent();
				// The recursion returns a new list rather than editing in place, so it has to be
				// installed as the element's content.
				elm.setContent(putBiXFlag(content));
			} else if (obj instanceof Text) {
				// The last item has no successor to check, and len still equals S.size() because
				// each replacement happens at the same index.
				if (i != len-1) {
					Object objNext = S.get(i+1);
			    	if (objNext instanceof Text) {
			    		Text objTxt = (Text)obj;
			    		// Replacing at the same index keeps the index of the following item valid
			    		// for the next iteration's look-ahead.
			    		S.remove(i);
			    		Element objElm = new Element("bix");
			    		objElm.setText(objTxt.getValue());
			    		S.add(i, objElm);
			        }
				}
			}
		}
		return S;
	}

	/**
	 * Removing the inserted flags if children are inserted then the flags is
	 * removed
	 */
	private static void removingFlag(List S) {
		// Applies removingFlagElm to every element in the list; texts and other content are
		// skipped.
		int len = S.size();
		for (int i = 0; i < len; i++) {
			Object obj = S.get(i);
			if (obj instanceof Element) {
				Element elm = (Element) obj;
				removingFlagElm(elm);
			}
		}
	}

	/**
	 * Remove the updating flag for each element: remove the flag 'u' if the
	 * elements are all inserted. An inserted flag will be set to the children of
	 * an element if the currenet element it is inserted.
	 */
	public static void removingFlagElm(Element elm) {
		// Both branches recurse into the element children. The only difference is that a "u"
		// attribute with value "ins" is removed; other "u" values stay on the element. Text
		// content is never visited.
		Attribute mod = elm.getAttribute("u");
		if (mod != null && mod.getValue().equals("ins")) {
			elm.removeAttribute(mod);
			List content = elm.getChildren();
			removingFlag(content);
		} else {
			List content = elm.getChildren();
			removingFlag(content);
		}
	}
	
	/**
	 * P, i.e., updating all annotations in a list. The annotation of each
	 * element is updated to the text elements and childre elements, except for
	 * the leaf elements, which are updated to the children value of text
	 * elements.
	 * Note, "u" flags are reserved to support free-guarded Apply rule
	 * */
	public static void updatingFlag(List S, Attribute flag) {
		// flag is the "u" attribute inherited from the enclosing element, or null. Texts get
		// status 3 for "ins" and 2 for "del". "mod" and a null flag leave them unchanged, and any
		// other value throws. Elements are handed to updatingFlagElm with the same flag.
		int len = S.size();
		for (int i = 0; i < len; i++) {
			Object obj = S.get(i);
			if (obj instanceof Element) {
				Element elm = (Element) obj;
				updatingFlagElm(elm, flag);
			} else if (obj instanceof Text) {
				Text txt = (Text) obj;
				if (flag != null) {
					if (flag.getValue().equals("ins")) {
						txt.setUpdatingStatus(3);
					} else if (flag.getValue().equals("del")) {
						txt.setUpdatingStatus(2);
					} else if (flag.getValue().equals("mod")) {
					} else {
						throwException("Invalid updating status flag "+flag.getValue());
					}
				}
			}
		}
	}

	/**
	 * Symbol-level updating funtion P. Note, 
	 * "u" flags are reserved to support free-guarded Apply rule
	 * */
	public static void updatingFlagElm(Element elm, Attribute flag) {
		// The element's own "u" attribute is consumed: it is removed and converted to a status. It
		// then decides what the content and attributes inherit. Example: a parent flag "del" over
		// a child whose own u is "ins" throws the inconsistency error. A parent flag "del" over a
		// child with no u marks the child, its attributes and its content with status 2.
		Attribute mod = elm.getAttribute("u");
		if (mod != null) {
			elm.removeAttribute(mod);
			if (mod.getValue().equals("ins")) {
				elm.setUpdatingStatus(3);
			} else if (mod.getValue().equals("del")) {
				elm.setUpdatingStatus(2);
			} else if (mod.getValue().equals("mod")) {
			} else {
				throwException("Valid updating flags are: ins or del!");
			}
			// With an inherited flag, the element's own flag must match it exactly, so a subtree
			// cannot switch from insertion to deletion.
			if (flag != null) {
				String selfflag = mod.getValue();
				// checking consistent with the parent flag
				String parentflag = flag.getValue();
				if (!selfflag.equals(parentflag)) {
					throwException("Inconsistent updating flags: "+
							parentflag + " and "+selfflag);
				}
				List content = elm.getContent();
				updatingFlag(content,flag);
				
				List attList = elm.getAttributes();
				//Setting the children attribtue elements with the same status
				for (int i = 0; i < attList.size(); i++) {
					Attribute att = (Attribute) attList.get(i);
					if (selfflag.equals("ins")) {
						att.setUpdatingStatus(3);
					} else if (selfflag.equals("del")) {
						att.setUpdatingStatus(2);
					}
				}
			} else {
				List content = elm.getContent();
				String selfflag = mod.getValue();
				if (selfflag.equals("mod")) {
					// A "mod" flag is not passed down. Descendants then keep their own status and
					// may carry their own "u" values without being checked against this one; for
					// example, a child with u="del" under a u="mod" parent just gets status 2.
					mod = null;
				}
				updatingFlag(content,mod);
				List attList = elm.getAttributes();
				//Setting the children attribtue elements with the same status
				for (int i = 0; i < attList.size(); i++) {
					Attribute att = (Attribute) attList.get(i);
					if (selfflag.equals("ins")) {
						att.setUpdatingStatus(3);
					} else if (selfflag.equals("del")) {
						att.setUpdatingStatus(2);
					}
				}
			}
		} else {
			// Without an own "u", the inherited flag alone sets the status of the element and of
			// all its attributes, and the content is processed with the same flag.
			if (flag != null) {
				if (flag.getValue().equals("ins")) {
					elm.setUpdatingStatus(3);
				} else if (flag.getValue().equals("del")) {
					elm.setUpdatingStatus(2);
				} else if (flag.getValue().equals("mod")) {
				} else {
					throwException("Invalid updating status flag "+flag.getValue());
				}
				//Setting attributes
				List attList = elm.getAttributes();
				for (int i = 0; i < attList.size(); i++) {
					Attribute att = (Attribute) attList.get(i);
					if (flag.getValue().equals("ins")) {
						att.setUpdatingStatus(3);
					} else if (flag.getValue().equals("del")) {
						att.setUpdatingStatus(2);
					}
				}
				
			} 
			List content = elm.getContent();
			updatingFlag(content,flag);
		}
	}

	/**
	 * Builds a new document with elm as its root and writes it to the file fn. When tyfilename is
	 * given, an "import" processing instruction carrying it as the srctype pseudo-attribute is
	 * placed before the root. I/O errors are printed to standard error and not rethrown.
	 */
	public static void showElementFile(String fn, Element elm, String tyfilename) {
		try {
			FileOutputStream of = new FileOutputStream(fn);
			Document doc = new Document();
			if (tyfilename != null) {
				ProcessingInstruction pi = new ProcessingInstruction("import","");
				pi.setPseudoAttribute("srctype",tyfilename);
				doc.addContent(pi);
			}
			doc.setRootElement(elm);

			XMLOutputter serializer = new XMLOutputter();
			serializer.output(doc, of);
			of.close();
	    } catch (IOException e) {
	    	System.err.println(e);
	    }
	}
	
	/**
	 * Same as the three-argument form but with no processing instruction, and it applies
	 * Init.encoding to the output format when that encoding is set.
	 */
	public static void showElementFile(String fn, Element elm) {
		try {
			FileOutputStream of = new FileOutputStream(fn);
			Document doc = new Document();
			doc.setRootElement(elm);

			XMLOutputter serializer = new XMLOutputter();
			if (Init.encoding != null) {
				serializer.setFormat(serializer.getFormat().setEncoding(Init.encoding));
			}
			serializer.output(doc, of);
			of.close();
	    } catch (IOException e) {
	    	System.err.println(e);
	    }
	}

	/**
	 * Lists of different sizes are unequal. Otherwise items are compared pairwise in order with
	 * elementEq, so every item must be an Element or the cast throws. Two empty lists are equal.
	 */
	public static boolean elementListEq(List elms0, List elms1) {
		int len = elms0.size();
		if (len != elms1.size()) {
			return false;
		}
	
		Iterator iterator = elms0.iterator();
		Iterator thisiterator = elms1.iterator();
		
		boolean b = true;
		while(iterator.hasNext()){
			Element elm0 = (Element)iterator.next();
			Element elm1 = (Element)thisiterator.next();
			b = elementEq(elm0, elm1);
			if (!b) {
				return false;
			}
		}
		return true;
	}
	
	// Checking whether two elements are equivalent
	public static boolean elementEq(Element elm0, Element elm) {
		String tag = elm.getName();
		if (!elm0.getName().equals(tag)) {
			return false;
		}

		List content = elm.getContent();
		List thiscontent = elm0.getContent();
		int len = content.size();
		if (len != thiscontent.size()) {
			return false;
		}

		Iterator iterator = content.iterator();
		Iterator thisiterator = thiscontent.iterator();
		
		boolean b = true;
		while(iterator.hasNext()){
			Object cnt = iterator.next();
			Object thiscnt = thisiterator.next();
			if (cnt instanceof Element && thiscnt instanceof Element) {
				b = elementEq((Element)thiscnt, (Element)cnt);
			} else if (cnt instanceof Element || thiscnt instanceof Element) {
				b = false;
			} else {
				Text txt = (Text) cnt;
				Text thistxt = (Text) thiscnt;
				String str = txt.getText();
				String thisstr = thistxt.getText();
				b = str.equals(thisstr);
			}
			if (!b) {
				return false;
			}
		}
		
		List attList = elm.getAttributes();
		List thisAttList = elm0.getAttributes();
		len = attList.size();
		if (len != thisAttList.size()) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			Object cnt = attList.get(i);
			Object thiscnt = thisAttList.get(i);
			if (cnt instanceof Attribute && thiscnt instanceof Attribute) {
				Attribute attr = (Attribute) cnt;
				Attribute thisattr = (Attribute) thiscnt;
				String nm = attr.getName();
				String thisnm = thisattr.getName();
				String val = attr.getValue();
				String thisval = thisattr.getValue();
				b = nm.equals(thisnm) && val.equals(thisval);
			}
			if (!b) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds a new list in which elements, texts and attributes are replaced by their clone(), and
	 * namespaces are fetched again through Namespace.getNamespace with the same prefix and URI.
	 * Any other object, such as a String or a nested list, is shared with the input.
	 */
	public static List cloneList(List ValSeq) {
		List ValSeq1 = new ArrayList();
		int len = ValSeq.size();
		for (int i = 0; i < len; i++) {
			Object obj = ValSeq.get(i);
			if (obj instanceof Element) {
				Element elm = (Element) obj;
				ValSeq1.add(elm.clone());
			} else if (obj instanceof Text) {
				Text txt = (Text) obj;
				ValSeq1.add(txt.clone());
			} else if (obj instanceof Attribute) {
				Attribute att = (Attribute) obj;
				ValSeq1.add(att.clone());
			} else if (obj instanceof Namespace) {
				Namespace nm = (Namespace) obj;
				ValSeq1.add(Namespace.getNamespace(nm.getPrefix(),nm.getURI()));
			} else {
				ValSeq1.add(obj);
			}
		}
		return ValSeq1;
	}
	
	/**
	 * Throws on an empty list. Otherwise true only when every item passes isIns.
	 */
	public static boolean isInsList(List ValSeq) {
		int len = ValSeq.size();
		if (ValSeq.size()==0) {
			throwException("An empty list cannot be judged whehter it contains only inserted list!");
		}
		for (int i = 0; i < len; i++) {
			Object obj = ValSeq.get(i);
			if (!isIns(obj)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True only for a Text, Attribute or Element whose status is 3. Strings and namespaces are
	 * never inserted, and any other object reaches the Element cast and throws ClassCastException.
	 */
	public static boolean isIns(Object Val) {
		if (Val instanceof String) {
			return false;
		} else if (Val instanceof Text){
			Text txt = (Text) Val;
			if (txt.getUpdatingStatus() == 3 ) {
				return true;
			} else {
				return false;
			}
		} else if (Val instanceof Attribute) {
			Attribute att = (Attribute) Val;
			if (att.getUpdatingStatus() == 3 ) {
				return true;
			} else {
				return false;
			}
		} else if (Val instanceof Namespace) {
			return false;
		} else {
			Element elm = (Element) Val;
			if (elm.getUpdatingStatus() == 3 ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Throws on an empty list. Otherwise true only when every item passes isDel.
	 */
	public static boolean isDelList(List ValSeq) {
		int len = ValSeq.size();
		if (ValSeq.size()==0) {
			throwException("A empty list cannot be judged whehter it contains only deleted items!");
		}
		for (int i = 0; i < len; i++) {
			Object obj = ValSeq.get(i);
			if (!isDel(obj)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same dispatch as isIns but tests for status 2.
	 */
	public static boolean isDel(Object Val) {
		if (Val instanceof String) {
			return false;
		} else if (Val instanceof Text){
			Text txt = (Text) Val;
			if (txt.getUpdatingStatus() == 2 ) {
				return true;
			} else {
				return false;
			}
		} else if (Val instanceof Attribute) {
			Attribute att = (Attribute) Val;
			if (att.getUpdatingStatus() == 2 ) {
				return true;
			} else {
				return false;
			}
		} else if (Val instanceof Namespace) {
			return false;
		} else {
			Element elm = (Element) Val;
			if (elm.getUpdatingStatus() == 2 ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Length of the leading run of inserted items. Example: [ins, ins, old, ins] gives 2; a list
	 * of only inserted items gives its size and an empty list gives 0.
	 */
	private static int indexHeadIns(List ValSeq) {
		int i = 0;
		for ( ;i < ValSeq.size();i++) {
			Object obj = ValSeq.get(i);
			if (!isIns(obj)) {
				break;
			}
		}
		return i;
	}
	
	/**
	 * Three-way merge of an original list ValSeq0 with two updated versions. Each updated list is
	 * cut into its leading inserted items and the rest. The inserted heads are combined by
	 * mergeIns and placed first, and the rests are aligned with the original by mergeOri. Example:
	 * base [a,b], side 1 [a,x(ins),b], side 2 [a,b] gives [a',x,b'], because the recursive merge
	 * of the tails finds x as the leading insertion before b.
	 */
	public static List merge(List ValSeq0, List ValSeq1, List ValSeq2, Element Ty) {
		List ValSeq = new ArrayList();
		// A missing side means only the other side exists, so it is returned as it stands without
		// looking at the original.
		if (ValSeq1 == null) {
			return ValSeq2;
		} else if (ValSeq2 == null) {
			return ValSeq1;
		}
		
		int i1 = indexHeadIns(ValSeq1);
		int i2 = indexHeadIns(ValSeq2);
		// subList returns views of the caller's lists, so the recursive merges read the same
		// backing data without copying it.
		List ValSeq11 = ValSeq1.subList(0, i1);
		List ValSeq21 = ValSeq2.subList(0, i2);
		List ValSeq12 = ValSeq1.subList(i1, ValSeq1.size());
		List ValSeq22 = ValSeq2.subList(i2, ValSeq2.size());
		List oriValSeq = mergeOri(ValSeq0, ValSeq12, ValSeq22, Ty);
		List insValSeq = mergeIns(ValSeq11, ValSeq21, Ty);
		ValSeq.addAll(insValSeq);
		ValSeq.addAll(oriValSeq);
		return ValSeq;
	}
	
	/**
	 * Pairs the first items of the three lists with mergeS and hands the tails back to merge, so
	 * insertions after each original item are picked up one level down. Deleted items stay in the
	 * updated lists with status 2, so each updated list must be at least as long as the original.
	 * An empty original requires both updated lists to be empty as well. Recursion depth grows
	 * with the list length.
	 */
	private static List mergeOri(List ValSeq0, List ValSeq1, List ValSeq2, Element Ty) {
		List ValSeq = new ArrayList();
		int len0 = ValSeq0.size();
		int len1 = ValSeq1.size();
		int len2 = ValSeq2.size();
		if ((len1 < len0 || len2 < len0)) {
			throwException("Inconsistent sequence values in Util.merge");
		}
		if (len0 == 0) {
			if (!(len1 == 0 && len2 == 0)) {
				throwException("Inconsistent sequence values in Util.merge: probably caysed by incorrect annotation");
			}
			
			return ValSeq;
		}
		if (len0 > 0) {
			Object Val0 = ValSeq0.get(0);
			Object Val1 = ValSeq1.get(0);
			Object Val2 = ValSeq2.get(0);
			ValSeq.add(mergeS(Val0,Val1,Val2,Ty));
			List tailValSeq = 
				merge(ValSeq0.subList(1,len0),ValSeq1.subList(1,len1),ValSeq2.subList(1,len2),Ty);
			ValSeq.addAll(tailValSeq);
			return ValSeq;
		} else {
			return ValSeq;
		}
	}
	
	// Merges two updated sequences, guided by the type Ty.
	public static List newMerge(List ValSeq1, List ValSeq2, Element Ty) {
		if (Ty == null) {
			return mergeOri(ValSeq1, ValSeq1, ValSeq2, null);
		}
		List ValSeq = new ArrayList();
		int len1 = ValSeq1.size();
		int len2 = ValSeq2.size();
		if (len1 == 0 || len2 == 0) {
			ValSeq.addAll(ValSeq1);
			ValSeq.addAll(ValSeq2);
			return ValSeq;
		} else {
			Attribute occatt = Ty.getAttribute("occurrence");
			String tykind = Ty.getName();
			
			// A type variable is replaced by its definition, carrying over this node's occurrence
			// attribute and id through the element returned by setAttributeF. The merge then
			// continues as an insertion merge.
			if (tykind.equals("TyVar")) {
				String tyname = Ty.getTextTrim();
				Element tydef = Init.typetable.getDefinition(tyname);
				Element tydef1 = tydef.setAttributeF(occatt);
				tydef1.setID(tydef.getID());
				List newValSeq = mergeIns(ValSeq1,ValSeq2,tydef1);
				ValSeq.addAll(newValSeq);
			} else if (tykind.equals("TyUnit")) {
				return ValSeq;
			} else if (tykind.equals("TyString")) {
				//1.when type is wrong;
				//2.when has occurrence, and (update exists)
				//3.when update exists, but they are different
				//
				if (ValSeq1.size() != 1 || ValSeq2.size() != 1) {
					throwException("Argument number error when merging two strings");
				}
				Object obj1 = ValSeq1.get(0);
				Object obj2 = ValSeq2.get(0);
				if (!(obj1 instanceof Text && obj2 instanceof Text)) {
					throwException("Argument type error when merging two strings");
				}
				Text txt1 = (Text) obj1;
				Text txt2 = (Text) obj2;
				if (occatt != null && (txt1.getUpdatingStatus() == 3 || txt2.getUpdatingStatus() == 3)) {
					ValSeq.add(obj1);
					ValSeq.add(obj2);
					return ValSeq;
				}
				
				// Two texts whose statuses are both not 1 and whose values differ conflict.
				// Otherwise a side whose status is not 1 is returned, with ValSeq1 checked first.
				// Example: texts "a" with status 1 and "b" with status 0 return ValSeq2.
				if (txt1.getUpdatingStatus() != 1 && txt2.getUpdatingStatus() != 1 && !txt1.getValue().equals(txt2.getValue())) {
					throwException("Conflict when merging two strings");
				}
				if (txt1.getUpdatingStatus() != 1) {
					return ValSeq1;
				} else {
					if (txt2.getUpdatingStatus() != 1) {
						return ValSeq2;
					} else {
						return ValSeq1;
					}
				}
			} else if (tykind.equals("TyElement")) {
				// The element type's first child holds the label and its second the content type.
				// Each side must be a single element.
				List cnt = Ty.getChildren();
				Element lblelm = (Element)cnt.get(0);
				Element cntty = (Element)cnt.get(1);
		
				if (len1 != 1 || len2 != 1) {
					throwException("Single Element are expected in Merge operation!");
				}
				Element elm1 = (Element)ValSeq1.get(0);
				Element elm2 = (Element)ValSeq2.get(0);
				if (occatt != null && (elm1.getUpdatingStatus() == 3 || elm2.getUpdatingStatus() == 3)) {
					ValSeq.add(elm1);
					ValSeq.add(elm2);
					return ValSeq;
				}
				
				// Insertion on one side and deletion on the other cannot be reconciled, in either
				// order.
				if (elm1.getUpdatingStatus() == 2 && elm2.getUpdatingStatus() == 3) {
					throwException("Element insertion and deletion conflict");
				}
				
				if (elm1.getUpdatingStatus() == 3 && elm2.getUpdatingStatus() == 2) {
					throwException("Element insertion and deletion conflict");
				}
				
				// Otherwise a deletion on either side wins over the other side's changes.
				if (elm1.getUpdatingStatus() == 2) {
					return ValSeq1;
				} else if (elm2.getUpdatingStatus() == 2) {
					return ValSeq2;
				} else {
					// A new element with the type's label is built. It is marked inserted only
					// when both sides carry a nonzero status; its content is merged recursively
					// under the content type and it takes elm1's id.
					Element newelm = new Element(lblelm.getTextTrim());
					if (elm1.getUpdatingStatus() != 0 && elm2.getUpdatingStatus() != 0){
						newelm.setUpdatingStatus(3);
					} else {
						newelm.setUpdatingStatus(0);
					}
					List newcnt = newMerge(elm1.getContent(),elm2.getContent(),cntty);
					List attList1 = elm1.getAttributes();
					List attList2 = elm2.getAttributes();
					// elm2's attributes with names not already on elm1 are appended to elm1's live
					// attribute list, so on a name clash elm1's attribute wins.
					for (int i = 0; i < attList2.size(); i++) {
						Attribute atti = (Attribute) attList2.get(i);
						int j = 0;
						for (; j < attList1.size(); j++) {
							Attribute attj = (Attribute) attList1.get(j);
							if (attj.getName().equals(atti.getName())) {
								break;
							}
						}
						if (j == attList1.size()) {
							attList1.add(atti);
						}
					}
					newelm.setAttributes(attList1);
					newelm.addContent(newcnt);
					newelm.setID(elm1.getID());
					ValSeq.add(newelm);
					return ValSeq;
				}
				
			} 
			else if (tykind.equals("TySeq")) {
				// The first member type whose head type accepts the first value of either side
				// decides the order. That value is taken (ValSeq1 is tried first) and the rest is
				// merged recursively. Once a side runs out, the empty-side rule above appends the
				// other side. Each typing check also stamps the type's id onto the value.
				List cntty = Ty.getChildren();
				for (int i = 0; i < cntty.size(); i++) {
					Element tyhd = headType((Element)cntty.get(i));
					if (typingValues(ValSeq1.subList(0, 1), tyhd)) {
						Element elm1 = (Element)ValSeq1.get(0);
						ValSeq.add(elm1);
						List otherValSeq = newMerge(ValSeq1.subList(1, ValSeq1.size()),ValSeq2,Ty);
						ValSeq.addAll(otherValSeq);
						return ValSeq;
					}
					if (typingValues(ValSeq2.subList(0, 1), tyhd)) {
						Element elm2 = (Element)ValSeq2.get(0);
						ValSeq.add(elm2);
						List otherValSeq = newMerge(ValSeq1,ValSeq2.subList(1, ValSeq2.size()),Ty);
						ValSeq.addAll(otherValSeq);
						return ValSeq;
					}
				}
				return ValSeq;
			}
			else if (tykind.equals("TyChoice")) {
			}
			else if (tykind.equals("TyRec")) {
			} 
			else if (tykind.equals("TyAtt")) {
			} 
			
			else if (tykind.equals("TyAttSeq")) {
			} 
			
			else {
				throwException("Type definition errors!");
			}
		}
		return ValSeq;
	}
	
	/**
	 * Merge of two lists of inserted values. A null type, an empty side, or a type with an
	 * occurrence mark all simply concatenate ValSeq1 and ValSeq2. Otherwise the type kind decides
	 * how the two insertions are unified.
	 */
	public static List mergeIns(List ValSeq1, List ValSeq2, Element Ty) {
		//need not to consider data that exists
		List ValSeq = new ArrayList();
		int len1 = ValSeq1.size();
		int len2 = ValSeq2.size();
		if (Ty == null) {
			for (int i = 0; i < len1; i++) {
				ValSeq.add(ValSeq1.get(i));
			}
			for (int i = 0; i < len2; i++) {
				ValSeq.add(ValSeq2.get(i));
			}
			return ValSeq;
		} else if(len1 == 0 || len2 == 0){
			for (int i = 0; i < len1; i++) {
				ValSeq.add(ValSeq1.get(i));
			}
			for (int i = 0; i < len2; i++) {
				ValSeq.add(ValSeq2.get(i));
			}
			return ValSeq;
		} else {
			Attribute occatt = Ty.getAttribute("occurrence");
			if (occatt != null) {
				for (int i = 0; i < len1; i++) {
					ValSeq.add(ValSeq1.get(i));
				}
				for (int i = 0; i < len2; i++) {
					ValSeq.add(ValSeq2.get(i));
				}
				return ValSeq;
			} else {
				String tykind = Ty.getName();
				if (tykind.equals("TyVar")) {
					String tyname = Ty.getTextTrim();
					Element tydef = Init.typetable.getDefinition(tyname);
					List newValSeq = mergeIns(ValSeq1,ValSeq2,tydef);
					ValSeq.addAll(newValSeq);
				} else if (tykind.equals("TyString")) {
					// Two inserted strings must have equal text, and one copy (the first) is kept.
					// Example: ["x"] and ["x"] give ["x"], while ["x"] and ["y"] throw.
					Text txt1 = (Text) ValSeq1.get(0);
					Text txt2 = (Text) ValSeq2.get(0);
					if (!txt1.getText().equals(txt2.getText())) {
						throwException("Conflict insertions: "+txt1.getText()+" and "+txt2.getText());
					}
					ValSeq.add(txt1);
				} else if (tykind.equals("TyElement")) {
					List cnt = Ty.getChildren();
					Element lblelm = (Element)cnt.get(0);
					Element cntty = (Element)cnt.get(1);
					if (len1 != 1 || len2 != 1) {
						throwException("Single Element are expected in Merge operation!");
					}
					// Same construction as in newMerge, except that the result is always marked
					// inserted and the content is merged with mergeIns.
					Element newelm = new Element(lblelm.getTextTrim());
					newelm.setUpdatingStatus(3);
					Element elm1 = (Element)ValSeq1.get(0);
					Element elm2 = (Element)ValSeq2.get(0);
					List newcnt = mergeIns(elm1.getContent(),elm2.getContent(),cntty);
					List attList1 = elm1.getAttributes();
					List attList2 = elm2.getAttributes();
					for (int i = 0; i < attList2.size(); i++) {
						Attribute atti = (Attribute) attList2.get(i);
						int j = 0;
						for (; j < attList1.size(); j++) {
							Attribute attj = (Attribute) attList1.get(j);
							if (attj.getName().equals(atti.getName())) {
								break;
							}
						}
						if (j == attList1.size()) {
							attList1.add(atti);
						}
					}
					newelm.setAttributes(attList1);
					newelm.addContent(newcnt);
					newelm.setID(elm1.getID());
					ValSeq.add(newelm);
					return ValSeq;
				} 
				else if (tykind.equals("TySeq")) {
					// Interleaves the two lists in the order of the sequence members, taking a
					// value whose head type matches and recursing on what remains.
					List cntty = Ty.getChildren();
					for (int i = 0; i < cntty.size(); i++) {
						Element tyhd = headType((Element)cntty.get(i));
						if (typingValues(ValSeq1.subList(0, 1), tyhd)) {
							Element elm1 = (Element)ValSeq1.get(0);
							ValSeq.add(elm1);
							List otherValSeq = mergeIns(ValSeq1.subList(1, ValSeq1.size()),ValSeq2,Ty);
							ValSeq.addAll(otherValSeq);
							return ValSeq;
						}
						if (typingValues(ValSeq2.subList(0, 1), tyhd)) {
							Element elm2 = (Element)ValSeq2.get(0);
							ValSeq.add(elm2);
							List otherValSeq = mergeIns(ValSeq1,ValSeq2.subList(1, ValSeq2.size()),Ty);
							ValSeq.addAll(otherValSeq);
							return ValSeq;
						}
					}
					return ValSeq;
				}
				else if (tykind.equals("TyChoice")) {
				}
				else if (tykind.equals("TyRec")) {
				} 
				else if (tykind.equals("TyAtt")) {
				} 
				
				else if (tykind.equals("TyAttSeq")) {
				} 
				
				else {
					throwException("Type definition errors!");
				}
			}
		}
		return ValSeq;
	}
	
	/**
	 * Aligns the three attribute lists by position only; names are never compared, and lists of
	 * unequal length throw. At each position, values changed on both sides with different values
	 * conflict, and a changed side wins (side 1 first) with the original's namespace set on it. An
	 * unchanged position keeps the original attribute.
	 */
	private static List mergeAttList(List attList0, List attList1, List attList2) {
		List newAttList = new ArrayList();
		if(attList0.size()!= attList1.size() || attList0.size()!= attList2.size() || attList0.size()!= attList2.size()) {
			throwException("Merge does not support attribute insertion yet");
		}
		for (int i = 0;i < attList0.size(); i++) {
			Attribute att0 = (Attribute)attList0.get(i); 
			Attribute att1 = (Attribute)attList1.get(i); 
			Attribute att2 = (Attribute)attList2.get(i); 
			Namespace nm0NS = att0.getNamespace();
			String val1 = att1.getValue();String val2 = att2.getValue();
			if (att1.getUpdatingStatus() != 0 && att2.getUpdatingStatus() != 0 && !val1.equals(val2) ) {
				throwException("Conflict changes in merge attribtues!");
			}
			if (att1.getUpdatingStatus() != 0) {
				att1.setNamespace(nm0NS);
				newAttList.add(att1);
			} else if (att2.getUpdatingStatus() != 0){
				att2.setNamespace(nm0NS);
				newAttList.add(att2);
			} else {
				newAttList.add(att0);
			}
		}
		return newAttList;
	}
	
	/**
	 * Three-way merge of one item, picked by the runtime type shared by all three arguments; mixed
	 * types throw. Strings and namespaces detect a change by comparing with the original value.
	 * Texts detect it by a nonzero status. Elements detect a renaming by their tag names and merge
	 * their parts separately.
	 */
	private static Object mergeS(Object val0, Object val1, Object val2, Element Ty) {
		//1. no update means no cnanges
		//2. both updated means they should be the same one, and choose one of them
		//3. one updated means that partically one of it changes
		//this function is only for strings, texts, elements, namespaces and attributes
		if (val0 instanceof String && val1 instanceof String && val2 instanceof String) {
			String str0 = (String)val0;
			String str1 = (String)val1;
			String str2 = (String)val2;
			// Example: base "a", side 1 "a", side 2 "b" gives "b". Sides "b" and "b" give "b",
			// while "b" and "c" conflict.
			boolean chn1 = !(str0.equals(str1));boolean chn2 = !(str0.equals(str2));
			if (chn1 && chn2) {
				if (str1.equals(str2)) {
					return val1;
				} else {
					throwException("Conflict changes in mergeS!");
				}
			}
			else if (chn1) {
				return val1;
			} 
			else if (chn2) {
				return val2;
			} else {
				return val0;
			}
		} else if (val0 instanceof Text && val1 instanceof Text && val2 instanceof Text) {
			Text txt1 = (Text)val1;
			Text txt2 = (Text)val2;
			String str1 = txt1.getValue();
			String str2 = txt2.getValue();
			if (txt1.getUpdatingStatus() != 0 && txt2.getUpdatingStatus() != 0) {
				if (str1.equals(str2)) {
					return val1;
				} else {
					throwException("Conflict changes in mergeS!");
				}
			}
			else if (txt1.getUpdatingStatus() != 0) {
				return val1;
			} 
			else if (txt2.getUpdatingStatus() != 0) {
				return val2;
			} else {
				return val0;
			}
		} else if (val0 instanceof Element && val1 instanceof Element && val2 instanceof Element) {
			
			// Children of merged elements are merged without a type, so in merge their leading
			// insertions are simply concatenated.
			Element Ty1 = null;
			Element elm0 = (Element)val0;
			Element elm1 = (Element)val1;
			Element elm2 = (Element)val2;

			String str0 = elm0.getName();String str1 = elm1.getName();String str2 = elm2.getName();
			boolean chn1 = !(str0.equals(str1));boolean chn2 = !(str0.equals(str2));
			List addnm = new ArrayList();
			List addnm0 = elm0.getAdditionalNamespaces();
			List addnm1 = elm1.getAdditionalNamespaces();
			List addnm2 = elm2.getAdditionalNamespaces();
			// Additional namespace declarations are merged position by position following elm0's
			// list, so both updated elements must declare at least as many as the original.
			for (int i = 0; i < addnm0.size(); i++) {
				Namespace nm0 = (Namespace)addnm0.get(i);Namespace nm1 = (Namespace)addnm1.get(i);Namespace nm2 = (Namespace)addnm2.get(i);
				Object newNS = mergeS(nm0, nm1, nm2, null);
				addnm.add(newNS);
			}
			
			if (!chn1 && !chn2) {
				Element newelm = new Element(str0);
				List AttList0 = elm0.getAttributes();
				List AttList1 = elm1.getAttributes();
				List AttList2 = elm2.getAttributes();
				// The id comes from elm1 unless it is -1, then from elm2. If both are -1, the new
				// element keeps its default id.
				if (elm1.getID() != -1) {
					newelm.setID(elm1.getID());
				} else if (elm2.getID() != -1) {
					newelm.setID(elm2.getID());
				}
				List newAttList = mergeAttList(AttList0, AttList1, AttList2);
				Namespace newNS = (Namespace)mergeS(elm0.getNamespace(), elm1.getNamespace(), elm2.getNamespace(), null);
				
				List ValSeq0 = elm0.getContent();
				List ValSeq1 = elm1.getContent();
				List ValSeq2 = elm2.getContent();
				List ValSeq = merge(ValSeq0,ValSeq1,ValSeq2,Ty1);
				
				// When the merged content is non-empty and every item in it is deleted, the
				// element itself is marked deleted. Empty content never triggers this.
				boolean allDeleted = true;
				for (int i = 0; i < ValSeq.size(); i++) {
					Content cnt = (Content)ValSeq.get(i);
					if (cnt.getUpdatingStatus() != 2) {
						allDeleted = false;
						break;
					}
				}
				if (allDeleted && ValSeq.size() > 0) {
					newelm.setUpdatingStatus(2);
				}
				
				newelm.setContent(ValSeq);
				newelm.setAttributes(newAttList);
				newelm.setNamespace(newNS);
				
				// A deletion of the element on either side marks the merged element deleted
				// regardless of its merged content.
				if (elm1.getUpdatingStatus() == 2) {
					newelm.setUpdatingStatus(2);
				} else if (elm2.getUpdatingStatus() == 2) {
					newelm.setUpdatingStatus(2);
				} 
				
				for (int i = 0; i < addnm.size(); i++) {
					Namespace nmi = (Namespace)addnm.get(i);
					newelm.addNamespaceDeclaration(nmi);
				}
				
				return newelm;
			} else if (chn1 && chn2){
				throwException("Conflict changes of tagnames in mergeS!");
			} else if (chn1) {
				Element newelm = new Element(str1);
				List AttList0 = elm0.getAttributes();
				List AttList1 = elm1.getAttributes();
				List AttList2 = elm2.getAttributes();
				if (elm1.getID() != -1) {
					newelm.setID(elm1.getID());
				} else if (elm2.getID() != -1) {
					newelm.setID(elm2.getID());
				}
				List newAttList = mergeAttList(AttList0, AttList1, AttList2);
				Namespace newNS = (Namespace)mergeS(elm0.getNamespace(), elm1.getNamespace(), elm2.getNamespace(), null);
				
				List ValSeq0 = elm0.getContent();
				List ValSeq1 = elm1.getContent();
				List ValSeq2 = elm2.getContent();
				List ValSeq = merge(ValSeq0,ValSeq1,ValSeq2,Ty1);
				
				newelm.setContent(ValSeq);
				newelm.setAttributes(newAttList);
				
				if (elm1.getUpdatingStatus() == 2) {
					newelm.setUpdatingStatus(2);
				} else if (elm2.getUpdatingStatus() == 2) {
					newelm.setUpdatingStatus(2);
				} 
				
				newelm.setNamespace(newNS);
				
				for (int i = 0; i < addnm.size(); i++) {
					Namespace nmi = (Namespace)addnm.get(i);
					newelm.addNamespaceDeclaration(nmi);
				}
				
				return newelm;
			} else {
				Element newelm = new Element(str2);
				List AttList0 = elm0.getAttributes();
				List AttList1 = elm1.getAttributes();
				List AttList2 = elm2.getAttributes();
				if (elm1.getID() != -1) {
					newelm.setID(elm1.getID());
				} else if (elm2.getID() != -1) {
					newelm.setID(elm2.getID());
				}
				List newAttList = mergeAttList(AttList0, AttList1, AttList2);
				Namespace newNS = (Namespace)mergeS(elm0.getNamespace(), elm1.getNamespace(), elm2.getNamespace(), null);
				
				List ValSeq0 = elm0.getContent();
				List ValSeq1 = elm1.getContent();
				List ValSeq2 = elm2.getContent();
				List ValSeq = merge(ValSeq0,ValSeq1,ValSeq2,Ty1);
				
				newelm.setContent(ValSeq);
				newelm.setAttributes(newAttList);
				
				if (elm1.getUpdatingStatus() == 2) {
					newelm.setUpdatingStatus(2);
				} else if (elm2.getUpdatingStatus() == 2) {
					newelm.setUpdatingStatus(2);
				} 
				
				newelm.setNamespace(newNS);
				
				for (int i = 0; i < addnm.size(); i++) {
					Namespace nmi = (Namespace)addnm.get(i);
					newelm.addNamespaceDeclaration(nmi);
				}
				
				return newelm;
			}
		} else if (val0 instanceof Namespace && val1 instanceof Namespace && val2 instanceof Namespace) {
			Namespace nm0 = (Namespace)val0;
			Namespace nm1 = (Namespace)val1;
			Namespace nm2 = (Namespace)val2;
			
			String p0 = nm0.getPrefix();
			String p1 = nm1.getPrefix();
			String p2 = nm2.getPrefix();
			String u0 = nm0.getURI();
			String u1 = nm1.getURI();
			String u2 = nm2.getURI();
			// Prefix and URI are merged independently with the same rule as strings, so one side
			// may change the prefix while the other changes the URI.
			boolean chn1 = !p0.equals(p1);boolean chn2 = !p0.equals(p2);
			String prefix = "";
			if (chn1 && chn2) {
				if (!p1.equals(p2)) {
					throwException("Conflict changes in mergeS!");
				} else {
					prefix = p1;
				}
			} else if (chn1) {
				prefix = p1;
			} else if (chn2) {
				prefix = p2;
			} else {
				prefix = p0;
			}
			
			chn1 = !u0.equals(u1);chn2 = !u0.equals(u2);
			String URI = "";
			if (chn1 && chn2) {
				if (!u1.equals(u2)) {
					throwException("Conflict changes in mergeS!");
				} else {
					URI = u1;
				}
			} else if (chn1) {
				URI = u1;
			} else if (chn2) {
				URI = u2;
			} else {
				URI = u0;
			}
			return Namespace.getNamespace(prefix, URI);
		} else if (val0 instanceof Attribute && val1 instanceof Attribute && val2 instanceof Attribute) {
			// A single attribute is merged as a one-item list so that the positional rules of
			// mergeAttList apply.
			return mergeAttList(Collections.singletonList(val0), Collections.singletonList(val1), Collections.singletonList(val2)).get(0);
		} else {
			throwException("Inconsist object types in mergeS!");
		}
		return null;
	}
	
	/**
	 * Depth-first search for the first TyString, TyElement or TyAtt node whose id equals id. Type
	 * variables are resolved through the type table, and a TyRec is unrolled once on a clone of
	 * its content. A TyElement's content type is not searched, and other kinds give null.
	 */
	private static Element indexType(Element Ty, int id) {
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			String tyname = Ty.getTextTrim();
			Element tydef = Init.typetable.getDefinition(tyname);
			return indexType(tydef, id);
		} else if (tykind.equals("TyString")) {
			if (Ty.getID() == id) {
				return Ty;
			} else {
				return null;
			}
		} else if (tykind.equals("TyElement")) {
			if (Ty.getID() == id) {
				return Ty;
			} else {
				return null;
			}
		} else if (tykind.equals("TySeq")) {
			List cntty = Ty.getChildren();
			for (int i = 0; i < cntty.size(); i++) {
				Element tyi = (Element)cntty.get(i);
				Element res = indexType(tyi,id);
				if (res != null) {
					return res;
				}
			}
			return null;
		} else if (tykind.equals("TyChoice")) {
			List cntty = Ty.getChildren();
			for (int i = 0; i < cntty.size(); i++) {
				Element tyi = (Element)cntty.get(i);
				Element res = indexType(tyi,id);
				if (res != null) {
					return res;
				}
			}
			return null;
		} else if (tykind.equals("TyRec")) {
			Element recVarNameElm = Ty.getChild("var");
			if (recVarNameElm == null) {
				throwException("No recrive variable defined in a recursive type!");
			}
			String tyvar = recVarNameElm.getTextTrim();
				
			List tmpcnt = Ty.getChildren();
			if (tmpcnt.size() != 2) {
				throwException("Argument number error in one TyRec!");
			}
			Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();
			Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, Ty);
			return indexType(unrolledTy, id);
		} else if (tykind.equals("TyAtt")) {
			if (Ty.getID() == id) {
				return Ty;
			} else {
				return null;
			}
		} else if (tykind.equals("TyAttSeq")) {
			List cntty = Ty.getChildren();
			for (int i = 0; i < cntty.size(); i++) {
				Element tyi = (Element)cntty.get(i);
				Element res = indexType(tyi,id);
				if (res != null) {
					return res;
				}
			}
			return null;
		}
		return null; // other type kinds are not indexed
	}
	
	/**
	 * Type that the first value of a sequence of type Ty must match. Strings and elements are
	 * their own head, a sequence takes its first member's head, and a choice becomes a new
	 * TyChoice of cloned heads of its non-unit branches. Example: TySeq[TyChoice[TyElement a,
	 * TyUnit], TyString] gives TyChoice[TyElement a]. A TySeq needs at least one member, and other
	 * kinds give null.
	 */
	private static Element headType(Element Ty) {
		Element resTy = null;
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			String tyname = Ty.getTextTrim();
			Element tydef = Init.typetable.getDefinition(tyname);
			resTy = headType(tydef);
		} else if (tykind.equals("TyString")) {
			resTy = Ty;
		} else if (tykind.equals("TyElement")) {
			resTy = Ty;
		} else if (tykind.equals("TySeq")) {
			List cntty = Ty.getChildren();
			resTy = headType((Element)cntty.get(0));
		} else if (tykind.equals("TyChoice")) {
			List cntty = Ty.getChildren();
			resTy = new Element("TyChoice");
			for (int i = 0; i < cntty.size(); i++) {
				Element Tyi = (Element)cntty.get(i);
				if (!Tyi.getName().equals("TyUnit")) {
					Element hdTyi = headType(Tyi);
					resTy.addContent((Element)hdTyi.clone());
				}
			}
			return resTy;
		}
		return resTy;
	}
	

	/**
	 * Split V based on the number of items in each part in lens
	 * */
	public static List split1(List V, List lens) {
		List ValSeq = new ArrayList();
		int num = lens.size();
		int pos = 0;
		for (int i = 0; i < num; i++) {
			Integer subsen = (Integer)lens.get(i);
			int slen = subsen.intValue();
			List subseq = V.subList(pos,pos+slen);
			ValSeq.add(subseq);
			pos = pos + slen;
		}
		return ValSeq;
	}
	
	/**
	 * Try to split V based on the number of items in each part in lens. If fails to
	 * split, then split based on the number of items in each part in Tys
	 * */
	public static List split2(List V, List lens, List Tys) {
		List ValSeq = new ArrayList();
		if (Util.isInsList(V)) {
			if(lens.size() > 0) {
				List newlens = new ArrayList();
				for (int i = 0; i < lens.size(); i++) {
					newlens.add(new Integer(0));
				}
				lens = newlens;
			}
		} else {
			if (lens.size()==1) {
				ValSeq.add(V); 
				return ValSeq;
			}
		}
		
		// Without counts, each type greedily takes the longest run whose value ids all belong to
		// it. Example: with types [T1,T2] and V [a,b,c], where a and b carry ids of T1 and c an id
		// of T2, the parts are [a,b] and [c].
		if (lens.size()==0 && V.size() > 1) {
			int tynum = Tys.size();
			int start = 0;
			int end = 1;
			for (int i = 0; i < tynum; i++) {
				Element Tyi = (Element) Tys.get(i);
				List subseq = V.subList(start,end);
				while (end <= V.size() && valInTypeById(subseq, Tyi)) {
					end ++;
					if (end > V.size()) {
						break;
					}
					subseq = V.subList(start,end);
				}
				end = end - 1;
				subseq = V.subList(start,end);
				ValSeq.add(subseq);
				start = end; end = end+1;
			}
			return ValSeq;
		} else {
			int num = lens.size();
			int pos = 0;	
			for (int i = 0; i < num; i++) {
				Element Ty = (Element)Tys.get(i);
				
				Integer subsen = (Integer)lens.get(i);
				int slen = subsen.intValue();
				// A part that expects no values and whose type is TyUnit gets an empty list
				// without looking at V.
				if (slen != 0 || !Ty.getName().equals("TyUnit")) {
					// find where the non-inserted values of this part end
					int j = pos;
					int lenNoIns = 0;
					// j ends at the slen-th value that is not inserted, which is the last old
					// value this part must own.
					for (j = pos; j < V.size() && slen > 0; j++) {
						Object obj = V.get(j);
						if (!isIns(obj)) {
							lenNoIns ++;
						}
						if (lenNoIns>=slen) {
							break;
						}
					}
					int k;
					if (slen > 0) {
						k = j + 1;
					} else {
						k = j;
					}
					// k then runs past the inserted values that follow, giving the widest range
					// this part may absorb.
					for (; k < V.size(); k++) {
						Object obj = V.get(k);
						if (!isIns(obj)) {
							break;
						}
					}
					
					
					int l;
					if (slen > 0) {
						// Candidates shrink from the widest range until their ids fit the type.
						// Example: V [a, x(ins), b] with lens [1,1]: the first part tries [a,x]
						// before [a], and the second part then takes [b].
						for (l = k; l > j; l--) {
							List subseq = V.subList(pos, l);
							if (Util.valInTypeById(subseq, Ty)) {
								ValSeq.add(subseq);
								break;
							}
						}
					} else {
						// With a zero count and no following inserted values, the part is empty
						// and its type must accept the empty sequence, otherwise the split fails.
						for (l = k; l >= j; l--) {
							if (k == j) {
								List subseq = new ArrayList();
								if(Util.typingValues(subseq, Ty)) {
									ValSeq.add(subseq);
									break;
								} else {
									Util.throwException("Split2 fails: an type must accept some values, but there is no enough inserted values! (Some values do not have correct annotations)");
								}
							} else {
								List subseq = V.subList(pos, l);
								if (Util.valInTypeById(subseq, Ty)) {
									ValSeq.add(subseq);
									break;
								}
							}
						}
					}
					pos = l;
				} else {
					ValSeq.add(new ArrayList());
				}
			}
			return ValSeq;
		}
	}

	/**
	 * True when the expected counts add up to the number of values that are neither Text nor
	 * inserted. Example: lens [1,2] fits three old elements plus any number of inserted values or
	 * texts.
	 */
	private static boolean checkValidity(List V, List lens) {
		int num = lens.size();
		int res = 0;
		for (int i = 0; i < num; i++) {
			Integer len = (Integer) lens.get(i);
			res = res + len.intValue();
		}
		
		int res1 = lenNoCountIns(V);
		
		if (res == res1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Try to split V based on the number of items in each part in lens w.r.t. the type Ty.
	 * 
	 * In a type, seq, choice, and repetition are considered in the split tyep.
	 * For example, TySeq[TyString,TyString], the lens should be [1,1] or [0,2] or [2,0] and the V is [t1,t2].
	 * Note, the occurrence of a type is specified by the occurrence attribute, not the branches in a choice type.
	 * @param V
	 * 		Value list to be split
	 * @param lens
	 * 		value number indicator for each split sub sequence
	 * @param Ty
	 * 		the type of the value list
	 * */
	public static List split3(List V, List lens, Element Ty) {
		if (!checkValidity(V, lens)) {
			throwException("The split V and the number indicator is not consistent!");
		}
		
		List ValSeq = new ArrayList();
		
		Element copyTy = Ty;
		Attribute occatt = Ty.getAttribute("occurrence");
		if (occatt != null) {
			String occ = occatt.getValue();
			if (occ.equals("*")) {
				Attribute staratt = Ty.getAttribute("star");
				//indicate whether the star * has been stripped so that it is a loop, which 
				//is for avoiding TyString to * loop when splitting tree
				if (staratt == null) {
					// Without the "star" attribute, each non-zero part receives the whole of V and
					// each zero part an empty list. The final size check therefore passes only
					// when at most one count is non-zero.
					for (int i = 0; i < lens.size(); i++) {
						int subSeqLen = ((Integer) lens.get(i)).intValue();
						if (subSeqLen == 0) {
							ValSeq.add(new ArrayList());
						} else {
							ValSeq.add(V);
						}
					}
					return ValSeq;
				} else {
					// The occurrence is stripped from a copy that keeps the original id, so each
					// part is typed against a single repetition.
					copyTy = Ty.removeAttributeF(occatt);
					copyTy.setID(Ty.getID());
					int VLen = V.size();
					int pos = 0;
					int index = 0;
					boolean onlyins = true;
					for (int i = 0; i < VLen; i++) {
						int subSeqLen = -1;
						Object obj = V.get(i);
						if (!isIns(obj)) {
							onlyins = false;
						}
						// Skips to the next positive count and emits an empty part for every zero
						// count passed on the way.
						while (index < lens.size()) {
							subSeqLen = ((Integer) lens.get(index)).intValue();
							if (subSeqLen>0) {
								break;
							} else if (subSeqLen == 0) {
								index ++;
								ValSeq.add(new ArrayList());
							}
						}
						if (index >= lens.size()) {
							subSeqLen = -1;
						}
						
						//here if the sub sequence contains only inserted ones, it is allowed by any types
						List tempValSeqi = V.subList(pos, i+1);
						
						int lenofSeqiNoIns = lenNoCountIns(tempValSeqi);
						
						// A candidate is only considered once it holds exactly as many old values
						// as expected, unless it holds only inserted values so far.
						boolean exactEnoughOldvalues = (lenofSeqiNoIns == subSeqLen);
						
						boolean tyofSeqi;
						if (!exactEnoughOldvalues && !onlyins) {
							tyofSeqi = false;
						} else {
							// When the size alone equals the expected count, the candidate has no
							// inserted or text items, so it is accepted without a typing check.
							if (tempValSeqi.size()==subSeqLen && !onlyins) {
								tyofSeqi = true;
							} else {
								tyofSeqi = Util.typingValues(tempValSeqi, copyTy);
							}
						}
						if (tyofSeqi) {
							if (i >= VLen-1) {
								if (tyofSeqi && (onlyins || lenofSeqiNoIns == subSeqLen)) {
									ValSeq.add(tempValSeqi);
									if (!onlyins) {
										index ++;
									}
								}
							} else {
								//look forward several steps
								int t;
								// Before closing a part, the run of inserted values that follows
								// is measured, and the longest extension that still types against
								// the repetition is kept; when none of them types, the part ends
								// after i.
								for (t = i+1; t < VLen; t++) {
									Object obj1 = V.get(t);
									if (!isIns(obj1)) {
										break;
									}
								}
								int k;
								for (k = t; k > i+1; k--) {
									List tempValSeqiPlus1 = V.subList(pos, k);
									boolean b = Util.typingValues(tempValSeqiPlus1, copyTy);
									if (b) {
										break;
									}
								}
								tempValSeqi = V.subList(pos, k);
								ValSeq.add(tempValSeqi);
								i = k - 1;
								pos = i + 1;
								// A part made only of inserted values does not use up an expected
								// count.
								if (!onlyins) {
									index ++;
								}
								onlyins = true;
							}
						}
					}
					// Counts left over must all be zero; a positive one means V ran out before
					// that part could be filled.
					while (index < lens.size()) {
						int subSeqLen = ((Integer) lens.get(index)).intValue();
						if (subSeqLen == 0) {
							index ++;
							ValSeq.add(new ArrayList());
						} else {
							Util.throwException("Typed split fails because no enough sequence avaialble to split!");
						}
					}
				}
			} else {
				Util.throwException("Only * allowed as occurence mark!");
			}
			
			//using greedy method to move the ins to the front
			int partCount = ValSeq.size();
			// Each non-empty part made only of inserted values is moved to just after the nearest
			// earlier non-empty part. Example: [[a],[],[],[x]] becomes [[a],[x],[],[]]. A part
			// with no non-empty part before it stays where it is.
			for (int k = 0; k < partCount; k++) {
				List SubSeqi = (List)ValSeq.get(k);
				if (SubSeqi.size() > 0 && isInsList(SubSeqi)) {
					int j;
					for (j = k - 1; j >= 0; j--) {
						List SubSeqj = (List)ValSeq.get(j);
						if (SubSeqj.size() > 0) {
							break;
						}
					}
					if (j>=0 && j<k-1) {
						Object objSeq = ValSeq.remove(k);
						ValSeq.add(j+1, objSeq);
					}
				}
			}
		} else {
			List ValSeq1 = splitNoStar(V, lens, Ty);
			ValSeq.addAll(ValSeq1);
		}
		
		//check that every value of V ended up in some part
		int partCount = ValSeq.size();
		int objLen = 0;
		for (int k = 0; k < partCount; k++) {
			List SubSeqi = (List)ValSeq.get(k);
			objLen += SubSeqi.size();
		}
		if(objLen != V.size()) {
			Util.throwException("A list fail to be split!");
		}
		
		return ValSeq;
	}
	
	/**
	 * Like isInsList, but an empty list returns true instead of throwing.
	 */
	private static boolean onlyIns(List V) {
		int len = V.size();
		for (int i = 0; i < len; i++) {
			Object obj = V.get(i);
			if (!isIns(obj)) {
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Returns -1 for anything that is not an element, text or attribute.
	 */
	public static int getOneValueId(Object v) {
		if (v instanceof Element) {
			return ((Element) v).getID();
		} else if (v instanceof Text) {
			return ((Text) v).getID();
		} else if (v instanceof Attribute) {
			return ((Attribute) v).getID();
		}
		return -1;
	}
	
	/**
	 * Collects the distinct ids of the elements, texts and attributes in V in the order they first
	 * appear; strings and namespaces are skipped. The one-item tempList is reused as the probe for
	 * the membership test.
	 */
	private static List getValueId(List V) {
		int len = V.size();
		List tempList = new ArrayList(1);
		tempList.add(new Integer(-1));
		List ValSeq = new ArrayList();
		for (int i = 0; i < len; i++) {
			Object obj = V.get(i);
			if (obj instanceof Element) {
				Element elm = (Element)obj;
				int newid = elm.getID();
				tempList.set(0, new Integer(newid));
				if (!intBelong(tempList, ValSeq)) {
					ValSeq.add(new Integer(newid));
				}
			} else if (obj instanceof Text) {
				Text txt = (Text)obj;
				int newid = txt.getID();
				tempList.set(0, new Integer(newid));
				if (!intBelong(tempList, ValSeq)) {
					ValSeq.add(new Integer(newid));
				}
			} else if (obj instanceof Attribute) {
				Attribute att = (Attribute)obj;
				int newid = att.getID();
				tempList.set(0, new Integer(newid));
				if (!intBelong(tempList, ValSeq)) {
					ValSeq.add(new Integer(newid));
				}
			}
		} 
		return ValSeq;
	}
	
	/**
	 * Subset test: true when every integer in set1 occurs in set2, so an empty set1 always passes.
	 * The early size check assumes set1 holds distinct values, which getValueId guarantees.
	 */
	private static boolean intBelong(List set1, List set2) {
		if (set1.size() > set2.size()) {
			return false;
		}
		for (int i = 0; i < set1.size(); i++) {
			int s1 = ((Integer)set1.get(i)).intValue();
			boolean found = false;
			for (int j = 0; j < set2.size(); j++) {
				int s2 = ((Integer)set2.get(j)).intValue();
				if (s1 == s2) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when every id carried by V is one of the ids makeTypeId assigned inside Ty. An empty V
	 * is always accepted.
	 */
	public static boolean valInTypeById(List V, Element Ty) {
		List idInTy = new ArrayList();
		getTypeId(Ty, idInTy);
		
		List idInV = getValueId(V);
		
		boolean b = intBelong(idInV, idInTy);
		return b;
	}
	
	/**
	 * Splits V between the two halves of a sequence type. Leading zero counts are emitted as empty
	 * parts and removed from the caller's lens list, and trailing zeros are removed here and added
	 * back as empty parts at the end. When all ids fit one half, that half takes V whole.
	 */
	private static List splitTySeq(List V, List lens, Element newTy1, Element newTy2) {
		List ValSeq = new ArrayList();
		//remove the starting and the ending with 0 lens
		int temp=0;
		for (;temp < lens.size();) {
			Integer subsen = (Integer)lens.get(temp);
			int slen = subsen.intValue();
			if (slen == 0) {
				ValSeq.add(new ArrayList());
				lens.remove(temp);
			} else {
				break;
			}
		}
		
		int endingZerosInLens=0;
		for (; (temp=lens.size()-1) >= 0; ) {
			Integer subsen = (Integer)lens.get(temp);
			int slen = subsen.intValue();
			if (slen == 0) {
				endingZerosInLens++;
				lens.remove(temp);
			} else {
				break;
			}
		}
		
		List idInTy1 = new ArrayList();
		getTypeId(newTy1, idInTy1);
		
		List idInTy2 = new ArrayList();
		getTypeId(newTy2, idInTy2);
		
		List idInV = getValueId(V);
		
		if (intBelong(idInV, idInTy1)) {
			List ValSeq1 = split3(V,lens,newTy1);
			ValSeq.addAll(ValSeq1);
		} else if (intBelong(idInV, idInTy2)) {
			List ValSeq1 = split3(V,lens,newTy2);
			ValSeq.addAll(ValSeq1);
		} else { 
			int num = lens.size();
			int VLen = V.size();
			// Otherwise each cut point is tried in order. The prefix ids must fit newTy1 and the
			// suffix ids newTy2. A side made only of inserted values is split with no counts, and
			// the other side takes all of lens.
			loop: for (int i = 0; i < VLen; i++) {
				List tempvalSeq1 = V.subList(0, i+1);
				List tempvalSeq2 = V.subList(i+1, VLen);
				
				List idInV1 = getValueId(tempvalSeq1);
				List idInV2 = getValueId(tempvalSeq2);
				if (intBelong(idInV1, idInTy1) && intBelong(idInV2, idInTy2)) {
					int tempvalSeqLen1 = lenNoCountIns(tempvalSeq1);
					int tempvalSeqLen2 = lenNoCountIns(tempvalSeq2);
					
					if (onlyIns(tempvalSeq1) && onlyIns(tempvalSeq2)) {
						List ValSeq1 = split3(tempvalSeq1, new ArrayList(), newTy1);
						List ValSeq2 = split3(tempvalSeq2, new ArrayList(), newTy2);
						ValSeq.addAll(ValSeq1);
						ValSeq.addAll(ValSeq2);
						break;
					}
					if (onlyIns(tempvalSeq1)) {
						List ValSeq1 = split3(tempvalSeq1, new ArrayList(), newTy1);
						List ValSeq2 = split3(tempvalSeq2, lens, newTy2);
						ValSeq.addAll(ValSeq1);
						ValSeq.addAll(ValSeq2);
						break;
					}
					if (onlyIns(tempvalSeq2)) {
						List ValSeq1 = split3(tempvalSeq1, lens, newTy1);
						List ValSeq2 = split3(tempvalSeq2, new ArrayList(), newTy2);
						ValSeq.addAll(ValSeq1);
						ValSeq.addAll(ValSeq2);
						break;
					}
					int sw = -1;
					int sublens1 = 0;
					int sublens2 = 0;
					boolean findingPos = false;
					// The counts are divided at sw, the first index where the running sum equals
					// the prefix's old-value count. findingPos is reset each round, so it ends
					// true only when the counts after sw add up exactly to the suffix's old-value
					// count. Example: lens [1,2] with one old prefix value and two old suffix
					// values give sw 0 and a match.
					for (int j = 0; j < num; j++) {
						findingPos = false;
						
						Integer subsen = (Integer)lens.get(j);
						int slen = subsen.intValue();
						if (sw == -1) {
							sublens1 = sublens1 + slen;
							if(sublens1 == tempvalSeqLen1) {
								sw = j;
							}
						} else {
							sublens2 = sublens2 + slen;
							if(sublens2 == tempvalSeqLen2) {
								findingPos = true;
							}
						}
					}
					//then only locate when having seq in later
					if (findingPos) {
						List sublensList1 = lens.subList(0, sw+1);
						List ValSeq1 = split3(tempvalSeq1,sublensList1,newTy1);
						ValSeq.addAll(ValSeq1);
						
						List sublensList2 = lens.subList(sw+1, num);
						
						//remove the starting 0 lens
						int temp1=0;
						for (; temp1 < sublensList2.size();) {
							Integer subsen = (Integer)sublensList2.get(temp1);
							int slen = subsen.intValue();
							if (slen == 0) {
								ValSeq.add(new ArrayList());
								sublensList2.remove(temp1);
							} else {
								break;
							}
						}
						
						List ValSeq2 = split3(tempvalSeq2,sublensList2,newTy2);
						ValSeq.addAll(ValSeq2);
						break loop;
					}
				}
			}
		}
		for (int i = 0; i < endingZerosInLens; i++) {
			ValSeq.add(new ArrayList());
		}
		return ValSeq;
	}
	
	/**
	 * A type whose subsets have at most one id leaves V as a single part. Otherwise the type kind
	 * is checked for consistency and the split is handed back to split3 on smaller types.
	 */
	private static List splitNoStar(List V, List lens, Element Ty) {
		List ValSeq = new ArrayList();
		int num = lens.size();
		
		List subSeqIdList = Ty.getAllSubsetID();
		if (subSeqIdList.size()<=1) {
			ValSeq.add(V);
			return ValSeq;
		} else {
			String tykind = Ty.getName();
			if (tykind.equals("TyVar")) {
				String tyname = Ty.getTextTrim();
				Element tydef = Init.typetable.getDefinition(tyname);
				List ValSeqi = split3(V, lens,tydef);
				ValSeq.addAll(ValSeqi);
			} else if (tykind.equals("TyUnit")) {
				if(num!=1) {
					throwException("The lens should contain 1 integer indicator for TyUnit in the typed split!");
				}
				if (num == 1) {
					Integer subsen = (Integer)lens.get(0);
					int l = subsen.intValue();
					if (l!=0) {
						throwException("The lens should contain only 0 for TyUnit in the typed split!");
					}
				}
				if(V.size()!=0) {
					throwException("The list should be () for TyUnit in the typed split!");
				} 
				ValSeq.add(V);
			} else if (tykind.equals("TyString")){
				if(V.size()!=1) {
					throwException("The list should be coantain 1 element for TyString in the typed split!");
				}
				Object obj = V.get(0);
				if (!(obj instanceof Text)) {
					throwException("The list should be coantain a string " +
							"for TyString in the typed split!");
				}
				ValSeq.add(V);
			} else if (tykind.equals("TyElement")) {
				// An element type expects one count of 1 and exactly one element value whose name
				// is the type's label. Lists made only of inserted values are excused from the
				// count and length checks.
				if(num!=1 && !isInsList(V)) {
					throwException("The lens should be 1 for TyElement in the typed split!");
				}
				if (num == 1) {
					Integer subsen = (Integer)lens.get(0);
					int l = subsen.intValue();
					if (l!=1) {
						throwException("The lens should contain only 1 for TyElement in the typed split!");
					}
				}
				
				if(V.size()!=1 && !isInsList(V)) {
					throwException("The list should be coantain 1 element for TyElement in the typed split!");
				}
				Object obj = V.get(0);
				if (!(obj instanceof Element)) {
					throwException("The list should be coantain an element " +
							"for TyElement in the typed split!");
				}
				String tylbl = Ty.getChildTextTrim("label");
				Element val = (Element) obj;
				String vallbl = val.getName();
				if (!tylbl.equals(vallbl)) {
					throwException("The  element label and the label of type in TyElement " +
							"should be same in the typed split!");
				}
				ValSeq.add(V);
			} else if (tykind.equals("TySeq")) {
				List tyseqList = Ty.getChildren();
				if (tyseqList.size() == 0) {
					List ValSeq1 = split3(V, lens, new Element("TyUnit"));
					ValSeq.addAll(ValSeq1);
				} else if (tyseqList.size() == 1) {
					Element newTy = (Element) tyseqList.get(0);
					List ValSeq1 = split3(V, lens, newTy); 
					ValSeq.addAll(ValSeq1);
				} else if (tyseqList.size() == 2) {
					Element newTy1 = (Element) tyseqList.get(0);
					Element newTy2 = (Element) tyseqList.get(1);
					List ValSeq1 = splitTySeq(V, lens, newTy1, newTy2); 
					ValSeq.addAll(ValSeq1);
				} else if (tyseqList.size() > 2){
					// Members sharing the first member's subseq id are grouped into the first half
					// and the rest into the second. Example: [A(s1), B(s1), C(s2)] gives
					// TySeq[A,B] and C alone, because C is the last member.
					Element newTy0 = (Element) tyseqList.get(0);
					
					//find the split position
					int i = 1;
					for (; i < tyseqList.size(); i++) {
						Element newTyi = (Element) tyseqList.get(i);
						if (newTy0.getSubseqId() != newTyi.getSubseqId()) {
							break;
						}
					}
					Element newTy1;
					if (i != 1) {
						newTy1 = new Element("TySeq");
						newTy1.addContent(newTy0);
						for (int j = 1; j < i; j++) {
							Element newTyj = (Element) tyseqList.get(j);
							newTy1.addContent(newTyj);
						}
					} else {
						newTy1 = newTy0;
					}
					Element newTy2;
					if (i == tyseqList.size()-1) {
						newTy2 = (Element) tyseqList.get(i);
					} else {
						newTy2 = new Element("TySeq");
						List newTyCnt2 = tyseqList.subList(i, tyseqList.size());
						newTy2.setContent(newTyCnt2);
					}
					List ValSeq1 = splitTySeq(V, lens, newTy1, newTy2); 
					ValSeq.addAll(ValSeq1);
					return ValSeq;
				}
			} else if (tykind.equals("TyChoice")) {
				// The first branch that types the whole of V takes the split. If no branch does,
				// the result is empty and the final size check in split3 reports the failure.
				List tychoiceList = Ty.getChildren();
				if (tychoiceList.size() != 0) {
					int choicelen = tychoiceList.size();
					for (int i = 0; i < choicelen; i++) {
						Element newTy = (Element)tychoiceList.get(i);
						if (typingValues(V, newTy)) {
							List ValSeqi = split3(V, lens, newTy);
							ValSeq.addAll(ValSeqi);
							return ValSeq;
						}
					}
					return ValSeq;
				}
				List ValSeq1 = split3(ValSeq, lens, new Element("TyUnit")); 
				ValSeq.addAll(ValSeq1);
			} else if (tykind.equals("TyRec")) {
				Element recVarNameElm = Ty.getChild("var");
				if (recVarNameElm == null) {
					throwException("No recrive variable defined in a recursive type!");
				}
				String tyvar = recVarNameElm.getTextTrim();
					
				List tmpcnt = Ty.getChildren();
				if (tmpcnt.size() != 2) {
					throwException("Argument number error in one TyRec!");
				}
				// The recursive type is unrolled once: its content, cloned, has the variable
				// replaced by the TyRec itself.
				Element contentTy = (Element)((Element)tmpcnt.get(1)).clone();
				Element unrolledTy = Util.typeSubstitution(tyvar, contentTy, Ty);
				
				List ValSeq1 = split3(V, lens, unrolledTy);
				ValSeq.addAll(ValSeq1);
				
			} else {
				throwException("Wrong type in split");
			}
			return ValSeq;
		}
	}

	/**
	 * Counts the values that are neither Text nor inserted. Example: [old element, text, inserted
	 * element] gives 1.
	 */
	private static int lenNoCountIns(List V) {
		int totallen = V.size();
		int reallen = 0;
		for (int i = 0; i < totallen; i++) {
			Object obj = V.get(i);
			if (!(obj instanceof Text) && !isIns(obj)) {
				reallen ++;
			}
		}
		return reallen;
	}
	
	/**
	 * Appends to result the ids of every TyString, TyAtt and TyElement node reachable through
	 * sequences, choices, recursive content and resolved variables. A TyElement contributes only
	 * its own id, not the ids in its content. Unknown tags throw.
	 */
	public static void getTypeId(Element Ty, List result) {
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			String tyname = Ty.getTextTrim();
			Element tydef = Init.typetable.getDefinition(tyname);
			getTypeId(tydef, result);
			return;
		}
		else if (tykind.equals("TyUnit")) {
			return;
		}
		else if (tykind.equals("TyString") || tykind.equals("TyAtt") || tykind.equals("TyElement")) {
			result.add(new Integer(Ty.getID()));
		} 
		else if (tykind.equals("TySeq") || tykind.equals("TyChoice") || tykind.equals("TyAttSeq") || tykind.equals("TyAttChoice")) {
			List cntty = Ty.getContent();
			for (int i = 0; i < cntty.size(); i++) {
				Element Tyi = (Element)cntty.get(i);
				getTypeId(Tyi, result);
			}
			return;
		}
		else if (tykind.equals("TyRec")) {
			List cnt = Ty.getChildren();
			Element cntTy = (Element)cnt.get(1);
			getTypeId(cntTy, result);
			return;
		} 
		else {
			throwException("Unkown type tag!");
			return;
		}
	}

	/**
	 * Numbers type nodes depth-first starting at id and returns the next free id. Example:
	 * TySeq[TyString, TyElement(label, TyString)] numbered from 0 gives 0, 1 and 2 and returns 3.
	 * A TyVar with no definition takes no number, and an element's attribute type, when present,
	 * is numbered after its content.
	 */
	public static int makeTypeId(Element Ty, int id) {
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			String tyname = Ty.getTextTrim();
			if (Init.typetable.isDefinedTyVar(tyname)) {
				Element tydef = Init.typetable.getDefinition(tyname);
				int newid = makeTypeId(tydef, id);
				return newid;
			}
			return id;
		}
		else if (tykind.equals("TyUnit")) {
			return id;
		}
		else if (tykind.equals("TyString") || tykind.equals("TyAtt")) {
			Ty.setID(id);
			return id+1;
		} 
		else if (tykind.equals("TyElement")) {
			Ty.setID(id);
			List cntattty = Ty.getContent();
			// Content holds the label first, then the content type, and optionally the attribute
			// type; any other count throws.
			if (cntattty.size() == 2) {
				Element cntty = (Element)cntattty.get(1);
				int newid = makeTypeId(cntty, id+1);
				return newid;
			} else if (cntattty.size() == 3) {
				Element cntty = (Element)cntattty.get(1);
				int newid = makeTypeId(cntty, id+1);
				Element attty = (Element)cntattty.get(2);
				newid = makeTypeId(attty, newid);
				return newid;
			} else {
				throwException("Wrong format of type TyElement!");
				return id;
			}
		}
		else if (tykind.equals("TySeq") || tykind.equals("TyChoice") || 
				 tykind.equals("TyAttSeq") || tykind.equals("TyAttChoice")) {
			List cntty = Ty.getContent();
			int newid = id;
			for (int i = 0; i < cntty.size(); i++) {
				Element Tyi = (Element)cntty.get(i);
				newid = makeTypeId(Tyi, newid);
			}
			return newid;
		}
		else if (tykind.equals("TyRec")) {
			List cnt = Ty.getChildren();
			Element cntTy = (Element)cnt.get(1);
			int newid = makeTypeId(cntTy, id);
			return newid;
		} 
		else {
			throwException("Unkown type tag!");
			return id;
		}
	}

	/**
	 * Make ids for each elements in a code
	 * */
	public static void makeCodeId(Element codeelm) {
		if(!codeelm.getName().equals("xconst")) {
			List V = codeelm.getContent();
			for (int i = 0; i < V.size(); i++) {
				Object obj = V.get(i);
				if (obj instanceof Element) {
					makeCodeId((Element)obj);
				}
			}
			return;
		}
		
		List V = codeelm.getContent();
		makeCodeIdList(V);
		
	}
	
	private static void makeCodeIdList(List Val) {
		for (int i = 0; i < Val.size(); i++) { 
			Content cnt =(Content) Val.get(i); 
		    makeValIdinXConst(cnt);
		} 
	}
	
	/**
	 * An element is numbered before its content and its content before its attributes, which fixes
	 * the order of the ids. Content other than text is cast to Element.
	 */
	private static void makeValIdinXConst(Content cnt) {
		if (cnt instanceof Text) { 
			Text txt = (Text) cnt; 
		   	txt.setID(Init.typeId++);
		} else { 
			Element elm = (Element) cnt; 
		   	elm.setID(Init.typeId++);	
		   	List contents = elm.getContent();
		   	makeCodeIdList(contents);
		   	
		   	List attributes = elm.getAttributes();
		   	for (int i = 0; i < attributes.size(); i++) {
		   		Attribute att = (Attribute) attributes.get(i);
		   		att.setID(Init.typeId++ );
		   	}
		} 
	}
	
	/**
	 * Make element and recursive types optional by offering a unit alternative
	 * */
	public static Element makeWeak(Element Ty) {
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			return (Element)Ty.clone();
		}
		else if (tykind.equals("TyUnit")) {
			return (Element)Ty.clone();
		}
		else if (tykind.equals("TyString") || tykind.equals("TyAtt") || 
				tykind.equals("TyAttSeq") || tykind.equals("TyAttChoice")) {
			return Ty;
		} 
		else if (tykind.equals("TyElement")) {
			Element Ty1 = (Element)Ty.clone();
			List cnt = Ty1.getChildren();
			Element cntTy = (Element)cnt.get(1);
			Element newCntTy = makeWeak(cntTy);
			// The edits go through the clone's live child list, so the original type is left
			// unchanged.
			cnt.remove(1);cnt.add(1,newCntTy);
			
			Attribute occatt = Ty1.getAttribute("occurrence");
			Element newty = Ty1;
			if (occatt == null) {
				newty = new Element("TyChoice");
				newty.addContent(Ty1);
				newty.addContent(new Element("TyUnit"));
			}
			
			return newty;
		}
		else if (tykind.equals("TySeq")) {
			List cntty = Ty.getContent();
			Element newty = (Element)Ty.clone();
			newty.removeContent();
			for (int i = 0; i < cntty.size(); i++) {
				Element Tyi = (Element)cntty.get(i);
				Element newTyi = makeWeak(Tyi);
				newty.addContent(newTyi);
			}
			return newty;
		}
		else if (tykind.equals("TyChoice")) {
			List cntty = Ty.getContent();
			Element newty = (Element)Ty.clone();
			newty.removeContent();
			for (int i = 0; i < cntty.size(); i++) {
				Element Tyi = (Element)cntty.get(i);
				Element newTyi = makeWeak(Tyi);
				newty.addContent(newTyi);
			}
			return newty;
		}
		else if (tykind.equals("TyRec")) {
			Element Ty1 = (Element)Ty.clone();
			List cnt = Ty1.getChildren();
			Element cntTy = (Element)cnt.get(1);
			Element newCntTy = makeWeak(cntTy);
			// With exactly two children, appending after removing the second puts the new content
			// type back in second place.
			cnt.remove(1);cnt.add(newCntTy);
			
			Attribute occatt = Ty1.getAttribute("occurrence");
			Element newty = Ty1;
			if (occatt == null) {
				newty = new Element("TyChoice");
				newty.addContent(Ty1);
				newty.addContent(new Element("TyUnit"));
			}
			
			return newty;
		} 
		else {
			throwException("Unkown type tag!");
			return null;
		}
	}
	
	
	/**
	 * Works on a cloned value list and a cloned, normalized and weakened type, so the ids stamped
	 * during checking land on the copies and not on V. The whole list must be consumed.
	 */
	public static boolean unUsedtypingValuesWeaker(List V, Element Ty) {
		List V1 = cloneList(V);
		Element Ty2 = (Element)Ty.clone();
		Element Ty3 = tyRewrite2(Ty2);
		Element Ty1 = makeWeak(Ty3);
		
		tyChkRes res = hasType(V1, Ty1, null, V1.size(), false, 0);
		if (res.b && V.size()-res.pos == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only when Ty matches all of V from the start. The check stamps type ids onto the values
	 * it matches, which the id-based split routines rely on later.
	 */
	public static boolean typingValues(List V, Element Ty) {
		tyChkRes res = hasType(V, Ty, null, V.size(), false, 0);
		
		if (res.b && V.size()-res.pos == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Matches values from pos and returns whether they matched and the new position. tailTy holds
	 * the rest of the enclosing sequence so that a starred type can stop repeating once the tail
	 * can finish the list. oldVLen is the list length when the check began, and originstar tells
	 * choices that they are inside a repetition.
	 */
	private static tyChkRes hasType(List V, Element Ty, Element tailTy, int oldVLen, boolean originstar, int pos) {
		
		Attribute occatt = Ty.getAttribute("occurrence");
		if (occatt != null) {
			String occ = occatt.getValue();
			if (occ.equals("*")) {
				//empty means ending the loop
				if ((V.size() - pos) == 0) {
					return new tyChkRes(true,V,pos,tailTy);
				}
				
				int newpos = pos;
				while (true) {
					// Once at least one value has been consumed, the loop first tries to finish
					// with the tail alone. Success returns a null tail, which tells the enclosing
					// sequence that its remaining members have already been matched.
					if (tailTy!=null && V.size() - newpos < oldVLen) {
						tyChkRes res1 = hasTypeNoStar(V, tailTy, null, V.size(), originstar, newpos);
						if (res1.b && V.size()-res1.pos == 0) {
							return new tyChkRes(true,res1.V,res1.pos,null);
						}
					}
					
					//note, any thing following the first element in the loop will be put in to the tail
					Element newTailTy = null;
					// The starred type is placed in front of the tail so that one unstarred copy
					// can be followed by further repetitions. An existing tail element is changed
					// in place to do this.
					if (tailTy == null) {
						newTailTy = new Element("TySeq");
						newTailTy.setContent(Ty);
					} else {
						newTailTy = tailTy;
						newTailTy.addContent(0, Ty);
					}
					
					Element Ty1 = Ty.removeAttributeF(occatt);
					Ty1.setID(Ty.getID());
					tyChkRes res2 = hasTypeNoStar(V, Ty1, newTailTy, oldVLen, true, newpos);
					// A failed or empty repetition ends the loop successfully at the current
					// position, because zero further repetitions are allowed.
					if (!res2.b) {
						return new tyChkRes(true,V,newpos,res2.tailTy);
					} else {
						if (res2.pos==newpos) {
							return new tyChkRes(true,V,newpos,res2.tailTy);
						}
						if (V.size()==res2.pos) {
							return new tyChkRes(true,V,res2.pos,res2.tailTy);
						}
					}
					newpos = res2.pos;
				} 
			} else {
				throwException("Only * allowed as occurence mark!");
				return null;
			}
		} else {
			tyChkRes res3 = hasTypeNoStar(V, Ty, tailTy, oldVLen, originstar, pos);
			return res3;
		}
	}
	
	private static tyChkRes hasTypeNoStar(List V, Element Ty, Element tailTy, int oldVLen, boolean originstar, int pos) {

		String tykind = Ty.getName();
		if (tykind.equals("TyUnit")) {
			return new tyChkRes(true,V,pos,tailTy);
		}
		else if (tykind.equals("TyString")) {
			if (V.size()-pos > 0) {
				Object obj = V.get(pos);
				if(obj instanceof Text) {
					Text txt = (Text) obj;
					String val = txt.getValue();
					String valty = Ty.getText();		
					
					// An empty text in the type accepts any string. Otherwise the value must equal
					// it. A matched text takes the type node's id.
					if (valty.equals("")) {
						//when value type is empty, any strings are allowed
						txt.setID(Ty.getID());
						return new tyChkRes(true,V,pos+1,tailTy);
					} else {
						if (val.equals(valty)) {
							txt.setID(Ty.getID());
							return new tyChkRes(true,V,pos+1,tailTy);
						}
					}
				}
			} 
			return new tyChkRes(false,V,pos,tailTy);
		} 
		else if (tykind.equals("TyElement")) {
			if (V.size()-pos > 0) {
				Object obj = V.get(pos);
				if(obj instanceof Element) {
					Element valElm = (Element) obj;
					String tylbl = Ty.getChildTextTrim("label");
					if (valElm.getName().equals(tylbl)) {
						List cnt = valElm.getContent();
						List cntTyObj = Ty.getContent();
						int cntLen = cntTyObj.size();
						if (cntLen != 2 && cntLen != 3) {
							throwException("An element type must include a label and a content type " +
									"with optional attirbutes!");
						}
						Element cntTy = (Element) cntTyObj.get(1);
						tyChkRes res = hasType(cnt, cntTy, null, cnt.size(), false, 0);
						if (res.b && cnt.size()-res.pos == 0) {
							if (cntLen == 2) {
								valElm.setID(Ty.getID());
								return new tyChkRes(res.b,V,pos+1,tailTy);
							} else if (cntLen == 3) {
								Element attTy = (Element) cntTyObj.get(2);
								List attList = valElm.getAttributes();
								tyChkRes res1 = hasType(attList, attTy, null, attList.size(), false, 0);
								if (res1.b && attList.size()-res1.pos == 0) {
									valElm.setID(Ty.getID());
									return new tyChkRes(res.b,V,pos+1,tailTy);
								}
							}
						}
					}
				}
			} 
			return new tyChkRes(false,V,pos,tailTy);
		} 
		else if (tykind.equals("TySeq")) {
			List tyCntList = Ty.getContent();
			int len = tyCntList.size();
			if (len == 0) {
				return new tyChkRes(true,V,pos,tailTy);
			}
			
			// Each member is checked with the members after it, plus the outer tail, as its own
			// tail.
			List tyCntListWithTail = null;
			Element newTailTy = new Element("TySeq");
			if (tailTy == null) {
				tyCntListWithTail = tyCntList;
			} else {
				tyCntListWithTail = new ArrayList(len+1);
				tyCntListWithTail.addAll(tyCntList);
				tyCntListWithTail.add(tailTy);
			}
			
			int newpos = pos;
			int newlen = tyCntListWithTail.size();
			for (int i = 0; i < len; i++) {
				List tailOfTy = tyCntListWithTail.subList(i+1, newlen);
				newTailTy.setContent(tailOfTy);
				
				tyChkRes res = hasType(V,(Element) tyCntList.get(i), newTailTy, oldVLen, originstar && i==0,newpos);
				if (!res.b) {
					return new tyChkRes(false,V,pos,tailTy);
				} else {
					// A null tail with all values consumed means a starred member already matched
					// everything after it, so the sequence can stop early.
					if (res.tailTy == null && V.size()-res.pos == 0) {
						return new tyChkRes(true,V,res.pos,null);
					}
				}
				newpos = res.pos;
			}
			return new tyChkRes(true,V,newpos,tailTy);
		} 
		else if (tykind.equals("TyChoice")) {
			List tyCntList = Ty.getContent();
			int len = tyCntList.size();
			if (len == 0) {
				return new tyChkRes(true,V,pos,tailTy);
			}
			
			// Each branch is joined to the front of the tail and must consume every remaining
			// value. A choice therefore succeeds only when it can finish the whole list.
			// Exceptions while building the joined type are printed and the branch is still tried.
			for (int i = 0; i < len; i++) {
				Element Tyi = (Element) tyCntList.get(i);
				
				//a unit branch is skipped inside a star loop
				if(Tyi.getName().equals("TyUnit") && originstar) {
					continue;
				}
				
				Element newTy;
				
				if (tailTy == null) {
					newTy = Tyi;
				} else {
					newTy = tailTy;
					try {
						if (Tyi.getName().equals("TyUnit")) {
						} else {
							Element newTy1 = newTy.addContentF(0, Tyi);
							newTy1.setID(newTy.getID());
							newTy = newTy1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
				tyChkRes res = hasType(V, newTy, null, V.size(), originstar, pos);
				if (res.b && V.size()-res.pos == 0) { 
					return new tyChkRes(true,res.V,res.pos,res.tailTy);
				}
			}
			return new tyChkRes(false,V,pos,tailTy);
		} 
		else if (tykind.equals("TyVar")) {
			String tyname = Ty.getText();
			Element tydef = Init.typetable.getDefinition(tyname);
			tyChkRes res = hasType(V, tydef, tailTy, oldVLen, originstar, pos);
			return res;
		}
		else if (tykind.equals("TyRec")) {
			Element recVarNameElm = Ty.getChild("var");
			if (recVarNameElm == null) {
				throwException("No recrive variable defined in a recursive type!");
			}
			String tyvar = recVarNameElm.getText();
				
			List tmpcnt = Ty.getChildren();
			if (tmpcnt.size() != 2) {
				throwException("Argument number error in one TyRec!");
			}
			Element contentTy = (Element)tmpcnt.get(1);
			// The recursion variable is bound to the content type in the shared type table only
			// for the duration of this check and is removed afterwards.
			Init.typetable.add(tyvar, contentTy);
			Element newty = new Element("TyVar");
			newty.setText(tyvar);
			tyChkRes res = hasType(V, newty, tailTy, oldVLen, originstar, pos);
			Init.typetable.removeDefinition(tyvar);
			return res;
		}
		else if (tykind.equals("TyAtt")) {
			// At the end of the list an attribute type matches nothing, which is allowed unless it
			// is marked "required".
			if (V.size()-pos <= 0) {
				String req = Ty.getChildTextTrim("requirement");
				if (!req.equals("required")) {
					return new tyChkRes(true,V,pos,tailTy);
				} else {
					return new tyChkRes(false,V,pos,tailTy);
				}
			} else {
				Object obj = V.get(pos);
				if(obj instanceof Attribute) {
					Attribute valAtt = (Attribute) obj;
					String attNm = Ty.getChildTextTrim("name");
					String req = Ty.getChildTextTrim("requirement");

					// An attribute matches when its name is the type's name, or whenever the type
					// is not "required"; either way it takes the type's id.
					if (valAtt.getName().equals(attNm) || !req.equals("required")) {
						valAtt.setID(Ty.getID());
						return new tyChkRes(true,V,pos+1,tailTy);
					}
				}
			}
			return new tyChkRes(false,V,pos,tailTy);
		} 
		else if (tykind.equals("TyAttSeq") || tykind.equals("TyAttChoice")) {
			// Both kinds check every member type in order against the attribute list and, if all
			// succeed, report the whole list as consumed. An empty member list accepts only an
			// empty value list.
			List attTyList = Ty.getContent();
			if (attTyList.size() == 0 && V.size() == 0) {
				return new tyChkRes(true,V,pos,null);
			} 
			
			if (attTyList.size() == 0 && V.size() != 0) {
				return new tyChkRes(false,V,pos,null);
			}
			
			for (int i=0; i< attTyList.size(); i++) {
				Element TyAtt = (Element)Ty.getContent(i);
				tyChkRes res = hasType(V,TyAtt,null, oldVLen, originstar, pos);
				if (!res.b) {
					return new tyChkRes(false,V,pos,tailTy);
				} else {
					pos = res.pos;
				}
			}
			
			return new tyChkRes(true,V,V.size(),tailTy);
		} 
		throwException("Wrong type tag name " + tykind + "!");
		return new tyChkRes(false,V,pos,tailTy);
	}
	
	/**
	 * Normalizes a type: drops units from sequences, flattens nested choices
	 * and collapses single-member sequences and choices
	 * */
	public static Element tyRewrite2(Element Ty) {
		if (Ty == null) {
			return null;
		}
		
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			return Ty;
		} 
		else if (tykind.equals("TyUnit")) {
			// A starred unit still matches only the empty sequence, so its occurrence mark is
			// dropped.
			Attribute occatt = Ty.getAttribute("occurrence");
			if (occatt != null) {
				Ty.removeAttribute(occatt);
			}
			return Ty;
		}
		else if (tykind.equals("TyString")) {
			return Ty;
		} 
		else if (tykind.equals("TyElement")) {
			List cnt = Ty.getChildren();
			if (cnt.size() != 2 && cnt.size() != 3) {
				throwException("An element type must have a label and a conent type!");
			}
			Element cntTy = (Element)cnt.remove(1);
			Element newcntTy = tyRewrite2(cntTy);
			cnt.add(1,newcntTy);
			return Ty;
		}
		else if (tykind.equals("TySeq")) {
			Attribute occatt = Ty.getAttribute("occurrence");
			List cnt = Ty.getChildren();
			List newcnt = new ArrayList();
			for (int i = 0; i < cnt.size(); i++) {
				Element cntTy = (Element)cnt.get(i);
				Element newcntTy = tyRewrite2(cntTy);
				if (!newcntTy.getName().equals("TyUnit")) {
					newcnt.add(newcntTy);
				}
			}
			if (newcnt.size() == 0) {
				return new Element("TyUnit");
			} else if (occatt == null && newcnt.size() == 1) {
				Element cntty = (Element)newcnt.get(0);
				if (Ty.getSubseqId()!=-1) {
					cntty = cntty.setSubseqId(Ty.getSubseqId());
				}
				return cntty;
			} else {
				Ty.setContent(newcnt);
				return Ty;
			}
		}
		else if (tykind.equals("TyChoice")) {
			Attribute occatt = Ty.getAttribute("occurrence");
			List cnt1 = Ty.getChildren();
			
			List cnt = new ArrayList();
			//incorporating sequence choices
			for (int i = 0; i < cnt1.size(); i++) {
				Element cntTy = (Element)cnt1.get(i);
				Attribute occatt1 = cntTy.getAttribute("occurrence");
				
				// Unstarred nested choices are inlined into this one, and their subseq id is
				// pushed onto the inlined branches.
				if (cntTy.getName().equals("TyChoice") && occatt1 == null) {
					List childchildTy = cntTy.getChildren();
					//incorprate the choice id to the highest level
					if (cntTy.getSubseqId()!=-1) {
						for (int m = 0; m < childchildTy.size(); m++) {
							Element mty = (Element)childchildTy.get(m);
							mty = mty.setSubseqId(cntTy.getSubseqId());
							cnt.add(mty);
						}
					} else {
						cnt.addAll(childchildTy);
					}
				} else {
					cnt.add(cntTy);
				}
			}
			
			List newcnt = new ArrayList();
			boolean allTyUnit = true;boolean allStarandUnit = true;
			
			for (int i = 0; i < cnt.size(); i++) {
				Element cntTy = (Element)cnt.get(i);
				Element newcntTy = tyRewrite2(cntTy);
				if (occatt != null) {
					if (!newcntTy.getName().equals("TyUnit")) {
						newcnt.add(newcntTy);
					}
				} else {
					newcnt.add(newcntTy);
				}
				 
				if (!newcntTy.getName().equals("TyUnit")) {
					allTyUnit = false;
				}
			}
			
			for (int i = 0; i < newcnt.size(); i++) {
				Element newcntTy = (Element)newcnt.get(i);
				if (!newcntTy.getName().equals("TyUnit")) {
					Attribute occatt1 = newcntTy.getAttribute("occurrence");
					if (occatt1 == null) {
						allStarandUnit = false;
						break;
					}
				}
			}
			
			// All branches being unit collapses the choice to TyUnit. When every non-unit branch
			// is starred, the unit branches are redundant and are dropped, and a single survivor
			// replaces the choice.
			if (allTyUnit) {
				return new Element("TyUnit");
			} else if (allStarandUnit) {
				//remove all unit elements
				List reducedCnt = new ArrayList();
				for (int i = 0; i < newcnt.size(); i++) {
					Element newcntTy = (Element)newcnt.get(i);
					if (!newcntTy.getName().equals("TyUnit")) {
						reducedCnt.add(newcntTy);
					}
				}
				if (reducedCnt.size() > 1) {
					Ty.setContent(reducedCnt);
					return Ty;
				} else {
					Element cntty = (Element)reducedCnt.get(0);
					if (Ty.getSubseqId()!=-1) {
						cntty = cntty.setSubseqId(Ty.getSubseqId());
					}
					return cntty;
				}
			} else {
				Ty.setContent(newcnt);
				return Ty;
			}
		}
		else if (tykind.equals("TyRec")) {
			List cnt = Ty.getChildren();
			if (cnt.size() != 2) {
				throwException("An recursive type must have a label and a conent type!");
			}
			Element cntTy = (Element)cnt.remove(1);
			Element newcntTy = tyRewrite2(cntTy);
			cnt.add(1,newcntTy);
			return Ty;
		}
		else if (tykind.equals("TyAtt")) {
			return Ty;
		} 
		else if(tykind.equals("TyAttSeq")) {
			List cnt = Ty.getChildren();
			List newcnt = new ArrayList();
			for (int i = 0; i < cnt.size(); i++) {
				Element cntTy = (Element)cnt.get(i);
				Element newcntTy = tyRewrite2(cntTy);
				if (!newcntTy.getName().equals("TyUnit")) {
					newcnt.add(newcntTy);
				}
			}
			if (newcnt.size() == 0) {
				return new Element("TyUnit");
			} else if (newcnt.size() == 1){
				Element cntty = (Element)newcnt.get(0);
				if (Ty.getSubseqId()!=-1) {
					cntty = cntty.setSubseqId(Ty.getSubseqId());
				}
				return cntty;
			} else {
				Ty.setContent(newcnt);
				return Ty;
			}
		} 
		else {
			throwException("Unknown the type name " + Ty.getName() + "!");
			return Ty;
		}
	}
	
	/**
	 * Rewrites each sequence inside Ty into a choice of unstarred alternatives by way of
	 * tyRewriteTySeq, and rebuilds element, choice and recursive types around the rewritten parts.
	 */
	private static Element tyRewrite (Element Ty){
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			return Ty;
		} 
		else if (tykind.equals("TyUnit")) {
			return Ty;
		}
		else if (tykind.equals("TyString")) {
			return Ty;
		} 
		else if (tykind.equals("TyElement")) {
			List cnt = Ty.getChildren();
			if (cnt.size() != 2) {
				throwException("An element type must have a label and a conent type!");
			}
			Element cntTy = (Element)cnt.get(1);
			Element newcntTy = tyRewrite(cntTy);
			cnt.remove(1);
			cnt.add(1,newcntTy);
			return Ty;
		}
		else if (tykind.equals("TySeq")) {
			Element newTy = tyRewriteTySeq(Ty);
			return newTy;
		}
		else if (tykind.equals("TyChoice")) {
			List cnt = Ty.getChildren();
			for (int i = 0; i < cnt.size(); i++) {
				Element cntTy = (Element)cnt.get(i);
				Element newcntTy = tyRewrite(cntTy);
				cnt.remove(i);
				cnt.add(i,newcntTy);
			}
			return Ty;
		}
		else if (tykind.equals("TyRec")) {
			List cnt = Ty.getChildren();
			if (cnt.size() != 2) {
				throwException("An recursive type must have a label and a conent type!");
			}
			Element cntTy = (Element)cnt.get(1);
			Element newcntTy = tyRewrite(cntTy);
			cnt.remove(1);
			cnt.add(1,newcntTy);
			return Ty;
		} 
		else {
			throwException("Unknown the type name " + Ty.getName() + "!");
			return Ty;
		}
	}
	
	/**
	 * Each starred member T* doubles every alternative built so far: one copy gets TyUnit (zero
	 * repetitions) and the other gets T followed by T*. Example: TySeq[A, B*] gives alternatives
	 * [A] and [A, B, B*], and therefore TyChoice[A, TySeq[A, B, B*]]. The sequence's own
	 * occurrence mark is copied onto the result.
	 */
	private static Element tyRewriteTySeq (Element Ty){
	
		Attribute TyModifier = Ty.getAttribute("occurrence");
		List tySeqList = Ty.getChildren();
		List newTySeqList = new ArrayList();
		newTySeqList.add(new ArrayList());
		int len = tySeqList.size();
		for (int i= 0; i< len;i++){
		 	Element Tyi = (Element)tySeqList.get(i);
		 	Element newTyi = tyRewrite(Tyi);
		 	tySeqList.remove(i);
		 	tySeqList.add(i,newTyi);
		}
		
		for (int i= 0; i< len; i++){
			Element Tyi = (Element)tySeqList.get(i);
			
			Attribute occatt = Tyi.getAttribute("occurrence");
			if (occatt != null) {
				String occ = occatt.getValue();
				if (occ.equals("*")) {
					// The alternatives are cloned before units are appended, so both branches grow
					// from independent copies.
					List copyNewTySeqList = new ArrayList();
					int currLen = newTySeqList.size();
					for (int k = 0; k < currLen; k++) {
						List tempChoiceTyi = (List)newTySeqList.get(k);
						copyNewTySeqList.add(cloneList(tempChoiceTyi));
					}
					for (int k = 0; k < currLen; k++) {
						List tempChoiceTyi = (List)newTySeqList.get(k);
						tempChoiceTyi.add(new Element("TyUnit"));
					}
					for (int k = 0; k < currLen; k++) {
						List tempChoiceTyi = (List)copyNewTySeqList.get(k);
						Element copyTyi = (Element)Tyi.clone();
						copyTyi.removeAttribute("occurrence");
						tempChoiceTyi.add(copyTyi);
						copyTyi = (Element)Tyi.clone();
						tempChoiceTyi.add(copyTyi);
					}
					newTySeqList.addAll(copyNewTySeqList);
				}else {
					throwException("Only * allowed as occurence mark!");
					return null;
				}
			} else {
				Element copyTyi = (Element)Tyi.clone();
				int currLen = newTySeqList.size();
				for (int k = 0; k < currLen; k++) {
					List tempChoiceTyi = (List)newTySeqList.get(k);
					tempChoiceTyi.add(copyTyi);
				}
			}
		}

		// drop TyUnit placeholders from lists that have other members
		int newlen = newTySeqList.size();
		for (int i = 0; i < newlen; i++) {
			List tempChoiceTyi = (List)newTySeqList.get(i);
			for (int k = 0 ; k < tempChoiceTyi.size(); ) {
				Element tyik = (Element)tempChoiceTyi.get(k);
				String tykind = tyik.getName();
				int tylen = tempChoiceTyi.size();
				
				if(tykind.equals("TyUnit") && tylen >= 2) {
					tempChoiceTyi.remove(k);
				} else {
					k++;
				}
			}
		}
		
		// place each unstarred type right after its preceding type
		newlen = newTySeqList.size();
		for (int i = 0; i < newlen; i++) {
			List tempChoiceTyi = (List)newTySeqList.get(i);
			for (int k = 0 ; k < tempChoiceTyi.size(); ) {
				Element tyik = (Element)tempChoiceTyi.get(k);
				Attribute occatt = tyik.getAttribute("occurrence");
				
				if (occatt == null) {
					for (int targetpos = k - 1; targetpos >= 0; targetpos--) {
						Element tyik2 = (Element)tempChoiceTyi.get(targetpos);
						Attribute occatt2 = tyik2.getAttribute("occurrence");
						if (occatt2 == null) {
							tempChoiceTyi.remove(k);
							tempChoiceTyi.add(targetpos+1, tyik);
							break;
						} else if (!elementEq(tyik, tyik2)) {
							tempChoiceTyi.remove(k);
							tempChoiceTyi.add(targetpos+1, tyik);
							break;
						}
					}
				}
				k++;
			}
		}
		
		
		// remove adjacent duplicated starred types: c*, c* -> c*
		newlen = newTySeqList.size();
		for (int i = 0; i < newlen; i++) {
			List tempChoiceTyi = (List)newTySeqList.get(i);
			for (int k = 0 ; k < tempChoiceTyi.size() - 1; ) {
				Element tyik1 = (Element)tempChoiceTyi.get(k);
				Element tyik2 = (Element)tempChoiceTyi.get(k+1);
				if (elementEq(tyik1, tyik2)) {
					Attribute occatt1 = tyik1.getAttribute("occurrence");
					Attribute occatt2 = tyik2.getAttribute("occurrence");
					if (occatt1 != null && occatt2 != null) {
						if (occatt1.getValue().equals("*") && occatt1.getValue().equals("*")) {
							tempChoiceTyi.remove(k+1);
						} else {
							throwException("Only the modifier * is allowed!");
						}
					} else {
						k++;
					}
				} else {
					k++;
				}
			}
		}
		
		Element newTy;
		
		// Several alternatives become a choice whose branches are sequences, or single types for
		// one-member alternatives. A single alternative becomes a sequence, or its sole member.
		if (newlen > 1) {
			newTy = new Element("TyChoice");
			
			for (int i = 0; i < newlen; i++) {
				List tempChoiceTyi = (List)newTySeqList.get(i);
				if (tempChoiceTyi.size() > 1) {
					Element oneChoiceTy = new Element("TySeq");
					oneChoiceTy.addContent(cloneList(tempChoiceTyi));
					newTy.addContent(oneChoiceTy);
				} else {
					newTy.addContent(tempChoiceTyi);
				}
			}
		} else {
			List tempChoiceTyi = ((List)newTySeqList.get(0));
			if (tempChoiceTyi.size() > 1) {
				newTy = new Element("TySeq");
				newTy.addContent(cloneList(tempChoiceTyi));
			} else {
				newTy = (Element)tempChoiceTyi.get(0);
			}
		}
		if (TyModifier != null) {
			newTy.setAttribute((Attribute)TyModifier.clone());
		}
		return newTy;
	}

	/**
	 * Substitute the tgtty with recTy with type variable tyvar 
	 * when the tgtTy is current record, recTy is its content type
	 * */
	public static Element typeSubstitution(String tyvar, Element tgtTy, Element recTy) {
		String tykind = tgtTy.getName();
		if (tykind.equals("TyVar")) {
			String varname = tgtTy.getTextTrim();
			if(varname.equals(tyvar)) {
				return recTy;
			} 
			return tgtTy;
		} 
		else if (tykind.equals("TyUnit")) {
			return tgtTy;
		}
		else if (tykind.equals("TyString")) {
			return tgtTy;
		} 
		else if (tykind.equals("TyElement")) {
			List tmpcnt = tgtTy.getChildren();
			if (tmpcnt.size() != 2 && tmpcnt.size()!=3) {
				throwException("Argument number error in one TyElement!");
			}
			Element contentTy = (Element)tmpcnt.remove(1);
			Element newcntTy = typeSubstitution(tyvar,contentTy, recTy);
			tmpcnt.add(1,newcntTy);
			return tgtTy;
		}
		else if (tykind.equals("TySeq")) {
			List tmpcnt = tgtTy.getChildren();
			for (int i = 0; i < tmpcnt.size(); i++) {
				Element tyI = (Element)tmpcnt.remove(i);
				Element newTyI= typeSubstitution(tyvar,tyI, recTy);
				tmpcnt.add(i,newTyI);
			}
			return tgtTy;
		}
		else if (tykind.equals("TyChoice")) {
			List tmpcnt = tgtTy.getChildren();
			for (int i = 0; i < tmpcnt.size(); i++) {
				Element tyI = (Element)tmpcnt.remove(i);
				Element newTyI = typeSubstitution(tyvar,tyI, recTy);
				tmpcnt.add(i,newTyI);
			}
			return tgtTy;
		} 
		else if (tykind.equals("TyRec")) {
			Element recVarNameElm = tgtTy.getChild("var");
			if (recVarNameElm == null) {
				throwException("No recrive variable defined in a recursive type!");
			}
			if (recVarNameElm.getTextTrim().equals(tyvar)) {
				throwException("Rebound a recursive variable!");
			}
			
			List tmpcnt = tgtTy.getChildren();
			if (tmpcnt.size() != 2) {
				throwException("Argument number error in one TyRec!");
			}
			Element contentTy = (Element)tmpcnt.remove(1);
			Element newcntTy = typeSubstitution(tyvar,contentTy, recTy);
			tmpcnt.add(newcntTy);
			return tgtTy;
		}
		else {
			throwException("Wrong type argument "+tykind);
			return null;
		}
	}
	
	/**
	 * True when the type is an attribute type or contains one through sequences, choices or
	 * defined variables. The search stops at elements and recursive types, and a null type or an
	 * undefined variable gives false.
	 */
	public static boolean isAttType(Element Ty) {
		if (Ty == null) {
			return false;
		}
		
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			String tyname = Ty.getTextTrim();
			if (Init.typetable.isDefinedTyVar(tyname)) {
				Element tydef = Init.typetable.getDefinition(tyname);
				return isAttType(tydef);
			} else {
				return false;
			}
		} 
		else if (tykind.equals("TyUnit")) {
			return false;
		}
		else if (tykind.equals("TyString")) {
			return false;
		} 
		else if (tykind.equals("TyElement")) {
			return false;
		}
		else if (tykind.equals("TySeq")) {
			List cntty = Ty.getChildren();
			for (int i = 0; i < cntty.size(); i++) {
				Element newTyi = (Element)cntty.get(i);
				if (isAttType(newTyi)) {
					return true;
				}
			}
			return false;
		}
		else if (tykind.equals("TyChoice")) {
			List cntty = Ty.getChildren();
			for (int i = 0; i < cntty.size(); i++) {
				Element newTyi = (Element)cntty.get(i);
				if (isAttType(newTyi)) {
					return true;
				}
			}
			return false;
		}
		else if (tykind.equals("TyRec")) {
			return false;
		} 
		else if (tykind.equals("TyAttSeq") || tykind.equals("TyAtt") || tykind.equals("TyAttChoice")) {
			return true;
		} 
		else {
			throwException("Unknown the type name " + Ty.getName() + "!");
			return false;
		} 
	}

	/**
	 * Get the highest level type ids
	 * **/
	public List getTypeTopLevelId(Element Ty) {
		List IdSeq = new ArrayList();
		String tykind = Ty.getName();
		if (tykind.equals("TyVar")) {
			String tyname = Ty.getTextTrim();
			Element tydef = Init.typetable.getDefinition(tyname);
			List idList = getTypeTopLevelId(tydef);
			IdSeq.addAll(idList);
		} 
		else if (tykind.equals("TyUnit")) {
		}
		else if (tykind.equals("TyString") || tykind.equals("TyAtt") || tykind.equals("TyElement")) {
			int id = Ty.getID(); 
			IdSeq.add(new Integer(id));
		} 
		else if (tykind.equals("TySeq") || tykind.equals("TyChoice") ||
				 tykind.equals("TyAttSeq") || tykind.equals("TyAttChoice")) {
			List cntty = Ty.getContent();
			for (int i = 0; i < cntty.size(); i++) {
				Element Tyi = (Element)cntty.get(i);
				List idList = getTypeTopLevelId(Tyi);
				IdSeq.addAll(idList);
			}
		}
		else if (tykind.equals("TyRec")) {
			List cnt = Ty.getChildren();
			Element cntTy = (Element)cnt.get(1);
			List idList = getTypeTopLevelId(cntTy);
			IdSeq.addAll(idList);
		} 
		else {
			throwException("Unkown type tag!");
		}
		return IdSeq;
	}

	/**
	 * Count the updating sums for updating distances
	 * */
	public static int getUpdatingSum(List V) {
		if(V == null) {
			return 1;
		}
		int sum = 0;
		for (int i = 0; i < V.size(); i++) {
			Object obj = V.get(i);
			if (obj instanceof Element) {
				Element elm = (Element)obj;
				sum += elm.getUpdatingSum();
			} else if (obj instanceof Text){
				Text txt = (Text) obj;
				sum += txt.getUpdatingStatus();
			} else if (obj instanceof Attribute){
				Attribute att = (Attribute) obj;
				sum += att.getUpdatingStatus();
			}
		}
		return sum;
	}
	
	/**
	 * Propagating the annotations for an updated view when the old value has been given
	 * However, it does not check whether the unupdated elements has the same values as te 
	 * old value. Therefore, the output originValue and updatedValue can be available anyway.
	 *  */
	public static void annoModElm(Element oelm, Element uelm) {
		if (!oelm.getName().equals(uelm.getName())) {
			throwException("A tag is changed from "+oelm.getName() + " to "+uelm.getName()+", not" +
					" allowed for type safety!");
		}
		if (oelm.getID()!=uelm.getID()) {
			if (oelm.getID()==-1) {
				throwException("An element ID is changed from "+Integer.toString(oelm.getID())+
						" to "+Integer.toString(uelm.getID())+"!");
			} else {
				uelm.setID(oelm.getID());
			}
		}
		List oattList = oelm.getAttributes();
		List uattList = uelm.getAttributes();
		List newAttList = new ArrayList();
		
		for (int i = 0; i < oattList.size(); i++) {
			Attribute oatt = (Attribute)oattList.get(i);
			boolean existing = false;
			
			for (int j = 0; j < uattList.size(); j++) {
				Attribute uatt = (Attribute)uattList.get(j);
				if (oatt.getQualifiedName().equals(uatt.getQualifiedName())) {
					annoModAtt(oatt,uatt);
					newAttList.add(uatt);
					existing = true;
					break;
				}
			}
			if (!existing) {
				oatt.setUpdatingStatus(2);
				newAttList.add(oatt);
			}
		}
		for (int j = 0; j < uattList.size(); j++) {
			Attribute uatt = (Attribute)uattList.get(j);
			boolean existing = false;
			for (int i = 0; i < oattList.size(); i++) {
				Attribute oatt = (Attribute)oattList.get(i);
				if (uatt.getQualifiedName().equals(oatt.getQualifiedName())) {
					existing = true;
					break;
				}
			}
			if (!existing) {
				uatt.setUpdatingStatus(3);
				newAttList.add(uatt);
			}
		}
		// The rebuilt list puts attributes in the old order first, followed by the newly added
		// ones.
		uelm.setAttributes(newAttList);
		
		List ocntList = oelm.getContent();
		List ucntList = uelm.getContent();
		// numofins counts the inserted updated items skipped so far, which keeps each old item
		// aligned with its counterpart further along the updated list. Deleted items stay in the
		// updated list and hold their position. Example: old [a,b] and updated [x(ins), a, b(del)]
		// pair a with a, and b is skipped because it is deleted.
		int numofins = 0;
		int collapsedTexts=0;
		for (int i = 0; i < ocntList.size();i++) {
			Content ocnt = (Content)ocntList.get(i);
			Content ucnt = null;
			if (i-collapsedTexts >= ucntList.size()) {
				throwException("Wrong updating annotations in the updating view");
			}
			// Inserted items are skipped until the first item that is not inserted, which is taken
			// as the old item's counterpart.
			for (int j = i+numofins-collapsedTexts; j < ucntList.size(); j++){
				ucnt = (Content)ucntList.get(j);
				if (ucnt.getUpdatingStatus() != 3) {
					break;
				}
				numofins++;
			}
			// Only counterparts that are not deleted are compared further; texts and elements are
			// paired with old items of the same kind through the casts.
			if (ucnt.getUpdatingStatus() != 2) {
				if (ucnt instanceof Text) {
					annoModTxt((Text)ocnt,(Text)ucnt);
				} else if (ucnt instanceof Element) {
					annoModElm((Element)ocnt,(Element)ucnt);
				}
			}
		}
	}
	
	
	/**
	 * A changed value marks the updated attribute with status 1, and the updated attribute always
	 * takes the old attribute's id.
	 */
	private static void annoModAtt(Attribute oatt, Attribute uatt) {
		if (!oatt.getValue().equals(uatt.getValue())) {
			uatt.setUpdatingStatus(1);
		}
		if (oatt.getID()!=uatt.getID()) {
			uatt.setID(oatt.getID());
		}
	}
	
	/**
	 * A changed value marks the updated text with status 1; ids are not touched.
	 */
	private static void annoModTxt(Text otxt, Text utxt) {
		if (!otxt.getValue().equals(utxt.getValue())) {
			 utxt.setUpdatingStatus(1);
		}
	}
	
	
}
