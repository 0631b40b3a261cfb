import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.selteRo.input.SAXBuilder;

import bix.CodeElement;
import bix.Init;
import bix.XAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs programs through BQMain on files in a temporary folder.
 */
public abstract class ProgramRun {
	/**
	 * There is a fresh folder for each test, deleted after it, so file names can repeat across
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes the file and returns its path. */
	protected String file(String name, String content) throws IOException {
		File file = new File(tmp.getRoot(), name);
		// The file is written as UTF-8 with no XML declaration.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/** The file's content without its XML declaration. */
	protected String read(String name) throws IOException {
		String str = new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
		// The result is trimmed as well, since written files may end in a line break.
		return str.replaceFirst("^<\\?xml[^>]*\\?>", "").trim();
	}

	protected void run(String... args) {
		// BQMain runs in this JVM, so static state such as Init.direction carries between runs,
		// and failures arrive as RuntimeException.
		BQMain.main(args);
	}

	/** Runs the program forward on the source and returns the view. */
	protected String forward(String code, String src) throws IOException {
		run(file("code.xml", code), "0", file("src.xml", src), path("view.xml"));
		return read("view.xml");
	}

	/** Runs the program backward from the source and the edited view, and returns the new source. */
	protected String backward(String code, String src, String view) throws IOException {
		// The backward run overwrites src.xml with the new source.
		run(file("code.xml", code), "1", file("src.xml", src), file("view.xml", view));
		return read("src.xml");
	}

	protected String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	/** Runs BQMain on the arguments and checks that it stops with the message. */
	protected void assertRunRejected(String message, String... args) {
		try {
			run(args);
			// fail() throws an AssertionError, which the catch below does not take.
			fail();
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/** Runs the program backward and checks that it stops with the message. */
	protected void assertRejected(String message, String code, String src, String view) throws Exception {
		assertRunRejected(message, file("code.xml", code), "1", file("src.xml", src), file("view.xml", view));
	}

	/** The program's action, made as BQMain makes it. */
	protected static XAction program(String code) throws Exception {
		Init.init();
		return CodeElement.cast(new SAXBuilder().build(new StringReader(code)).getRootElement()).makeAction();
	}
}
