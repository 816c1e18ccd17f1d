package cmdbuild.collection;

import java.io.Serializable;

/**
 * Un dominio (tipo di relazione): tabella "Map_<name>" con i metadati nel suo commento.
 */
public class DomainBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** oid della tabella Map_ (iddomain della vista relations) */
	private int id = 0;
	/** nome del dominio, senza il prefisso Map_ */
	private String name = "";
	/** descrizione (DESCR) */
	private String description = "";
	/** classe 1 (CLASS1) */
	private String startClass = "";
	/** classe 2 (CLASS2) */
	private String endClass = "";
	/** descrizione diretta, da classe 1 a classe 2 (DESCRDIR) */
	private String directDescription = "";
	/** descrizione inversa, da classe 2 a classe 1 (DESCRINV) */
	private String inverseDescription = "";
	/** cardinalita' "X:Y" con X,Y in {1,N} (CARDINALITY) */
	private String cardinality = "N:N";
	/** true se il dominio puo' sostenere un attributo reference */
	private boolean masterDetail = false;
	/** testo del selettore del dominio di reference */
	private String domainMode = "";


	/**
	 * The oid of the Map_ table, matched against iddomain of the relations view.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Stored without the "Map_" prefix, so the table name is "Map_" plus this value.
	 */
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

	public String getEndClass() {
		return endClass;
	}

	public void setEndClass(String endClass) {
		this.endClass = endClass;
	}

	public String getDirectDescription() {
		return directDescription;
	}

	public void setDirectDescription(String directDescription) {
		this.directDescription = directDescription;
	}

	public String getInverseDescription() {
		return inverseDescription;
	}

	public void setInverseDescription(String inverseDescription) {
		this.inverseDescription = inverseDescription;
	}

	public String getCardinality() {
		// The default is "N:N", while the other strings default to "".
		return cardinality;
	}

	/**
	 * Any string is accepted here. The "X:Y" form with X and Y in {1,N} is not checked.
	 */
	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
	}

	public boolean isMasterDetail() {
		return masterDetail;
	}

	/**
	 * Set on its own: nothing here derives it from the cardinality.
	 */
	public void setMasterDetail(boolean masterDetail) {
		this.masterDetail = masterDetail;
	}

	public String getDomainMode() {
		return domainMode;
	}

	public void setDomainMode(String domainMode) {
		this.domainMode = domainMode;
	}

}
