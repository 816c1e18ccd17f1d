package cmdbuild.elements;

import cmdbuild.db.DBService;
import cmdbuild.utils.Debug;

/**
 * Base class for table interfaces
 */
public class CMDBtemplate
{
	/** Debug class */
	protected final Debug DEBUG;
	
	/**  Database service */
	protected DBService db;
	
	/** Default constructor
	 * @param db
	 */
	public CMDBtemplate(DBService db)
	{
		this.db = db;
		this.DEBUG = new Debug();
	}

	/** The "Status" of a row from a form's status: "A" for empty, "A" or "active", the one-letter
	 * status given, otherwise "N"
	 */
	protected String rowStatus(String status)
	{
		// For example, null, "  " or "Active" give "A"; " D " gives "D"; "deleted" gives "N".
		if (status == null || status.trim().equals("") || status.equals("A") || status.equalsIgnoreCase("active"))
			return "A";
		if (status.trim().length() == 1)
			return status.trim();
		return "N";
	}
}
