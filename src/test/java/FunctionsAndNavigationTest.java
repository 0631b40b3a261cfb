/*
 * Tests for functions defined in libraries, for variables, and for the actions that rebuild or
 * rename nodes. Each is checked forward and, where edits are allowed, backward. A library function
 * takes its parameter names from its attribute values and is called by xfunapp with arguments in
 * order. Variables bound by xstore or xlet are read with xvar or xload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Functions (bixpro, nested imports, xfunapp), variables (xstore, xload, xfree) and the navigation
 * and rebuilding constructs, run through BQMain.
 */
public class FunctionsAndNavigationTest extends ProgramRun {
	/**
	 * An r holding a sequence of any number of a elements followed by any number of b elements.
	 */
	private static final String TWO_KINDS = "<TyElement><label>r</label><TySeq><TyElement occurrence=\"*\"><label>a</label>"
			+ "<TyString/></TyElement><TyElement occurrence=\"*\"><label>b</label><TyString/></TyElement></TySeq></TyElement>";

	@Test
	public void bixproFunctionWithTwoArgumentsRunsBothWays() throws Exception {
		// tagged binds x to the source and t to the constant b, and keeps the text of each child
		// of x whose tag equals t.
		String code = "<bixpro><library><function name=\"tagged\" p=\"x\" q=\"t\"><xvar>x</xvar><xchild/>"
				+ "<xmap><xif><xeq><xgettag/><xvar>t</xvar></xeq><xchild/><xconst/></xif></xmap></function></library>"
				+ "<xfunapp><name>tagged</name><args><xid/><xconst>b</xconst></args></xfunapp></bixpro>";
		String src = "<r><a>1</a><b>2</b><a>3</a></r>";
		assertEquals("<view>2</view>", forward(code, src));
		// The edit from 2 to 20 reaches the b it came from.
		assertEquals("<r><a>1</a><b>20</b><a>3</a></r>", backward(code, src, "<view>20</view>"));

		// A computed function name is found for type inference too, so a typed run writes the view type.
		code = file("code.xml", "<bixpro><library><function name=\"content\" p=\"x\"><xvar>x</xvar><xchild/></function>"
				+ "</library><xfunapp><name><xconst>content</xconst></name><args><xid/></args></xfunapp></bixpro>");
		run(code, "0", file("src.xml", "<l><i>a</i></l>"), file("type.xml", "<TyElement><label>l</label>"
				+ "<TyElement occurrence=\"*\"><label>i</label><TyString/></TyElement></TyElement>"), path("view.xml"));
		// The expected view type is the repeated i element of the source type.
		assertEquals("<TyElement occurrence=\"*\"><label>i</label><TyString/></TyElement>", read("view-type.xml"));
	}

	@Test
	public void functionCalledWithTheWrongArgumentCountIsRejected() throws Exception {
		// f declares two parameters but the call passes one argument.
		String code = "<bixpro><library><function name=\"f\" p=\"x\" q=\"y\"><xvar>x</xvar></function></library>"
				+ "<xfunapp><name>f</name><args><xid/></args></xfunapp></bixpro>";
		try {
			forward(code, "<r/>");
			fail();
		} catch (RuntimeException e) {
			// The message is expected exactly as spelled.
			assertEquals("Argment number is not correct!", e.getMessage());
		}
	}

	@Test
	public void importedLibraryLoadsItsOwnImportAndCallsIntoIt() throws Exception {
		file("inner.xml", "<library><function name=\"content\" p=\"x\"><xvar>x</xvar><xchild/></function></library>");
		// outer imports inner itself, and its wrap calls inner's content, so the program needs
		// only to import outer.
		file("outer.xml", "<?import library=\"" + path("inner.xml") + "\"?><library><function name=\"wrap\" p=\"y\">"
				+ "<xfunapp><name>content</name><args><xvar>y</xvar></args></xfunapp></function></library>");
		String code = "<?import library=\"" + path("outer.xml") + "\"?>"
				+ "<xfunapp><name>wrap</name><args><xid/></args></xfunapp>";
		String src = "<note><to>Tove</to><from>Jani</from></note>";
		assertEquals("<view><to>Tove</to><from>Jani</from></view>", forward(code, src));
		assertEquals("<note><to>Tove</to><from>Jan</from></note>",
				backward(code, src, "<view><to>Tove</to><from>Jan</from></view>"));
	}

