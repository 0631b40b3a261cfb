package org.selteRo;

import java.io.Serializable;

/**
 * A node that an element or a document holds in its content: an element, a text, a processing
 * instruction. It carries an id, -1 until set, and an updating status, 0 until set (1 changed,
 * 2 deleted, 3 inserted). Nodes keep no parent link, so one node may stand in several lists.
 */
public abstract class Content implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	int id = -1;
	/**
	 * Element.getUpdatingSum adds these statuses, so 0 must mean unchanged.
	 */
	int updatingStatus = 0;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getUpdatingStatus() {
		return updatingStatus;
	}

	public void setUpdatingStatus(int status) {
		updatingStatus = status;
	}

	/**
	 * Returns a copy that keeps the id and the updating status.
	 */
	public Object clone() {
		try {
			// Shallow. Element overrides clone to copy its lists as well.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class is Cloneable. Wrapping it spares callers a throws
			// clause.
			throw new RuntimeException(e);
		}
	}
}
