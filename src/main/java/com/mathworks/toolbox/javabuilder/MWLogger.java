/*
 * Returns a java.util.logging Logger, configured from system properties prefixed with the logger's
 * name the first time that name is asked for. Properties read on that first call can add a socket
 * handler, a file handler or a console handler. They can also set the level and decide whether
 * records pass to parent handlers. Later calls for the same name return the logger unchanged, so
 * properties set after the first call have no effect.
 */
package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.SocketHandler;

/** 
 * Wrapper around Logger that handles initialization
 */
public class MWLogger {

    private static Set<String> sInitialized = new HashSet<String>();

    public static synchronized Logger getLogger(String loggerName) { 
        Logger logger = Logger.getLogger(loggerName);

        // Set.add returns false for a name already seen, so each name is configured at most once;
        // synchronized keeps two threads from both configuring it.
        if(sInitialized.add(loggerName)) {
            String remoteLogging = System.getProperty(loggerName + ".remoteLogging");

            if(null != remoteLogging) {
                String[] tokens = remoteLogging.split(":");

                // The value must be exactly host:port, as in "loghost:5000"; any other token count
                // is skipped silently, and a non-numeric port throws NumberFormatException.
                if(2 == tokens.length) {
                    String hostname = tokens[0];
                    int port = Integer.parseInt (tokens[1]);

                    try { 
                        SocketHandler h = new SocketHandler(hostname, port);
                        h.setFormatter(new SimpleFormatter());
                        logger.addHandler(h);
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }            
            }
            
            String logLevel = System.getProperty(loggerName + ".logLevel");
            
            if(null != logLevel) { 
            	logger.setLevel(Level.parse(logLevel));
            } else {
            	// With no logLevel property the logger is switched off rather than inheriting its
            	// parent's level.
            	logger.setLevel(Level.OFF);
            }
            
            String logFile = System.getProperty(loggerName + ".logFile");
            
            if(null != logFile) {
            	// Boolean.getBoolean is true only when the named property equals "true", ignoring
            	// case, so file logging overwrites by default.
            	boolean append = Boolean.getBoolean(loggerName + ".appendLogFile");
            	
            	try {
            		FileHandler h = new FileHandler(logFile, append);
            		logger.addHandler(h);
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            }
                 
            if(null != System.getProperty(loggerName + ".logToParent")) {
            	logger.setUseParentHandlers(Boolean.getBoolean(loggerName + ".logToParent"));
            }
            
            
            // The console is a fallback, added only when no file or remote property is set (even a
            // malformed remote value counts) and logLevel named a level other than OFF.
            if(null == logFile && 
            	null == remoteLogging &&
            	logger.getLevel() != Level.OFF) {           		   
            	logger.addHandler(new ConsoleHandler());
            }
        }

        return logger;
    }
}
