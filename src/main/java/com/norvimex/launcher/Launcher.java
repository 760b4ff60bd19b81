package com.norvimex.launcher;

import com.norvimex.launcher.utils.ClassLoaderUtil;
import com.norvimex.launcher.utils.Splitter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Launcher {

	/**
     * Fichero de logs.
     */
    protected static final String RL_LOG = "rl.log";

    /**
     * Propiedades de configuración de la aplicación.
     */
    private static Properties properties = new Properties();

    /**
     * Nombre del logger.
     */
    private static String loggerName = "LAUNCHER";
    /**
     * Separador de la plataforma
     */
    private static String lineSeparator;
    
    /**
     * Logger.
     */
    private static Logger logger;
	
	/** Property Name Constants */
	private static String CLASS = "mainClassname";
	private static String ARGS = "appArgs";
	private static String LOG = "log";
	
    static {
    	lineSeparator = System.getProperty( "line.separator" );
    	logger = Logger.getLogger( Launcher.loggerName );
    }
    
	/**
	 * Expects exactly one argument, the path of a properties file. Any load failure exits with
	 * status 1 before the application starts.
	 */
	public static void main(String[] args) {
		
        //Leyendo el fichero de propiedades que cotiene el path de la librerias y los agumentos para el programa.
        try {
			FileInputStream in = new FileInputStream( args[ 0 ] );
			properties.load( in );
			in.close();
		} catch (ArrayIndexOutOfBoundsException e) {
			// These warnings go through the default logging setup, because configureLogger has not
			// run yet.
			logger.log( Level.WARNING , "The parameter FILE_PATH is mandatory." , e );
			System.exit( 1 );			
		} catch (FileNotFoundException e) {
			logger.log( Level.WARNING , "Properties file not found." , e );
			System.exit( 1 );
		} catch (IOException e) {
			logger.log( Level.WARNING , "Error reading the properties file." , e );
			System.exit( 1 );
		}

		String enableLog = (String) properties.get(LOG);
		// Only the exact, case-sensitive value "true" enables the custom handlers.
		if (enableLog != null && enableLog.equals("true")) {
			configureLogger();
		}	        
		//Iniciando el demonio con su correspondiente classloader y se le pasa los argumentos del programa.
		startBgrnd();
	}

	private static void startBgrnd() {
		// Log de las propiedades.
		properties.list(System.out);
		String[] appArgs = Splitter.splitArguments((String) properties.get(ARGS));
		try {
			// appArgs.getClass() is String[].class, so this looks up the standard main(String[])
			// method.
			Method appMain = Class.forName( (String) properties.get( CLASS ) , true , ClassLoaderUtil.loadClasspath( properties )  ).getDeclaredMethod( "main" , appArgs.getClass() );
			logger.info("Starting application...");
			// The array is wrapped in Object[] so that invoke passes it as the single parameter
			// instead of spreading it. Exceptions thrown by the application's main are only logged
			// here, and the process does not exit with an error status.
			appMain.invoke( null , new Object[]{ appArgs } );
		} catch (Exception e) {
			logger.log( Level.WARNING, "Error starting application. " , e );
		}
	}
	
    /**
     * Configura el formato y los manejadores para mostrar mensajes por consola y almacenarlos en el fichero de log.
     */
	private static void configureLogger() {
		// The reset removes the handlers of every logger, including root, so each record is
		// printed only by the two handlers added below.
		try {
			//Limpiando los manejadores del administrador de clase.
			LogManager.getLogManager().reset();
			//Inicializando un manejador que muestre los mensajes por consola.
			ConsoleHandler cHandler = new ConsoleHandler();
			//Inicializando un manejador que guarde los mensajes en un fichero.
			FileHandler fHandler = new FileHandler( RL_LOG );
		
	        Formatter formatter = new Formatter() {
	            public String format(LogRecord record) {
	            	StringBuffer sb = new StringBuffer();
	            	// Lines look like "[INFO] - [LAUNCHER] - Starting application...". The raw
	            	// message is used, so {0} parameters are not substituted.
	            	sb.append("[").append(record.getLevel()).append("] - [").append(Launcher.loggerName).append("] - ").append( record.getMessage() ).append( Launcher.lineSeparator );
	                
	            	if(record.getThrown() != null) {
		                try {
		                    StringWriter sw = new StringWriter();
		                    PrintWriter pw = new PrintWriter( sw );
		                    record.getThrown().printStackTrace( pw );
		                    pw.close();
		                    sb.append( sw.toString() );
		                } catch (Exception ex) {
		                    ex.printStackTrace();
		                }
	                }
	                return sb.toString();
	            }
	        };
	
	        cHandler.setFormatter( formatter );
	        fHandler.setFormatter( formatter );
			
	        //Agregando los manejadores al logger que estará en todo la aplicación.
			logger.addHandler( cHandler );
			logger.addHandler( fHandler );
		
		} catch (SecurityException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

}
