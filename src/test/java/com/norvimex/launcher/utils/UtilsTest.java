/*
 * Unit tests for Splitter.splitArguments and ClassLoaderUtil.loadClasspath. The splitting test
 * covers quoted groups, empty quotes, repeated spaces and null input. The class loader tests build
 * a temporary lib directory and check which files become URLs, and what is returned when no
 * classpath is set.
 */
package com.norvimex.launcher.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void splitArgumentsKeepsQuotedGroupsAndSplitsTheRest() {
		assertArrayEquals(new String[] { "a", "b", "c d", "e", "f" }, Splitter.splitArguments("a b \"c d\" e f"));
		// An empty quoted pair yields no argument at all.
		assertArrayEquals(new String[] { "x", "y" }, Splitter.splitArguments("x \"\" y"));
		// Quotes inside a token are removed and joined to it, and double spaces do not produce
		// empty arguments.
		assertArrayEquals(new String[] { "--name=Jane Doe", "a", "b" }, Splitter.splitArguments("--name=\"Jane Doe\"  a  b"));
		assertArrayEquals(new String[] { "c d" }, Splitter.splitArguments("\"c d\"  "));
		assertArrayEquals(new String[0], Splitter.splitArguments(null));
	}

	@Test
	public void loadClasspathTakesJarAndZipFilesOfADirectory() throws Exception {
		File lib = temp.newFolder("lib");
		// The uppercase extension checks that .JAR is matched regardless of case, while c.txt must
		// be left out.
		String[] names = { "a.JAR", "b.zip", "c.txt" };
		for (int i = 0; i < names.length; i++) {
			new File(lib, names[i]).createNewFile();
		}
		Properties properties = new Properties();
		properties.setProperty("classpath", lib.getPath());
		// The context loader is saved and restored in finally, in case loadClasspath replaces it,
		// so later tests are unaffected.
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		List files = new ArrayList();
		try {
			URL[] urls = ((URLClassLoader) ClassLoaderUtil.loadClasspath(properties)).getURLs();
			for (int i = 0; i < urls.length; i++) {
				files.add(urls[i].toString());
			}
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
		// Sorted because the directory listing order is not fixed.
		Collections.sort(files);
		String prefix = "jar:file:" + lib.getAbsolutePath() + "/";
		assertEquals(Arrays.asList(prefix + "a.JAR!/", prefix + "b.zip!/"), files);
	}

	@Test
	public void loadClasspathWithoutPathsReturnsContextClassLoader() {
		// With no classpath property, the very same context loader object is returned, not a new
		// one.
		assertSame(Thread.currentThread().getContextClassLoader(), ClassLoaderUtil.loadClasspath(new Properties()));
	}
}
