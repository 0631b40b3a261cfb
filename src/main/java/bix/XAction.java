/*
 * Contract for a transformation with forward, backward and type-inference steps.
 */
package bix;

import java.util.List;

import org.selteRo.Element;

public interface XAction {
    public List tranForward(List S);
    public List tranBackward(List S,List V);
    public Element typeinf(Element argtype);
}
