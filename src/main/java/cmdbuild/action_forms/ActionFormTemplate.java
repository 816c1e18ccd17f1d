package cmdbuild.action_forms;

import cmdbuild.utils.Debug;

import org.apache.struts.action.ActionForm;

/**
 * Base ActionForm that provides a DEBUG output helper to its subclasses.
 */
public class ActionFormTemplate extends ActionForm {
	
	static final long serialVersionUID = 1L;
	/**
	 * Each form instance gets its own Debug, which subclasses reach through this protected field.
	 */
	protected final Debug DEBUG = new Debug();
	
}
