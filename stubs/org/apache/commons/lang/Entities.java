/*
 * Stand-in for commons-lang 2.x's Entities, whose class and fillWithHtml40Entities are
 * package-private in every served version. Only the members Groom's handlers call; the escaping
 * is handed on to commons-text.
 */
package org.apache.commons.lang;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.translate.CharSequenceTranslator;
import org.apache.commons.text.translate.NumericEntityEscaper;

public class Entities {

	/** The HTML 4.0 entities by name, and any other character above 0x7F by number: ASCII out */
	static final CharSequenceTranslator sHtml40 =
			StringEscapeUtils.ESCAPE_HTML4.with(NumericEntityEscaper.above(0x7f));

	/** Set by fillWithHtml40Entities: a new Entities knows no entity and escapes nothing. */
	private boolean _filled;

	public static void fillWithHtml40Entities(Entities iEntities) {
		iEntities._filled = true;
	}

	public String escape(String iText) {
		return _filled ? sHtml40.translate(iText) : iText;
	}
}
