package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un report: la riga della tabella Report, con i report compilati e lo stato del wizard
 * (oggetti serializzati nelle colonne bytea).
 */
public class ReportBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** id della riga */
	private int id = 0;
	/** titolo del report (colonna "Code") */
	private String name = "";
	/** descrizione */
	private String description = "";
	/** classe di partenza del report */
	private String startClass = "";
	/** tipo del report ("normal") */
	private String type = "";
	/** data di riferimento del report */
	private String atDate = "";
	/** "A" = attivo */
	private String status = "";
	/** autore */
	private String user = "";
	/** data di creazione, come testo */
	private String beginDate = "";
	/** query SQL del report */
	private String query = "";
	/** ordine di stampa */
	private String printOrder = "";
	/** report semplice compilato */
	private Object simpleReport = null;
	/** report completo compilato */
	private Object richReport = null;
	/** stato del wizard (WizardReportSerializable) */
	private Object wizard = null;

	public ReportBean() {
	}

	/**
	 * id, status, user, beginDate, query, printOrder and the compiled objects are left at their
	 * defaults: 0, empty strings, null.
	 */
	public ReportBean(String name, String description, String startClass, String type, String atDate) {
		setName(name);
		setDescription(description);
		setStartClass(startClass);
		setType(type);
		setAtDate(atDate);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * name holds the "Code" column, there is no separate name column.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartClass() {
		return startClass;
	}

	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Kept as text; no date format is checked here.
	 */
	public String getAtDate() {
		return atDate;
	}

	public void setAtDate(String atDate) {
		this.atDate = atDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Text as read, not a parsed date.
	 */
	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getPrintOrder() {
		return printOrder;
	}

	public void setPrintOrder(String printOrder) {
		this.printOrder = printOrder;
	}

	/**
	 * Typed as Object because the column holds a serialized object; whatever is stored must itself
	 * be Serializable, or serializing this bean fails.
	 */
	public Object getSimpleReport() {
		return simpleReport;
	}

	public void setSimpleReport(Object simpleReport) {
		this.simpleReport = simpleReport;
	}

	public Object getRichReport() {
		return richReport;
	}

	public void setRichReport(Object richReport) {
		this.richReport = richReport;
	}

	/**
	 * Null until a wizard state is stored; readers must handle null.
	 */
	public Object getWizard() {
		return wizard;
	}

	public void setWizard(Object wizard) {
		this.wizard = wizard;
	}

}
