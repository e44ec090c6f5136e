/*
 * Stand-in for commons-lang 2.x's StringEscapeUtils: a commons-lang jar beside the Entities
 * stand-in would break its own StringEscapeUtils. Only the member Groom calls, escaping as a
 * filled Entities does.
 */
package org.apache.commons.lang;

public class StringEscapeUtils {

	public static String escapeHtml(String iText) {
		return Entities.sHtml40.translate(iText);
	}
}
