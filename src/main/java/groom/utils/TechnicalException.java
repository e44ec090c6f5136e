/*
 * Message-only throwable built directly on Throwable, not Exception.
 */
package groom.utils;

public class TechnicalException extends Throwable {

	private static final long serialVersionUID = 9019244352124620735L;

	public TechnicalException(String string) {
		super(string);
	}

}
