/*
 * Turns a value list into a "view" XML document in the forward direction, and reads an edited view
 * back into a value list in the backward direction. The constructors pick the target: a file name,
 * a string buffer, or a pair of streams. The ones that take an encoding set the shared
 * Init.encoding. tranForward stores the element it builds in originalView, and tranBackward passes
 * that element, along with the re-read view, to Util.annoModElm. typeinf derives the view type
 * and, when the target is a file, writes it to a "-type.xml" file. The result is kept in typefile
 * so the edited view can be checked.
 */
package bix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.JDOMException;
import org.selteRo.Text;
import org.selteRo.input.SAXBuilder;
import org.selteRo.output.XMLOutputter;

public class Output implements XAction{
	String tgtfilename = null;
	String typefilename =null;
	StringBuffer tgtfile = null;
	Element typefile = null;
	/**
	 * Element built by the last tranForward call; tranBackward passes it, together with the
	 * re-read view, to Util.annoModElm.
	 */
	Element originalView = null;
	InputStream view;
	OutputStream newView;
	/**The following variables are applied for the typeinf() method*/
	Element ty_arg;
	Element ty_result;
	
	public Output(String tgtfn){
		this.tgtfilename = tgtfn;
	}
	public Output(String tgtfn, String typefn){
		this.tgtfilename = tgtfn;
	}
	
	public Output(CodeElement elm){
		String tgtfn = elm.getTextTrim();
		this.tgtfilename = tgtfn;
		// Overwrites the shared Init.encoding, which the serializers in both Input and Output
		// read.
		Init.encoding = elm.getAttributeValue("encoding");
	}
	
	public Output(StringBuffer docStr, String encoding){
		this.tgtfile = docStr;
		Init.encoding = encoding;
	}
	
	public Output(OutputStream newView, String encoding, InputStream view){
		this.view = view;
		this.newView = newView;
		Init.encoding = encoding;
	}
	
	/**Forward transformation*/
	public List tranForward(List S){
		Element outelm = null;
		// Several values are wrapped in "view", and an empty list gives an empty "view". A single
		// String or Text becomes the text of a "view". A single Attribute is rejected, and any
		// other single value is wrapped in "view" as several values are.
		if(S.size()>1){
			outelm = new Element("view");
			outelm.setContent(S);
		}else if(S.size() == 0){
			outelm = new Element("view");
		}else if(S.size() == 1){
			Object obj = S.get(0);
			// A single Element becomes the output root itself, without a view wrapper.
			if(obj instanceof Element){
				outelm = (Element)obj;
			}else if(obj instanceof String){
				String str = (String)obj;
				outelm = new Element("view");
				outelm.setText(str);
			}else if(obj instanceof Text){
				Text txt = (Text)obj;
				outelm = new Element("view");
				outelm.setText(txt.getValue());
			}else if(obj instanceof Attribute){
				Util.throwException("Attribute cannot be output!");
			}else{
				outelm = new Element("view");
				outelm.setContent(S);
			}
			
		}
		this.originalView = outelm;
		
		// Under direction 1 only originalView is recorded, and nothing is written.
		if(Init.direction == 1)
			return S;
		
		// Destination precedence: the newView stream, then the tgtfilename file, then the tgtfile
		// buffer.
		if(this.newView != null){
			XMLOutputter serializer = new XMLOutputter();
			if(Init.encoding != null)
				serializer.setFormat(serializer.getFormat().setEncoding(Init.encoding));
			try{
				serializer.output(outelm,this.newView);
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during outputting a new view.");
			}
		}else if(this.tgtfilename != null){
			Util.showElementFile(tgtfilename,outelm);
		}else{
			XMLOutputter serializer = new XMLOutputter();
			String str;
			// The buffer path writes the XML declaration by hand, naming Init.encoding, or UTF-8
			// when it is unset, ahead of the serialized element.
			if(Init.encoding != null)
				str = "<?xml version=\"1.0\" encoding=\"" + Init.encoding + "\"?>" + serializer.outputString(outelm);
			else
				str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + serializer.outputString(outelm);
			// The whole buffer is replaced, so the caller sees only the new view.
			this.tgtfile.replace(0,this.tgtfile.length(),str);
		}
		return S;
	}
	
