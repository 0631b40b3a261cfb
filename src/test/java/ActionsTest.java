/*
 * Checks single actions through forward and backward runs of small programs. Each test gives a
 * program and a source, and expects either a forward view, or the source after an edited view is
 * run back. Where the edited view is refused, it expects the error message instead. Constant,
 * boolean and computed views accept only an unchanged view.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * xconst, xfree (through xlet), xeq, xexist, xcount and xdistinct, run through BQMain.
 */
public class ActionsTest extends ProgramRun {
	@Test
	public void constantGivesItsValuesAndRejectsAnEditedView() throws Exception {
		String code = "<xseq><xchild/><xconst>a<b k=\"1\">c</b></xconst></xseq>";
		// The xchild result is replaced by the constant, which forms the whole view inside a view
		// element.
		assertEquals("<view>a<b k=\"1\">c</b></view>", forward(code, "<r><x/></r>"));
		assertEquals("<r><x/></r>", backward(code, "<r><x/></r>", "<view>a<b k=\"1\">c</b></view>"));
		// Changing only attribute k from 1 to 2 is enough for the constant's view to be refused.
		assertRejected("The view of xconst cannot be changed!", code, "<r><x/></r>", "<view>a<b k=\"2\">c</b></view>");
	}

	@Test
	public void letBindsItsVariableAndAnEditThroughItReachesTheSource() throws Exception {
		String code = "<xlet><var>x</var><xseq><xvar>x</xvar><xchild/></xseq></xlet>";
		String src = "<note><to>Tove</to><from>Jani</from></note>";
		assertEquals("<view><to>Tove</to><from>Jani</from></view>", forward(code, src));
		assertEquals("<note><to>Tove</to><from>Jan</from></note>",
				backward(code, src, "<view><to>Tove</to><from>Jan</from></view>"));
	}

	@Test
	public void equalitySteersAnIf() throws Exception {
		// Only the child whose tag equals b passes the xeq test, so the view holds its text 2, and
		// the edit to 20 changes that b alone.
		String code = "<xseq><xchild/><xmap><xif><xeq><xgettag/><xconst>b</xconst></xeq>"
				+ "<xchild/><xconst/></xif></xmap></xseq>";
		String src = "<r><a>1</a><b>2</b></r>";
		assertEquals("<view>2</view>", forward(code, src));
		assertEquals("<r><a>1</a><b>20</b></r>", backward(code, src, "<view>20</view>"));
	}

	@Test
	public void existenceSteersAnIf() throws Exception {
		String code = "<xseq><xchild/><xmap><xif><xseq><xchild/><xexist/></xseq><xid/><xconst/></xif></xmap></xseq>";
		String src = "<r><a>1</a><b/></r>";
		// Element a has a child (its text), so it passes and is kept whole. The empty b gets the
		// empty constant, and the single element in the view is expected without a view wrapper.
		assertEquals("<a>1</a>", forward(code, src));
		assertEquals("<r><a>one</a><b/></r>", backward(code, src, "<a>one</a>"));
		assertEquals("<view>true</view>", forward("<xexist/>", src));
		assertRejected("The view of xexist cannot be changed!", "<xexist/>", src, "<view>false</view>");
	}

	@Test
	public void countCountsAndCannotBeChanged() throws Exception {
		String code = "<xseq><xchild/><xcount/></xseq>";
		// The text c counts as a child, so two elements and one text give 3.
		assertEquals("<view>3</view>", forward(code, "<r><a/><b/>c</r>"));
		assertRejected("The view of xcount cannot be changed!", code, "<r><a/><b/>c</r>", "<view>4</view>");
	}

	@Test
	public void distinctDropsARepeat() throws Exception {
		String code = "<xseq><xchild/><xdistinct/></xseq>";
		// The third child equals the first in tag and content, so only the first is kept.
		assertEquals("<view><a>1</a><b/></view>", forward(code, "<r><a>1</a><b/><a>1</a></r>"));
		assertRejected("The view of xdistinct cannot be changed!", code, "<r><a>1</a><b/><a>1</a></r>",
				"<view><a>2</a><b/></view>");
	}
}
