/*
 * Stand-in for commons-lang 2.x's Entities, whose class and fillWithHtml40Entities are
 * package-private in every served version. Only the members Groom's handlers call; the escaping
 * is handed on to commons-text.
 */
package org.apache.commons.lang;

public class Entities {

	/** Set by fillWithHtml40Entities: a new Entities knows no entity and escapes nothing. */
	private boolean _filled;

	public static void fillWithHtml40Entities(Entities iEntities) {
		iEntities._filled = true;
	}

	public String escape(String iText) {
		return _filled ? org.apache.commons.text.StringEscapeUtils.escapeHtml4(iText) : iText;
	}
}
