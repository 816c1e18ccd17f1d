package cmdbuild.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way password encryption: SHA-256 of the UTF-8 bytes, written as lower-case hex.
 * It gives the same string as PostgreSQL's encode(sha256(text::bytea), 'hex').
 */
public class SecurityEncrypter
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public SecurityEncrypter()
	{
	}

	/**
	 * Encrypts a password
	 * @param plain the password as typed
	 * @return the hex digest; null or "" is returned unchanged (no password given)
	 */
	public String encrypt(String plain)
	{
		// An absent password stays null or "" so it can still be told apart from a digest.
		if (plain == null || plain.equals(""))
			return plain;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] digest = md.digest(plain.getBytes("UTF-8"));
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// The high nibble comes first. The mask is needed because bytes are signed: -1
				// shifted right is still -1, and & 0x0f makes it 15, giving "ff". 32 bytes give 64
				// characters.
				buf.append(HEX[(digest[i] >> 4) & 0x0f]);
				buf.append(HEX[digest[i] & 0x0f]);
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256 and UTF-8, so neither exception is
			// expected.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
