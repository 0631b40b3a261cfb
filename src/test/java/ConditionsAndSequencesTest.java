/*
 * Tests for branching predicates, comparisons, ordering, slicing, sums, namespace actions and ids.
 * Each checks a program's forward view. Where the construct allows edits, it also checks that an
 * edited view reaches the source; where the view is computed, it checks that any change is
 * refused.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Conditions, sequences and values, namespaces and ids, run through BQMain.
 */
public class ConditionsAndSequencesTest extends ProgramRun {
	@Test
	public void kindAndTagPredicatesPickTheBranchBothWays() throws Exception {
		String src = "<p><b>x</b>t<i>y</i></p>";
		// The two programs nest the same tests in a different order. Both keep element b and the
		// text, and drop element i through the empty constant.
		String[] codes = {
				"<xseq><xchild/><xmap><xif><xiselement/><xif><xwithtag>b</xwithtag><xid/><xconst/></xif>"
						+ "<xif><xistext/><xid/><xconst/></xif></xif></xmap></xseq>",
				"<xseq><xchild/><xmap><xif><xistext/><xid/>"
						+ "<xif><xwithtag>b</xwithtag><xid/><xconst/></xif></xif></xmap></xseq>" };
		for (String code : codes) {
			assertEquals("<view><b>x</b>t</view>", forward(code, src));
			// The edits to b and to the text go back in place, and the dropped i stays as it was.
			assertEquals("<p><b>xx</b>tt<i>y</i></p>", backward(code, src, "<view><b>xx</b>tt</view>"));
		}
	}

	@Test
	public void attributePredicatesPickTheBranchBothWays() throws Exception {
		// The root is not an attribute, so the else branch maps over its attributes. Attribute
		// name yields its value, and age yields nothing.
		String code = "<xif><xisattribute/><xconst/><xseq><xattribute/><xmap><xif><xisattribute/>"
				+ "<xif><xwithname>name</xwithname><xattval/><xconst/></xif><xconst/></xif></xmap></xseq></xif>";
		String src = "<emp name=\"Ann\" age=\"30\"/>";
		assertEquals("<view>Ann</view>", forward(code, src));
		assertEquals("<emp name=\"Anna\" age=\"30\"/>", backward(code, src, "<view>Anna</view>"));
	}

	@Test
	public void numberPredicatesPickTheBranchAndCannotBeChanged() throws Exception {
		// Keeps an i whose text is an integer below 10 or above 11.5.
		String code = "<xseq><xchild/><xmap><xif><xseq><xfndata/><xistype>TyInt</xistype></xseq>"
				+ "<xif><xlt><xchild/><xconst>10</xconst></xlt><xid/>"
				+ "<xif><xgt><xchild/><xconst>11.5</xconst></xgt><xid/><xconst/></xif></xif><xconst/></xif></xmap></xseq>";
		String src = "<r><i>3</i><i>12</i><i>10</i><i>x</i></r>";
		// 3 passes the first test and 12 the second. 10 fails both, since neither comparison holds
		// for it, and x is no TyInt, so both are dropped.
		assertEquals("<view><i>3</i><i>12</i></view>", forward(code, src));
		assertEquals("<r><i>4</i><i>13</i><i>10</i><i>x</i></r>",
				backward(code, src, "<view><i>4</i><i>13</i></view>"));

		String lt = "<xlt><xchild/><xconst>10</xconst></xlt>";
		assertEquals("<view>true</view>", forward(lt, "<i>3</i>"));
		// An unchanged true view gives back the source unchanged.
		assertEquals("<i>3</i>", backward(lt, "<i>3</i>", "<view>true</view>"));
		assertRejected("The view of xlt cannot be changed!", lt, "<i>3</i>", "<view>false</view>");
		// 3 is greater than 1.5, so the view is true, and the value yes is refused.
		assertRejected("The view of xgt cannot be changed!", "<xgt><xchild/><xconst>1.5</xconst></xgt>", "<i>3</i>",
				"<view>yes</view>");
	}

