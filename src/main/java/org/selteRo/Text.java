/*
 * Holds one string that getText and getValue both return; setText replaces it in place and returns
 * the same node.
 */
package org.selteRo;

/**
 * A character data node.
 */
public class Text extends Content {
	private static final long serialVersionUID = 1L;

	String text;

	public Text(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return text;
	}

	public Text setText(String text) {
		this.text = text;
		return this;
	}
}
