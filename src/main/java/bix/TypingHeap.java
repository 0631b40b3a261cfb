/*
 * A stack of type bindings: store pushes, while load, lookupFunApp and free search from the newest
 * entry, so a newer binding of a name hides older ones until free removes it. newNum returns
 * varnum and then increments it, so the numbers run 0, 1, 2 and so on.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

public class TypingHeap{
	List heap;
	int varnum;
	public TypingHeap(){
		this.heap = new ArrayList();
		this.varnum = 0;
	}

	public void store(String var, Element ty){
		TypeBind ass = new TypeBind(var,ty);
		this.heap.add(ass);
	}

	public void store(String var, Element ty, List argtys){
		TypeBind ass = new TypeBind(var,ty,argtys);
		this.heap.add(ass);
	}
	
	public int newNum(){
		return varnum++;
	}
	
	/**
	 * An entry matches only when its name matches and its argument types compare equal under
	 * Util.elementListEq. A name with other argument types keeps the search going, and no match
	 * gives null.
	 */
	public Element lookupFunApp(String funname, List argtyList){
		int len = this.heap.size();
		for(int i=len-1;i>=0;i--){
			TypeBind ass = (TypeBind)this.heap.get(i);
			String bindVar = ass.getVar();
			if(bindVar.equals(funname)){
				List argtys = ass.getArgTys();
				if(Util.elementListEq(argtys, argtyList)){
					Element resultTyinHeap = ass.getBind();
					return resultTyinHeap;
				}
			}
		}
		return null;
	}
	
	public Element load(String var){
		int len = this.heap.size();
		for(int i=len-1;i>=0;i--){
			TypeBind ass = (TypeBind)this.heap.get(i);
			String bindVar = ass.getVar();
			if(bindVar.equals(var)){
				return ass.getBind();
			}
		}
		return null;
	}

	/**
	 * Removes only the newest binding of the name, uncovering the previous one; an unbound name is
	 * ignored.
	 */
	public void free(String var){
		int len = this.heap.size();
		for(int i=len-1;i>=0;i--){
			TypeBind ass = (TypeBind)this.heap.get(i);
			String bindVar = ass.getVar();
			if(bindVar.equals(var)){
				this.heap.remove(i);
				return;
			}
		}
		return;
	}
}
