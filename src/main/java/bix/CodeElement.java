/*
 * Turns a parsed xcode document into XAction objects. importlibrary scans the document for import
 * processing instructions and parses each named library file; the library's own imports are
 * processed first, and its function elements are then registered in Init.symboltable through
 * parseFuns. cast copies an Element tree into CodeElement nodes so that makeAction can be called
 * on any node. makeAction handles a bixpro wrapper by collecting library functions and choosing
 * the single main code, then dispatcher maps a tag name to its XAction class. Init.init must have
 * run so the symbol table exists.
 */
package bix;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Document;
import org.selteRo.Element;
import org.selteRo.EntityRef;
import org.selteRo.JDOMException;
import org.selteRo.ProcessingInstruction;
import org.selteRo.Text;
import org.selteRo.input.SAXBuilder;

/* Element subclass representing an xcode program element,
 * which can be turned into its corresponding XAction.
 */


public class CodeElement extends Element
{
	private static final long serialVersionUID = 1L;

	/**
	 * This constructor creates an Element with the specified tag.
	 * @param tag
	 */
	public CodeElement(String tag)
	{
		super(tag);
	}
	
	/*
	 * This static method takes as input a Document object represeting a parse 
	 * tree of a xcode program and loads every library named by an "import"
	 * processing instruction before the root element into the symbol table.
	 */
	static public void importlibrary(Document doc)
	{
			// Only content at document level is scanned, and the loop stops at the first Element,
			// so import instructions after the root element are ignored.
			List content = doc.getContent();
			Iterator iterator = content.iterator();
			while(iterator.hasNext())
			{
				Object obj = iterator.next();
				if(obj instanceof ProcessingInstruction)
				{
					ProcessingInstruction pi = (ProcessingInstruction)obj;
					String piname = pi.getTarget();
					if(piname.equals("import"))
					{
						// An import without a library pseudo-attribute is skipped; for example, a
						// library value of lib.xml makes lib.xml be parsed and its functions
						// registered.
						String libraryname = pi.getPseudoAttributeValue("library");
						if(libraryname == null)
						{
							continue;
						}else
						{
							buildSymbolTable(libraryname);
						}
					}
				}else if(obj instanceof Element){
					break;
				}
			}		
	}
	
	/*
	 * build symbolTable from the pre-defined library
	 */
	
	private static void buildSymbolTable(String LibName)
	{
		SAXBuilder codebuilder = new SAXBuilder();
		Document codedoc = null;
		try{
			// A library that fails to parse is reported and skipped; loading of the remaining
			// imports continues.
			codedoc = codebuilder.build(LibName); 
		}catch(JDOMException e){
			System.out.println("\n not well-formed.");
			System.out.println(e.getMessage());
			return;
		}catch(IOException e)
		{
			System.out.println(e);
			return;
		}		
		// Nested imports are registered before this library's own functions.
		CodeElement.importlibrary(codedoc);
		
		Element root = codedoc.getRootElement();
		
		String rootname = root.getName();
		if(!rootname.equals("library"))
		{
			Util.throwException("Library Must be defined with the library root element");
		}
		// Each child of the library root must be a function element.
		List functions = root.getChildren();
		parseFuns(functions);
	}

	/*
	 * parse the function data to get function data information
	 */
	private static void parseFuns(List functions)
	{
		int len = functions.size();
		for(int i=0;i<len;i++){
			Element fundec = (Element) functions.get(i);
			if(!fundec.getName().equals("function"))
			{
				Util.throwException("Function Must be defined with the function element");
			}
			List atts = fundec.getAttributes();
			int arglen = atts.size();
			if(arglen == 0){
				Util.throwException("Function must have a name.");
			}
			// Attribute order matters: the first attribute must be name, and each later
			// attribute's value becomes an argument name in order, so name="f" a="x" b="y"
			// registers f with arguments [x, y].
			Attribute att = (Attribute)atts.get(0);
			if(!att.getName().equals("name")){
				Util.throwException("Function must have a name attribue for its name.");
			}
			String funname = att.getValue();
			List argnamelist = new ArrayList();
			for(int j=1;j<arglen;j++){
				Attribute attarg = (Attribute)atts.get(j);
				argnamelist.add(attarg.getValue());
			}
			List prebody = fundec.getChildren();
			int bodylen = prebody.size();
			Element body;
			// The body is normalised: no children gives an empty xconst, several are wrapped in
			// one xseq, and a single child is used as it is.
			if(bodylen == 0){
				body = new Element("xconst");
			}else if(bodylen > 1){
				Element elm = new Element("xseq");
				elm.setContent(prebody);
				body = elm;
			}else{
				Element elm = (Element) prebody.get(0);
				body = elm;
			}
			// Ids are assigned to the body before it is stored in the symbol table.
			Util.makeCodeId(body);
			Init.symboltable.add(funname, argnamelist, body);
		}
		
	}
	/*
	 * This static method transforms an Element object representing XCode to
	 * its sub-class object CodeElement. This method recursively transforms
	 * all subordinate Element objects and clones the attributes and the
	 * other content. The content of an xconst element is taken over as is.
	 */
	
