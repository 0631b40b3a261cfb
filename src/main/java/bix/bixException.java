/*
 * Unchecked exception that carries only a message, passed on to RuntimeException.
 */
package bix;

class bixException extends RuntimeException{
	private static final long serialVersionUID = 1L;

	public bixException(String des){
		super(des);
	}
}
