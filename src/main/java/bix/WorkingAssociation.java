/*
 * Pairs a variable with its source values and the values updated for it; getTgt gives the source
 * values until the first update.
 */
package bix;

import java.util.List;

import org.selteRo.Element;

class WorkingAssociation
{
	String var;
	List srcValSeq;
	List tgtValSeq;
	public WorkingAssociation(String v, List S)
	{
		this.var = v;
		this.srcValSeq = S;
		this.tgtValSeq = null;
	}

	public String getVar()
	{
		return this.var;
	}

	public List getSrc()
	{
		return this.srcValSeq;
	}

	public List getTgt()
	{
		if(this.tgtValSeq == null)
			return this.srcValSeq;
		else
			return this.tgtValSeq ;
	}
	
	/**
	 * On the first update, an insert list is combined with the source by Util.newMerge unless
	 * every source value came from code, in which case T is taken as is. Later updates merge T
	 * into the current target with Util.merge.
	 */
	public void update(List T, Element Ty)
	{
		if(this.tgtValSeq == null){
			 if(Util.isInsList(T) && !this.allValsFromCode()){
			 	this.tgtValSeq = Util.newMerge(this.srcValSeq, T, Ty);
			 }
			 else{
				this.tgtValSeq = T; 
			 }
		}else{
			this.tgtValSeq = Util.merge(this.srcValSeq, this.tgtValSeq, T, Ty);
		}
		return;
	}
	/*Checks whether every source value has an id not greater
	 * than Init.numofidinval*/
	private boolean allValsFromCode()
	{
		// An empty source list never enters the loop, so it counts as all from code.
		for(int i=0;i<this.srcValSeq.size(); i++)
		{
			Object obj = this.srcValSeq.get(i);
			int objid = Util.getOneValueId(obj);
			if(objid > Init.numofidinval )
				return false;
		}
		return true;
	}
}