	static public CodeElement cast(Element elm) 
	{
		String tag = elm.getName();
		List content = elm.getContent();
		List attlist = elm.getAttributes();
		CodeElement elmcode =  new CodeElement(tag);
		List codecontent = elmcode.getContent();
		List codeattlist = elmcode.getAttributes();
		// The children of an xconst are added without cloning or casting, and its attributes are
		// not copied.
		if(tag.equals("xconst")){
			codecontent.addAll(content);
			return elmcode;
		}
		for (Iterator iterator0 = attlist.iterator(); iterator0.hasNext();) 
		{
			Attribute att =  (Attribute)iterator0.next();
			// Attributes are cloned so the new tree does not share attribute objects with the
			// source element.
			codeattlist.add(att.clone());
		}
		for (Iterator iterator = content.iterator(); iterator.hasNext();) 
		{
			Object cnt = iterator.next();
			if(cnt instanceof Element){
				codecontent.add(CodeElement.cast((Element) cnt));
			}
			else if(cnt instanceof Text){
				Text txt = (Text)cnt;
				codecontent.add(txt.clone());
			}else if(cnt instanceof Attribute){
				Attribute attr = (Attribute)cnt;
				codecontent.add(attr.clone());
			}else if(cnt instanceof ProcessingInstruction){
				ProcessingInstruction intr = (ProcessingInstruction)cnt;
				codecontent.add(intr.clone());
			}else if(cnt instanceof EntityRef){
				EntityRef ent = (EntityRef)cnt;
				codecontent.add(ent.clone());
			}else{
				// Content of any other kind is added without cloning.
				codecontent.add(cnt);
			}
		}
		return elmcode; 
	}
	
	/*
	 * this method will new corresponding XAction by the CodeElement. It is a dispatcher. 
	 * Return : XAction object.
	 */
	public XAction makeAction(){
		// Under bixpro, every child not named library counts as main code, and exactly one is
		// required.
		if(this.getName() =="bixpro"){
			List childelms = this.getChildren();
			CodeElement maincode = null;
			List functions = new ArrayList();
			for(int i=0;i< childelms.size();i++){
				CodeElement elmcode = (CodeElement)childelms.get(i);
				if(elmcode.getName() !="library"){
					if(maincode != null)
						Util.throwException("Two many main code.");
					maincode = elmcode;
				}else{
					// Functions from all library children are gathered and parsed in one parseFuns
					// call.
					functions.addAll(elmcode.getChildren());
				}
			}
			if(maincode != null){
				if(functions.size()>0){
					parseFuns(functions);
				}
				XAction action = dispatcher(maincode);
				return action;
			}else{
				Util.throwException("bixpro must have include main code.");
			}
		}else{
			XAction action = dispatcher(this);
			return action;
		}
		// Reached only when Util.throwException returns without throwing.
		return null;
	}
	