	@Test
	public void typedInsertionGoesToTheBranchItsTypeFits() throws Exception {
		String code = file("code.xml", "<xseq><xchild/><xmap><xif><xwithtag>b</xwithtag><xid/><xconst/></xif></xmap></xseq>");
		// The type lets r hold any number of a and b elements in any order.
		String type = file("type.xml", "<TyElement><label>r</label><TyChoice occurrence=\"*\">"
				+ "<TyElement><label>a</label><TyString/></TyElement><TyElement><label>b</label><TyString/></TyElement>"
				+ "</TyChoice></TyElement>");
		String src = file("src.xml", "<r><a>1</a><b>2</b><b>4</b></r>");
		run(code, "0", src, type, path("view.xml"));
		assertEquals("<view><b>2</b><b>4</b></view>", read("view.xml"));
		file("view.xml", "<view><b>2</b><b u=\"ins\">3</b><b>4</b></view>");
		run(code, "1", src, type, path("view.xml"));
		// The 3 inserted after b 2 in the view lands right after b 2 in the source.
		assertEquals("<r><a>1</a><b>2</b><b>3</b><b>4</b></r>", read("src.xml"));
		// The b inserted after 2 waits past the a, and the later insertion keeps its own value.
		src = file("src.xml", "<r><b>2</b><a>1</a><b>4</b></r>");
		run(code, "0", src, type, path("view.xml"));
		file("view.xml", "<view><b>2</b><b u=\"ins\">3</b><b>4</b><b u=\"ins\">5</b></view>");
		run(code, "1", src, type, path("view.xml"));
		// Here 3 is placed after the a and before b 4, while 5, inserted last, goes to the end.
		assertEquals("<r><b>2</b><a>1</a><b>3</b><b>4</b><b>5</b></r>", read("src.xml"));
	}

	@Test
	public void positionVariableSelectsAnItemBothWays() throws Exception {
		String code = "<xseq><xchild/><xmap><pos>i</pos><code><xif><xeq><xvar>i</xvar><xconst>1</xconst></xeq>"
				+ "<xid/><xconst/></xif></code></xmap></xseq>";
		String src = "<r><a>x</a><b>y</b><c>z</c></r>";
		// The test i equal to 1 selects the second child b, so positions count from 0. The
		// single-element view is expected unwrapped.
		assertEquals("<b>y</b>", forward(code, src));
		assertEquals("<r><a>x</a><b>yy</b><c>z</c></r>", backward(code, src, "<b>yy</b>"));
	}

	@Test
	public void orderSortsDescendingAndPairsTiesBack() throws Exception {
		String code = "<xseq><xchild/><xorder><xfndata/><dir>descending</dir></xorder></xseq>";
		String src = "<fruits><f>pear</f><f>apple</f><f>fig</f></fruits>";
		// Texts in descending order: pear, fig, apple.
		assertEquals("<view><f>pear</f><f>fig</f><f>apple</f></view>", forward(code, src));
		// kiwi is inserted after pear, fig becomes figs and apple is deleted, giving pear, kiwi,
		// figs in the source.
		assertEquals("<fruits><f>pear</f><f>kiwi</f><f>figs</f></fruits>", backward(code, src,
				"<view><f>pear</f><f u=\"ins\">kiwi</f><f>figs</f><f u=\"del\">apple</f></view>"));
		// plum, inserted at the front of the view, goes to the front of the source.
		assertEquals("<fruits><f>plum</f><f>pear</f><f>apple</f><f>fig</f></fruits>", backward(code, src,
				"<view><f u=\"ins\">plum</f><f>pear</f><f>fig</f><f>apple</f></view>"));

		code = "<xseq><xchild/><xorder><xattribute/></xorder></xseq>";
		src = "<r><f k=\"1\">a</f><f k=\"1\">b</f><f k=\"0\">c</f></r>";
		// The order is ascending by attribute, and the two k="1" items come out as b before a.
		assertEquals("<view><f k=\"0\">c</f><f k=\"1\">b</f><f k=\"1\">a</f></view>", forward(code, src));
		// Only c's text changes, while the tied a and b each go back to their own place in the
		// source.
		assertEquals("<r><f k=\"1\">a</f><f k=\"1\">b</f><f k=\"0\">C</f></r>",
				backward(code, src, "<view><f k=\"0\">C</f><f k=\"1\">b</f><f k=\"1\">a</f></view>"));
	}

	private static String sub(String start, String len) {
		// Builds a program that slices the root's children with a constant start and length.
		return "<xseq><xchild/><xsub><xconst>" + start + "</xconst><xconst>" + len + "</xconst></xsub></xseq>";
	}

