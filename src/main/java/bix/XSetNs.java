/*
 * Gives a single element a namespace whose prefix and URI come from two inner actions run on that
 * element. Backward, the view element's prefix and URI are sent back through those actions. The
 * element is then returned with the source element's namespace restored. typeinf leaves the type
 * untouched.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Namespace;
import org.selteRo.Text;

public class XSetNs implements XAction{
    XAction prefixAct;
    XAction URIAct;

    	
	public XSetNs(XAction prefixAction, XAction uriAction){
		prefixAct=prefixAction;
		URIAct=uriAction;
	}
	
	public XSetNs(CodeElement elmcode){
		List elms=elmcode.getChildren();
		if (elms.size()!=2) Util.throwException("The transformation arguments in xsetns are not correct!");
		CodeElement prefixActionElm=(CodeElement) elms.get(0);
		prefixAct=prefixActionElm.makeAction();
		CodeElement uriActionElm=(CodeElement) elms.get(1);
		URIAct=uriActionElm.makeAction();
	}	
		
   public List tranForward(List S){
	 if (S instanceof ListNull) return S;
	 int len=S.size(); if (len==0) return S;
	 if (len!=1) Util.throwException("XSetNs should be applied to a single element!");
	 Element elm=(Element) S.get(0);
	 
     List prefixValSeq=prefixAct.tranForward(S);
     len=prefixValSeq.size();
     String prefix;
     // Exactly one String or Text sets the prefix; any other count, including none, means the
     // empty prefix. The URI action must instead give exactly one value.
     if (len==1){
    	 Object obj=prefixValSeq.get(0);
    	 if (!(obj instanceof String) && !(obj instanceof Text))
    		 Util.throwException("The first argument of XSetNs should generate a single string or Text!");
    	 if (obj instanceof String)
    		 prefix=(String) obj;
    	 else prefix=((Text) obj).getValue();
     }else prefix="";
     
    
     List URIValSeq=URIAct.tranForward(S);
     len=URIValSeq.size();
     String URI="";
     if (len==1){
    	 Object obj=URIValSeq.get(0);
    	 if (!(obj instanceof String) && !(obj instanceof Text) && !(obj instanceof Attribute))
    		 Util.throwException("The second argument of XSetNs should generate a single string or attirbute!");
    	 if (obj instanceof String)
    		 URI=(String) obj;
    	 else if (obj instanceof Attribute)
    		 URI=((Attribute) obj).getValue();
    	 else URI=((Text) obj).getValue();
     }else Util.throwException("The second argument of XSetNs should generate a single string or attirbute!");
     
	 List V=new ArrayList();
	 // setNamespaceF yields a separate element with the new namespace, so the original's ID is
	 // copied onto it.
	 Element newelm=elm.setNamespaceF(Namespace.getNamespace(prefix,URI));
	 newelm.setID(elm.getID());
	 V.add(newelm);
	 return V;
  }

  public List tranBackward(List S, List V){

  	int len=V.size();
  	if (len!=1)
  		Util.throwException("XSetNs should be applied to a single element!");
  	Object obj=V.get(0);
    Element newelm=(Element)obj;
    String prefix=newelm.getNamespacePrefix();
    String URI=newelm.getNamespaceURI();
    
    List tempV1=new ArrayList();
    // The prefix always goes back as a plain String, even if the prefix action produced Text
    // forward.
    tempV1.add(prefix);
  	prefixAct.tranBackward(S,tempV1);
    
    //pass the URI back in the same form the URI action produced it
    List URIValSeq=URIAct.tranForward(S);
    List tempV2=new ArrayList();
    len=URIValSeq.size();
    if (len==1){
   	 obj=URIValSeq.get(0);
   	 // Only Text output is matched. A String or Attribute result forward gets a plain String
   	 // backward.
   	 if (obj instanceof Text){
   	     Text txtObj=new Text(URI);
   	     tempV2.add(txtObj.clone());
   	 }
   	 else {
   	     tempV2.add(URI);
   	 }
    }else Util.throwException("The second argument of XSetNs should generate a single string or attirbute!");
  	URIAct.tranBackward(S,tempV2);
    len=S.size();
    // With no source element there is no namespace to restore, so the view is returned as
    // received.
    if (len==0) return V;
	
	Element elm=(Element) S.get(0);
    Namespace nm=elm.getNamespace();
	// Changes the view element in place. V and the returned list therefore share an element that
	// carries the source's namespace.
	newelm.setNamespace(nm);
    List ValSeq=new ArrayList();
    ValSeq.add(newelm);
    return ValSeq;
   }

  
  public Element typeinf(Element argtype){
	   return argtype;
  }

}
