package cmdbuild.collection;

import java.io.Serializable;

/**
 * Una riga di policy: utente x gruppo (usata anche per le righe dei gruppi e dei privilegi).
 */
public class SecurityBean implements Serializable {

	static final long serialVersionUID = 1L;

	/** id dell'utente */
	private int id = 0;
	/** nome di login */
	private String username = "";
	/** nome completo o descrizione dell'utente */
	private String description = "";
	/** password cifrata */
	private String password = "";
	/** "A" = attivo, "S" = sospeso */
	private String status = "";
	/** true se il gruppo (o l'utente) e' amministratore */
	private boolean administrator = false;
	/** id del gruppo */
	private int groupId = 0;
	/** nome del gruppo */
	private String group = "";
	/** classe a cui si applica il privilegio (0 = tutte) */
	private int classId = 0;
	/** tipo di privilegio */
	private String mode = "";


	/**
	 * One bean type serves user, group and privilege rows; only the fields of the row kind are
	 * filled, the others keep their 0 or empty defaults.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The field starts empty, which matches neither "A" nor "S".
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public void setAdministrator(boolean administrator) {
		this.administrator = administrator;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
