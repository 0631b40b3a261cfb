/*
 * Exercises the org.selteRo tree model: parsing with SAXBuilder, writing with XMLOutputter, live
 * content lists, update statuses and copying methods. A node with update status 2 is left out of
 * the output, and getUpdatingSum adds the statuses of every node beneath an element. The methods
 * ending in F, and setSubseqId, return changed copies and leave the receiver as it was.
 */
package org.selteRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.selteRo.input.SAXBuilder;
import org.selteRo.output.XMLOutputter;

public class TreeTest {
	private static Document parse(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml));
	}

	@Test
	public void documentReadAndWrittenBackKeepsItsNodes() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<?import srctype=\"t.xml\"?>\n"
				+ "<h:r xmlns:h=\"urn:h\" k=\"a &amp; &quot;b&quot;\"><a>x &lt; y</a><b/>tail</h:r>\n";
		Document doc = parse(xml);
		// The declaration is not a node, so the first content item is the import instruction.
		ProcessingInstruction pi = (ProcessingInstruction) doc.getContent().get(0);
		assertEquals("t.xml", pi.getPseudoAttributeValue("srctype"));
		Element root = doc.getRootElement();
		// assertSame needs the parsed name to be the same String object as the literal; the prefix
		// h is not part of the name.
		assertSame("r", root.getName());
		assertEquals("urn:h", root.getNamespaceURI());
		// A parsed element with no assigned id reports -1.
		assertEquals(-1, root.getID());
		// The round trip is exact: declaration, instruction, escapes and the final newline all
		// come back.
		assertEquals(xml, new XMLOutputter().outputString(doc));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLOutputter latin = new XMLOutputter();
		latin.setFormat(latin.getFormat().setEncoding("ISO-8859-1"));
		latin.output(parse("<r>\u00e9\u20ac</r>"), out);
		// é fits Latin-1 and is written as is; the euro sign does not, so it becomes a hex
		// character reference.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<r>\u00e9&#x20AC;</r>\n",
				out.toString("ISO-8859-1"));
	}

	@Test
	public void whitespaceBetweenElementsIsDroppedAndTextChunksJoin() throws Exception {
		// Whitespace-only text between elements is dropped, but b's single space is kept; x, the
		// CDATA y and z join into one text node.
		Element root = parse("<r>\n  <a>x<![CDATA[y]]>z</a>\n  <b> </b>\n</r>").getRootElement();
		List content = root.getContent();
		assertEquals(2, content.size());
		assertEquals("xyz", ((Element) content.get(0)).getText());
		assertEquals(1, ((Element) content.get(0)).getContentSize());
		assertEquals(" ", ((Element) content.get(1)).getText());
	}

	@Test
	public void parseErrorsAreWrapped() throws Exception {
		try {
			// The end tag does not match the open a, so building throws.
			new SAXBuilder().build(new ByteArrayInputStream("<r><a></r>".getBytes()));
			fail();
		} catch (JDOMException e) {
			assertTrue(e.getMessage().length() > 0);
		}
	}

	@Test
	public void addedNodeStaysWhereItWas() {
		Element first = new Element("first");
		Element child = new Element("c");
		first.addContent(child);
		Element second = new Element("second");
		// The child is shared: it stays in first's content as well as appearing in second's.
		second.setContent(first.getContent());
		// A String added to content is stored as a Text node.
		second.getContent().add("text");
		assertSame(child, first.getContent().get(0));
		assertSame(child, second.getContent().get(0));
		assertTrue(second.getContent().get(1) instanceof Text);
		// Setting an element's content to its own list keeps both items.
		second.setContent(second.getContent());
		assertEquals(2, second.getContentSize());
	}

	@Test
	public void childrenListIsLive() {
		Element elm = new Element("e");
		elm.addContent(new Text("t"));
		elm.addContent(new Element("a"));
		List children = elm.getChildren();
		children.add(new Element("b"));
		// getChildren indexes only elements, so index 0 puts z before a but after the text t;
		// remove(1) then removes a.
		children.add(0, new Element("z"));
		children.remove(1);
		assertEquals("[t, z, b]", names(elm.getContent()));
	}

	private static String names(List content) {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < content.size(); i++) {
			Object obj = content.get(i);
			str.append(i == 0 ? "[" : ", ").append(obj instanceof Text ? ((Text) obj).getText() : ((Element) obj).getName());
		}
		return str.append("]").toString();
	}

	@Test
	public void deletedNodesAreNotWritten() {
		Element elm = new Element("e");
		Attribute keep = new Attribute("k", "1");
		Attribute gone = new Attribute("g", "2");
		// Status 2 marks a deleted node, so neither this attribute nor the deleted element and
		// text below is written.
		gone.setUpdatingStatus(2);
		elm.getAttributes().add(keep);
		elm.getAttributes().add(gone);
		Element del = new Element("d");
		del.setUpdatingStatus(2);
		Text deltext = new Text("x");
		deltext.setUpdatingStatus(2);
		elm.addContent(new Element("a"));
		elm.addContent(del);
		elm.addContent(deltext);
		assertEquals("<e k=\"1\"><a/></e>", new XMLOutputter().outputString(elm));
	}

	@Test
	public void updatingSumCountsStatusesDeepInside() {
		Element root = new Element("r");
		Element mid = new Element("m");
		Element leaf = new Element("l");
		Attribute att = new Attribute("k", "v");
		leaf.getAttributes().add(att);
		mid.addContent(leaf);
		root.addContent(mid);
		assertEquals(0, root.getUpdatingSum());
		att.setUpdatingStatus(1);
		Text txt = new Text("t");
		txt.setUpdatingStatus(3);
		leaf.addContent(txt);
		// Attribute 1 plus text 3 gives 4, though both lie two levels below root.
		assertEquals(4, root.getUpdatingSum());
	}

	@Test
	public void copyMethodsLeaveTheReceiverAndKeepIds() {
		Element elm = new Element("e");
		elm.setID(7);
		Element child = new Element("c");
		child.setID(8);
		child.setUpdatingStatus(1);
		elm.addContent(child);
		elm.setAttribute(new Attribute("k", "v"));

		// The renamed copy holds copies of the children that keep their ids and statuses.
		Element renamed = elm.setNameF("f");
		assertSame("e", elm.getName());
		assertSame("f", renamed.getName());
		Element copied = (Element) renamed.getContent().get(0);
		assertNotSame(child, copied);
		assertEquals(8, copied.getID());
		assertEquals(1, copied.getUpdatingStatus());

		// The attribute is matched by name alone, so k="v" goes from the copy while the receiver
		// keeps it.
		assertEquals(0, elm.removeAttributeF(new Attribute("k", "x")).getAttributes().size());
		assertEquals(1, elm.getAttributes().size());
		assertEquals(1, elm.setAttributeF(null).getAttributes().size());

		// The marked copy keeps id 7, while the receiver's subsequence id stays -1.
		Element marked = elm.setSubseqId(3);
		assertEquals(-1, elm.getSubseqId());
		assertEquals(7, marked.getID());
		Element outer = new Element("o");
		outer.addContent(marked);
		outer.addContent(child.setSubseqId(3));
		outer.addContent(child.setSubseqId(5));
		// The children carry subsequence ids 3, 3 and 5, and the duplicate 3 appears once.
		assertEquals("[3, 5]", outer.getAllSubsetID().toString());
	}
}