	/**
	 * Every test is checked and the last match wins, but each tag appears once. Some tags share a
	 * class: docoutput uses Output, xsetcnt uses XChCont and xvar uses XLoad.
	 */
	private XAction dispatcher(CodeElement elm){
		XAction action = null;
		if(elm.getName() =="xid"){
			action = new XID(elm);
		}
		if(elm.getName() =="xseq"){
			action = new XSeq(elm);
		}
		if(elm.getName() =="input"){
			action = new Input(elm);
		}
		if(elm.getName() =="docinput"){
			action = new DocInput(elm);
		}
		if(elm.getName() =="output"){
			action = new Output(elm);
		}
		if(elm.getName() =="docoutput"){
  			action = new Output(elm);
		}
		if(elm.getName() =="xconst"){
			action = new XConst(elm);
		}
		if(elm.getName() =="xchild"){
			action = new XChild(elm);
		}
		if(elm.getName() =="xattribute"){   
			action = new XAttribute(elm);
		}
		if(elm.getName() =="xmap"){  
			action = new XMap(elm);
		}
		if(elm.getName() =="xchcont"){  
			action = new XChCont(elm);
		}
		if(elm.getName() =="xwithtag"){ 
			action = new XWithTag(elm);
		}
		if(elm.getName() =="xistype"){  
			action = new XIsType(elm);
		}
		if(elm.getName() =="xwithname"){  
			action = new XWithName(elm);
		}
		if(elm.getName() =="xattval"){  
			action = new XAttVal(elm);
		}
		if(elm.getName() =="xattname"){  
			action = new XAttName(elm);
		}
		if(elm.getName() =="xmakeatt"){ 
			action = new XMakeAtt(elm);
		}
		if(elm.getName() =="xiselement"){ 
			action = new XIsElement(elm);
		}
		if(elm.getName() =="xistext"){  
			action = new XIsText(elm);
		}
		if(elm.getName() =="xlt"){  
			action = new XLt(elm);
		}
		if(elm.getName() =="xgt"){  
			action = new XGt(elm);
		}
		if(elm.getName() =="xeq"){  
			action = new XEq(elm);
		}
		if(elm.getName() =="xsum"){  
			action = new XSum(elm);
		}
		if(elm.getName() =="xcount"){   
			action = new XCount(elm);
		}
		if(elm.getName() =="xexist"){ 
			action = new XExist(elm);
		}
		if(elm.getName() =="xif"){  
			action = new XIf(elm);
		}
		if(elm.getName() =="xrename"){  
			action = new XRename(elm);
		}
		if(elm.getName() =="xload"){  
			action = new XLoad(elm);
		}
		if(elm.getName() =="xstore"){   
			action = new XStore(elm);
		}
		if(elm.getName() =="xfree"){
			action = new XFree(elm);
		}
		if(elm.getName() =="xfunapp"){   
			action = new XFunApp(elm);
		}
		if(elm.getName() =="xorder"){		
			action = new XOrder(elm);
		}
		if(elm.getName() =="xfndata"){
			action = new XfnData(elm);
		}
		if(elm.getName() =="xsub"){
			action = new XSub(elm);
		}
		if(elm.getName() =="xsetns"){
			action = new XSetNs(elm);
		}
		if(elm.getName() =="xnamespace"){
			action = new XNamespace(elm);
		}
		if(elm.getName() =="xnsprefix"){
			action = new XNsPrefix(elm);
		}
		if(elm.getName() =="xnsuri"){
			action = new XNsURI(elm);
		}
		if(elm.getName() =="xnsdec"){
			action = new XNsDec(elm);
		}
		if(elm.getName() =="xnsadddec"){
			action = new XNsAddDec(elm);
		}
		if(elm.getName() =="xsetcnt"){
			action = new XChCont(elm);
		}
		if(elm.getName() =="xpar"){
			action = new XPar(elm);
		}
		if(elm.getName() =="xlet"){
			action = new XLet(elm);
		}
		if(elm.getName() =="xvar"){
			action = new XLoad(elm);
		}
		if(elm.getName() =="xgettag"){
			action = new XGetTag(elm);
		}
		if(elm.getName() =="xisattribute"){
			action = new XIsAttribute(elm);
		}
		if(elm.getName() =="xgetid"){
			action = new XGetId(elm);
		}
		if(elm.getName() =="xputid"){
			action = new XPutId(elm);
		}if(elm.getName() =="xdistinct"){
			action = new XDistinct(elm);
		}
		// An unknown tag leaves action null and is reported here.
		if(action == null){
			Util.throwException("A wrong xcode tag: " + elm.getName());
		}
		return action;
	}
}
