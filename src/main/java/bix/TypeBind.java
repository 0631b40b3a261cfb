/*
 * Binds a name to a type. The three-argument form also records argument types, which
 * TypingHeap.lookupFunApp compares; the two-argument form leaves them null.
 */
package bix;

import java.util.List;

import org.selteRo.Element;

class TypeBind{
	String var;
	Element ty;
	List argtys;
	public TypeBind(String v, Element t){
		this.var = v;
		this.ty = t;
	}
	
	public TypeBind(String v, Element t, List args){
		this.var = v;
		this.ty = t;
		this.argtys = args;
	}
	
	public String getVar(){
		return this.var;
	}
	
	public List getArgTys(){
		return this.argtys;
	}
	
	public Element getBind(){
		return this.ty;
	}
}
