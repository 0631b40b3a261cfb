package org.selteRo.output;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * How XMLOutputter writes: the encoding named in the declaration and used for the bytes.
 */
public class Format {
	String encoding = "UTF-8";

	public String getEncoding() {
		return encoding;
	}

	public Format setEncoding(String encoding) {
		this.encoding = encoding;
		return this;
	}

	/**
	 * Escapes the characters that the encoding cannot write.
	 */
	public EscapeStrategy getEscapeStrategy() {
		final CharsetEncoder encoder = Charset.forName(encoding).newEncoder();
		return new EscapeStrategy() {
			public boolean shouldEscape(char ch) {
				// Surrogate halves pass through unescaped, because canEncode judges half a pair as
				// unencodable, and a reference to one half would not be valid XML.
				return !Character.isSurrogate(ch) && !encoder.canEncode(ch);
			}
		};
	}
}
