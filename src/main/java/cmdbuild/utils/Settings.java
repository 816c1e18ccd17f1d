package cmdbuild.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Application settings, read from the properties file WEB-INF/conf/cmdbuild.conf under the
 * web application's folder. A missing file or key keeps the default value.
 * The Java system properties cmdbuild.db.url, cmdbuild.db.user and cmdbuild.db.password
 * override the file's database settings.
 */
public class Settings implements Serializable
{
	static final long serialVersionUID = 1L;

	/** Settings file, relative to the web application's folder */
	public static final String FILE = "WEB-INF" + File.separator + "conf" + File.separator + "cmdbuild.conf";

	/** Default language of the user interface */
	private String language = "en";

	/** Whether the login page offers a choice of language */
	private boolean languagePrompt = false;

	/** Languages offered (Strings) */
	private Vector languageCollection = new Vector();

	/** Class shown when none is asked for */
	private String startingClass = "Asset";

	/** Manager names (Strings), the first is the default */
	private Vector managersList = new Vector();

	/** JDBC url */
	private String dbUrl = "jdbc:postgresql://localhost:5432/cmdbuild";

	/** Database user */
	private String dbUser = "postgres";

	/** Database password */
	private String dbPassword = "";

	/**
	 * Reads the settings
	 * @param folder the web application's folder
	 */
	public Settings(String folder)
	{
		Properties prop = new Properties();
		// With a null folder the path is taken relative to the working directory.
		File file = new File(folder, FILE);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			prop.load(in);
			System.out.println("Settings read from " + file.getPath());
		} catch (IOException e) {
			// A missing or unreadable file isn't fatal: every field keeps its default.
			System.out.println("Settings: can't read " + file.getPath() + " (" + e.getMessage() + "), using the defaults");
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}

		// Each field's current value serves as its default. Values from the file are trimmed.
		language = prop.getProperty("language", language).trim();
		// Only "true", in any case, gives true. Any other text gives false.
		languagePrompt = Boolean.valueOf(prop.getProperty("languageprompt", languagePrompt + "").trim()).booleanValue();
		// Must be read after language: without a "languages" key the list holds just that
		// language, e.g. language "it" gives ["it"].
		languageCollection = toVector(prop.getProperty("languages", language));
		startingClass = prop.getProperty("startingclass", startingClass).trim();
		// The default list is "class,planner". The first entry is the default manager.
		managersList = toVector(prop.getProperty("managers", "class,planner"));
		dbUrl = prop.getProperty("db.url", dbUrl).trim();
		dbUser = prop.getProperty("db.user", dbUser).trim();
		// Trimmed like the rest, so a password in the file can't begin or end with spaces.
		dbPassword = prop.getProperty("db.password", dbPassword).trim();

		// Applied last so that system properties win over the file. They are not trimmed, and an
		// empty one still overrides.
		dbUrl = System.getProperty("cmdbuild.db.url", dbUrl);
		dbUser = System.getProperty("cmdbuild.db.user", dbUser);
		dbPassword = System.getProperty("cmdbuild.db.password", dbPassword);
	}

	/**
	 * Splits a comma separated list, dropping empty items
	 */
	private Vector toVector(String list)
	{
		Vector vett = new Vector();
		StringTokenizer tok = new StringTokenizer(list, ",");
		String str = "";
		while (tok.hasMoreTokens()) {
			str = tok.nextToken().trim();
			if (str.length() > 0)
				vett.add(str);
		}
		return vett;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isLanguagePrompt() {
		return languagePrompt;
	}

	/** @return the language codes offered (Strings) */
	public Collection getLanguageCollection() {
		return languageCollection;
	}

	public String getStartingClass() {
		return startingClass;
	}

	/** @return the manager names (Strings) in the file's order, the first is the default */
	public Collection getManagersList() {
		return managersList;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}
}
