package cmdbuild.collection;

import java.io.Serializable;

/**
 * Il filtro attivo su una lista di schede, salvato nella Hashtable di sessione "filter"
 * sotto il nome della classe. query e' SELECT "Id" FROM ... WHERE ..., reportQuery la SELECT
 * delle colonne per lo stesso filtro (con FROM e WHERE in maiuscolo).
 */
public class FilterBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** classe filtrata */
	private String className = "";
	/** SELECT "Id" ... per il conteggio e la navigazione delle schede */
	private String query = "";
	/** SELECT delle colonne per la lista delle schede */
	private String reportQuery = "";

	/**
	 * Fields start as empty strings, so an unfilled filter reads as no class and no query rather
	 * than null.
	 */
	public FilterBean() {
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * query and reportQuery describe the same filter; set them together so the count and the
	 * listed rows agree.
	 */
	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getReportQuery() {
		return reportQuery;
	}

	public void setReportQuery(String reportQuery) {
		this.reportQuery = reportQuery;
	}

}
