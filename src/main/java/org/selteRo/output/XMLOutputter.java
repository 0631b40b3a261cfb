/*
 * Serializes a tree of Document, Element, Text and ProcessingInstruction nodes into a string, then
 * encodes that string onto a stream in the Format's encoding. printElement recurses through the
 * elements. For each one it fills separate buffers with namespace declarations, attributes that
 * are not deleted, and child content, and joins them only at the end, so an element's declarations
 * can include prefixes first met on its attributes. A prefix-to-URI map is copied at each element
 * and passed down, which keeps declarations made inside one subtree from reaching its siblings.
 * Text and attribute values go through escape, which also asks the Format's strategy about
 * characters the encoding cannot hold.
 */
package org.selteRo.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.selteRo.Attribute;
import org.selteRo.Content;
import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.Namespace;
import org.selteRo.ProcessingInstruction;
import org.selteRo.Text;

/**
 * Writes a tree as raw XML, with no whitespace added inside the root element. Nodes whose
 * updating status is 2 (deleted) are not written. Namespaces are declared where they are first
 * used.
 */
public class XMLOutputter {
	/**
	 * Starts with UTF-8, the Format default, until setFormat replaces it.
	 */
	Format format = new Format();

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	/**
	 * Writes the document in the format's encoding and flushes the stream without closing it.
	 */
	public void output(Document doc, OutputStream out) throws IOException {
		// The whole string is built in memory before anything is written, so a failure while
		// building leaves the stream untouched.
		write(outputString(doc), out);
	}

	/**
	 * Writes the element with no XML declaration.
	 */
	public void output(Element elm, OutputStream out) throws IOException {
		write(outputString(elm), out);
	}

