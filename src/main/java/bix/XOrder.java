/*
 * Sorts a sequence by a string key that an argument transformation computes for each item, in
 * ascending or descending order, and undoes the reordering on the way back. Forward builds pairs
 * of position and key, sorts them by insertion into orderedIndexList and emits the source items in
 * that order. Backward recomputes the same order from the source. Then, for each source position,
 * it takes the view item at that position's rank through getNoIns, so the view returns in source
 * order, carrying inserted nodes along. Every forward and backward call rebuilds orderedIndexList.
 */
package bix;

import java.util.ArrayList;
import java.util.List;

import org.selteRo.Attribute;
import org.selteRo.Element;
import org.selteRo.Text;

public class XOrder implements XAction
{
    XAction action;
    //ascending or descending
    String direction;
    /**
     * Pairs sorted by ascending key; rebuilt on every call and read only during that call.
     */
    List orderedIndexList = null;

    public XOrder(XAction act)
    {
        action = act;
        direction = "ascending";
    }

    public XOrder(XAction act, String d)
    {
        action = act;
        if(d.equals("ascending"))
            direction = "ascending";
        else if(d.equals("descending"))
            direction = "descending";
        else {
            Util.throwException("The sorting can only be ascending or descending!");
        }
    }

    /**
     * One child gives the key action with ascending order; a second child must be a dir element
     * holding ascending or descending.
     */
    public XOrder(CodeElement elm)
    {
        List elms = elm.getChildren();
        if(elms.size() !=1 && elms.size() != 2)
        {
            Util.throwException("The transformation argument in xorder is not correct!");
        }

        if(elms.size() == 1)
        {
            CodeElement actionElm = (CodeElement)elms.get(0);
            action = actionElm.makeAction();
            direction = "ascending";
	}
        else if(elms.size() == 2)
        {
            CodeElement actionElm = (CodeElement)elms.get(0);
            action = actionElm.makeAction();
            Element dir =  (Element)elms.get(1);
            if(!dir.getName().equals("dir"))
            {
                Util.throwException("The second argument of xorder is <dir>ascending</dir> or <dir>descending</dir>!");
	    }
            String d = dir.getTextTrim();
            if(d.equals("ascending"))
                direction = "ascending";
            else if(d.equals("descending"))
                direction = "descending";
            else 
	    {
                Util.throwException("The sorting can only be ascending or descending!");
	    }
	} 
    }

    /**
     * A source position and the string key computed for it.
     */
    class pair 
    {
        int index;
        String val;

        public pair(int i, String v)
        {
            index = i;
            val = v;
        }
    }

   //pairs each source position with the string key produced for it by the argument transformation
   List genOriIndexList(List S)
   {
       List oriIndexList = new ArrayList();

       int len = S.size();
       for(int i=0; i<len; i++)
       {
           // Each item goes to the action alone, as a one-item sublist.
           List Si = S.subList(i,i+1);

           List Vi = action.tranForward(Si);
           if(Vi.size() > 1)
           {
               Util.throwException("A argument transformation of xsort produces sequence!");
           }
           else if(Vi.size() == 0)
           {
               // An empty key result sorts as the string 0.
               pair p = new pair(i, "0");
               oriIndexList.add(p); 
	   }
           else if(Vi.size() == 1)
           {
               Object obj = Vi.get(0);

               if(obj instanceof Text)      
	       {
                   String str = ((Text)obj).getValue();
                   pair p = new pair(i, str);
                   oriIndexList.add(p); 
	       }
               if(obj instanceof String)
               {
                   String str = (String)obj;
                   pair p = new pair(i, str);
                   oriIndexList.add(p); 
               }
               else if(obj instanceof Attribute)      
	       {
                   String str = ((Attribute)obj).getValue();
                   pair p = new pair(i, str);
                   oriIndexList.add(p); 
	       }
	       else if(obj instanceof Element)
	       {
                   // An element key is reduced to its data value through XfnData, and the first
                   // result is taken as a String.
                   Element elm = (Element)obj;
                   List ar = new ArrayList();
                   ar.add(elm);

                   XAction act = new XfnData();
                   List arv = act.tranForward(ar);

                   String str = (String)arv.get(0);
                   pair p = new pair(i, str);
                   oriIndexList.add(p); 
	       }
           }
	}
       return oriIndexList;
   }
       
