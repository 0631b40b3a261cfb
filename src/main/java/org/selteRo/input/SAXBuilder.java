/*
 * Parses XML into the selteRo tree. Each build wraps a path, stream or reader in an InputSource,
 * configures a fresh factory with the stored features, and passes the SAX events to a new Handler.
 * Handler keeps a stack of open elements, and buffered text is flushed at each start tag, end tag
 * or processing instruction. Prefix mappings reported before a start tag become declarations on
 * that element. Parser and configuration errors come back as JDOMException.
 */
package org.selteRo.input;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.selteRo.Attribute;
import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.JDOMException;
import org.selteRo.Namespace;
import org.selteRo.ProcessingInstruction;
import org.selteRo.Text;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a Document with the JDK's namespace-aware SAX parser. Adjacent character chunks make one
 * Text, and whitespace-only text is dropped from an element that has child elements.
 */
public class SAXBuilder {
	Map features = new LinkedHashMap();

	public SAXBuilder() {
	}

	/**
	 * The feature is passed to the parser at every build.
	 */
	public void setFeature(String name, boolean value) {
		features.put(name, Boolean.valueOf(value));
	}

	/**
	 * Reads the file of that name.
	 */
	public Document build(String path) throws JDOMException, IOException {
		// The file is handed to the parser as a URI system id, so the parser opens the file
		// itself.
		return build(new InputSource(new File(path).toURI().toString()));
	}

	public Document build(InputStream in) throws JDOMException, IOException {
		return build(new InputSource(in));
	}

	public Document build(Reader reader) throws JDOMException, IOException {
		return build(new InputSource(reader));
	}

	private Document build(InputSource source) throws JDOMException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		Handler handler = new Handler();
		try {
			// Features are applied to a new factory at each build, so a feature added between
			// builds takes effect on the next one. An unrecognised feature name ends up as a
			// JDOMException.
			for (Iterator iterator = features.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry feature = (Map.Entry) iterator.next();
				factory.setFeature((String) feature.getKey(), ((Boolean) feature.getValue()).booleanValue());
			}
			factory.newSAXParser().parse(source, handler);
		} catch (SAXException e) {
			throw new JDOMException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new JDOMException(e.getMessage(), e);
		}
		return handler.document;
	}

	private static class Handler extends DefaultHandler {
		Document document = new Document();
		/**
		 * Stack of elements whose end tag has not been seen yet; the last one receives new
		 * content.
		 */
		List open = new ArrayList();
		/**
		 * Namespaces reported by startPrefixMapping since the last start tag. SAX reports them
		 * just before the element that declares them.
		 */
		List declared = new ArrayList();
		StringBuffer text = new StringBuffer();

		public void startPrefixMapping(String prefix, String uri) {
			declared.add(Namespace.getNamespace(prefix, uri));
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) {
			flushText();
			Element elm = new Element(localName);
			// The prefix comes from the qualified name, so "x:item" gives "x". A declaration with
			// that same prefix is skipped below because the element's own namespace already
			// carries it.
			elm.setNamespace(Namespace.getNamespace(prefixOf(qName), uri));
			for (int i = 0; i < declared.size(); i++) {
				Namespace ns = (Namespace) declared.get(i);
				if (!ns.getPrefix().equals(elm.getNamespacePrefix())) {
					elm.addNamespaceDeclaration(ns);
				}
			}
			declared.clear();
			for (int i = 0; i < atts.getLength(); i++) {
				Attribute att = new Attribute(atts.getLocalName(i), atts.getValue(i));
				att.setNamespace(Namespace.getNamespace(prefixOf(atts.getQName(i)), atts.getURI(i)));
				elm.getAttributes().add(att);
			}
			// The first element opened becomes the root. Processing instructions seen before it
			// stay ahead of it in the document content.
			if (open.isEmpty()) {
				document.setRootElement(elm);
			} else {
				current().addContent(elm);
			}
			open.add(elm);
		}

		public void endElement(String uri, String localName, String qName) {
			flushText();
			Element elm = (Element) open.remove(open.size() - 1);
			// Only an element with child elements loses its whitespace-only texts; an element
			// holding just whitespace keeps it. Walking backward keeps the remaining indexes valid
			// while removing.
			if (elm.getChildren().size() > 0) {
				List content = elm.getContent();
				for (int i = content.size() - 1; i >= 0; i--) {
					Object obj = content.get(i);
					if (obj instanceof Text && ((Text) obj).getText().trim().length() == 0) {
						content.remove(i);
					}
				}
			}
		}

		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		public void processingInstruction(String target, String data) {
			flushText();
			ProcessingInstruction pi = new ProcessingInstruction(target, data);
			if (open.isEmpty()) {
				document.addContent(pi);
			} else {
				current().addContent(pi);
			}
		}

		private Element current() {
			return (Element) open.get(open.size() - 1);
		}

		private void flushText() {
			// Text outside the root, such as whitespace between prolog items, is dropped because
			// no element is open.
			if (text.length() > 0 && !open.isEmpty()) {
				current().addContent(new Text(text.toString()));
			}
			text.setLength(0);
		}

		/**
		 * An unprefixed name gives "".
		 */
		private static String prefixOf(String qName) {
			int colon = qName.indexOf(':');
			return colon < 0 ? "" : qName.substring(0, colon);
		}
	}
}
