package cmdbuild.collection;

import it.solmevo.web.beans.ErrMsg;

/**
 * Errore da mostrare nella pagina di errore: l'eccezione, il suo messaggio e la pagina
 * a cui tornare. Viene messo in sessione sotto "error".
 */
public class ErrorBean extends ErrMsg {

	static final long serialVersionUID = 1L;

	/**
	 * Costruttore di ErrorBean
	 * @param backPage la pagina a cui tornare (es. "attribute.jsp")
	 * @param e l'eccezione che ha causato l'errore
	 */
	public ErrorBean(String backPage, Exception e) {
		setBackPage(backPage);
		setThrowable(e);
		// getMessage can be null, for example for a NullPointerException; toString then gives at
		// least the exception class name.
		if (e != null)
			setMsg(e.getMessage() != null ? e.getMessage() : e.toString());
	}
}
