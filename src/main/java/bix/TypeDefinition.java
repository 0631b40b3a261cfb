package bix;

import org.selteRo.Element;

/** A named type definition stored in the type table*/
class TypeDefinition
{
	String tyname;
	Element ty;

	/**initialize*/
	public TypeDefinition(String tynm, Element t){
		this.tyname = tynm;
		this.ty = t;
	}

	/**getName  method*/
	public String getName(){
		return this.tyname;
	}

	/**getDefinition  method*/
	public Element getDefinition(){
		return this.ty;
	}
}