   public List tranForward(List S)
   {
        if (S instanceof ListNull)
            return S;

        List oriIndexList = genOriIndexList(S);

        orderedIndexList = new ArrayList();
        // Insertion sort: each pair goes before the first pair whose key is greater or equal, so
        // among equal keys later items come first. Keys compare as strings, so 10 sorts before 9.
        // Example: keys b, a, b at positions 0, 1, 2 give the order 1 a, 2 b, 0 b.
        for(int i=0; i< oriIndexList.size(); i++)
        {
            pair pi = (pair)oriIndexList.get(i);
            boolean inserted = false;
            for(int j=0; j < orderedIndexList.size(); j++)
            {
                pair pj = (pair)orderedIndexList.get(j);
                if(pi.val.compareTo(pj.val) <= 0)
                {
                    orderedIndexList.add(j, pi);
                    inserted = true;
                    break;
		}
	    }

            if(!inserted)
                orderedIndexList.add(pi);
	} 

        List ValSeq = new ArrayList();

        // Descending walks the ascending list backwards, so the example gives positions 0, 2, 1.
        if(direction.equals("descending"))
        {
            for(int i=orderedIndexList.size()-1; i>=0; i--)
	    {
                     pair pi = (pair)orderedIndexList.get(i);
                     Object obj = S.get(pi.index);
                     ValSeq.add(obj);
	    }
            return ValSeq;

	}
        else
        {
           for(int i=0; i<orderedIndexList.size(); i++)
	   {
                     pair pi = (pair)orderedIndexList.get(i);
                     Object obj = S.get(pi.index);
                     ValSeq.add(obj);
	   }

           return ValSeq;
	} 
    }

    public List tranBackward(List S, List V)
    {
        //order the string value of source tree locaions
        List oriIndexList = genOriIndexList(S);

        orderedIndexList = new ArrayList();
        for(int i=0; i< oriIndexList.size(); i++)
        {
            pair pi = (pair)oriIndexList.get(i);
            boolean inserted = false;
            for(int j=0; j < orderedIndexList.size(); j++)
            {
                pair pj = (pair)orderedIndexList.get(j);
                // <= as in the forward pass, so items with equal keys pair with the view items
                // they produced.
                if(pi.val.compareTo(pj.val) <= 0)
                {
                    orderedIndexList.add(j, pi);
                    inserted = true;
                    break;
                }
            }

            if(!inserted)
                orderedIndexList.add(pi);
        }

        //map each source position back to its element in the view
        List ValSeq = new ArrayList();

        // len counts the source items, and for each source position the inner loop finds its rank
        // j in the sorted list.
        int len = orderedIndexList.size();
        for(int currPos=0;  currPos<len; currPos++)
        {
           for(int j=0; j<len; j++)
           {
               pair pj = (pair)orderedIndexList.get(j);
               if(pj.index == currPos)
	       {
                   List objL;
                   // Rank j is the j-th non-insertion item of V when ascending and the
                   // (len-j-1)-th when descending, matching the order the forward pass emitted.
                   if(direction.equals("ascending"))
                       objL = getNoIns(V, j);
                   else 
                      objL = getNoIns(V, len-j-1);

                   // Chunks are appended in source order, so edited view items go back to the
                   // positions they came from.
                   ValSeq.addAll(objL); 
                   break;
	       } 
	   } 
	}

        return ValSeq;
    }

    //the following method gets the nth non-insertion node in V, including the insertion
    //nodes that follow it; the first one also takes the insertion nodes ahead of it

    List getNoIns(List V, int pos)
    {
        // Example: with V = [ins x, A, ins y, B], pos 0 gives [x, A, y] and pos 1 gives [B]; a pos
        // past the last non-insertion item throws.
        int currPos = 0;
        for(int i=0; i<V.size(); i++)
        {
            Object obj = V.get(i);
            if(!Util.isIns(obj))
	    {
		if(currPos == pos)
		{
                    List ValSeq = new ArrayList();
                    // Only position 0 takes the leading insertion nodes, so nodes inserted before
                    // the first item are kept.
                    if(pos == 0) ValSeq.addAll(V.subList(0, i));
                    ValSeq.add(obj);

                    for(int j=i+1; j<V.size(); j++)
		    {
                        Object obj1 = V.get(j);
			if(!Util.isIns(obj1))
				return ValSeq;
                        else ValSeq.add(obj1);
		    }
                    return ValSeq;

		}
                currPos++;
	    }
	}

        Util.throwException("An error in xorder!");
        return null;
    }

    public Element typeinf(Element argtype)
    {
        // Reordering keeps the item type, so the argument type is returned as is.
        return argtype;
    }
}
