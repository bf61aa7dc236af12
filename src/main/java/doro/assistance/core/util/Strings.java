package doro.assistance.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.Pattern;

public final class Strings {
	public static final Pattern NON_EXTENDED_ASCII = Pattern.compile("[^\\x00-\\xff]");
	public static final Pattern ALPHA_NUMERICS = Pattern.compile("[a-zA-Z0-9]+");

	private Strings() {
	}

	public static String removeNonExtendedAscii(String in) {
		if (in == null) {
			return "";
		}
		return NON_EXTENDED_ASCII.matcher(in).replaceAll("");
	}

	public static boolean isEmpty(String string) {
		return string == null || "".equals(string);
	}

	public static boolean areEmpty(String[] strings) {
		if (strings == null || strings.length == 0) {
			return true;
		}
		boolean areEmpty = true;
		for (String string : strings) {
			areEmpty &= isEmpty(string);
		}
		return areEmpty;
	}

	public static String emailToLowerCase(String string) {
		String[] parts = string.split("@");
		if (parts.length <= 1) {
			return string;
		}
		return parts[0] + "@" + parts[1].toLowerCase();
	}

	public static String clearNULCharacter(String text) {
		return text.replace('\u0000', ' ');
	}

	public static String firstChars(String string, int numberOfCharacters) {
		if (numberOfCharacters >= string.length()) {
			return string;
		}
		return string.substring(0, numberOfCharacters);
	}

	public static String printStackTrace(final Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Looks for the first occurrence of either ${ or $$ characters. If it finds $$, considers it an escaped $ and continues. If it
	 * finds ${ it looks for the next } and replaces the span with the corresponding replacement from map.
	 * 
	 * @param template
	 *            The template to substitute into
	 * @param values
	 *            The key -> value map
	 * @return The string with substitutions
	 */
	public static String interpolate(String template, Map<String, String> values) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		while (true) {
			int slot = lowerPositive(template.indexOf("$$", start), template.indexOf("${", start));
			if (slot == -1) {
				break;
			}
			sb.append(template.substring(start, slot));
			if (template.charAt(slot + 1) == '$') {
				sb.append("$");
				start = slot + 2;
			} else {
				int close = template.indexOf('}', slot + 2);
				if (close == -1) {
					start = slot;
					break;
				}
				String key = template.substring(slot + 2, close);
				String value = values.get(key);
				if (value == null) {
					sb.append("${").append(key).append("}");
				} else {
					sb.append(value);
				}
				start = close + 1;
			}
		}
		if (start < template.length()) {
			sb.append(template.substring(start));
		}
		return sb.toString();
	}

	public static String emptyIfNull(String base) {
		if (base == null) {
			return "";
		}
		return base;
	}

	private static int lowerPositive(int a, int b) {
		if (b < 0) {
			return a;
		}
		if (a < 0) {
			return b;
		}
		return (a < b ? a : b);
	}
}
