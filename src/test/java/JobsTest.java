/*
 * Runs the program's jobs end to end through ProgramRun, which writes code, source, type and view
 * files into a temporary folder and calls BQMain with direction "0" for forward or "1" for
 * backward. Most tests run forward to get a view, then write an edited view and run backward,
 * checking that the edit reaches the source. In an edited view, u="ins" marks an inserted node and
 * u="del" a deleted one. Other tests pass a type file, let the code name its own files, or glue
 * Input, action and Output objects directly, setting the static Init.direction before each glued
 * call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import bix.Init;
import bix.Input;
import bix.Output;
import bix.Util;

/**
 * The jobs of the program, each run as its users run it.
 */
public class JobsTest extends ProgramRun {
	@Test
	public void forwardRunWritesTheReadmeExampleView() throws Exception {
		// The paths are relative, so this test expects the project root as its working directory.
		String code = new String(Files.readAllBytes(Paths.get("example/code.xml")), "UTF-8");
		String src = new String(Files.readAllBytes(Paths.get("example/src.xml")), "UTF-8");
		assertEquals("<view><title>A</title><title>B</title></view>", forward(code, src));
		// The first view title is edited to AA and the second is marked deleted; the new source
		// shows AA under book and keeps the mag title M.
		assertEquals("<lib><book><title>AA</title></book><mag><title>M</title></mag></lib>",
				backward(code, src, "<view><title>AA</title><title u=\"del\">B</title></view>"));
	}

	@Test
	public void backwardRunPutsChangesInsertionsAndDeletionsBack() throws Exception {
		String src = "<source><a k=\"x\">1</a><b>2</b></source>";
		// With xid the view copies the source's content under a root named view, and the backward
		// run restores the source root's name.
		assertEquals("<view><a k=\"x\">1</a><b>2</b></view>", forward("<xid/>", src));
		// Traced: a's attribute and text change in place, c marked ins is added after a, and b
		// marked del is removed.
		assertEquals("<source><a k=\"y\">10</a><c>3</c></source>", backward("<xid/>", src,
				"<view><a k=\"y\">10</a><c u=\"ins\">3</c><b u=\"del\">2</b></view>"));
		// A processing instruction in the content is kept beside the edit.
		assertEquals("<d><?pb?><p>y</p></d>", backward("<xid/>", "<d><?pb?><p>x</p></d>", "<d><?pb?><p>y</p></d>"));
	}

