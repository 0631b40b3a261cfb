package bix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;

public class XPar implements XAction{
   List xlist;
   List annoViewTys=null;
   List attTys=null;
   boolean userAnno=false;
   
   List viewKindFromTypeInf=new ArrayList();
	Element ty_arg,ty_result;
   
   public XPar(List actionlist) {
   	xlist=actionlist;
   }
   
   public XPar(CodeElement elm){
		List elms=elm.getChildren(); 
      Iterator iterator=elms.iterator();
      List actionList=new ArrayList();
      while(iterator.hasNext()){
         CodeElement actionElm=(CodeElement) iterator.next();
         XAction act=actionElm.makeAction();
         actionList.add(act);			
		}
		
      xlist=actionList;
      
      // The viewty attribute holds colon-separated type names, one per child action, e.g. "a:b"
      // for two actions. A different count is rejected.
      Attribute viewtyatt=elm.getAttribute("viewty");
      if (viewtyatt!=null){		
			 String tynames=viewtyatt.getValue();
 		    String [] viewTypeNameArray=tynames.split(":");	   
  	 	    annoViewTys=new ArrayList();
		    userAnno=true;
			if (viewTypeNameArray.length!=xlist.size()){
				Util.throwException("The numbers of type annotations and argument transformations are not consistent!");		
			}
		    for (int i=0;i<viewTypeNameArray.length;i++){
		    	 String tyname=viewTypeNameArray[i];
		    	 Element elmtypedef=Init.typetable.getDefinition(tyname);
			     annoViewTys.add(elmtypedef);
		    }			 
      }	         
	}	  	   	         


   /**
    * The input S is never passed to the parts; each action runs on an empty list and their outputs
    * are concatenated in order. A ListNull input is returned unchanged.
    */
   public List tranForward(List S){
		if (S instanceof ListNull) return S;
		List ValSeq=new ArrayList();
		int xlen=xlist.size();
		for (int i=0;i<xlen;i++){
			Object obj1=xlist.get(i);
			XAction Xi=(XAction) obj1;  //transform
			List Vi=Xi.tranForward(new ArrayList());
			ValSeq.addAll(Vi); //copy all elements of Vi into ValSeq	
		}  
		return ValSeq;	 	
   }
  
   /**
    * Each action's original view length is recomputed by running it forward on an empty list, so S
    * plays no part in splitting V; S is returned as it came.
    */
   public List tranBackward(List S, List V){
   //S is the original document, V is the updated document, which is then split into
   //piece by piece. 
		//get the fragments of the original input list
		List lens=new ArrayList();
		int xlen=xlist.size();
		int originalViewLen=0;
		//compute the view length for each xaction
		for (int i=0;i<xlen;i++){
		   XAction Xi=(XAction) xlist.get(i);
		   List Vi=Xi.tranForward(new ArrayList());
		   int sublen=Vi.size();
		   originalViewLen+=sublen;	
	       lens.add(new Integer(sublen));
		}
    	//split the new list into pieces
		List subseqList=null;
		// When the edited view has the same total length as the original view, it is cut purely by
		// the recorded per-action lengths, with no type annotation needed.
		if (originalViewLen==V.size()){
	  	    subseqList=Util.split1(V,lens);
		}
	    else if (annoViewTys!=null){
		    if (xlen>1){
			    //For each element in lens, elements are either from one subview or from inserted element
			    subseqList=Util.split2(V,lens,annoViewTys);
			}
			else {  //no split
				subseqList=new ArrayList(1);
				subseqList.add(V);
			}
		}
		else {
			Util.throwException("The xpar must be annotated for dealing with insertions!");
		}
     
      //then backward each DS one by one
      for (int i=0;i<xlen;i++){
      	XAction Xi=(XAction) xlist.get(i);
		List Vi=(List )subseqList.get(i);
		if (Vi.size()>0)
			Xi.tranBackward(new ArrayList(), Vi);
      }
      return S;
   }	
   /**
    * Without a user annotation the view types are inferred here and stored in annoViewTys, which
    * tranBackward later depends on to handle insertions.
    */
   public Element typeinf(Element argtype){
   	    ty_arg=argtype;
		int len=xlist.size();
        
        if (!userAnno){
			annoViewTys=new ArrayList();
			if (len==0)  //special case
				annoViewTys.add(new Element("TyUnit"));
			else if (len==1){ //special case
				XAction act=(XAction) xlist.get(0);
				Element viewty=act.typeinf(new Element("TyUnit"));
				annoViewTys.add(Util.tyRewrite2(viewty));
				viewKindFromTypeInf.add(new Integer(1));
			}
		    else{
			   for (int i=0;i<len;i++){
			   	  XAction act=(XAction) xlist.get(i);
			   	  Element viewtyi=act.typeinf(new Element("TyUnit"));
				  viewKindFromTypeInf.add(new Integer(1));
			   	  annoViewTys.add(Util.tyRewrite2(viewtyi));				  
			   }
			   if (annoViewTys.size()==0) annoViewTys.add(new Element("TyUnit"));
			}
        }
		
        // A single view type is returned as is rather than wrapped in a TySeq.
        if (annoViewTys.size()==1)
			ty_result=(Element) annoViewTys.get(0);
	    else {
			ty_result=new Element("TySeq");
			ty_result.setContent(annoViewTys);
		}
		return ty_result;	
   }
}
