package cmdbuild.collection;

/**
 * Il valore di un attributo in una scheda: l'attributo (ereditato da AttributeBean)
 * piu' il valore come testo. Ogni AssetBean ha la propria ClassBean.
 */
public class AssetBean extends AttributeBean {

	static final long serialVersionUID = 1L;

	/** valore come testo (per lookup e reference l'id); null se la scheda non ha valore */
	private String value = null;
	/** true se la cella (o la colonna) non e' valida e non puo' essere importata */
	private boolean toDelete = false;

	/**
	 * Costruttore vuoto di AssetBean
	 */
	public AssetBean() {
		super();
	}

	/**
	 * Costruttore di AssetBean: copia i campi dell'attributo e una copia propria della sua ClassBean
	 */
	public AssetBean(AttributeBean ab) {
		// The AttributeBean copy constructor gives this asset its own ClassBean. value and
		// toDelete start as null and false.
		super(ab);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isToDelete() {
		return toDelete;
	}

	public void setToDelete(boolean toDelete) {
		this.toDelete = toDelete;
	}

}
