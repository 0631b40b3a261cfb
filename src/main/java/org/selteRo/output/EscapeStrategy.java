package org.selteRo.output;

/* specifies when to escape a character */
public interface EscapeStrategy {
    /**
     * True means ch must be written in escaped form rather than as is.
     */
    public boolean shouldEscape(char ch);
}