	@Test
	public void storedValueIsLoadedLaterAndItsEditsReachTheSource() throws Exception {
		// The children of the stored r are taken, then r is loaded back and its children taken
		// again, so the view holds each child once.
		String code = "<xseq><xstore>r</xstore><xchild/><xload>r</xload><xchild/><xfree>r</xfree></xseq>";
		String src = "<r><a>1</a><b>2</b></r>";
		assertEquals("<view><a>1</a><b>2</b></view>", forward(code, src));
		// Both the edit to a and the deletion of b reach the source.
		assertEquals("<r><a>10</a></r>", backward(code, src, "<view><a>10</a><b u=\"del\">2</b></view>"));
	}

	@Test
	public void attributesAreRebuiltRenamedAndEditedBack() throws Exception {
		// The element's content is rebuilt from its attributes, with age renamed to years and the
		// rest copied by name.
		String code = "<xseq><xstore>e</xstore><xsetcnt><xseq><xvar>e</xvar><xattribute/><xmap><xif>"
				+ "<xwithname>age</xwithname><xmakeatt><xconst>years</xconst><xattval/></xmakeatt>"
				+ "<xmakeatt><xattname/><xattval/></xmakeatt></xif></xmap></xseq></xsetcnt></xseq>";
		String src = "<emp name=\"Ann\" age=\"30\"/>";
		assertEquals("<emp name=\"Ann\" years=\"30\"/>", forward(code, src));
		// Backward, the value of years goes back to age, and the edit to name also reaches the
		// source.
		assertEquals("<emp name=\"Anna\" age=\"31\"/>", backward(code, src, "<emp name=\"Anna\" years=\"31\"/>"));

		// An empty value gives the attribute with a placeholder value.
		code = "<xseq><xstore>p</xstore><xchcont><xseq><xvar>p</xvar><xchild/><xmap><xmakeatt><xgettag/><xconst/></xmakeatt>"
				+ "</xmap></xseq></xchcont></xseq>";
		src = "<person><name>Ann</name></person>";
		// An empty constant value gives the attribute the placeholder value ?.
		assertEquals("<person name=\"?\"/>", forward(code, src));
		assertEquals(src, backward(code, src, "<person name=\"?\"/>"));
		// Replacing the placeholder with Ann changes the constant and is refused.
		assertRejected("The view of xconst cannot be changed!", code, src, "<person name=\"Ann\"/>");
	}

	@Test
	public void tagAndAttributeNamesCannotBeChanged() throws Exception {
		assertEquals("<view>a</view>", forward("<xgettag/>", "<a>1</a>"));
		// The tag can be read but not changed.
		assertRejected("A tag is changed from a to b, not allowed for type safety!", "<xgettag/>", "<a>1</a>",
				"<view>b</view>");
		String code = "<xseq><xattribute/><xmap><xattname/></xmap></xseq>";
		assertEquals("<view>name</view>", forward(code, "<emp name=\"Ann\"/>"));
		assertRejected("An attribute name is changed from name to nick, not allowed for type safety!", code,
				"<emp name=\"Ann\"/>", "<view>nick</view>");
	}

	@Test
	public void parallelPartsSwapChildrenAndTheirEditsAreMerged() throws Exception {
		String code = "<xseq><xstore>r</xstore><xpar>"
				+ "<xseq><xvar>r</xvar><xchild/><xmap><xif><xwithtag>b</xwithtag><xid/><xconst/></xif></xmap></xseq>"
				+ "<xseq><xvar>r</xvar><xchild/><xmap><xif><xwithtag>a</xwithtag><xid/><xconst/></xif></xmap></xseq>"
				+ "</xpar></xseq>";
		String src = "<r><a>1</a><b>2</b></r>";
		// The two parts' results are concatenated, b first and then a.
		assertEquals("<view><b>2</b><a>1</a></view>", forward(code, src));
		// The edits from both parts are merged into the source in source order.
		assertEquals("<r><a>10</a><b>20</b></r>", backward(code, src, "<view><b>20</b><a>10</a></view>"));
		// A deletion in one part removes that child while the other part's child stays.
		assertEquals("<r><a>1</a></r>", backward(code, src, "<view><b u=\"del\">2</b><a>1</a></view>"));
	}

