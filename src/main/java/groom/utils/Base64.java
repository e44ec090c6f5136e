package groom.utils;

/**
 * Base64 decoding for the credentials of Basic authentication.
 */
public class Base64 {

	/**
	 * Returns an empty array for text that is not Base64, so that the login is refused like any
	 * wrong password.
	 */
	public static byte[] decode(String iEncoded) {
		try {
			return java.util.Base64.getDecoder().decode(iEncoded);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
