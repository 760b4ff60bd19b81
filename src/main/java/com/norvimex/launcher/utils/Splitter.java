package com.norvimex.launcher.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public class Splitter {

	private Splitter() {

	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static String[] splitArguments(String arguments) {

		List results = new ArrayList();

		if (arguments != null && contains(arguments, "\"")) {

			String auxArguments = null;
			int quotes = 0;
			boolean glued = false;
			int index = arguments.indexOf("\"");

			while (index != -1) {

				quotes++;
				auxArguments = arguments.substring(0, index);
				arguments = arguments.substring(index + 1, arguments.length());

				// Text before an odd-numbered quote is split on spaces, and text before an
				// even-numbered quote is kept as one trimmed argument, joined to the word that
				// touches its opening quote (--name="a b"). Segments that are empty or a single
				// space are dropped, so "" yields no argument.
				if (auxArguments.length() > 0 && !auxArguments.equals(" ")) {

					if (quotes % 2 != 0) {
						results.addAll(tokenizeAsCollection(auxArguments, " ", true));
					} else {
						results.add(glued ? results.remove(results.size() - 1) + auxArguments.trim() : auxArguments.trim());
					}

				}
				glued = quotes % 2 != 0 && auxArguments.length() > 0 && !auxArguments.endsWith(" ");
				index = arguments.indexOf("\"");
			}
		}

		// The rest after the last quote is split on spaces, runs of spaces giving no empty
		// arguments, and text after an unmatched quote is split the same way.
		if (arguments != null && arguments.length() > 0) {
			results.addAll(tokenizeAsCollection(arguments, " ", true));
		}

		return (String[]) results.toArray(new String[results.size()]);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static Collection tokenizeAsCollection(String string, String delimiters, boolean trim)
	{
		StringTokenizer stringTokenizer = new StringTokenizer(string, delimiters);

		Collection collection = new ArrayList();

		while( stringTokenizer.hasMoreTokens() )
		{
			if (trim) {
				collection.add(stringTokenizer.nextToken().trim());
			} else {
				collection.add(stringTokenizer.nextToken());
			}	
		}

		return collection;
	}

	public static boolean contains( String stringToSearch, CharSequence charSequence )
	{
		return stringToSearch.indexOf( charSequence.toString() ) > -1;
	}

}
