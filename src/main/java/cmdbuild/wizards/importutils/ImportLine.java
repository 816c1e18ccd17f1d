package cmdbuild.wizards.importutils;

import java.io.Serializable;
import java.util.Vector;

/**
 * One line of the imported file: one AssetBean per cell.
 */
public class ImportLine implements Serializable {

	static final long serialVersionUID = 1L;
	
	private Vector lineVector;	// Vector of AssetBean
	
	public ImportLine(Vector lineVector) {
		this.lineVector = lineVector;
	}

	/**
	 * @return the live Vector of the cells (AssetBean)
	 */
	public Vector getLineVector() {
		return lineVector;
	}
}
