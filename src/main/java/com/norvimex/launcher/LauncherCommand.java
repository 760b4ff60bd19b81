/*
 * Loads a properties file named by the first argument, then either starts its "command" value as a
 * child process or, if there is no command, passes the same arguments to Launcher.main. The "log"
 * key decides whether console and rl.log handlers are installed before the command runs, so start
 * failures reach the file. Any failure to read the file or start the command exits with status 1.
 */
package com.norvimex.launcher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;


public class LauncherCommand {

	protected static final String RL_LOG = "rl.log";

	private static Properties properties = new Properties();
	private static String loggerName = "LAUNCHER";
	private static String lineSeparator = System.getProperty("line.separator");
	private static Logger logger = Logger.getLogger(loggerName);

	private static String LOG = "log";
	private static String COMMAND = "command";


	public static void main(String[] args) {

		try {
			// With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the first
			// catch reports.
			FileInputStream in = new FileInputStream(args[0]);
			properties.load(in);
			in.close();
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.log(Level.WARNING, "The parameter FILE_PATH is mandatory.", e);
			System.exit(1);
		} catch (FileNotFoundException e) {
			logger.log(Level.WARNING, "Properties file not found.", e);
			System.exit(1);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Error reading the properties file.", e);
			System.exit(1);
		}

		// Only the exact value "true" turns logging on, so "TRUE" or "true " keeps the default
		// output.
		String enableLog = (String) properties.get(LOG);

		if (enableLog != null && enableLog.equals("true")) 
		{
			configureLogger();
		}

		String command = (String) properties.get(COMMAND);

		if(command != null)
		{
			try 
			{
				// The process is started and not waited for, writing to this console. The command
				// is split on whitespace, so quotes inside it are not honored.
				new ProcessBuilder(command.trim().split("\\s+")).inheritIO().start();
			} 
			catch (IOException e) 
			{
				logger.log(Level.WARNING, "Error executing command: " + command, e);
				System.exit(1);
			}
		}
		else
			Launcher.main(args);

	}

	private static void configureLogger() {
		try {
			// Resetting removes the root logger's handlers, so each record prints once through the
			// two handlers below instead of also through the default console handler.
			LogManager.getLogManager().reset();
			ConsoleHandler cHandler = new ConsoleHandler();
			// The rl.log path is relative to the working directory, and if opening it fails,
			// neither handler is added.
			FileHandler fHandler = new FileHandler(RL_LOG);
			Formatter formatter = new Formatter() {

				public String format(LogRecord record) {
					StringBuffer sb = new StringBuffer();
					// A record prints as "[WARNING] - [LAUNCHER] - message", with the raw message
					// and no parameter substitution, followed by the stack trace when an exception
					// is attached.
					sb.append("[").append(record.getLevel()).append("] - [")
					.append(loggerName).append("] - ")
					.append(record.getMessage()).append(lineSeparator);
					if (record.getThrown() != null) {
						try {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							record.getThrown().printStackTrace(pw);
							pw.close();
							sb.append(sw.toString());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					return sb.toString();
				}
			};
			cHandler.setFormatter(formatter);
			fHandler.setFormatter(formatter);
			logger.addHandler(cHandler);
			logger.addHandler(fHandler);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}		
}
