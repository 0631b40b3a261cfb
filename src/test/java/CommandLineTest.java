/*
 * Runs programs as command-line jobs over files, and also as an in-memory caller. A file run takes
 * the program, a direction, and the files the job reads and writes. Direction 0 writes the view,
 * and direction 1 writes an edited view back into the source; the tests then read those files
 * back. Edited views mark nodes with a u attribute, such as ins or del, and no mark reaches the
 * source. The last test builds programs directly, setting the static Init.direction before each
 * one is built, and glues them to streams and buffers.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import bix.DocInput;
import bix.Init;
import bix.Input;
import bix.Output;
import bix.Util;
import bix.XAction;
import bix.XSeq;

/**
 * The command-line jobs' rules and error paths: edit marks, typed runs, self-contained programs and
 * in-memory use.
 */
public class CommandLineTest extends ProgramRun {
	/**
	 * A list element holding any number of item elements, each with one name element of string
	 * content.
	 */
	private static final String LIST_TYPE = "<TyElement><label>list</label><TyElement occurrence=\"*\"><label>item</label>"
			+ "<TyElement><label>name</label><TyString/></TyElement></TyElement></TyElement>";

	@Test
	public void nestedEditsAndAModMarkReachTheSource() throws Exception {
		String src = "<source><a k=\"x\">1</a><b m=\"1\" n=\"2\"><c>2</c><d>3</d></b></source>";
		// Expected changes in the source: the text of the mod-marked a, attribute m of b changed
		// to 9, n removed and o added, c deleted and e inserted. The unmarked d is kept.
		assertEquals("<source><a k=\"x\">5</a><b m=\"9\" o=\"3\"><d>3</d><e>4</e></b></source>", backward("<xid/>", src,
				"<view><a u=\"mod\" k=\"x\">5</a><b m=\"9\" o=\"3\"><c u=\"del\">2</c><d>3</d><e u=\"ins\">4</e></b></view>"));
	}

	@Test
	public void badMarksAndChangedTagsAreRefusedAndTheSourceIsKept() throws Exception {
		String code = file("code.xml", "<xid/>");
		String src = file("src.xml", "<source><a>1</a><b><c>2</c></b></source>");
		String view = path("view.xml");
		// A forward run writes the view first, so each edited view below is compared with a known
		// source.
		run(code, "0", src, view);
		file("view.xml", "<view><a>1</a><b u=\"del\"><c u=\"ins\">2</c></b></view>");
		// A del mark on b with an ins mark inside it is refused.
		assertRunRejected("Inconsistent updating flags: del and ins", code, "1", src, view);
		file("view.xml", "<view><a u=\"new\">1</a><b><c>2</c></b></view>");
		// The flag value new is not one of the accepted marks.
		assertRunRejected("Valid updating flags are: ins or del!", code, "1", src, view);
		file("view.xml", "<view><a>1</a><b><d>2</d></b></view>");
		// Renaming c to d is refused even with no mark.
		assertRunRejected("A tag is changed from c to d, not allowed for type safety!", code, "1", src, view);
		file("view.xml", "<view><a>1</a></view>");
		// Dropping b without a del mark is refused.
		assertRunRejected("Wrong updating annotations in the updating view", code, "1", src, view);
		// After the four refusals the source file still holds its first content.
		assertEquals("<source><a>1</a><b><c>2</c></b></source>", read("src.xml"));
	}

	@Test
	public void sourceTypeFromInstructionChecksTheEditedView() throws Exception {
		String code = file("code.xml", "<xseq><xchild/><xmap><xchild/></xmap></xseq>");
		String type = file("type.xml", LIST_TYPE);
		// The source type is named by an import processing instruction inside the source itself,
		// not by a separate argument.
		String src = file("src.xml", "<?import srctype=\"" + type + "\"?>"
				+ "<list><item><name>a</name></item><item><name>b</name></item></list>");
		String view = path("view.xml");
		run(code, "0", src, view);
		assertEquals("<view><name>a</name><name>b</name></view>", read("view.xml"));
		// The view type is expected in view-type.xml next to view.xml: a sequence of any number of
		// name elements.
		assertEquals("<TySeq occurrence=\"*\"><TyElement><label>name</label><TyString/></TyElement></TySeq>",
				read("view-type.xml"));
		file("view.xml", "<view><name>a</name><other u=\"ins\">c</other><name>b</name></view>");
		// An inserted other element does not fit the view type, so the whole edit is refused.
		assertRunRejected("The updated view has incorrect type!", code, "1", src, view);
		// This edit inserts z before a, deletes a and changes b to bb. The written source keeps
		// the import instruction, followed by a newline, before the list.
		file("view.xml", "<view><name u=\"ins\">z</name><name u=\"del\">a</name><name>bb</name></view>");
		run(code, "1", src, view);
		assertEquals("<?import srctype=\"" + type + "\"?>\n<list><item><name>z</name></item><item><name>bb</name></item></list>",
				read("src.xml"));

		// A single-element view is checked against its type too.
		code = file("code.xml", "<xid/>");
		run(code, "0", src, view);
		// With xid the view is the list itself, and an inserted other element among the items
		// breaks the list type.
		file("view.xml", "<list><item><name>z</name></item><other u=\"ins\"/><item><name>bb</name></item></list>");
		assertRunRejected("The updated view has incorrect type!", code, "1", src, view);

		// Without a type, an insertion into an xmap view cannot reach the source.
		code = file("code.xml", "<xseq><xchild/><xmap><xchild/></xmap></xseq>");
		src = file("src.xml", "<list><item><name>a</name></item><item><name>b</name></item></list>");
		run(code, "0", src, view);
		file("view.xml", "<view><name>a</name><name u=\"ins\">c</name><name>b</name></view>");
		assertRunRejected("The xmap must be annotated (both source type and view type) for dealing with insertions!",
				code, "1", src, view);
	}

