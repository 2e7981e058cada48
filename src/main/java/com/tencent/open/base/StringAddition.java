package com.tencent.open.base;

/**
 * String helpers for texts that come from the server.
 */
public class StringAddition {

	private static final String ELLIPSIS = "...";

	/** Turns backslash escapes (\\uXXXX, \\n, \\t, \\", \\', \\\\, \\/) into the characters they stand for. */
	public static String decodeEscapeSequence(String text) {
		if (text == null || text.indexOf('\\') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A backslash at the very end is kept as it is.
			if (c != '\\' || i + 1 >= text.length()) {
				sb.append(c);
				continue;
			}
			char next = text.charAt(++i);
			// Needs four characters after the u: a backslash, u and 00e9 give é. Nearer the end,
			// the backslash and u are kept.
			if (next == 'u' && i + 4 < text.length()) {
				try {
					sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
					i += 4;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
				// On a bad hex group the backslash and u stay, and the four characters are copied
				// as they are.
				sb.append('\\').append(next);
			} else if (next == 'n') {
				sb.append('\n');
			} else if (next == 't') {
				sb.append('\t');
			} else if (next == '"' || next == '\'' || next == '\\' || next == '/') {
				sb.append(next);
			} else {
				sb.append('\\').append(next);
			}
		}
		return sb.toString();
	}

	/** The text cut to at most {@code limit} characters, with "..." after it when it was cut. */
	public static String truncate(String text, int limit) {
		// limit must not be negative. The result can run three characters past it: 12 characters
		// cut at 10 give 13.
		if (text == null || text.length() <= limit) {
			return text;
		}
		return text.substring(0, limit) + ELLIPSIS;
	}
}