	/**Backword transformation*/
	public List tranBackward(List S, List V){
		// The edited view is read back from the same kind of place tranForward wrote to: the view
		// stream, the file, or the buffer.
		SAXBuilder tgtbuilder = newBuilder();
		Document tgtdoc = null;

		try{
			if(this.view != null){
				try{
					tgtdoc = tgtbuilder.build(this.view);
				}catch(Exception e){
					e.printStackTrace();
					throw new RuntimeException(e.getClass().getName() + ": '" + e.getMessage() + "' was occured during reading a view.");
				}
			}else if(this.tgtfilename != null){
				tgtdoc = tgtbuilder.build(tgtfilename);
			}else{
				StringReader tgtRd = new StringReader(tgtfile.toString());
				tgtdoc = tgtbuilder.build(tgtRd);
			}
		}catch(JDOMException e)
		{
			e.printStackTrace();
			Util.throwException("The target file from <output> is not well-formed!");
		}catch(IOException e)
		{
			e.printStackTrace();
			Util.throwException("The target file from <output> is not well-formed!");
		}
			
		Element tgtelm = tgtdoc.getRootElement();
		
		Util.updatingFlagElm(tgtelm, null);
		
		List V2;
		// Mirrors the wrapping done by tranForward. A view root gives its children, so
		// <view><a/><b/></view> gives [a, b], and any other root becomes a one-item list.
		if(tgtelm.getName().equals("view")){
			List V1 = tgtelm.getContent();
			// The check runs only after typeinf has set a type, and a mismatch stops the run.
			if(this.typefilename !=null || this.typefile !=null){
				boolean b = Util.typingValues(V1, this.typefile);
				if(b){
					System.out.println("The updated view has correct type!");
				}else
					Util.throwException("The updated view has incorrect type!");
			}	
			
			Util.annoModElm(this.originalView, tgtelm);
			
			// With an earlier V, the edited values are merged with S and V by Util.merge;
			// otherwise the edited list is returned as is.
			if(V != null)
			{
				V2 = Util.merge(S, V1, V,null);
			}
			else
				V2 = V1;
		}else{
			List V1 = new ArrayList();
			V1.add(tgtelm);
			if(this.typefilename !=null || this.typefile !=null){
				boolean b = Util.typingValues(V1, this.typefile);
				if(b){
					System.out.println("The updated view has correct type!");
				}else
					Util.throwException("The updated view has incorrect type!");
			}
			
			Util.annoModElm(this.originalView, tgtelm);
			
			if(V != null)
			{
				V2 = Util.merge(S, V1, V,null);
			}
			else
				V2 = V1;
		}
		return V2;
	}
	
	private static SAXBuilder newBuilder(){
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}
	
	/**codeelement*/
	public CodeElement dump()
	{
		// Builds <output><view>tgtfilename</view></output>, adding a type child only after typeinf
		// has derived typefilename.
		CodeElement elmcode = new CodeElement("output");
		
		CodeElement elmcode0 = new CodeElement("view");
		elmcode0.setText(this.tgtfilename);
		
		List content = elmcode.getContent();
		content.add(elmcode0);
		
		if(this.typefilename != null)
		{
			CodeElement elmcode1 = new CodeElement("type");
			elmcode1.setText(this.typefilename);
			content.add(elmcode1);
		}
		return elmcode;
	}
	
	/**Type inference*/
	public Element typeinf(Element argtype){
		// A null argument returns null and leaves ty_arg, ty_result and typefile unchanged.
		if(argtype == null){
			return null;
		}else{
			this.ty_arg = argtype;
			this.ty_result = Util.tyRewrite2(argtype);
			
			if(tgtfilename != null){
				// The type file name replaces a trailing .xml. So out.xml gives out-type.xml, out
				// also gives out-type.xml, and .xml, only four characters long, gives
				// .xml-type.xml.
				if (tgtfilename.length()> 4
						&& tgtfilename.charAt(tgtfilename.length()-4) =='.'
						&& tgtfilename.charAt(tgtfilename.length()-3) =='x'
						&& tgtfilename.charAt(tgtfilename.length()-2) =='m'
						&& tgtfilename.charAt(tgtfilename.length()-1) =='l')
					typefilename = tgtfilename.substring(0, tgtfilename.length()-4) + "-type.xml";							
				else
					typefilename = tgtfilename + "-type.xml";
				Util.showElementFile(typefilename,this.ty_result);
			}
			// Kept so that tranBackward type-checks the edited view against the derived type.
			this.typefile = this.ty_result;
			return this.ty_result;
		}
	}
}
