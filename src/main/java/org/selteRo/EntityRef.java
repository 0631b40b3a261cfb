package org.selteRo;

/**
 * An entity reference in content. It is here so that CodeElement.cast, which copies one when it
 * meets it, compiles: the parser expands entities and creates none.
 */
public class EntityRef extends Content {
	/**
	 * Content is Serializable, so every subclass sets its own version id.
	 */
	private static final long serialVersionUID = 1L;
}
