package cmdbuild.utils;

import java.io.Serializable;

/**
 * Debug output on System.out, switched on and off for the whole application by the static flag.
 */
public class Debug implements Serializable
{
	static final long serialVersionUID = 1L;

	/** When false, println prints nothing. On by default. */
	public static boolean enabled = true;

	/** Prefix of every debug line */
	private static final String PREFIX = "DEBUG: ";

	public Debug()
	{
	}

	/**
	 * Prints a debug line when debug output is on
	 * @param text the line
	 */
	public void println(String text)
	{
		// The flag is static, so setting it switches output for every Debug instance at once.
		if (enabled)
			System.out.println(PREFIX + text);
	}
}
