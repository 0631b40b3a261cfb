package org.selteRo.adapters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.selteRo.DocType;
import org.selteRo.JDOMException;
import org.w3c.dom.Document;

/**
 * Creates DOM documents from files and streams or from scratch.
 *
 */
public interface DOMAdapter  {

   
    /**
     * This creates a new DOM <code>Document</code> from an existing
     * XML document file, optionally validating it based upon the DTD
     * specification present in that document. 
     *
     * @param file <code>File</code> to read document from.
     * @param validate <code>boolean</code> indicating validation should 
     *        occur.
     * @return <code>Document</code> - new DOM tree.
     * @throws IOException when I/O error occurs.
     * @throws JDOMException when errors occur in parsing.
     */
    public Document getDocument(File file, boolean validate)
        throws IOException, JDOMException;
   
    /**
     * This creates a new DOM <code>Document</code> from an existing
     * XML document input stream, optionally validating it based upon 
     * the DTD specification present in that document. 
     *
     * @param in <code>InputStream</code> to read document from.
     * @param validate <code>boolean</code> indicating validation should 
     *        occur.
     * @return <code>Document</code> - new DOM tree.
     * @throws IOException when I/O error occurs.
     * @throws JDOMException when errors occur in parsing.
     */
    public Document getDocument(InputStream in, boolean validate)
        throws IOException, JDOMException;
    
     
   
    /**
     * This creates a new DOM implementation-specific <code>Document</code> attached 
     * to no parser, containing no nodes.
     *
     * @return <code>Document</code> - new DOM tree.
     * @throws JDOMException when errors occur in creating nodes.
     */
    public Document createDocument() throws JDOMException; 

    /**
     * This creates a new DOM<code>Document</code> attached 
     * to no parser, containing a specified <code>DocType</code>.
     * 
     * @param dt <code>DocType</code> to add to <code>Document</code>
     * @return <code>Document</code> - new DOM tree.
     * @throws JDOMException when errors occur in creating nodes.
     */
    public Document createDocument(DocType dt) throws JDOMException;
}
