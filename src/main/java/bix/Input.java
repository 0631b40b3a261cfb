/*
 * Reads an XML source document and its optional type document, hands the source's top-level values
 * forward, and writes an updated value list back out. Each constructor picks a source: a file
 * name, whose type file comes from an "import" processing instruction with a "srctype"
 * pseudo-attribute; a code element, with an optional "srcty" type looked up in Init.typetable;
 * streams; or a string buffer. tranForward builds the value list from the parsed document and
 * checks it against the type once per instance. tranBackward wraps the list the same way and sends
 * it to the stream, the file or the buffer, whichever the constructor set up. typeinf reports the
 * source type from the type document or from the annotation.
 */
package bix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.JDOMException;
import org.selteRo.ProcessingInstruction;
import org.selteRo.input.SAXBuilder;
import org.selteRo.output.XMLOutputter;

/**The class represents the nodes named "input"*/

public class Input implements XAction
{
	/**
	 * Set only by the file-name and code-element constructors; dump writes it out, and
	 * tranBackward passes it to Util.showElementFile when neither a stream nor a buffer was given.
	 */
	String srcfilename = null;
	String typefilename =null;
	/**
	 * Non-null only with the string constructor; tranBackward overwrites the whole buffer in
	 * place, so the caller's buffer receives the new source text.
	 */
	StringBuffer srcfile = null;
	String typefile = null;
	/**
	 * Type taken from the srcty attribute; tranForward and typeinf use it only when typedoc is
	 * null.
	 */
	Element annoSrcTy = null;
	/**
	 * Set before the first check in tranForward, so the source is type-checked at most once per
	 * instance, even if that check threw.
	 */
	boolean alreadytyped = false;

	Document srcdoc = null;
	Document typedoc = null;
	/**
	 * When set, tranBackward serializes to this stream and ignores the file and buffer targets.
	 */
	OutputStream newSrc;
	/**The following variables are applied for the typeinf() method*/
	Element ty_arg;
	Element ty_result;
	public Input(String srcfn)
	{
		srcfilename = srcfn;
		buildDocandType();
	}

	public Input(CodeElement elm)
	{
		srcfilename = elm.getTextTrim();
		buildDocandType();
		// This runs after buildDocandType, and tranForward and typeinf both test typedoc first, so
		// a type found through the import instruction wins over srcty.
		Attribute srctyatt = elm.getAttribute("srcty");
		if(srctyatt != null){
			String tyname = srctyatt.getValue();
			Element elmtypedef = Init.typetable.getDefinition(tyname);
			this.annoSrcTy = elmtypedef;
		}
	}

	public Input(InputStream src, InputStream type, OutputStream newSrc)
	{
		// Only this constructor sets newSrc, which routes tranBackward to the stream.
		this.newSrc = newSrc;
		SAXBuilder srcbuilder = newBuilder();
		SAXBuilder typebuilder = newBuilder();

		try{
			this.srcdoc = srcbuilder.build(src);
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during reading a source.");
		}

		try{
			// A null type stream leaves typedoc null, and this constructor leaves annoSrcTy null,
			// so no type check happens unless setTyDoc is called later.
			if(type != null){
				this.typedoc = typebuilder.build(type);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during reading a type.");
		}
	}

	public Input(StringBuffer docStr, String typeStr)
	{
		this.srcfile = docStr;
		this.typefile = typeStr;
		// docStr is held by reference in srcfile, so tranBackward can overwrite it for the caller.
		StringReader docRd = new StringReader(srcfile.toString());
		SAXBuilder srcbuilder = newBuilder();
		SAXBuilder typebuilder = newBuilder();
		// A parse error of the source or of the type is printed and rethrown.
		try
		{
			this.srcdoc = srcbuilder.build(docRd);
			if(typeStr != null){
				StringReader typeRd = new StringReader(typefile);
				this.typedoc = typebuilder.build(typeRd);
			}
		}catch(JDOMException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during reading a source or its type.");
		}catch(IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during reading a source or its type.");
		}
	}

	/**get the encoding method*/
	private void getInputEncoding(){
		// Walks only the document's prolog. It stops at the root element, skips instructions with
		// other targets, and copies the encoding pseudo-attribute of the first "xml" instruction
		// into the shared Init.encoding.
		List content = srcdoc.getContent();
		Iterator iterator = content.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if(obj instanceof ProcessingInstruction){
				ProcessingInstruction pi = (ProcessingInstruction)obj;
				String piname = pi.getTarget();
				if(!piname.equals("xml")){
					continue;
				}else{
					String encoding = pi.getPseudoAttributeValue("encoding");
					Init.encoding = encoding;
					break;
				}
			}else if(obj instanceof Element)
				break;
		}
	}

