package org.selteRo;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.selteRo.filter.Filter;

/**
 * Nodes holding ordered child content. The indices used by indexOf, getContent(int) and
 * removeContent(int) all refer to the same ordering. Implementations are also cloneable and
 * serializable.
 */
public interface Parent extends Cloneable, Serializable {
	 /**
     * Returns the number of content elements of this parent.
     *
     * @return size of the content.
     */
    public int getContentSize();
    
    /**
     * Returns the index at which the requested child <code>{@link Content}</code>
     * is stored in this parent.
     *
     * @param child <code>Content</code> to obtain index of.
     * @return index of child content.
     */
    public int indexOf(Content child);
    
    /**
     * Returns a cloned <code>{@link List}</code> of the content for this parent.
     *
     * @return the content list.
     */
    public List cloneContent();
    
    /**
     * Returns the content child at the specified index.
     *
     * @param index position at which to find the child content.
     * @return the requested Content.
     */
    public Content getContent(int index);

	/**
     * Returns a <code>{@link ContentList}</code> of the content for
     * this parent.
     *
     * @return the content list.
     */
    public ContentList getContent();
    
    /**
     * Returns a <code>{@link List}</code> of the content of this parent
     * that matches the supplied filter.
     *
     * @param filter filter to apply.
     * @return List - a filtered <code>List</code> of the parent
     * content.
     */
    public List getContent(Filter filter);
    
    /**
     * Removes the child content at the specified index.
     *
     * @param index position at which to find the child content
     * @return the content removed.
     */
    public Content removeContent(int index);

	/**
     * Removes all child content from this parent.
     *
     * @return the removed content.
     */
    public List removeContent();
   
    
	 /**
     * Removes the specified child content.
     *
     * @param child <code>Content</code> to remove.
     * @return whether the child was removed.
     */
    public boolean removeContent(Content child);
    
    /**
     * Removes the child content of this parent that
     * matches the supplied filter.
     *
     * @param filter supplies the rule with which to filter the removal of
     *        content.
     * @return the removed content.
     */
    public List removeContent(Filter filter);

	/**
     * Returns a clone of this parent.
     *
     * @return the clone.
     */
    public Object clone();
    
    /** 
     * Returns an iterator over all descendants under this parent.
     *
     * @return Iterator - list of descendants. */ 
    public Iterator getDescendants();

    /** 
     * Returns an iterator over all descendants under this parent
     * that match the filter.
     *
     * @param filter filter to apply to all content matching.
     * @return Iterator - list of descendants.
     */
    public Iterator getDescendants(Filter filter);
    
    /**
     * Returns the parent that holds this node.
     */
    public Parent getParent();
    
    /**
     * Returns the document that this node belongs to.
     */
    public Document getDocument();
}
