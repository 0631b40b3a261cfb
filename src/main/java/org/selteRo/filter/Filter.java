package org.selteRo.filter;

import java.io.Serializable;

/**
 * This interface is consulted by the various selteRo methods that need a
 * filtering mechanism.
 *
 */
public interface Filter extends Serializable {

   /**
    * Return <code>true</code> if the given argument matches the criteria
    * of the filter.
    *
    * @param obj object to examine.
    * @return boolean - result of filter application
    */
    public boolean matches(Object obj);


}
