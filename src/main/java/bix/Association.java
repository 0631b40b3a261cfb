/*
 * Pairs a variable name with a value sequence; HistoryHeap stores one per bound variable.
 */
package bix;

import java.util.List;

class Association {
   String var;
   List ValSeq;
   
   public Association(String varName, List valSeq){
	   var = varName;
	   ValSeq = valSeq;
   }
   
   public String getVar(){
	   return var;
   }
   
   public List getSrc(){
	   return ValSeq;
   }
   
}
