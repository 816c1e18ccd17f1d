package cmdbuild.wizards.reportutils;

import cmdbuild.collection.ClassBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The alignments and the text formats a report column can have, read from the properties file
 * WEB-INF/conf/reporttextformats.properties under the web application's folder:
 * "aligns" lists the alignments (left, center, right, justified), "format.<type>.<n>" and
 * "label.<type>.<n>" give the n-th format (a JasperReports pattern) of an attribute type and
 * its label. Without the file the alignments are left, center, right and there are no formats.
 */
public class ReportTextFormats {

	/** Formats file, relative to the web application's folder */
	public static final String FILE = "WEB-INF" + File.separator + "conf" + File.separator + "reporttextformats.properties";
	
	private HashSet aligns;
	private Properties prop;
	
	/**
	 * @param path the web application's folder
	 */
	public ReportTextFormats(String path) {
		prop = new Properties();
		// A null folder stands for the current folder, so the file is then looked up relative to
		// the working directory.
		File file = new File(path == null ? "." : path, FILE);
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			prop.load(in);
			System.out.println("ReportTextFormats read from " + file.getPath());
		} catch (IOException e) {
			System.out.println("ReportTextFormats: can't read " + file.getPath() + " (" + e.getMessage() + "), using the defaults");
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
		}
		
		aligns = new HashSet();
		StringTokenizer tok = new StringTokenizer(prop.getProperty("aligns", "left,center,right"), ",");
		while (tok.hasMoreTokens()) {
			// Names are trimmed and lower-cased, and empty items such as the middle one of
			// "left,,right" are skipped.
			String str = tok.nextToken().trim().toLowerCase();
			if (str.length() > 0) {
				aligns.add(str);
			}
		}
		// "left" is always among the alignments, even when the file's list leaves it out.
		aligns.add("left");
	}

	/**
	 * @return the names of the alignments (String)
	 */
	public HashSet getAligns() {
		// The set itself, not a copy: whatever a caller changes in it is seen by every later
		// caller.
		return aligns;
	}
	
	/**
	 * The text formats of an attribute type, as ClassBeans: name is the pattern, description
	 * its label. Empty when the type has none.
	 * 
	 * @param attributeType
	 * @return Vector of ClassBean
	 */
	public Vector getOptionVector(int attributeType) {
		Vector vett = new Vector();
		// Numbering starts at 1 and stops at the first missing number: with format.2.1, format.2.2
		// and format.2.4 only two formats are read.
		int n = 1;
		String pattern = prop.getProperty("format." + attributeType + "." + n);
		while (pattern != null) {
			ClassBean cb = new ClassBean();
			cb.setName(pattern);
			// Without a label the pattern itself is shown.
			cb.setDescription(prop.getProperty("label." + attributeType + "." + n, pattern));
			vett.add(cb);
			n++;
			pattern = prop.getProperty("format." + attributeType + "." + n);
		}
		return vett;
	}
}
