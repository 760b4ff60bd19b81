package com.norvimex.launcher.utils;

import java.util.ArrayList;
import java.util.Arrays;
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
			int index = arguments.indexOf("\"");

			while (index != -1) {

				quotes++;
				auxArguments = arguments.substring(0, index);
				arguments = arguments.substring(index + 1, arguments.length());

				// Text before an odd-numbered quote is split on spaces, and text before an
				// even-numbered quote is kept as one trimmed argument. Segments that are empty or
				// a single space are dropped, so "" yields no argument.
				if (auxArguments.length() > 0 && !auxArguments.equals(" ")) {

					if (quotes % 2 != 0) {
						results.addAll(tokenizeAsCollection(auxArguments, " ", true));
					} else {
						results.add(auxArguments.trim());
					}

				}
				index = arguments.indexOf("\"");
			}
		}

		// The rest after the last quote is split on single spaces. Runs of spaces, or a rest of
		// only spaces, give empty arguments, and text after an unmatched quote is split the same
		// way.
		if (arguments != null && arguments.length() > 0) {
			results.addAll(Arrays.asList(arguments.trim().split(" ")));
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
