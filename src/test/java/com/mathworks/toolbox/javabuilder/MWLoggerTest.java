package com.mathworks.toolbox.javabuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MWLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void configuresTheLoggerFromSystemProperties() throws Exception {
        File logFile = new File(folder.getRoot(), "test.log");
        System.setProperty("mwlogger.file.logLevel", "FINE");
        System.setProperty("mwlogger.file.logFile", logFile.getPath());
        System.setProperty("mwlogger.file.logToParent", "false");

        Logger logger = MWLogger.getLogger("mwlogger.file");
        assertEquals(Level.FINE, logger.getLevel());
        assertFalse(logger.getUseParentHandlers());
        assertEquals(1, logger.getHandlers().length);
        assertTrue(logger.getHandlers()[0] instanceof FileHandler);

        logger.fine("written to the file");
        for (Handler handler : logger.getHandlers()) {
            handler.close();
        }
        assertTrue(new String(Files.readAllBytes(logFile.toPath())).contains("written to the file"));

        // Configuration happens once per name: a later property change is ignored.
        System.setProperty("mwlogger.file.logLevel", "SEVERE");
        assertSame(logger, MWLogger.getLogger("mwlogger.file"));
        assertEquals(Level.FINE, logger.getLevel());
    }

    @Test
    public void defaultsToOffAndLogsToTheConsoleOnlyWhenALevelIsSet() {
        Logger off = MWLogger.getLogger("mwlogger.off");
        assertEquals(Level.OFF, off.getLevel());
        assertEquals(0, off.getHandlers().length);

        System.setProperty("mwlogger.console.logLevel", "INFO");
        Logger console = MWLogger.getLogger("mwlogger.console");
        assertEquals(1, console.getHandlers().length);
        assertTrue(console.getHandlers()[0] instanceof ConsoleHandler);
    }
}
