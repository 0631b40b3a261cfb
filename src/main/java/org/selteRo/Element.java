package org.selteRo;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An XML element. Its name is interned, so that names can be compared with ==. The lists that
 * getContent, getAttributes and getChildren return are live. The methods ending in F leave the
 * element as it is and return a changed deep copy.
 */
public class Element extends Content {
	private static final long serialVersionUID = 1L;

	String name;
	Namespace namespace = Namespace.NO_NAMESPACE;
	List additionalNamespaces = new ArrayList();
	List attributes = new ArrayList();
	ContentList content = new ContentList();
	int subseqId = -1;

	public Element(String name) {
		// Interned so that names compare with ==. A null name throws here.
		this.name = name.intern();
	}

	public String getName() {
		return name;
	}

	public String getQualifiedName() {
		String prefix = namespace.getPrefix();
		return prefix.equals("") ? name : prefix + ":" + name;
	}

	public Element setNameF(String name) {
		Element elm = (Element) clone();
		// Interned again, since clone bypasses the constructor.
		elm.name = name.intern();
		return elm;
	}

	/* namespaces */

	public Namespace getNamespace() {
		return namespace;
	}

	public Element setNamespace(Namespace namespace) {
		this.namespace = namespace;
		return this;
	}

	public Element setNamespaceF(Namespace namespace) {
		Element elm = (Element) clone();
		elm.namespace = namespace;
		return elm;
	}

	public String getNamespacePrefix() {
		return namespace.getPrefix();
	}

	public String getNamespaceURI() {
		return namespace.getURI();
	}

	/**
	 * The namespace that the prefix stands for on this element: its own or one of its
	 * declarations; null when none.
	 */
	public Namespace getNamespace(String prefix) {
		// The element's own namespace wins over a declaration with the same prefix.
		if (namespace.getPrefix().equals(prefix)) {
			return namespace;
		}
		for (int i = 0; i < additionalNamespaces.size(); i++) {
			Namespace ns = (Namespace) additionalNamespaces.get(i);
			if (ns.getPrefix().equals(prefix)) {
				return ns;
			}
		}
		return null;
	}

	public List getAdditionalNamespaces() {
		return additionalNamespaces;
	}

	/**
	 * A declaration replaces the one with the same prefix.
	 */
	public void addNamespaceDeclaration(Namespace ns) {
		// Removing first keeps prefixes unique in the list.
		removeNamespaceDeclaration(ns);
		additionalNamespaces.add(ns);
	}

	public Element addNamespaceDeclarationF(Namespace ns) {
		Element elm = (Element) clone();
		elm.addNamespaceDeclaration(ns);
		return elm;
	}

	public void removeNamespaceDeclaration(Namespace ns) {
		for (int i = 0; i < additionalNamespaces.size(); i++) {
			// Matched by prefix only, so a declaration with a different URI is removed too.
			if (((Namespace) additionalNamespaces.get(i)).getPrefix().equals(ns.getPrefix())) {
				additionalNamespaces.remove(i);
				return;
			}
		}
	}

	/* attributes */

	public List getAttributes() {
		return attributes;
	}

