package org.selteRo;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The live content of an element. A String added to it becomes a Text; any other item must be a
 * Content, and null is refused.
 */
public class ContentList extends AbstractList implements Serializable {
	private static final long serialVersionUID = 1L;

	List items = new ArrayList();

	ContentList() {
	}

	public Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public void add(int index, Object obj) {
		items.add(index, toContent(obj));
		// Raising modCount makes iterators over the list fail fast after a structural change.
		modCount++;
	}

	public Object set(int index, Object obj) {
		// set is not structural, so modCount is left as it is.
		return items.set(index, toContent(obj));
	}

	public Object remove(int index) {
		modCount++;
		return items.remove(index);
	}

	private static Content toContent(Object obj) {
		// Refused here, so every item is a Content and the casts in Element never meet a null.
		if (obj == null) {
			throw new IllegalArgumentException("A null cannot be added to content!");
		}
		if (obj instanceof String) {
			return new Text((String) obj);
		}
		// Any other type throws ClassCastException.
		return (Content) obj;
	}
}
