package cmdbuild.wizards.reportutils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of a report wizard when the report is saved, stored with the report (column
 * "Wizard") so that the report can be modified later with the wizard.
 */
public class WizardReportSerializable implements Serializable {

	/**
	 * Saved wizards are read back with this id; changing it makes the ones already stored
	 * unreadable.
	 */
	static final long serialVersionUID = 1L;
	
	private Hashtable choice;
	private Collection classCollection;
	private Vector treeVector;
	private Vector domainVector;
	private Vector lookupVector;
	private Hashtable referenceHash;
	/**
	 * Every field, and everything held in the collections, must be serializable, or the report
	 * can't be saved with its wizard.
	 */
	private ReportQueryFactory queryFactory;
	private Hashtable parentHash;
	private Hashtable classHash;
	private int subPage;
	private Hashtable attributesHash;
	private int nSubPages;
	private String rm;		// the key of the report menu
	
	public WizardReportSerializable(Hashtable choice, Collection classCollection, Vector treeVector, Vector domainVector,
			Vector lookupVector, Hashtable referenceHash, ReportQueryFactory queryFactory, Hashtable parentHash,
			Hashtable classHash, int subPage, Hashtable attributesHash, int nSubPages, String rm) {
		// a copy: the wizard clears its choices once the report is saved
		this.choice = choice != null ? new Hashtable(choice) : new Hashtable();
		// Unlike choice, these are kept by reference: changes the wizard makes to them before the
		// object is written end up in the stored state.
		this.classCollection = classCollection;
		this.treeVector = treeVector;
		this.domainVector = domainVector;
		this.lookupVector = lookupVector;
		this.referenceHash = referenceHash;
		this.queryFactory = queryFactory;
		this.parentHash = parentHash;
		this.classHash = classHash;
		this.subPage = subPage;
		this.attributesHash = attributesHash;
		this.nSubPages = nSubPages;
		this.rm = rm;
	}

	public Hashtable getChoice() {
		return choice;
	}

	public Collection getClassCollection() {
		return classCollection;
	}

	public Vector getTreeVector() {
		return treeVector;
	}

	public Vector getDomainVector() {
		return domainVector;
	}

	public Vector getLookupVector() {
		return lookupVector;
	}

	public Hashtable getReferenceHash() {
		return referenceHash;
	}

	public ReportQueryFactory getQueryFactory() {
		return queryFactory;
	}

	public Hashtable getParentHash() {
		return parentHash;
	}

	public Hashtable getClassHash() {
		return classHash;
	}

	public int getSubPage() {
		return subPage;
	}

	public Hashtable getAttributesHash() {
		return attributesHash;
	}

	public int getNSubPages() {
		return nSubPages;
	}

	public String getRm() {
		return rm;
	}
}
