package org.selteRo;

import java.io.Serializable;

/**
 * A namespace: a prefix bound to a URI. An element or attribute in no namespace has the prefix ""
 * and the URI "".
 */
public class Namespace implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final Namespace NO_NAMESPACE = new Namespace("", "");

	String prefix;
	String uri;

	private Namespace(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public static Namespace getNamespace(String prefix, String uri) {
		// Each call makes a new instance, so namespaces are compared by prefix or URI, never with
		// ==.
		return new Namespace(prefix, uri);
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return uri;
	}
}
