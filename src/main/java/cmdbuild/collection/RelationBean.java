package cmdbuild.collection;

import java.io.Serializable;

/**
 * Una relazione tra due schede in un dominio (una riga di una tabella Map_).
 */
public class RelationBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** id del dominio (oid della tabella Map_) */
	private int domainId = 0;
	/** nome del dominio */
	private String domain = "";
	/** classe della scheda 1 */
	private int idClass1 = 0;
	/** id della scheda 1 */
	private int idObj1 = 0;
	/** classe della scheda 2 */
	private int idClass2 = 0;
	/** id della scheda 2 */
	private int idObj2 = 0;
	/** "A" = attiva */
	private String status = "";

	/**
	 * Fields up to status describe the stored row; the ones after it describe the same relation
	 * seen from one card and only make sense together with direct.
	 */
	public RelationBean() {
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Class ids are ints, as the "IdClass" oid of the card tables.
	 */
	public int getIdClass1() {
		return idClass1;
	}

	public void setIdClass1(int idClass1) {
		this.idClass1 = idClass1;
	}

	public int getIdObj1() {
		return idObj1;
	}

	public void setIdObj1(int idObj1) {
		this.idObj1 = idObj1;
	}

	public int getIdClass2() {
		return idClass2;
	}

	public void setIdClass2(int idClass2) {
		this.idClass2 = idClass2;
	}

	public int getIdObj2() {
		return idObj2;
	}

	public void setIdObj2(int idObj2) {
		this.idObj2 = idObj2;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/* Filled by CMDBmap.selectRelations and selectRelationTips: the relation seen from one card */

	/** true se la scheda e' la 1 del dominio (relazione letta in senso diretto) */
	private boolean direct = true;
	/** etichetta della relazione vista dalla scheda (DESCRDIR o DESCRINV) */
	private String domainDescription = "";
	/** classe della scheda all'altro capo */
	private String className = "";
	/** descrizione della classe all'altro capo */
	private String classDescription = "";
	/** Code della scheda all'altro capo */
	private String code = "";
	/** Description della scheda all'altro capo */
	private String description = "";

	/**
	 * When true the reading card is card 1, so className, code and description describe card 2;
	 * when false it is the other way round.
	 */
	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	/**
	 * DESCRDIR when direct is true, DESCRINV otherwise, so set it together with direct.
	 */
	public String getDomainDescription() {
		return domainDescription;
	}

	public void setDomainDescription(String domainDescription) {
		this.domainDescription = domainDescription;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassDescription() {
		return classDescription;
	}

	public void setClassDescription(String classDescription) {
		this.classDescription = classDescription;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
