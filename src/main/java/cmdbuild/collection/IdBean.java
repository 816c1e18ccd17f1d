package cmdbuild.collection;

import java.io.Serializable;

/**
 * L'id di una scheda, un elemento del risultato di selectCardsId.
 */
public class IdBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** id della scheda */
	private int id = 0;

	/**
	 * id starts at 0, which selectCard treats as no card to read.
	 */
	public IdBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
