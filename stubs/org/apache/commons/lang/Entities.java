/*
 * Stand-in for commons-lang 2.x's Entities, whose class and fillWithHtml40Entities are
 * package-private in every served version. Only the members Groom's handlers call; the escaping
 * is handed on to commons-text.
 */
package org.apache.commons.lang;

public class Entities {

	/**
	 * The HTML 4.0 entities are always known to this stand-in, so there is nothing to fill.
	 */
	public static void fillWithHtml40Entities(Entities iEntities) {
	}

	public String escape(String iText) {
		return org.apache.commons.text.StringEscapeUtils.escapeHtml4(iText);
	}
}