	@Test
	public void subReplacesItsSliceAtTheEdges() throws Exception {
		String src = "<r><i>a</i><i>b</i><i>c</i></r>";
		// Start 1 with length 2 gives the first two items, so this start counts from 1.
		assertEquals("<view><i>a</i><i>b</i></view>", forward(sub("1", "2"), src));
		// An item inserted after the last one in the slice goes before c, the first item outside
		// it.
		assertEquals("<r><i>A</i><i>b</i><i>x</i><i>c</i></r>",
				backward(sub("1", "2"), src, "<view><i>A</i><i>b</i><i u=\"ins\">x</i></view>"));
		// A length running past the end stops at the last item.
		assertEquals("<view><i>b</i><i>c</i></view>", forward(sub("2", "5"), src));
		assertEquals("<r><i>a</i><i>b</i></r>", backward(sub("2", "5"), src, "<view><i>b</i><i u=\"del\">c</i></view>"));
		// A start past the end gives an empty view, and an insertion there is appended to the
		// source.
		assertEquals("<view/>", forward(sub("4", "1"), src));
		assertEquals("<r><i>a</i><i>b</i><i>c</i><i>d</i></r>",
				backward(sub("4", "1"), src, "<view><i u=\"ins\">d</i></view>"));
		// Start 0 also gives an empty view, but its insertion goes to the front.
		assertEquals("<view/>", forward(sub("0", "1"), src));
		assertEquals("<r><i>z</i><i>a</i><i>b</i><i>c</i></r>",
				backward(sub("0", "1"), src, "<view><i u=\"ins\">z</i></view>"));
		// A length that is no constant keeps the argument type as the view type.
		run(file("code.xml", "<xseq><xchild/><xsub><xconst>2</xconst><xcount/></xsub></xseq>"), "0", file("src.xml", src),
				file("type.xml", "<TyElement><label>r</label><TyElement occurrence=\"*\"><label>i</label><TyString/></TyElement></TyElement>"),
				path("view.xml"));
		// The expected view type is the repeated i element of the argument type.
		assertEquals("<TyElement occurrence=\"*\"><label>i</label><TyString/></TyElement>", read("view-type.xml"));
	}

	@Test
	public void sumIsComputedAndCannotBeChanged() throws Exception {
		String code = "<xsum><xgetid>a</xgetid><xgetid>b</xgetid></xsum>";
		String src = "<pair><x id=\"a\">2</x><y id=\"b\">3</y></pair>";
		// The ids select the x holding 2 and the y holding 3, giving 5.
		assertEquals("<view>5</view>", forward(code, src));
		// An unchanged sum gives back the source unchanged.
		assertEquals(src, backward(code, src, "<view>5</view>"));
		assertRejected("The view of xsum cannot be changed!", code, src, "<view>6</view>");
	}

