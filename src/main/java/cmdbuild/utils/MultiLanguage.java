package cmdbuild.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;

/**
 * Messages of the user interface in one language, read from the file
 * WEB-INF/conf/messages_&lt;language&gt;.properties under the web application's folder
 * (UTF-8), or else from messages_&lt;language&gt;.properties on the classpath.
 * A language without a file falls back to English. A missing key gives the key itself.
 * The login action keeps one in the session as "multilanguage".
 */
public class MultiLanguage implements Serializable
{
	static final long serialVersionUID = 1L;

	/** Language used when the asked one has no file */
	public static final String DEFAULT_LANGUAGE = "en";

	/** Folder of the message files, relative to the web application's folder */
	public static final String FOLDER = "WEB-INF" + File.separator + "conf";

	/** The messages (Properties is Serializable) */
	private Properties messages = new Properties();

	/**
	 * Reads the messages of a language
	 * @param folder the web application's folder (the one Settings reads from)
	 * @param language language code, e.g. "en"
	 */
	public MultiLanguage(String folder, String language)
	{
		// A null or blank language means English.
		if (language == null || language.trim().equals(""))
			language = DEFAULT_LANGUAGE;
		// English is read as a fallback only when the asked language had no readable file and
		// wasn't English already, so English is never read twice.
		if (!load(folder, language.trim()) && !language.trim().equals(DEFAULT_LANGUAGE))
			load(folder, DEFAULT_LANGUAGE);
	}

	/**
	 * Loads messages_&lt;language&gt;.properties from the folder, else from the classpath
	 * @return true when a file was read
	 */
	private boolean load(String folder, String language)
	{
		String name = "messages_" + language + ".properties";
		InputStream in = null;
		try {
			// A null folder means the working directory.
			File file = new File(new File(folder == null ? "." : folder, FOLDER), name);
			// A file in the folder takes precedence over the copy on the classpath.
			if (file.isFile())
				in = new FileInputStream(file);
			else
				in = MultiLanguage.class.getResourceAsStream("/" + name);
			if (in == null) {
				System.out.println("MultiLanguage: no " + name + " in " + file.getParent() + " nor on the classpath");
				return false;
			}
			// Read through a UTF-8 reader, since Properties.load on a byte stream assumes
			// ISO-8859-1.
			messages.load(new InputStreamReader(in, "UTF-8"));
			return true;
		} catch (IOException e) {
			System.out.println("MultiLanguage: can't read " + name + ": " + e.getMessage());
			// A read error returns false, so the constructor still falls back to English.
			return false;
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * @param key message key
	 * @return the message, or the key itself when the file lacks it
	 */
	public String getMessage(String key)
	{
		if (key == null)
			return "";
		// A missing key shows as the key itself, e.g. "wizard.next", rather than as nothing.
		return messages.getProperty(key, key);
	}
}
