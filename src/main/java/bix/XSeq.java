/*
 * Chains actions so that each one's output is the next one's input. Forward threads the value left
 * to right and then drops the history-heap entries pushed on the way. Backward replays the forward
 * chain to record every intermediate input, then runs the actions backward in reverse order.
 * typeinf threads the type the same way.
 */
package bix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selteRo.Element;

public class XSeq implements XAction{
	List xlist;
	Element ty_arg,ty_result;
	
	public XSeq(List actionList){
		xlist=actionList;
	}
	
	public XSeq(CodeElement elm){
		List elms=elm.getChildren(); 
        Iterator iterator=elms.iterator();
        List actionList=new ArrayList();
        while(iterator.hasNext()){
        	CodeElement actionElm=(CodeElement) iterator.next();
    	    XAction act=actionElm.makeAction();
    	    actionList.add(act);			
        }
        xlist=actionList;
	}
    
    /**
     * Changes xlist in place: in becomes the first action and out the last.
     */
    public void glue(XAction in, XAction out){
   		xlist.add(0,in);
   		xlist.add(out);
   	}	
   	
	public List tranForward(List SV0){

        if (SV0 instanceof ListNull) return SV0;
        // The history heap's height is saved here so the entries pushed by the whole chain can be
        // dropped after it.
        int sp0=Init.historyheap.getHeight();
  		Iterator iterator=xlist.iterator();
  		List tempSV=SV0;
  		while(iterator.hasNext()){
   		   Object obj=iterator.next();
  		   XAction action=(XAction) obj;	
  		   tempSV=action.tranForward(tempSV);
  		}
  		int sp1=Init.historyheap.getHeight();
  		Init.historyheap.popup(sp1-sp0);//drop the history entries pushed during this sequence
  		return tempSV;
  	
  	}
  	public List tranBackward(List SV0, List SVn){
        if (Util.getUpdatingSum(SVn)==0) return SV0;
	    // Published to Init.currentview before any action runs, so actions in the chain can read
	    // the whole updated view.
	    Init.currentview=SVn;    	 	

       	Iterator iterator=xlist.iterator();
       	List tempDocList=new ArrayList();
       	List tempSV=SV0;
       	while(iterator.hasNext()){
     		Object obj=iterator.next();
   		    XAction action=(XAction) obj;	
   		    // Element i of tempDocList is the input action i saw forward. Example: for actions A,
   		    // B, C the inputs are S0, A(S0) and B(A(S0)).
   		    tempDocList.add(tempSV);
   		    tempSV=action.tranForward(tempSV);
        }	   
		Object [] tempDocArray=tempDocList.toArray();
		List tempChangedSV=SVn; //current updated view
		Object [] actionArray=xlist.toArray();
		int len=actionArray.length;		
		// Runs C, then B, then A. Each gets its recorded input and the result of the action after
		// it, starting from SVn.
		for (int i=len-1;i>=0;i--){
			Object obj=actionArray[i];
			XAction backaction=(XAction) obj;
			tempChangedSV=backaction.tranBackward((List)tempDocArray[i],tempChangedSV); //calling bx	
		}
		return tempChangedSV;

  	}
	public Element typeinf(Element argtype){
   		Element tempty;
   		if (argtype==null) {ty_arg=null;tempty=null;}
   		else {ty_arg=argtype;tempty=argtype;}
		int len=xlist.size();
		for (int i=0;i<len;i++){
			XAction act=(XAction) xlist.get(i);
			tempty=act.typeinf(tempty);
		}	
		ty_result=tempty;
		if (ty_result!=null)
			return ty_result;
		else return null;
	}
}
