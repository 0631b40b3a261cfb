/*
 * Holds the process-wide state shared by the actions: the heaps, the symbol and type tables, the
 * execution direction, the encoding and the id counters. init replaces every table with an empty
 * one and clears encoding, but it leaves typeId and the other counters unchanged.
 */
package bix;

import java.util.List;

public class Init {
	public static HistoryHeap historyheap;
    public static  WorkingHeap workingheap;
    public static TypingHeap typingheap;
    public static SymbolTable symboltable;
    public static TypeDefinitionsTable typetable;
    public static int direction;
    public static String encoding;
    /**
     * Next type id to hand out; users assign it and then increment it.
     */
    public static int typeId = 1;
    public static int numofidinval = -1;
    public static boolean printid = false;
    public static List currentview = null;
    
    public static void init(){
    		historyheap = new HistoryHeap();
    		workingheap = new WorkingHeap();
    		typingheap = new TypingHeap();
    		symboltable = new SymbolTable();
    		typetable = new TypeDefinitionsTable();
    		encoding = null;
    }
}