	@Test
	public void typedContentBuiltByXchcontTakesAnInsertion() throws Exception {
		String code = file("code.xml", "<xseq><xstore>r</xstore><xchcont>"
				+ "<xseq><xvar>r</xvar><xchild/><xmap><xif><xwithtag>b</xwithtag><xid/><xconst/></xif></xmap></xseq>"
				+ "<xseq><xvar>r</xvar><xchild/><xmap><xif><xwithtag>a</xwithtag><xid/><xconst/></xif></xmap></xseq>"
				+ "</xchcont></xseq>");
		String type = file("type.xml", TWO_KINDS);
		String src = file("src.xml", "<r><a>1</a><b>2</b></r>");
		run(code, "0", src, type, path("view.xml"));
		// The view rebuilds r with b before a.
		assertEquals("<r><b>2</b><a>1</a></r>", read("view.xml"));
		file("view.xml", "<r><b>2</b><b u=\"ins\">3</b><a>1</a></r>");
		run(code, "1", src, type, path("view.xml"));
		// The inserted b lands after b 2, after the a, in the order the type gives a and b.
		assertEquals("<r><a>1</a><b>2</b><b>3</b></r>", read("src.xml"));
	}

	@Test
	public void renamedElementKeepsItsContentEdits() throws Exception {
		String code = "<xseq><xchild/><xmap><xrename><xconst>entry</xconst></xrename></xmap></xseq>";
		String src = "<r><i k=\"1\">a</i><i><b>x</b><c>y</c></i></r>";
		// Each i is renamed to entry, keeping its attributes and content.
		assertEquals("<view><entry k=\"1\">a</entry><entry><b>x</b><c>y</c></entry></view>", forward(code, src));
		// Backward restores the name i, and carries the attribute and text edits, the inserted d
		// and the deleted c.
		assertEquals("<r><i k=\"2\">A</i><i><b>xx</b><d>z</d></i></r>", backward(code, src,
				"<view><entry k=\"2\">A</entry><entry><b>xx</b><d u=\"ins\">z</d><c u=\"del\">y</c></entry></view>"));
	}

	@Test
	public void flatTextIsWrittenBackIntoTheLeaves() throws Exception {
		String src = "<p>ab<i>cd</i></p>";
		assertEquals("<view>abcd</view>", forward("<xfndata/>", src));
		// The four-character view is split two and two, matching the lengths of the two leaves it
		// came from.
		assertEquals("<p>wx<i>yz</i></p>", backward("<xfndata/>", src, "<view>wxyz</view>"));
		// A three-character view cannot be split over two leaves and is refused.
		assertRejected("The view string of xfndata must be kept with same length when the view string comes several places!",
				"<xfndata/>", src, "<view>wxy</view>");
		// With no text in the leaves, the forward view is this fixed placeholder string.
		assertEquals("<view>dymmyStr</view>", forward("<xfndata/>", "<a><b/></a>"));
		// The new value goes into the empty leaf b.
		assertEquals("<a><b>yy</b></a>", backward("<xfndata/>", "<a><b/></a>", "<view>yy</view>"));
		String code = "<xseq><xchild/><xfndata/><xsub><xconst>2</xconst><xconst>1</xconst></xsub></xseq>";
		// The slice from 2 with length 1 picks b's text x, so the view y replaces it while the
		// empty a is kept.
		assertEquals("<r><a/><b>y</b></r>", backward(code, "<r><a/><b>x</b></r>", "<view>y</view>"));
	}
}