	@Test
	public void namespaceEditsArePutBack() throws Exception {
		String code = "<xseq><xnamespace/><xnsprefix/></xseq>";
		String src = "<h:a xmlns:h=\"urn:x\"><h:b>1</h:b></h:a>";
		assertEquals("<view>h</view>", forward(code, src));
		// The prefix edit from h to k renames the root. b still uses h, which is no longer
		// declared above it, so b gets its own declaration, as declare in XMLOutputter does for a
		// prefix missing from scope.
		assertEquals("<k:a xmlns:k=\"urn:x\"><h:b xmlns:h=\"urn:x\">1</h:b></k:a>", backward(code, src, "<view>k</view>"));

		code = "<xseq><xnsdec/><xmap><xnsuri/></xmap></xseq>";
		src = "<a xmlns:p=\"urn:1\"><p:b/></a>";
		assertEquals("<view>urn:1</view>", forward(code, src));
		// The declaration on a now binds p to urn:9, so p:b, still in urn:1, gets a declaration of
		// its own.
		assertEquals("<a xmlns:p=\"urn:9\"><p:b xmlns:p=\"urn:1\"/></a>", backward(code, src, "<view>urn:9</view>"));

		// Under xchild and xmap, the rebuilt element must count as changed.
		code = "<xseq><xchild/><xmap><xif><xwithtag>a</xwithtag><xseq><xnamespace/><xnsuri/></xseq><xconst/></xif></xmap></xseq>";
		src = "<r><a xmlns=\"urn:a\">1</a><b xmlns=\"urn:b\">2</b></r>";
		assertEquals("<view>urn:a</view>", forward(code, src));
		// Only a's default namespace changes; b keeps urn:b.
		assertEquals("<r><a xmlns=\"urn:A\">1</a><b xmlns=\"urn:b\">2</b></r>", backward(code, src, "<view>urn:A</view>"));
		code = "<xseq><xchild/><xmap><xif><xwithtag>a</xwithtag><xseq><xnsdec/><xmap><xnsuri/></xmap></xseq><xconst/></xif></xmap></xseq>";
		src = "<r><a xmlns:p=\"urn:p\">1</a><b>2</b></r>";
		assertEquals("<view>urn:p</view>", forward(code, src));
		assertEquals("<r><a xmlns:p=\"urn:P\">1</a><b>2</b></r>", backward(code, src, "<view>urn:P</view>"));
		// An unchanged view gives back the source unchanged.
		assertEquals(src, backward(code, src, "<view>urn:p</view>"));

		code = "<xsetns><xconst>h</xconst><xconst>urn:x</xconst></xsetns>";
		// The root is put in namespace h, and its children stay outside it.
		assertEquals("<h:a xmlns:h=\"urn:x\"><b>1</b></h:a>", forward(code, "<a><b>1</b></a>"));
		// Backward returns the root without the namespace, carrying the text edit from 1 to 2.
		assertEquals("<a><b>2</b></a>", backward(code, "<a><b>1</b></a>", "<h:a xmlns:h=\"urn:x\"><b>2</b></h:a>"));

		code = "<xnsadddec><xconst>p</xconst><xconst>urn:p</xconst></xnsadddec>";
		assertEquals("<a xmlns:p=\"urn:p\"><b>1</b></a>", forward(code, "<a><b>1</b></a>"));
		assertEquals("<a><b>2</b></a>", backward(code, "<a><b>1</b></a>", "<a xmlns:p=\"urn:p\"><b>2</b></a>"));
		code = "<xnsadddec><xconst>p</xconst><xseq><xattribute/><xmap><xattval/></xmap></xseq></xnsadddec>";
		// The declared URI was computed from the ns attribute, so its edit to urn:q is written
		// back into that attribute. The ns attribute in the view keeps urn:p.
		assertEquals("<a ns=\"urn:q\"><b>2</b></a>",
				backward(code, "<a ns=\"urn:p\"><b>1</b></a>", "<a xmlns:p=\"urn:q\" ns=\"urn:p\"><b>2</b></a>"));
	}

	@Test
	public void putIdFillsATemplateAndTheSlotEditGoesBack() throws Exception {
		String code = "<xseq><xstore>s</xstore><xconst><p><s id=\"x\"/><t>c</t></p></xconst>"
				+ "<xputid><pos>x</pos><xseq><xvar>s</xvar><xchild/></xseq></xputid></xseq>";
		String src = "<note><to>T</to><from>J</from></note>";
		// The stored note's children fill the slot element s whose id is x in the constant
		// template.
		assertEquals("<p><s id=\"x\"><to>T</to><from>J</from></s><t>c</t></p>", forward(code, src));
		// to is edited and from is deleted, so the source loses from.
		assertEquals("<note><to>T2</to></note>",
				backward(code, src, "<p><s id=\"x\"><to>T2</to><from u=\"del\">J</from></s><t>c</t></p>"));
		// Changing the template text from c to d touches the constant and is refused.
		assertRejected("The view of xconst cannot be changed!", code, src,
				"<p><s id=\"x\"><to>T</to><from>J</from></s><t>d</t></p>");
	}

	@Test
	public void prefixedIdSelectsTheQualifiedAttribute() throws Exception {
		String code = "<xgetid>xml:s2</xgetid>";
		String src = "<r><sec id=\"s2\"><t>A</t></sec><sec id=\"s1\" xml:id=\"s2\"><t>B</t></sec></r>";
		// The prefixed id matches the xml:id attribute of the second sec, not the plain id s2 of
		// the first.
		assertEquals("<sec id=\"s1\" xml:id=\"s2\"><t>B</t></sec>", forward(code, src));
		assertEquals("<r><sec id=\"s2\"><t>A</t></sec><sec id=\"s1\" xml:id=\"s2\"><t>Beta</t></sec></r>",
				backward(code, src, "<sec id=\"s1\" xml:id=\"s2\"><t>Beta</t></sec>"));
	}
}
