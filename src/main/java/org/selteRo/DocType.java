package org.selteRo;

/**
 * A document type declaration. It is here so that DOMAdapter compiles: nothing creates one, and
 * the parser leaves the declaration out of the document.
 */
public class DocType extends Content {
	/**
	 * Content is Serializable, so every subclass sets its own version id.
	 */
	private static final long serialVersionUID = 1L;
}
