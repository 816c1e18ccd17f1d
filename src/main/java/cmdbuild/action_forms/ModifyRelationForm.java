package cmdbuild.action_forms;

/**
 * Form of the popup that changes one end of a relation: the two cards of the relation
 * (class1id/obj1id, class2id/obj2id), the card that replaces the end being changed
 * (classnewid/objnewid), the direction (direct: the end 2 changes, otherwise the end 1) and the
 * domain's name.
 */
public class ModifyRelationForm extends ActionFormTemplate {

	static final long serialVersionUID = 1L;
	
	/**
	 * Ids that are not sent stay 0 on a new instance.
	 */
	private int class1id;
	private int obj1id;
	private int class2id;
	private int obj2id;
	private int classnewid;
	private int objnewid;
	/**
	 * It is false on a new instance, so a request without "direct" changes end 1.
	 */
	private boolean direct;
	private String domainRealName;
	private String method;
	
	public ModifyRelationForm() {
		
	}

	public int getClass1id() {
		return class1id;
	}

	public void setClass1id(int class1id) {
		this.class1id = class1id;
	}

	public int getObj1id() {
		return obj1id;
	}

	public void setObj1id(int obj1id) {
		this.obj1id = obj1id;
	}

	public int getClass2id() {
		return class2id;
	}

	public void setClass2id(int class2id) {
		this.class2id = class2id;
	}

	public int getObj2id() {
		return obj2id;
	}

	public void setObj2id(int obj2id) {
		this.obj2id = obj2id;
	}

	public int getClassnewid() {
		return classnewid;
	}

	public void setClassnewid(int classnewid) {
		this.classnewid = classnewid;
	}

	public int getObjnewid() {
		return objnewid;
	}

	public void setObjnewid(int objnewid) {
		this.objnewid = objnewid;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public String getDomainRealName() {
		return domainRealName;
	}

	public void setDomainRealName(String domainRealName) {
		this.domainRealName = domainRealName;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
