package cmdbuild.utils;

import cmdbuild.collection.RelationBean;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the relation tooltips of a card list from the rows of CMDBmap.selectRelationTips
 * (RelationBeans): key "IdClass-Id" of the card at end 1, value the tip text, one line per
 * domain with the number of active relations, e.g. "Relations:<br>AssetUser: 2".
 * The text is HTML (lines joined by &lt;br&gt;) meant for a single-quoted JavaScript string
 * inside a double-quoted HTML attribute, so quotes, backslashes and &lt; &gt; &amp; are escaped.
 * Rows of another type are skipped.
 */
public class GenerateTips
{
	/** "IdClass-Id" -> tip text */
	private Hashtable tips = new Hashtable();

	/**
	 * @param tipsVector RelationBeans, may be null
	 */
	public GenerateTips(Vector tipsVector)
	{
		if (tipsVector == null)
			return;

		// "IdClass-Id" -> (domain -> number of relations)
		Hashtable cards = new Hashtable();
		Hashtable domains = null;
		Enumeration en = tipsVector.elements();
		Object row = null;
		RelationBean rb = null;
		String key = "";
		String domain = "";
		Integer count = null;
		while (en.hasMoreElements()) {
			row = en.nextElement();
			if (!(row instanceof RelationBean))
				continue;
			rb = (RelationBean) row;
			// A null, empty or "A" status counts as active. Rows with any other status are not
			// counted.
			if (rb.getStatus() != null && !rb.getStatus().equals("") && !rb.getStatus().equals("A"))
				continue;
			// Keyed by end 1 only, e.g. IdClass1 12 and IdObj1 345 give "12-345". Tips are looked
			// up with the same form of key.
			key = rb.getIdClass1() + "-" + rb.getIdObj1();
			domain = rb.getDomain() == null ? "" : rb.getDomain();
			// The four-character "Map_" prefix is dropped, so "Map_AssetUser" and "AssetUser" add
			// to one count.
			if (domain.startsWith("Map_"))
				domain = domain.substring(4);
			domains = (Hashtable) cards.get(key);
			if (domains == null) {
				domains = new Hashtable();
				cards.put(key, domains);
			}
			count = (Integer) domains.get(domain);
			// Each counted row adds one: three active rows of one domain for a card give
			// "AssetUser: 3".
			domains.put(domain, new Integer(count == null ? 1 : count.intValue() + 1));
		}

		Enumeration keys = cards.keys();
		Vector names = null;
		String tip = "";
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			domains = (Hashtable) cards.get(key);
			names = new Vector(domains.keySet());
			// Sorted by name so the lines keep the same order whatever the Hashtable's order is.
			Collections.sort(names);
			tip = "Relations:";
			en = names.elements();
			while (en.hasMoreElements()) {
				domain = (String) en.nextElement();
				// Only the domain needs escaping, since the count is a plain integer.
				tip += "<br>" + escape(domain) + ": " + domains.get(domain);
			}
			tips.put(key, tip);
		}
	}

	/**
	 * Escapes a text for a single-quoted JavaScript string inside a double-quoted HTML attribute
	 * whose value ends up as HTML
	 */
	private String escape(String text)
	{
		StringBuffer buf = new StringBuffer();
		char c;
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			switch (c) {
				// Backslash and single quote are escaped for the JavaScript string, so neither can
				// end it early.
				case '\\': buf.append("\\\\"); break;
				case '\'': buf.append("\\'"); break;
				// A double quote would close the attribute. As an entity it is decoded back to a
				// plain quote, which does no harm inside the single-quoted string.
				case '"': buf.append("&quot;"); break;
				// The escaping is doubled: the attribute decoding turns "&amp;lt;" into "&lt;",
				// and the HTML tip then shows "<".
				case '&': buf.append("&amp;amp;"); break;
				case '<': buf.append("&amp;lt;"); break;
				case '>': buf.append("&amp;gt;"); break;
				// A JavaScript string literal can't span lines, so line breaks become spaces.
				case '\n': case '\r': buf.append(' '); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * @return "IdClass-Id" -> tip text
	 */
	public Hashtable getTips()
	{
		return tips;
	}
}
