package org.selteRo;

import java.io.Serializable;

/**
 * An attribute of an element. Like the content nodes it carries an id, -1 until set, and an
 * updating status, 0 until set.
 */
public class Attribute implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	String name;
	String value;
	/**
	 * Starts in no namespace. The parser sets the namespace from the qualified name.
	 */
	Namespace namespace = Namespace.NO_NAMESPACE;
	int id = -1;
	int updatingStatus = 0;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name with its namespace prefix, as it is written.
	 */
	public String getQualifiedName() {
		String prefix = namespace.getPrefix();
		// The empty prefix of NO_NAMESPACE gives no colon, e.g. "id" rather than ":id".
		return prefix.equals("") ? name : prefix + ":" + name;
	}

	public String getValue() {
		return value;
	}

	public Attribute setValue(String value) {
		this.value = value;
		return this;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public Attribute setNamespace(Namespace namespace) {
		this.namespace = namespace;
		return this;
	}

	public String getNamespacePrefix() {
		return namespace.getPrefix();
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getUpdatingStatus() {
		return updatingStatus;
	}

	public void setUpdatingStatus(int status) {
		updatingStatus = status;
	}

	public Object clone() {
		try {
			// A shallow copy is enough: the fields are Strings, a Namespace with no setters, and
			// ints. The id and the status are kept.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
