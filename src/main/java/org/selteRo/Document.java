package org.selteRo;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed document: the processing instructions before and after the root element, and the root.
 */
public class Document {
	/**
	 * setRootElement keeps at most one Element in this list.
	 */
	List content = new ArrayList();

	public Document() {
	}

	public List getContent() {
		return content;
	}

	public Document addContent(Content child) {
		content.add(child);
		return this;
	}

	public Element getRootElement() {
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof Element) {
				return (Element) content.get(i);
			}
		}
		// Null when no root has been set yet.
		return null;
	}

	/**
	 * Replaces the root element, or adds it after what the document holds.
	 */
	public Document setRootElement(Element root) {
		for (int i = 0; i < content.size(); i++) {
			if (content.get(i) instanceof Element) {
				content.set(i, root);
				return this;
			}
		}
		// With no root yet, the element goes after any leading processing instructions.
		content.add(root);
		return this;
	}
}
