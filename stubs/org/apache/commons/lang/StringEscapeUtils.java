/*
 * Stand-in for commons-lang 2.x's StringEscapeUtils: a commons-lang jar beside the Entities
 * stand-in would break its own StringEscapeUtils. Only the member Groom calls, handed on to
 * commons-text.
 */
package org.apache.commons.lang;

public class StringEscapeUtils {

	public static String escapeHtml(String iText) {
		return org.apache.commons.text.StringEscapeUtils.escapeHtml4(iText);
	}
}
