package cmdbuild.actions;

import cmdbuild.utils.Debug;

import org.apache.struts.actions.DispatchAction;

/**
 * Base DispatchAction that provides a DEBUG output helper to its subclasses.
 */
public class DispatchActionTemplate extends DispatchAction {
	
	/**
	 * Each action instance gets its own Debug, which subclasses reach through this protected field.
	 */
	protected final Debug DEBUG = new Debug();
	
}
