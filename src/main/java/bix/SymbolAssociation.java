/*
 * Holds one function's name, argument list and body element for SymbolTable, and returns the body
 * through CodeElement.cast.
 */
package bix;

import java.util.List;

import org.selteRo.Element;

class SymbolAssociation{
	String fname;
	List arglist;
	Element body;
	public SymbolAssociation(String f, List a, Element b){
		this.fname = f;
		this.arglist = a;
		this.body = b;
	}
	public String getFunName(){
		return this.fname;
	}
	public List getArgList(){
		return this.arglist;
	}
	public CodeElement getFunBody(){
		return CodeElement.cast(this.body);
	}
}
