package cmdbuild.utils;

import java.util.Vector;

/**
 * Splits a piece of SQL at a keyword such as "AND" or "LEFT".
 * The keyword counts only as a whole word (case-sensitive) outside quoted strings ('...'),
 * quoted names ("...") and parentheses, so "(a AND b)" and 'STANDARD' stay whole.
 * The tokens are trimmed and empty ones dropped: an empty text gives an empty Vector.
 */
public class QueryTokenizer
{
	/** The tokens (Strings) */
	private Vector tokens = new Vector();

	/**
	 * Splits the text
	 * @param text SQL text, may be null or empty
	 * @param delimiter the keyword to split at
	 * @param keepDelimiter true: each token after a split begins with the keyword
	 * (e.g. "LEFT OUTER JOIN ..."); false: the keyword is dropped
	 */
	public QueryTokenizer(String text, String delimiter, boolean keepDelimiter)
	{
		if (text == null || text.length() == 0)
			return;
		// Without a delimiter the whole text is a single trimmed token.
		if (delimiter == null || delimiter.length() == 0) {
			add(text);
			return;
		}

		int depth = 0;
		// Holds the quote character currently open, or 0 outside quotes.
		char quote = 0;
		int start = 0;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (quote != 0) {
				// a doubled quote inside a quoted part is an escaped quote: both are skipped
				if (c == quote)
					quote = 0;
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				// A stray ")" is ignored rather than making depth negative, so later keywords
				// still split.
				if (depth > 0)
					depth--;
			} else if (depth == 0 && text.startsWith(delimiter, i) && isBoundary(text, i - 1)
					&& isBoundary(text, i + delimiter.length())) {
				add(text.substring(start, i));
				if (keepDelimiter) {
					// With "LEFT", "a LEFT JOIN b" gives "a" and "LEFT JOIN b". Without
					// keepDelimiter, "a AND b AND (c AND d)" gives "a", "b" and "(c AND d)".
					start = i;
				} else {
					start = i + delimiter.length();
				}
				// Jumps past the keyword so that no split can start inside it.
				i += delimiter.length();
				continue;
			}
			i++;
		}
		// The rest after the last split. A keyword at the very end leaves no empty token.
		add(text.substring(start));
	}

	/**
	 * True when position i is outside the text or holds a character that can't be part of a word
	 */
	private boolean isBoundary(String text, int i)
	{
		if (i < 0 || i >= text.length())
			return true;
		char c = text.charAt(i);
		return !(Character.isLetterOrDigit(c) || c == '_');
	}

	/**
	 * Adds a trimmed token unless it's empty
	 */
	private void add(String token)
	{
		token = token.trim();
		if (token.length() > 0)
			tokens.add(token);
	}

	/**
	 * @return the tokens (Strings), in the text's order
	 */
	public Vector getTokens()
	{
		return tokens;
	}
}