	public Attribute getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			Attribute att = (Attribute) attributes.get(i);
			if (att.getName().equals(name)) {
				return att;
			}
		}
		return null;
	}

	public String getAttributeValue(String name) {
		Attribute att = getAttribute(name);
		return att == null ? null : att.getValue();
	}

	/**
	 * Replaces the attribute of the same name, or adds it at the end.
	 */
	public Element setAttribute(Attribute att) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((Attribute) attributes.get(i)).getName().equals(att.getName())) {
				// Matched by local name only, so a same-named attribute in another namespace is
				// replaced.
				attributes.set(i, att);
				return this;
			}
		}
		attributes.add(att);
		return this;
	}

	/**
	 * A null attribute gives a plain copy.
	 */
	public Element setAttributeF(Attribute att) {
		Element elm = (Element) clone();
		if (att != null) {
			elm.setAttribute(att);
		}
		return elm;
	}

	public Element setAttributes(List atts) {
		// Copied first, because atts may be this element's own live list, which clear would empty.
		List copy = new ArrayList(atts);
		attributes.clear();
		attributes.addAll(copy);
		return this;
	}

	public Element setAttributesF(List atts) {
		Element elm = (Element) clone();
		elm.setAttributes(atts);
		return elm;
	}

	public boolean removeAttribute(Attribute att) {
		// Attribute does not override equals, so only that very object is removed.
		return attributes.remove(att);
	}

	public boolean removeAttribute(String name) {
		Attribute att = getAttribute(name);
		return att != null && attributes.remove(att);
	}

	public Element removeAttributeF(Attribute att) {
		Element elm = (Element) clone();
		// Removed by name, since the copy holds cloned attributes that would never match att by
		// identity.
		elm.removeAttribute(att.getName());
		return elm;
	}

	/* content */

	public ContentList getContent() {
		return content;
	}

	public Content getContent(int index) {
		return (Content) content.get(index);
	}

	public int getContentSize() {
		return content.size();
	}

	public Element addContent(Content child) {
		content.add(child);
		return this;
	}

	public Element addContent(int index, Content child) {
		content.add(index, child);
		return this;
	}

	public Element addContent(Collection children) {
		// Each item goes through ContentList.add, so Strings become Texts and a null throws.
		content.addAll(children);
		return this;
	}

	public Element addContentF(int index, Content child) {
		Element elm = (Element) clone();
		elm.addContent(index, child);
		return elm;
	}

	public Element setContent(Content child) {
		content.clear();
		content.add(child);
		return this;
	}

	/**
	 * The items are copied into the element's own list, which may be the one given.
	 */
	public Element setContent(Collection children) {
		List copy = new ArrayList(children);
		content.clear();
		content.addAll(copy);
		return this;
	}

	public List removeContent() {
		// The old items are returned in order as the same objects, not copies.
		List removed = new ArrayList(content);
		content.clear();
		return removed;
	}

	/**
	 * The child elements, as a live list over the content.
	 */
	public List getChildren() {
		return new AbstractList() {
			public Object get(int index) {
				// The index counts elements only, e.g. with content [text, <a/>, text, <b/>] index
				// 1 is content index 3.
				return content.get(position(index));
			}

			public int size() {
				// Counted on every call, so the size follows the content, at a cost linear in the
				// content.
				int n = 0;
				for (int i = 0; i < content.size(); i++) {
					if (content.get(i) instanceof Element) {
						n++;
					}
				}
				return n;
			}

			public void add(int index, Object obj) {
				// Adding at size() appends after the last content item, even after trailing text.
				// Any other index inserts before that child.
				content.add(index == size() ? content.size() : position(index), obj);
			}

			public Object set(int index, Object obj) {
				return content.set(position(index), obj);
			}

			public Object remove(int index) {
				return content.remove(position(index));
			}

			/* the index in the content of the child element at index */
			private int position(int index) {
				int n = -1;
				for (int i = 0; i < content.size(); i++) {
					// n counts only elements, so n is the child index of content item i.
					if (content.get(i) instanceof Element && ++n == index) {
						return i;
					}
				}
				// Thrown for a negative index or for one past the last child.
				throw new IndexOutOfBoundsException("Index: " + index);
			}
		};
	}

	public Element getChild(String name) {
		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);
			// The first match by local name; the namespace is not compared.
			if (obj instanceof Element && ((Element) obj).getName().equals(name)) {
				return (Element) obj;
			}
		}
		return null;
	}

	public String getChildText(String name) {
		Element child = getChild(name);
		return child == null ? null : child.getText();
	}

	public String getChildTextTrim(String name) {
		Element child = getChild(name);
		return child == null ? null : child.getTextTrim();
	}

	/**
	 * The text of the element's own text children, joined.
	 */
	public String getText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);
			if (obj instanceof Text) {
				// Only direct Text children count; processing instructions and child elements are
				// skipped.
				text.append(((Text) obj).getText());
			}
		}
		return text.toString();
	}

	public String getTextTrim() {
		return getText().trim();
	}

	public Element setText(String text) {
		// Replaces all content, child elements included.
		return setContent(new Text(text));
	}

	/* updating statuses */

	/**
	 * The element's own status plus those of its attributes and of its content, recursively, as
	 * they stand now.
	 */
	public int getUpdatingSum() {
		// Recomputed on every call by walking the whole tree. For example, status 1 here and one
		// child with status 2 give 3.
		int sum = updatingStatus;
		for (int i = 0; i < attributes.size(); i++) {
			sum += ((Attribute) attributes.get(i)).getUpdatingStatus();
		}
		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);
			if (obj instanceof Element) {
				sum += ((Element) obj).getUpdatingSum();
			} else {
				// Texts and other non-element nodes add only their own status.
				sum += ((Content) obj).getUpdatingStatus();
			}
		}
		return sum;
	}

	/**
	 * getUpdatingSum counts the statuses each time it is called, so the sum is always up to
	 * date and there is nothing to recount here.
	 */
	public void refreshUpdatinSum() {
	}

	/* subsequence ids */

	public int getSubseqId() {
		return subseqId;
	}

	/**
	 * A copy carrying the subsequence id and the same id.
	 */
	public Element setSubseqId(int subseqId) {
		// A deep copy, so this element keeps its subsequence id and callers must use the returned
		// one.
		Element elm = (Element) clone();
		elm.subseqId = subseqId;
		return elm;
	}

	/**
	 * The distinct subsequence ids, other than -1, on this element and its descendants.
	 */
	public List getAllSubsetID() {
		List ids = new ArrayList();
		collectSubseqIds(ids);
		return ids;
	}

	private void collectSubseqIds(List ids) {
		// -1 means no subsequence. The contains check keeps each id once, in the order a preorder
		// walk first meets it.
		if (subseqId != -1 && !ids.contains(Integer.valueOf(subseqId))) {
			ids.add(Integer.valueOf(subseqId));
		}
		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);
			if (obj instanceof Element) {
				((Element) obj).collectSubseqIds(ids);
			}
		}
	}

	/**
	 * A deep copy: attributes and content are copied at every level, with their ids, statuses
	 * and subsequence ids.
	 */
	public Object clone() {
		// super.clone copies the fields, which leaves the lists shared, so each list is replaced
		// below.
		Element elm = (Element) super.clone();
		// A new list of the same Namespace objects. Namespace has no setters, so sharing them is
		// enough.
		elm.additionalNamespaces = new ArrayList(additionalNamespaces);
		elm.attributes = new ArrayList();
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
			elm.attributes.add(((Attribute) iterator.next()).clone());
		}
		elm.content = new ContentList();
		for (Iterator iterator = content.iterator(); iterator.hasNext();) {
			// Child elements are cloned through this method, so the copy is deep at every level.
			elm.content.add(((Content) iterator.next()).clone());
		}
		return elm;
	}
}
