/*
 * Keeps variable bindings as a stack. store pushes an Association, load and getSrc return the
 * newest binding for a name, free removes only that newest binding, and popup drops the top n
 * entries. Because lookup runs from the top down, a later store shadows earlier ones.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

public class HistoryHeap 
{
	   List heap = new ArrayList();
	   
	   public void store(String var, List valSeq){
		   Association ass = new Association(var,valSeq); 
		   heap.add(ass);
	   }
	   
	   public int getHeight(){
		   return heap.size();	 
	   }
	   
	   /**
	    * If n is larger than the heap size, remove(-1) throws IndexOutOfBoundsException.
	    */
	   public void popup(int n){
		   int len = heap.size();
		   for(int i=0;i<n;i++){
			   heap.remove(len-1);
			   len = heap.size();
		   }
	   }
	   
	   public List getSrc(String var){
		   int len = heap.size();
		   for(int i=len-1;i>=0;i--){
			   Association ass = (Association)heap.get(i);
			   String assVar = ass.getVar();
			   if(assVar.equals(var)){
				   return ass.getSrc();
			   }
		   }
		   // An unbound variable gives null rather than an exception.
		   return null;
	   }
	   
	   public List load(String var){
		   int len = heap.size();
		   for(int i=len-1;i>=0;i--){
			   Association ass = (Association)heap.get(i);
			   String assVar = ass.getVar();
			   if(assVar.equals(var)){
				   return ass.getSrc();
			   }
		   }
		   return null;
	   }
	   
	   public void free(String var){
		   int len = heap.size();
		   for(int i=len-1;i>=0;i--){
			    Association ass = (Association)heap.get(i);
			    String assVar = ass.getVar();
			    if(assVar.equals(var)){
				    heap.remove(i);
				    return;
			    }
		   }
	   }
}
