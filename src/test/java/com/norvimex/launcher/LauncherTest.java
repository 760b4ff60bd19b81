/*
 * Checks the launcher programs end to end. Each test adjusts the properties built in setUp, saves
 * them to app.properties in workDir, and runs a program in a separate java process. It then
 * asserts on the exit code and on the captured console output, or on files left in workDir. The
 * properties must be written after each change and before each run, because the child process
 * reads only the saved file.
 */
package com.norvimex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Launcher and LauncherCommand in a child JVM, as their users do, on a properties file that
 * starts SampleApp from a jar.
 */
public class LauncherTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File workDir;
	private Properties properties = new Properties();
	private String output;

	@Before
	public void setUp() throws Exception {
		workDir = temp.newFolder("work");
		File libDir = temp.newFolder("lib");
		// Builds a jar holding only SampleApp, so the child can load it only through the classpath
		// property.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(libDir, "sample.jar")));
		jar.putNextEntry(new JarEntry("com/norvimex/launcher/SampleApp.class"));
		// The class bytes are copied from the test class output into the jar, under SampleApp's
		// package path.
		jar.write(Files.readAllBytes(Paths.get(SampleApp.class.getResource("SampleApp.class").toURI())));
		jar.close();
		File resDir = temp.newFolder("res");
		Files.write(new File(resDir, "sample.txt").toPath(), "hello".getBytes("UTF-8"));
		properties.setProperty("mainClassname", SampleApp.class.getName());
		properties.setProperty("classpath", libDir.getPath());
		properties.setProperty("resourcespath", resDir.getPath());
		// The quoted group must arrive as one argument, giving the three arguments one, "two
		// three" and four.
		properties.setProperty("appArgs", "one \"two three\" four");
	}

	@Test
	public void launcherStartsProgramWithArgumentsAndResource() throws Exception {
		assertEquals(0, run(Launcher.class, writeProperties()));
		assertTrue(output, output.contains("arg:one\narg:two three\narg:four\nresource:hello\n"));
	}

	@Test
	public void logTrueWritesRlLogInWorkingDirectory() throws Exception {
		// With this set, the log is expected in the child's working directory, which run sets to
		// workDir.
		properties.setProperty("log", "true");
		assertEquals(0, run(Launcher.class, writeProperties()));
		String log = new String(Files.readAllBytes(new File(workDir, "rl.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("[INFO] - [LAUNCHER] - Starting application..."));
	}

	@Test
	public void launcherCommandRunsCommand() throws Exception {
		File made = new File(workDir, "made");
		properties.setProperty("command", "touch " + made.getAbsolutePath());
		assertEquals(0, run(LauncherCommand.class, writeProperties()));
		// Polls up to 100 times at 100 ms, about ten seconds, so the test does not rely on the
		// file existing as soon as the launcher exits.
		for (int i = 0; i < 100 && !made.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(made.exists());
		// When a command is given, SampleApp must not run, so its resource line must be absent.
		assertTrue(output, !output.contains("resource:"));
		properties.setProperty("command", "echo printed by command");
		assertEquals(0, run(LauncherCommand.class, writeProperties()));
		assertTrue(output, output.contains("printed by command"));
	}

	@Test
	public void launcherCommandWithoutCommandHandsFileToLauncher() throws Exception {
		assertEquals(0, run(LauncherCommand.class, writeProperties()));
		assertTrue(output, output.contains("arg:two three\narg:four\nresource:hello\n"));
	}

	@Test
	public void missingArgumentOrFileExitsWithOne() throws Exception {
		// Both programs must reject the same two bad inputs: no argument at all, and a file name
		// that does not exist in workDir.
		Class[] programs = { Launcher.class, LauncherCommand.class };
		for (int i = 0; i < programs.length; i++) {
			assertEquals(1, run(programs[i]));
			assertTrue(output, output.contains("The parameter FILE_PATH is mandatory."));
			assertEquals(1, run(programs[i], "missing.properties"));
			assertTrue(output, output.contains("Properties file not found."));
		}
	}

	@Test
	public void commandThatCannotRunExitsWithOne() throws Exception {
		properties.setProperty("command", "no-such-program-for-launcher-test");
		assertEquals(1, run(LauncherCommand.class, writeProperties()));
		assertTrue(output, output.contains("Error executing command: no-such-program-for-launcher-test"));
	}

	@Test
	public void exceptionFromProgramIsLoggedAndLauncherEndsNormally() throws Exception {
		// SampleApp throws on "fail", yet exit code 0 is expected, with the error and the
		// exception message in the output.
		properties.setProperty("appArgs", "fail");
		assertEquals(0, run(Launcher.class, writeProperties()));
		assertTrue(output, output.contains("Error starting application."));
		assertTrue(output, output.contains("sample failure"));
	}

	private String writeProperties() throws Exception {
		File file = new File(workDir, "app.properties");
		OutputStream out = new FileOutputStream(file);
		properties.store(out, null);
		out.close();
		// Only the name is returned; the child resolves it against workDir, its working directory.
		return file.getName();
	}

	/** Runs the program in workDir with the launcher's compiled classes only; keeps its output. */
	private int run(Class program, String... args) throws Exception {
		// Locates the main classes of the launcher, so the test classes, SampleApp included, are
		// not on the child's classpath.
		String classes = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		String[] command = new String[4 + args.length];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-cp";
		command[2] = classes;
		command[3] = program.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// Merging stderr into stdout means messages printed on either stream end up in output.
		Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The whole output is drained before waitFor, so the child cannot block on a full pipe
		// while the test waits for it to exit.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		output = bytes.toString("UTF-8");
		return process.waitFor();
	}
}
