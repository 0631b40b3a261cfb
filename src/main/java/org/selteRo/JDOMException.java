package org.selteRo;

/**
 * A document could not be parsed.
 */
public class JDOMException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The parser or configuration error is kept as the cause.
	 */
	public JDOMException(String message, Throwable cause) {
		super(message, cause);
	}
}