	/**build source document and its type*/
	private void buildDocandType(){
		SAXBuilder srcbuilder = newBuilder();
		try
		{
			this.srcdoc = srcbuilder.build(srcfilename);

			List content = srcdoc.getContent();
			Iterator iterator = content.iterator();

			// Only the prolog is searched, because the loop ends at the root element. An import
			// instruction without srctype is skipped. The first one that names srctype decides the
			// type file, which is parsed at once, and any later ones are ignored.
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if(obj instanceof ProcessingInstruction){
					ProcessingInstruction pi = (ProcessingInstruction)obj;
					String piname = pi.getTarget();
					if(piname.equals("import")){
						typefilename = pi.getPseudoAttributeValue("srctype");
						if(typefilename == null){
							continue;
						}else{
							SAXBuilder typebuilder = newBuilder();
							if (this.typedoc == null){
								this.typedoc = typebuilder.build(typefilename);
							}
							break;
						}
					}
				}else if(obj instanceof Element)
					break;
			}//end while
		}catch(JDOMException e)
		{
			e.printStackTrace();
			Util.throwException("The source file from <input> is not well-formed!");
		}catch(IOException e)
		{
			e.printStackTrace();
			Util.throwException("The source file from <input> is not well-formed!");
		}
	}

	/**Forward transformation*/
	public List tranForward(List S){
		// S is not read; the values come from the parsed source. A root named source yields its
		// children, so <source><a/><b/></source> gives [a, b], while any other root is returned
		// alone, so <a/> gives [a].
		Element srcelm = srcdoc.getRootElement();
		List V;
		if(srcelm.getName().equals("source"))
			V = srcelm.removeContent();
		else{
			V = new ArrayList();
			V.add(srcelm);
		}
		// Under direction 0, a value list that fails its type stops the run; the type document's
		// root is preferred over annoSrcTy.
		if(!this.alreadytyped && Init.direction == 0){
			this.alreadytyped = true;
			if (this.typedoc != null){
				Element tyelm = typedoc.getRootElement();
				boolean b = Util.typingValues(V, tyelm);
				if(b){
					System.out.println("The input file has correct type!");
				}else
					Util.throwException("The input file has incorrect type!");
			}else if (this.annoSrcTy != null)
			{
				boolean b = Util.typingValues(V, this.annoSrcTy);
				if(b){
					System.out.println("The input file has correct type!");
				}else
					Util.throwException("The input file has incorrect type!");
			}
		}

		// Under direction 1 the typing call still runs on V, but its result is ignored, so a
		// mismatch does not stop the run.
		if(!this.alreadytyped && Init.direction == 1 ){
			this.alreadytyped = true;
			if (this.typedoc != null){
				Element tyelm = typedoc.getRootElement();
				Util.typingValues(V, tyelm);

			}else if(this.annoSrcTy != null)
			{
				Util.typingValues(V, this.annoSrcTy);
			}
		}

		return V;
	}

	/**Backword transformation*/
	public List tranBackward(List S, List V){
		// The target depends on which constructor ran: the newSrc stream, else the srcfilename
		// file when no buffer was given, else the srcfile buffer. In each branch, more than one
		// value is wrapped in a new source element. Otherwise V's only item must be an Element and
		// becomes the root, and an empty V fails at V.get(0).
		if(this.newSrc != null){
			if(V.size()>1){
				Element outelm = new Element("source");
				outelm.setContent(V);
				// The parsed source document is reused with only its root replaced, so the rest of
				// its content goes back out with the new values.
				this.srcdoc.setRootElement(outelm);

				XMLOutputter serializer = new XMLOutputter();
				// Init.encoding is shared and may be set by the Output constructors, so the output
				// encoding follows the one given there.
				if(Init.encoding != null)
					serializer.setFormat(serializer.getFormat().setEncoding(Init.encoding));
				
				try{
					serializer.output(this.srcdoc,this.newSrc);
				}catch(Exception e){
					e.printStackTrace();
					throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during outputting a new source.");
				}
			}else{
				Element outelm = (Element)V.get(0);
				this.srcdoc.setRootElement(outelm);
				XMLOutputter serializer = new XMLOutputter();
				if(Init.encoding != null)
					serializer.setFormat(serializer.getFormat().setEncoding(Init.encoding));
				try{
					serializer.output(this.srcdoc, this.newSrc);
				}catch(Exception e){
					e.printStackTrace();
					throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during outputting a new source.");
				}
			}
		}else{
			if(this.srcfile == null){
				if(V.size() > 1)
				{
					Element outelm = new Element("source");
					outelm.setContent(V);
					//show to out put file
					Util.showElementFile(srcfilename, outelm, this.typefilename);
				}
				else
				{
					Element outelm = (Element)V.get(0);
					Util.showElementFile(srcfilename, outelm, typefilename);
				}
			}else{
				if(V.size() > 1 ){
					Element outelm = new Element("source");
					outelm.setContent(V);
					this.srcdoc.setRootElement(outelm);
					XMLOutputter serializer = new XMLOutputter();
					String str = serializer.outputString(this.srcdoc);

					// The buffer's whole contents are replaced rather than appended to, so the
					// caller's buffer holds only the new document.
					this.srcfile.replace(0, this.srcfile.length(), str);
				}else{
					Element outelm = (Element)V.get(0);
					this.srcdoc.setRootElement(outelm);
					XMLOutputter serializer = new XMLOutputter();
					String str = serializer.outputString(this.srcdoc);
					this.srcfile.replace(0, this.srcfile.length(), str);
				}
			}
		}
		// S is passed through unchanged.
		return S;
	}


	/**codeelement*/
	public CodeElement dump()
	{
		// Builds <input><source>srcfilename</source></input>, adding a type child only when an
		// import instruction supplied typefilename.
		CodeElement elmcode = new CodeElement("input");

		CodeElement elmcode0 = new CodeElement("source");
		elmcode0.setText(srcfilename);

		List content = elmcode.getContent();
		content.add(elmcode0);

		if(typefilename != null)
		{
			CodeElement elmcode1 = new CodeElement("type");
			elmcode1.setText(typefilename);
			content.add(elmcode1);
		}
		return elmcode;
	}

	/**Type inference*/
	public Element typeinf(Element argtype){
		// Returns the type document's root, else annoSrcTy, else null. argtype is only recorded in
		// ty_arg and does not affect the result.
		if(argtype == null){
			this.ty_arg = null;
		}else{
			this.ty_arg = argtype;
		}
		if(this.typedoc == null && this.annoSrcTy != null){
			this.ty_result = this.annoSrcTy;
			return this.ty_result;
		}else if(this.typedoc == null && this.annoSrcTy == null){
			this.ty_result = null;
			return null;
		}else{
			Element tyelm = typedoc.getRootElement();
			// The shared counter Init.typeId is handed to Util.makeTypeId and replaced by what it
			// returns, so ids keep advancing across calls.
			Init.typeId = Util.makeTypeId(tyelm, Init.typeId);
			this.ty_result = tyelm;
			return this.ty_result;
		}

	}

	/**
	 * Each parser in this class is built with external general entities, external parameter
	 * entities and external DTD loading turned off, so parsing does not fetch outside resources.
	 */
	private static SAXBuilder newBuilder(){
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/**
	 * Replaces typedoc from a file name, so later tranForward and typeinf calls use it ahead of
	 * annoSrcTy. A check that tranForward has already done is not repeated.
	 */
	public void setTyDoc(String tyfile){
		SAXBuilder typebuilder = newBuilder();
		try {
			// A type file that cannot be read or parsed stops the run.
			this.typedoc = typebuilder.build(tyfile);
		} catch (JDOMException e) {
			e.printStackTrace();
			Util.throwException("The source type file is not well-formed!");
		}catch (IOException e) {
			e.printStackTrace();
			Util.throwException("The source type file is not well-formed!");
		}
	}
}
