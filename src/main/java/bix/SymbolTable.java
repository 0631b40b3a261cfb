/*
 * Keeps function definitions in insertion order and finds them by name with a front-to-back scan
 * that stops at the first match, so an earlier definition of a name shadows a later one.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Element;

public class SymbolTable
{
	List table;
	public SymbolTable()
	{
		this.table = new ArrayList();
	}

	public void link()
	{
	}

	public void dump()
	{
		int len = this.table.size();
		for(int i=0;i<len;i++)
		{
		}
	}

	/**add a function to table*/
	public void add(String fname, List arglist, Element body)
	{
		SymbolAssociation ass = new SymbolAssociation(fname,arglist,body);
		this.table.add(ass);
	}

	/**get a function body*/
	public CodeElement getFunBody(String fname){
		int len = this.table.size();
		for(int i=0;i<len;i++)
		{
			SymbolAssociation ass = (SymbolAssociation)this.table.get(i);
			String fname0 = ass.getFunName();
			if(fname0.equals(fname))
				return ass.getFunBody();
		}
		// An unknown name is reported on standard output, and an empty "xid" code element is
		// returned instead of failing.
		System.out.print("Undefined function: ");
		System.out.print(fname);
		System.out.println(" used!");
		return new CodeElement("xid");
	}
	
	/**get an argument list*/
	public List getArgList(String fname)
	{
		int len = this.table.size();
		for(int i=0;i<len;i++)
		{
			SymbolAssociation ass = (SymbolAssociation)this.table.get(i);
			String fname0 = ass.getFunName();
			if(fname0.equals(fname))
				return ass.getArgList();
		}
		// An unknown name is reported the same way, but null is returned here, so callers must
		// handle a null list.
		System.out.print("Undefined function: ");
		System.out.print(fname);
		System.out.println(" used!");
		return null;
	}

	/**get the size of symbol table*/
	public int length(){
		return this.table.size();
	}
}