	public String outputString(Document doc) {
		StringBuffer out = new StringBuffer();
		// The declaration names the same encoding that write later uses for the bytes, so the two
		// agree as long as the format is not changed between the calls.
		out.append("<?xml version=\"1.0\" encoding=\"" + format.getEncoding() + "\"?>\n");
		List content = doc.getContent();
		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);
			if (obj instanceof Element) {
				// Each root starts from an empty scope, so every namespace it uses is declared on
				// the root itself. The escape strategy is built again for each root element.
				printElement(out, (Element) obj, new HashMap(), format.getEscapeStrategy());
			} else if (obj instanceof ProcessingInstruction) {
				printProcessingInstruction(out, (ProcessingInstruction) obj);
			}
			// A newline follows every top-level entry, even an entry of another kind that printed
			// nothing.
			out.append("\n");
		}
		return out.toString();
	}

	public String outputString(Element elm) {
		StringBuffer out = new StringBuffer();
		printElement(out, elm, new HashMap(), format.getEscapeStrategy());
		return out.toString();
	}

	private void write(String str, OutputStream out) throws IOException {
		// An encoding name the platform does not know makes this constructor throw
		// UnsupportedEncodingException, which is an IOException.
		Writer writer = new OutputStreamWriter(out, format.getEncoding());
		writer.write(str);
		// Flushing without closing leaves the caller's stream open for further writes.
		writer.flush();
	}

	/**
	 * scope maps each prefix declared above the element to its URI.
	 */
	private void printElement(StringBuffer out, Element elm, Map scope, EscapeStrategy strategy) {
		StringBuffer declarations = new StringBuffer();
		// The copy lets this element and its descendants add prefixes without changing the map the
		// caller keeps for the siblings.
		scope = new HashMap(scope);
		// The element's own namespace is declared before its additional namespaces, which fixes
		// their order in the output.
		declare(elm.getNamespace(), scope, declarations);
		List namespaces = elm.getAdditionalNamespaces();
		for (int i = 0; i < namespaces.size(); i++) {
			declare((Namespace) namespaces.get(i), scope, declarations);
		}
		StringBuffer attributes = new StringBuffer();
		List atts = elm.getAttributes();
		for (int i = 0; i < atts.size(); i++) {
			Attribute att = (Attribute) atts.get(i);
			// A deleted attribute is skipped before its namespace is considered, so a prefix used
			// only by deleted attributes gets no declaration.
			if (att.getUpdatingStatus() == 2) {
				continue;
			}
			// Only prefixed attributes need a declaration; an unprefixed attribute belongs to no
			// namespace, whatever the default namespace is.
			if (!att.getNamespacePrefix().equals("")) {
				declare(att.getNamespace(), scope, declarations);
			}
			attributes.append(" " + att.getQualifiedName() + "=\"" + escape(att.getValue(), true, strategy) + "\"");
		}
		// The declarations go right after the name and before the attributes, including those
		// gathered from the attributes' prefixes.
		out.append("<" + elm.getQualifiedName()).append(declarations).append(attributes);
		StringBuffer content = new StringBuffer();
		List cnt = elm.getContent();
		for (int i = 0; i < cnt.size(); i++) {
			Content child = (Content) cnt.get(i);
			if (child.getUpdatingStatus() == 2) {
				continue;
			}
			if (child instanceof Element) {
				printElement(content, (Element) child, scope, strategy);
			} else if (child instanceof Text) {
				content.append(escape(((Text) child).getText(), false, strategy));
			} else if (child instanceof ProcessingInstruction) {
				printProcessingInstruction(content, (ProcessingInstruction) child);
			}
		}
		// Content is empty when the element has no children, when every child is deleted or of an
		// unwritten kind, or when its only text is empty. For example, an element a holding one
		// empty Text prints as <a/>.
		if (content.length() == 0) {
			out.append("/>");
		} else {
			out.append(">").append(content).append("</" + elm.getQualifiedName() + ">");
		}
	}

	private void declare(Namespace ns, Map scope, StringBuffer declarations) {
		String prefix = ns.getPrefix();
		String uri = ns.getURI();
		Object inScope = scope.get(prefix);
		// Nothing is written for the xml prefix, for a prefix already bound to this URI, or for an
		// empty default namespace when no default is in scope. If a parent declared xmlns="urn:a",
		// a child in no namespace still writes xmlns="", because the scope holds "urn:a" and not
		// null.
		if (prefix.equals("xml") || uri.equals(inScope) || (inScope == null && prefix.equals("") && uri.equals(""))) {
			return;
		}
		scope.put(prefix, uri);
		declarations.append(prefix.equals("") ? " xmlns" : " xmlns:" + prefix);
		// With a null strategy, only the fixed character escapes apply to the URI.
		declarations.append("=\"" + escape(uri, true, null) + "\"");
	}

	private void printProcessingInstruction(StringBuffer out, ProcessingInstruction pi) {
		String data = pi.getData();
		// The data is written without escaping, and empty data gives <?target?> with no space.
		out.append("<?" + pi.getTarget() + (data.equals("") ? "" : " " + data) + "?>");
	}

	private static String escape(String str, boolean inAttribute, EscapeStrategy strategy) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '&') {
				out.append("&amp;");
			} else if (ch == '<') {
				out.append("&lt;");
			} else if (ch == '>') {
				out.append("&gt;");
			} else if (ch == '\r') {
				// A carriage return is written as a reference so that a parser's line-end handling
				// does not turn it into a line feed.
				out.append("&#xD;");
			} else if (inAttribute && ch == '"') {
				// In attribute values, quote, line feed and tab are written as references: the
				// quote would close the value, and a parser would turn raw line feeds and tabs
				// into spaces.
				out.append("&quot;");
			} else if (inAttribute && ch == '\n') {
				out.append("&#xA;");
			} else if (inAttribute && ch == '\t') {
				out.append("&#x9;");
			} else if (strategy != null && strategy.shouldEscape(ch)) {
				// A character the strategy flags becomes an upper-case hex reference. For example,
				// the character 0xE9 under an encoding that lacks it gives "e9", then "E9", and
				// finally &#xE9;.
				out.append("&#x" + Integer.toHexString(ch).toUpperCase() + ";");
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}
}
