package cmdbuild.elements;

import cmdbuild.db.DBService;
import cmdbuild.utils.Debug;

/**
 * Base class for table interfaces
 */
public class CMDBtemplate
{
	/*** Debug class */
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
}