	@Test
	public void typedRunChecksTheSourceAndInsertsThroughXmap() throws Exception {
		// From list, xchild gives the items, and xmap applies xchild to each item, giving the two
		// name elements.
		String code = file("code.xml", "<xseq><xchild/><xmap><xchild/></xmap></xseq>");
		// A list holds any number of items, and each item holds one string-valued name.
		String type = file("type.xml", "<TyElement><label>list</label><TyElement occurrence=\"*\"><label>item</label>"
				+ "<TyElement><label>name</label><TyString/></TyElement></TyElement></TyElement>");
		String src = file("src.xml", "<list><item><name>a</name></item><item><name>b</name></item></list>");
		// With a type, the arguments are code, direction, source, type and view path, and a
		// forward run also writes view-type.xml next to the view.
		run(code, "0", src, type, path("view.xml"));
		assertEquals("<view><name>a</name><name>b</name></view>", read("view.xml"));
		assertEquals("<TySeq occurrence=\"*\"><TyElement><label>name</label><TyString/></TyElement></TySeq>",
				read("view-type.xml"));
		// The inserted name c sits between a and b, so the backward run adds a new item between
		// the two existing items.
		file("view.xml", "<view><name>a</name><name u=\"ins\">c</name><name>b</name></view>");
		run(code, "1", src, type, path("view.xml"));
		assertEquals("<list><item><name>a</name></item><item><name>c</name></item><item><name>b</name></item></list>",
				read("src.xml"));

		// src still holds this file's path, so the next run reads a list whose child is not an
		// item.
		file("src.xml", "<list><other/></list>");
		try {
			run(code, "0", src, type, path("view.xml"));
			fail();
		} catch (RuntimeException e) {
			assertEquals("The input file has incorrect type!", e.getMessage());
		}

		// An attribute of another name fails its branch, so the next branch of a choice is tried.
		String emp = "<TyElement><label>emp</label><TyUnit/><TyAttSeq><TyAtt><name>%s</name>"
				+ "<requirement>required</requirement></TyAtt></TyAttSeq></TyElement>";
		// Both branches need a required attribute, name in the first and id in the second; the
		// source has only id, so the second branch matches.
		file("type.xml", "<TyChoice>" + String.format(emp, "name") + String.format(emp, "id") + "</TyChoice>");
		run(file("code.xml", "<xid/>"), "0", file("src.xml", "<emp id=\"1\"/>"), type, path("view.xml"));
		assertEquals("<emp id=\"1\"/>", read("view.xml"));
		// A starred member leaves the last value to the member after it.
		file("type.xml", "<TyElement><label>r</label><TySeq><TyElement occurrence=\"*\"><label>e</label><TyUnit/>"
				+ "</TyElement><TyElement><label>e</label><TyUnit/></TyElement></TySeq></TyElement>");
		// code still names code.xml, which the previous case overwrote with xid, so this run
		// copies r through unchanged; the two e elements fit only if the starred member takes one
		// and leaves the last to the plain member.
		run(code, "0", file("src.xml", "<r><e/><e/></r>"), type, path("view.xml"));
		assertEquals("<r><e/><e/></r>", read("view.xml"));

		// A rename whose tag action is untyped leaves its result untyped, and inference does not fail.
		PrintStream out = System.out;
		// Standard output is captured to check the type-check message and is restored in finally,
		// even if the run throws.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// The tag of the element with id t is e, so the root r is renamed to e.
			run(file("code.xml", "<xrename><xseq><xgetid>t</xgetid><xgettag/></xseq></xrename>"), "0",
					file("src.xml", "<r><e id=\"t\"/></r>"), file("type.xml", "<TyElement><label>r</label>"
							+ "<TyElement><label>e</label><TyUnit/></TyElement></TyElement>"), path("view.xml"));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("The input file has correct type!"));
		assertEquals("<e><e id=\"t\"/></e>", read("view.xml"));
	}

	@Test
	public void selfContainedProgramReadsAndWritesItsOwnFiles() throws Exception {
		// The input and output elements inside the code name the source and view files, so run
		// needs only the code and the direction; children that are not book fall to xconst,
		// leaving only A's title.
		String code = file("code.xml", "<xseq><input>" + path("books.xml") + "</input><xchild/>"
				+ "<xmap><xif><xwithtag>book</xwithtag><xchild/><xconst/></xif></xmap>"
				+ "<output encoding=\"ISO-8859-1\">" + path("titles.xml") + "</output></xseq>");
		file("books.xml", "<lib><book><t>A</t></book><mag><t>M</t></mag></lib>");
		run(code, "0");
		assertEquals("<t>A</t>", read("titles.xml"));
		// read() strips the declaration, so the encoding is checked on the raw file.
		assertTrue(new String(Files.readAllBytes(Paths.get(path("titles.xml"))), "UTF-8").contains("ISO-8859-1"));
		file("titles.xml", "<t>\u00c4</t>");
		run(code, "1");
		assertEquals("<lib><book><t>\u00c4</t></book><mag><t>M</t></mag></lib>", read("books.xml"));
	}

	@Test
	public void importedLibraryFunctionRunsBothWays() throws Exception {
		// The function takes the children of its parameter x.
		file("lib.xml", "<library><function name=\"content\" p=\"x\"><xvar>x</xvar><xchild/></function></library>");
		// The import instruction ahead of the root names the library file by path.
		String code = "<?import library=\"" + path("lib.xml") + "\"?>"
				+ "<xfunapp><name>content</name><args><xid/></args></xfunapp>";
		String src = "<note><to>Tove</to><from>Jani</from></note>";
		assertEquals("<view><to>Tove</to><from>Jani</from></view>", forward(code, src));
		assertEquals("<note><to>Tove</to><from>Jan</from></note>",
				backward(code, src, "<view><to>Tove</to><from>Jan</from></view>"));
	}

	@Test
	public void childrenBecomeAttributesAndAnEditGoesBack() throws Exception {
		// xstore keeps the person element as p; xchcont rebuilds its content from p's children,
		// each made into an attribute named by its tag and valued by its child text.
		String code = "<xseq><xstore>p</xstore><xchcont><xseq><xvar>p</xvar><xchild/>"
				+ "<xmap><xmakeatt><xgettag/><xchild/></xmakeatt></xmap></xseq></xchcont></xseq>";
		String src = "<person><name>Ann</name><city>Oslo</city></person>";
		assertEquals("<person name=\"Ann\" city=\"Oslo\"/>", forward(code, src));
		assertEquals("<person><name>Anna</name><city>Oslo</city></person>",
				backward(code, src, "<person name=\"Anna\" city=\"Oslo\"/>"));
	}

	@Test
	public void namespaceUriEditReachesTheSource() throws Exception {
		String code = "<xseq><xnamespace/><xnsuri/></xseq>";
		String src = "<doc xmlns=\"urn:old\"><a>1</a></doc>";
		assertEquals("<view>urn:old</view>", forward(code, src));
		// The root takes the new URI, while a gets an explicit xmlns holding the old URI, so a's
		// namespace is unchanged.
		assertEquals("<doc xmlns=\"urn:new\"><a xmlns=\"urn:old\">1</a></doc>",
				backward(code, src, "<view>urn:new</view>"));
	}

	@Test
	public void elementSelectedByIdIsEditedInPlace() throws Exception {
		// xgetid s2 picks, from the report's children, the sec whose id attribute is s2.
		String code = file("code.xml", "<xseq><docinput>" + path("report.xml") + "</docinput><xchild/>"
				+ "<xgetid>s2</xgetid><docoutput>" + path("sec.xml") + "</docoutput></xseq>");
		file("report.xml", "<report><sec id=\"s1\"><t>A</t></sec><sec id=\"s2\"><t>B</t></sec></report>");
		run(code, "0");
		assertEquals("<sec id=\"s2\"><t>B</t></sec>", read("sec.xml"));
		file("sec.xml", "<sec id=\"s2\"><t>Beta</t></sec>");
		run(code, "1");
		assertEquals("<report><sec id=\"s1\"><t>A</t></sec><sec id=\"s2\"><t>Beta</t></sec></report>",
				read("report.xml"));

		// Under xmap, the items without the id have empty, unchanged views.
		String mapped = "<xseq><xchild/><xmap><xgetid>k2</xgetid></xmap></xseq>";
		String src = "<r><q id=\"k1\">a</q><q id=\"k2\">b</q><q>c</q></r>";
		assertEquals("<q id=\"k2\">b</q>", forward(mapped, src));
		assertEquals("<r><q id=\"k1\">a</q><q id=\"k2\">B</q><q>c</q></r>", backward(mapped, src, "<q id=\"k2\">B</q>"));
	}

	@Test
	public void callerGluesBuffersAndStreamsAroundAProgram() throws Exception {
		StringBuffer src = new StringBuffer("<r><a>1</a></r>");
		StringBuffer view = new StringBuffer();
		Init.direction = 0;
		Util.glue(new Input(src, null), program("<xchild/>"), new Output(view, null)).tranForward(null);
		// A buffer view gets a declaration and no view wrapper, since the result root is a.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a>1</a>", view.toString());
		view.replace(0, view.length(), "<a>2</a>");
		Init.direction = 1;
		Util.glue(new Input(src, null), program("<xchild/>"), new Output(view, null)).tranBackward(null, null);
		// The backward run rewrites src in place; its declaration is stripped before comparing.
		assertEquals("<r><a>2</a></r>", src.toString().replaceFirst("^<\\?xml[^>]*\\?>", "").trim());

		ByteArrayOutputStream newView = new ByteArrayOutputStream();
		Init.direction = 0;
		// In the stream form the forward view is wrapped in view and has no declaration.
		Util.glue(new Input(new ByteArrayInputStream("<r>x</r>".getBytes("UTF-8")), null, null),
				program("<xchild/>"), new Output(newView, null, null)).tranForward(null);
		assertEquals("<view>x</view>", newView.toString("UTF-8"));
		ByteArrayOutputStream newSrc = new ByteArrayOutputStream();
		Init.direction = 1;
		// Input's third argument receives the new source, and Output's third argument supplies the
		// edited view.
		Util.glue(new Input(new ByteArrayInputStream("<r>x</r>".getBytes("UTF-8")), null, newSrc),
				program("<xchild/>"),
				new Output(null, null, new ByteArrayInputStream("<view>y</view>".getBytes("UTF-8")))).tranBackward(null, null);
		assertEquals("<r>y</r>", newSrc.toString("UTF-8").replaceFirst("^<\\?xml[^>]*\\?>", "").trim());

		// A new source that cannot be written is a failure for the caller.
		OutputStream full = new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("disk full");
			}
		};
		try {
			Util.glue(new Input(new ByteArrayInputStream("<r>x</r>".getBytes("UTF-8")), null, full), program("<xchild/>"),
					new Output(null, null, new ByteArrayInputStream("<view>y</view>".getBytes("UTF-8")))).tranBackward(null, null);
			fail();
		} catch (RuntimeException e) {
			// The IOException reaches the caller as a RuntimeException whose message carries the
			// cause's text.
			assertTrue(e.getMessage().contains("disk full"));
		}
	}
}
