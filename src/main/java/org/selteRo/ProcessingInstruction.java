package org.selteRo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A processing instruction, such as &lt;?import srctype="t.xml"?&gt;. Its data may hold pseudo
 * attributes: name="value" pairs.
 */
public class ProcessingInstruction extends Content {
	private static final long serialVersionUID = 1L;

	String target;
	String data;

	public ProcessingInstruction(String target, String data) {
		this.target = target;
		this.data = data;
	}

	public String getTarget() {
		return target;
	}

	public String getData() {
		return data;
	}

	/**
	 * The value of the pseudo attribute, or null when the data has none of that name.
	 */
	public String getPseudoAttributeValue(String name) {
		Matcher matcher = pseudoAttribute(name).matcher(data);
		// Group 1 is the quote, so a value opened with " must close with ". Group 2 is the value
		// itself, e.g. srctype="t.xml" gives t.xml.
		return matcher.find() ? matcher.group(2) : null;
	}

	public ProcessingInstruction setPseudoAttribute(String name, String value) {
		String rest = pseudoAttribute(name).matcher(data).replaceAll("").trim();
		// Every pair of that name is taken out first, then the new pair is appended in double
		// quotes.
		data = (rest.equals("") ? "" : rest + " ") + name + "=\"" + value + "\"";
		return this;
	}

	private static Pattern pseudoAttribute(String name) {
		// The lookbehind stops a match inside a longer name, e.g. type inside srctype. quote lets
		// the name hold regex characters.
		return Pattern.compile("(?<![\\w.:-])" + Pattern.quote(name) + "\\s*=\\s*([\"'])(.*?)\\1");
	}
}
