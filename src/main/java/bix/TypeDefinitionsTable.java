/*
 * Stores named type definitions in a list. add appends without checking for duplicates, and
 * getDefinition and removeDefinition scan from the end, so the most recently added definition of a
 * name is found or removed first and hides earlier ones.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

public class TypeDefinitionsTable
{
	List table;

	/**initialize*/
	public TypeDefinitionsTable()
	{
		this.table = new ArrayList();
	}

	/**add a type definition */
	public void add(String tyname, Element ty)
	{
		TypeDefinition def = new TypeDefinition(tyname,ty);
		this.table.add(def);
	}

	/**delete a type definition */
	public void removeDefinition(String tyname)
	{
		int len = this.table.size();
		for(int i=len-1;i>=0;i--)
		{
			TypeDefinition def = (TypeDefinition)this.table.get(i);
			String tyname0 = def.getName();
			if(tyname0.equals(tyname)){
				this.table.remove(i);
				return;
			}
		}
		// Reached only when no entry matched; an unknown name is passed to Util.throwException.
		Util.throwException("Undefined type name: " + tyname + "!");

	}

	/**Get the type definition according to a given name*/
	public Element getDefinition(String tyname)
	{
		int len = this.table.size();
		for(int i=len-1;i>=0;i--)
		{
			TypeDefinition def = (TypeDefinition)this.table.get(i);
			String tyname0 = def.getName();
			if(tyname0.equals(tyname))
				return def.getDefinition();
		}
		Util.throwException("Undefined type name: " + tyname + "!");
		return null;
	}

	/**
	 * Answers the same lookup question without raising an error; it scans from the front, which
	 * does not change a yes-or-no answer.
	 */
	public boolean isDefinedTyVar(String tyname)
	{
		int len = this.table.size();
		for(int i=0;i<len;i++)
		{
			TypeDefinition def = (TypeDefinition)this.table.get(i);
			String tyname0 = def.getName();
			if(tyname0.equals(tyname))
				return true;
		}
		return false;
	}
}