	@Test
	public void docinputFromAConstantAndAnEncodedDocoutputBothWays() throws Exception {
		String code = file("code.xml", "<xseq><docinput><xconst>" + path("report.xml") + "</xconst></docinput>"
				+ "<xchild/><xchild/><docoutput encoding=\"ISO-8859-1\">" + path("secs.xml") + "</docoutput></xseq>");
		file("report.xml", "<report><sec id=\"s1\"><t>\u00c4</t></sec><sec id=\"s2\"><t>B</t></sec></report>");
		run(code, "0");
		// The file has a declaration naming ISO-8859-1 and a trailing newline. The character Ä is
		// expected as a plain byte, not a reference, because that encoding holds it.
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<view><sec id=\"s1\"><t>\u00c4</t></sec><sec id=\"s2\"><t>B</t></sec></view>\n",
				new String(Files.readAllBytes(Paths.get(path("secs.xml"))), "ISO-8859-1"));
		// The edited view is written in the same encoding. It changes s1's text to Ö, deletes s2,
		// and inserts s3 with its u mark placed before id.
		Files.write(Paths.get(path("secs.xml")), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><view><sec id=\"s1\">"
				+ "<t>\u00d6</t></sec><sec id=\"s2\" u=\"del\"><t>B</t></sec><sec u=\"ins\" id=\"s3\"><t>C</t></sec></view>")
				.getBytes("ISO-8859-1"));
		// This run gets only the program, since the report path sits inside the program's
		// constant.
		run(code, "1");
		assertEquals("<report><sec id=\"s1\"><t>\u00d6</t></sec><sec id=\"s3\"><t>C</t></sec></report>", read("report.xml"));
	}

	private static InputStream stream(String str) throws Exception {
		// The bytes are UTF-8, matching how the views are decoded below.
		return new ByteArrayInputStream(str.getBytes("UTF-8"));
	}

	@Test
	public void callerUsesDocInputStreamsAndATypedBuffer() throws Exception {
		ByteArrayOutputStream view = new ByteArrayOutputStream();
		Init.direction = 0;
		XSeq seq = (XSeq) program("<xseq><xchild/><xchild/></xseq>");
		// DocInput reads the source from the stream, and the Output's first argument receives the
		// view.
		seq.glue(new DocInput(stream("<r><a>1</a><b>2</b></r>"), null, null), new Output(view, null, null));
		seq.tranForward(null);
		assertEquals("<view><a>1</a><b>2</b></view>", view.toString("UTF-8"));
		ByteArrayOutputStream newSrc = new ByteArrayOutputStream();
		Init.direction = 1;
		seq = (XSeq) program("<xseq><xchild/><xchild/></xseq>");
		// For the backward run, DocInput's third argument receives the new source and the Output's
		// stream supplies the edited view.
		seq.glue(new DocInput(stream("<r><a>1</a><b>2</b></r>"), null, newSrc),
				new Output(null, null, stream("<view><a>10</a><b u=\"del\">2</b></view>")));
		seq.tranBackward(null, null);
		// A leading XML declaration is stripped before comparing, so the check does not depend on
		// its form.
		assertEquals("<r><a>10</a></r>", newSrc.toString("UTF-8").replaceFirst("^<\\?xml[^>]*\\?>", "").trim());

		String code = "<xseq><xchild/><xmap><xchild/></xmap></xseq>";
		StringBuffer src = new StringBuffer("<list><item><name>a</name></item><item><name>b</name></item></list>");
		StringBuffer buf = new StringBuffer();
		Init.direction = 0;
		XAction action = Util.glue(new Input(src, LIST_TYPE), program(code), new Output(buf, null));
		// Type inference runs before the transformation, using LIST_TYPE given with the source.
		action.typeinf(null);
		action.tranForward(null);
		// The buffer is expected to start with a declaration, with no newline after it.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><view><name>a</name><name>b</name></view>", buf.toString());
		// The same buffer then holds the edited view, which inserts a name c between a and b.
		buf.replace(0, buf.length(), "<view><name>a</name><name u=\"ins\">c</name><name>b</name></view>");
		Init.direction = 1;
		action = Util.glue(new Input(src, LIST_TYPE), program(code), new Output(buf, null));
		action.typeinf(null);
		action.tranBackward(null, null);
		// Because this source has a type, the insertion into the xmap view is accepted, unlike the
		// untyped file run, and c becomes a new item between a and b.
		assertEquals("<list><item><name>a</name></item><item><name>c</name></item><item><name>b</name></item></list>",
				src.toString().replaceFirst("^<\\?xml[^>]*\\?>", "").trim());
	}
}
