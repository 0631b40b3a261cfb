/*
 * Holder bundling a success flag, a result list, a position and an Element type.
 */
package bix;

import java.util.List;

import org.selteRo.Element;

class tyChkRes{
	public boolean b;
	public List V;
	public Element tailTy;
	public int pos;
	
	public tyChkRes(boolean suc, List res, int p, Element Ty){
		b = suc;
		V = res;
		pos = p;
		tailTy = Ty;
	}
}
