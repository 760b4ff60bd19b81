package com.norvimex.launcher.utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassLoaderUtil {
	
	/**
	 * La instancia del logger para toda la clase.
	 */
	private static Logger logger = Logger.getLogger("LAUNCHER");
	
	/**
	 * Constants.
	 */
	private static String CLASSPATH = "classpath";
	private static String RESOURCESPATH = "resourcespath";
	private static String PUNTO_Y_COMA = ";";
	private static String JAR_EXTENSION = ".jar";
	private static String ZIP_EXTENSION = ".zip";
	
	
	/**
	 * Load jars and resources from specified classpath and resources paths.
	 * 
	 * classloader returned can be used to load the application class.
	 */
	public static ClassLoader loadClasspath(Properties properties) {
		ClassLoader classloader = null;
		ArrayList allUrls = new ArrayList(); 
    	// An absent property is skipped, not treated as an error.
    	if(properties.getProperty(CLASSPATH) != null){
    		String[] sJars = getJarsPath(properties.getProperty(CLASSPATH));
    		allUrls.ensureCapacity(sJars.length);
    		for(int i = 0; i < sJars.length; i++){ 
    			try {
    				logger.info("Loading jar: ".concat( sJars[i] ));
    				// Builds a URL of the form jar:file:/abs/lib/a.jar!/.
    				allUrls.add(new URL("jar" , "" , (new StringBuffer(60)).append("file:").append( sJars[i] ).append("!/").toString() ));
    			} catch (MalformedURLException e) {
    				logger.log( Level.WARNING , "Invalid url ".concat( sJars[i] ) , e );
    				System.exit( 1 );
    			}
    		}
    	}
    	if(properties.getProperty(RESOURCESPATH) != null){
    		String[] sRes = getResourcesPath(properties.getProperty(RESOURCESPATH));
    		allUrls.ensureCapacity(allUrls.size() + sRes.length);
    		for(int i = 0; i < sRes.length; i++){
    			try {
    				logger.info("Loading resource: ".concat( sRes[i] ));
					// Each directory path ends in "/", which URLClassLoader treats as a directory
					// rather than a jar.
					allUrls.add(new URL("file" , "" , sRes[i] ));
				} catch (MalformedURLException e) {
					logger.log( Level.WARNING , "Invalid url ".concat( sRes[i] ) , e );
					System.exit( 1 );
				}
    		}
    	}
    	
    	// With no entries, the context class loader is returned unchanged.
    	if(!allUrls.isEmpty()) {
			try {
				//Obteniendo el system classloader.
				classloader = ClassLoader.getSystemClassLoader();
				
				Method addURL = null;
				try{
					Method[] classLoaderMethods = URLClassLoader.class.getDeclaredMethods();
					for(int i = 0; i < classLoaderMethods.length; i++){
						if(classLoaderMethods[i].getName().equals("addURL")){
							
							addURL = classLoaderMethods[i];
							//Intentando desactivar el access chek.
							addURL.setAccessible(true);
							break;
						}
					}
					
		        	 for (int i = 0; i < allUrls.size(); i++) {
						//Se agregan al system classloader el nuevo classpath de la aplicación.
		        		addURL.invoke(classloader, allUrls.get(i) );
		            }
				}catch (Throwable th) {
					logger.log( Level.SEVERE , "Error in addURL method" , th );
					// Rethrown so that the outer catch switches to the fallback loader.
					throw th;
				}
			} catch (Throwable e) {
				//Para la versiones donde estan desactivados los parches de seguridad.
				classloader = null;
				// The fallback has a null parent, so it sees only bootstrap classes and the listed
				// URLs. It is installed as the context loader, which the check below then returns.
				Thread.currentThread().setContextClassLoader(new URLClassLoader((URL[]) allUrls.toArray(new URL[allUrls.size()]), null));
			}
    	}
    	if(classloader == null){
			 //Cargar classloader actual.
			logger.info("Loading current classLoader.");
		 	classloader = Thread.currentThread().getContextClassLoader();
    	}
    			
		return classloader;
	}
	
	/**
	 * Returns the absolute paths of all specified jars.
	 * 
	 * Receives a list of paths separated by ";". Paths can specify either file path or a directory.
	 * If a directory is entered, all its files ending in .jar or .zip will be added.
	 */
	private static String[] getJarsPath(String classpath){
		
		// Entries are separated by ";". Relative entries resolve against the working directory.
		String[] classpathArray = classpath.split(PUNTO_Y_COMA);
		StringBuffer strBuf = new StringBuffer(1536);
		for(int i = 0; i < classpathArray.length; i++){
			File file = new File(classpathArray[i]);
			if(file.isDirectory()){
				String dirPath = file.getAbsolutePath().concat("/");
				String[] dirContent = file.list();
				for(int j = 0; j < dirContent.length; j++){
					// The extension match ignores case, so "A.JAR" is included. Subdirectories are
					// not searched.
					if(dirContent[j].toLowerCase().endsWith(JAR_EXTENSION) || dirContent[j].toLowerCase().endsWith(ZIP_EXTENSION)){
						strBuf.append(dirPath).append(dirContent[j]).append(PUNTO_Y_COMA);
					}
				}
			}else{
				strBuf.append(file.getAbsolutePath()).append(PUNTO_Y_COMA);
			}
		}
		// Example: "lib;app.jar", with lib holding a.jar and b.txt, gives
		// "/abs/lib/a.jar;/abs/app.jar;". split drops the trailing empty entry, leaving two paths.
		return strBuf.toString().split(PUNTO_Y_COMA);
	}
	
	/**
	 * Returns the absolute paths of the specified entries that are directories; other entries are skipped.
	 */
	private static String[] getResourcesPath(String resourcespath){
		
		String[] resourcespathArray = resourcespath.split(PUNTO_Y_COMA);
		StringBuffer res = new StringBuffer(1536);
		for(int i = 0; i < resourcespathArray.length; i++){
			File file = new File(resourcespathArray[i]);
			// Entries that are not existing directories, including plain files, are skipped
			// without a message.
			if(file.isDirectory()){
				String dirPath = file.getAbsolutePath().concat("/");
				res.append(dirPath).append(PUNTO_Y_COMA);
			}
		}
		return res.toString().split(PUNTO_Y_COMA);
	}

}
