package cmdbuild.utils;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The logged-in user, kept in the session as "user": name, description, administrator flag,
 * the group chosen at login and that group's privileges on the classes.
 * Privilege levels: 1 opens a card, 2 creates or modifies cards (and imports),
 * 3 adds relations. A higher level includes the lower ones.
 */
public class SecurityDescriptor implements Serializable
{
	static final long serialVersionUID = 1L;

	/** Key of the privileges table that stands for every class */
	public static final String ALL_CLASSES = "*";

	/** Login name */
	private String userName;

	/** User description */
	private String description;

	/** An administrator is allowed everything */
	private boolean administrator;

	/** Group chosen at login */
	private String group = "";

	/** Class name (String) -> level (Integer); the key "*" means all classes */
	private Hashtable privileges = new Hashtable();

	/**
	 * @param userName login name
	 * @param description user description
	 * @param administrator true for an administrator
	 */
	public SecurityDescriptor(String userName, String description, boolean administrator)
	{
		this.userName = userName;
		this.description = description;
		this.administrator = administrator;
	}

	/**
	 * Tells whether the user may act on a class at a level
	 * @param className class (table) name
	 * @param level 1 open a card, 2 create or modify cards, 3 add relations
	 * @return true for an administrator, or when the privileges give that class, or all
	 * classes, a level at least as high
	 */
	public boolean isAllowed(String className, int level)
	{
		// An administrator is never checked against the table.
		if (administrator)
			return true;
		if (privileges == null)
			return false;
		int granted = 0;
		// The class's own level and the "*" level are combined by max: class 1 with "*" 2 gives 2.
		// So "*" can raise a class's level but never lower it.
		if (className != null && privileges.get(className) != null)
			granted = ((Integer) privileges.get(className)).intValue();
		if (privileges.get(ALL_CLASSES) != null)
			granted = Math.max(granted, ((Integer) privileges.get(ALL_CLASSES)).intValue());
		// A class in neither entry has level 0, so any level from 1 up is refused. A level of 0 or
		// less is always granted.
		return granted >= level;
	}

	public String getUserName() {
		return userName;
	}

	public String getDescription() {
		return description;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * Sets the privileges of the chosen group
	 * @param privileges class name (String) -> level (Integer); the key "*" means all classes
	 */
	public void setPrivileges(Hashtable privileges) {
		// Null becomes an empty table, meaning no privileges at all. The table itself is kept, not
		// copied. Its values must be Integers, because isAllowed casts them.
		this.privileges = privileges == null ? new Hashtable() : privileges;
	}
}
