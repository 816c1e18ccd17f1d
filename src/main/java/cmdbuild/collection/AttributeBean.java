package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un attributo (colonna) di una classe, con i metadati letti dal commento della colonna.
 * Il wizard dei report riusa alcuni campi per le impostazioni di stampa (vedi i commenti).
 */
public class AttributeBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** nome della colonna */
	private String name = "";
	/** descrizione (DESCR) */
	private String description = "";
	/** codice del tipo: 1 boolean, 2 integer, 3 decimal, 4 double, 5 date, 6 timestamp, 7 lookup, 8 reference, 9 text, 10 varchar */
	private int type = 0;
	/** tipo SQL senza lunghezza (es. varchar) */
	private String sqlType = "";
	/** lunghezza (varchar) */
	private int length = 0;
	/** parametro aggiuntivo del tipo, es. la precisione "p.s" di un decimal */
	private String extraInput = "";
	/** ordine di visualizzazione (INDEX); nel wizard dei report il numero di pagina */
	private int index = 0;
	/** posizione fisica della colonna */
	private int dbIndex = 0;
	/** modo dell'attributo (MODE); nel wizard dei report il formato del testo */
	private String mode = "";
	/** "active" o "noactive" (STATUS) */
	private String status = "";
	/** "true" se l'attributo compare nella lista base (BASEDSP); nel wizard dei report l'allineamento */
	private String baseDSP = "";
	/** "Y" se obbligatorio (MANDATORY) */
	private String mandatory = "";
	/** valore di default (per i lookup l'id); nel wizard dei report l'intestazione della colonna */
	private String defaultValue = "";
	/** tipo di lookup (LOOKUP), per il tipo 7 */
	private String lookup = "";
	/** classe referenziata (REFERENCE), per il tipo 8; "" se nessuna */
	private String reference = "";
	/** dominio che realizza il reference (REFERENCEDOM) */
	private String referenceDomain = "";
	/** "1:1", "1:N", "N:1" o "N:N" (REFERENCETYPE) */
	private String referenceType = "";
	/** true se la data alimenta lo scadenzario (DATEEXPIRE) */
	private boolean dateExpire = false;
	/** commento; nel wizard dei report il titolo del percorso */
	private String comment = "";
	/** classe a cui appartiene l'attributo, mai null */
	private ClassBean classBean = new ClassBean();

	public AttributeBean() {
	}

	/**
	 * Costruttore di copia: copia tutti i campi, e la ClassBean in una nuova istanza
	 */
	public AttributeBean(AttributeBean ab) {
		// A null source leaves the defaults: empty strings, zeros, false and an empty ClassBean.
		if (ab == null) return;
		this.name = ab.name;
		this.description = ab.description;
		this.type = ab.type;
		this.sqlType = ab.sqlType;
		this.length = ab.length;
		this.extraInput = ab.extraInput;
		this.index = ab.index;
		this.dbIndex = ab.dbIndex;
		this.mode = ab.mode;
		this.status = ab.status;
		this.baseDSP = ab.baseDSP;
		this.mandatory = ab.mandatory;
		this.defaultValue = ab.defaultValue;
		this.lookup = ab.lookup;
		this.reference = ab.reference;
		this.referenceDomain = ab.referenceDomain;
		this.referenceType = ab.referenceType;
		this.dateExpire = ab.dateExpire;
		this.comment = ab.comment;
		// The ClassBean is copied, so changing the copy's class leaves the source alone. The other
		// fields are primitives or Strings, which can be shared.
		this.classBean = new ClassBean(ab.classBean);
	}

	/**
	 * Ritorna una copia dell'attributo con una propria copia della ClassBean
	 */
	public static AttributeBean getCopyOf(AttributeBean ab) {
		// Never returns null: a null argument gives an attribute with default values.
		return new AttributeBean(ab);
	}

	/**
	 * Ritorna il codice del tipo che corrisponde a un nome di tipo SQL (0 se sconosciuto)
	 */
	private static int typeOf(String sqlTypeName) {
		if (sqlTypeName == null) return 0;
		// Case and the length part are dropped: "VARCHAR(50)" becomes "varchar".
		String t = sqlTypeName.trim().toLowerCase();
		int p = t.indexOf('(');
		if (p != -1) t = t.substring(0, p).trim();
		if (t.equals("bool") || t.equals("boolean")) return 1;
		// serial and oid count as integer.
		if (t.equals("int2") || t.equals("int4") || t.equals("int8") || t.equals("integer") || t.equals("int")
				|| t.equals("smallint") || t.equals("bigint") || t.equals("serial") || t.equals("oid")) return 2;
		if (t.equals("numeric") || t.equals("decimal")) return 3;
		if (t.equals("float4") || t.equals("float8") || t.equals("real") || t.equals("double precision") || t.equals("double")) return 4;
		if (t.equals("date")) return 5;
		// startsWith also covers "timestamptz" and "timestamp without time zone".
		if (t.startsWith("timestamp")) return 6;
		if (t.equals("text")) return 9;
		// Fixed-length char types count as varchar (10).
		if (t.equals("varchar") || t.equals("character varying") || t.equals("bpchar") || t.equals("char") || t.equals("character")) return 10;
		// A name that is a number is taken as the code itself, for example "8" gives 8. The range
		// is not checked, so "42" gives 42. Anything else gives 0.
		try {
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Imposta il codice del tipo a partire dal nome di un tipo SQL (es. "int4", "varchar")
	 */
	public void setType(String sqlTypeName) {
		this.type = typeOf(sqlTypeName);
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSQLType() {
		return sqlType;
	}

	public void setSQLType(String sqlType) {
		this.sqlType = sqlType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getExtraInput() {
		return extraInput;
	}

	public void setExtraInput(String extraInput) {
		this.extraInput = extraInput;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDBIndex() {
		return dbIndex;
	}

	public void setDBIndex(int dbIndex) {
		this.dbIndex = dbIndex;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBaseDSP() {
		return baseDSP;
	}

	public void setBaseDSP(String baseDSP) {
		this.baseDSP = baseDSP;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getLookup() {
		return lookup;
	}

	public void setLookup(String lookup) {
		this.lookup = lookup;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReferenceDomain() {
		return referenceDomain;
	}

	public void setReferenceDomain(String referenceDomain) {
		this.referenceDomain = referenceDomain;
	}

	public String getReferenceType() {
		return referenceType;
	}

	public void setReferenceType(String referenceType) {
		this.referenceType = referenceType;
	}

	public boolean isDateExpire() {
		return dateExpire;
	}

	public void setDateExpire(boolean dateExpire) {
		this.dateExpire = dateExpire;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ClassBean getClassBean() {
		return classBean;
	}

	/**
	 * Imposta la classe dell'attributo; null la sostituisce con una ClassBean vuota
	 */
	public void setClassBean(ClassBean classBean) {
		// Keeps the rule that classBean is never null.
		this.classBean = (classBean == null) ? new ClassBean() : classBean;
	}

}
