package bix;

import java.util.AbstractList;

/** This class implements the empty List
 */
public class ListNull extends AbstractList{
	/**
	 * Always empty. get returns null for any index without a range check.
	 */
	public Object get(int index) {
		return null;
	}
	public int size() {
		return 0;
	}
}
