/*
 * Keeps a list of name-to-list bindings that works like a stack. store appends a
 * WorkingAssociation, and every lookup, update and free scans from the end, so the newest binding
 * for a name hides earlier ones. free drops only that newest binding, which makes an older one
 * with the same name visible again. Unknown names make the getters return null and leave update
 * and free with no effect.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

/**
 * Heap is used to store the content relative to a lens combinator
 * in the program at the generation time of a concrete life cycle
 */
public class WorkingHeap {
    /**
     * Holds bindings in insertion order; the methods here add only WorkingAssociation objects,
     * which the casts in the loops depend on.
     */
    List heap = new ArrayList();

    public WorkingHeap() {
    }

    /**
     * Never replaces an existing binding for var, so duplicates pile up and the newest one wins.
     */
    public void store(String var,List S) {
        WorkingAssociation ass = new WorkingAssociation(var,S);
        heap.add(ass);
    }
    public List getTgt(String var) {
        int len = heap.size();
        // Scanning backwards makes the latest store win, e.g. store("x",A) then store("x",B) makes
        // getTgt("x") return B's target.
        for(int i = len -1;i>=0;i--) {
            WorkingAssociation ass = (WorkingAssociation)heap.get(i);
            String name = ass.getVar();
            if(name.equals(var)) {
                return ass.getTgt();
            }
        }
        return null;
    }
    public List getSrc(String var) {
        int len = heap.size();
        for(int i = len -1;i>=0;i--) {
            WorkingAssociation ass = (WorkingAssociation)heap.get(i);
            String name = ass.getVar();
            if(name.equals(var)) {
                return ass.getSrc();
            }
        }
        return null;
    }
    /**
     * Gives the same result as getSrc.
     */
    public List load(String var) {
        int len = heap.size();
        for(int i = len -1;i>=0;i--) {
            WorkingAssociation ass = (WorkingAssociation)heap.get(i);
            String name = ass.getVar();
            if(name.equals(var)) {
                return ass.getSrc();
            }
        }
        return null;
    }
    /**
     * Changes the newest association for var in place through its own update; an unknown var is
     * ignored.
     */
    public void update(String var,List S,Element Ty) {
        int len = heap.size();
        for(int i = len -1;i>=0;i--) {
            WorkingAssociation ass = (WorkingAssociation)heap.get(i);
            String name = ass.getVar();
            if(name.equals(var)) {
                ass.update(S, Ty);
                return ;
            }
        }

    }
    public void free(String var) {
        int len = heap.size();
        for(int i = len -1;i>=0;i--) {
            WorkingAssociation ass = (WorkingAssociation)heap.get(i);
            String name = ass.getVar();
            // Removing at index i inside the loop is harmless because the method returns right
            // after.
            if(name.equals(var)) {
                heap.remove(i);
                return ;
            }
        }
    }
}
