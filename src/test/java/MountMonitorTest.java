/*
 * Checks start-up, shutdown and error handling of the whole program, partly in child JVMs. Two
 * tests launch MountMonitor or CloseWindow with the test's class path in a temporary folder, then
 * check the exit code and the files left there. The others use Running in simulation mode.
 * CloseWindow is the child's entry point: it starts the program on a thread, waits for samples and
 * closes the window with a WINDOW_CLOSING event.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class MountMonitorTest {

    @Test
    public void firstStartWritesDefaultPreferencesAndExits() throws Exception {
        File empty = Files.createTempDirectory(new File(".").toPath(), "first").toFile();
        // A child JVM with the same java.home and class path starts in an empty folder with no
        // preference file and must exit with 0 after writing the defaults.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "MountMonitor").directory(empty).inheritIO().start();
        assertEquals(0, p.waitFor());
        String pref = new String(Files.readAllBytes(new File(empty, "MountMonitor.pref").toPath()));
        assertTrue(pref.contains("[IP address]\r\n10.0.0.10\r\n"));
        assertTrue(pref.contains("[Command mode]\r\n1\r\n"));
        assertTrue(pref.contains("[Checks to be performed]"));
        Running.delete(empty);
    }

    @Test
    public void closingTheWindowSavesPreferencesAndGraphsAndExits() throws Exception {
        File folder = Files.createTempDirectory(new File(".").toPath(), "close").toFile();
        Files.write(new File(folder, "MountMonitor.pref").toPath(), "[Polling mode]\n3\n[NIST Time Server]\n127.0.0.1\n".getBytes());
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "CloseWindow").directory(folder).inheritIO().start();
        assertEquals(0, p.waitFor());
        String pref = new String(Files.readAllBytes(new File(folder, "MountMonitor.pref").toPath()));
        assertTrue(pref.contains("[Polling mode]\r\n3\r\n"));
        assertTrue(pref.contains("[Command mode]\r\n1\r\n"));
        // Closing must save graphs into RA_graphs inside the child's folder.
        assertTrue(new File(folder, "RA_graphs").list().length > 0);
        Running.delete(folder);
    }

    @Test
    public void simulatedMountIsLoggedGraphedAndSavedOnStop() throws Exception {
        Running r = Running.start("", "simmount");
        r.waitForSamples(5);
        r.stop();
        assertTrue(Running.logs(".log").contains("Entering test mode, no mount connected."));
        assertFalse(Running.logs(".log").contains("EXCEEDED")); // Tolerance "none"
        // .dat rows must hold the simulated RA near 23:31 and DEC near -12:55.
        assertTrue(Running.logs(".dat").matches("(?s).*\n[0-9:.]+\t[0-9:.]+\t23:31:\\d\\d\\.\\d\\d\t[^\n]*\t-12:55:\\d\\d\\.\\d\\d\t.*"));
        assertTrue(Running.pngs("RA_graphs").length > 0);
        assertTrue(Running.pngs("DEC_graphs").length > 0);
        assertTrue(Running.pngs("Time_graphs").length > 0);
    }

    @Test
    public void logsFolderThatCannotBeMadeLeavesMonitoringRunning() throws Exception {
        File logs = new File("Logs");
        Running.delete(logs);
        // An empty file named Logs takes the folder's place so it cannot be made; monitoring must
        // still reach 10 samples with no files open.
        Files.write(logs.toPath(), new byte[0]);
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(10);
            assertFalse(r.monitor.m_FilesAreOpen);
        } finally {
            r.stop();
            // Removes the blocking file so later tests can create the folder.
            logs.delete();
        }
    }

    @Test
    public void outOfRangePreferenceGivesDefaultAndAlert() throws Exception {
        Running r = Running.start("[Polling mode]\n99\n[Port]\nabc\n[Logging mode]\n1\n"
                + "[Checks to be performed]\n23~1~1\n99~1~1\n", "simmount"); // Cut off before its closing tag
        try {
            // Polling mode 99 is out of range and falls back to 0, a non-numeric port falls back
            // to 3492, and the Preference problem alert must be open.
            assertEquals(0, r.monitor.m_PollingModeIndex);
            assertEquals(3492, r.monitor.m_MountTCPIPPort);
            assertEquals(1, r.monitor.m_LogModeIndex); // Read on after the bad value
            // Check 99 is not valid and the section never closes, so no checks are kept.
            assertTrue(r.monitor.m_CheckMountSettingsIndexesList.isEmpty());
            assertNotNull(Running.dialog("Alert: Preference problem"));
        } finally {
            r.stop();
        }
    }
}

/** Child JVM for the test above: the program in simulation, its window closed as a user does. */
class CloseWindow {
    public static void main(String[] args) throws Exception {
        Thread program = new Thread(() -> new MountMonitor(new String[] {"simmount"}));
        program.start();
        // Running.find is polled until the program's instance can be reached from this thread.
        Running.waitFor(20000, () -> Running.find() != null);
        MountMonitor monitor = Running.find();
        Running.waitFor(20000, () -> monitor.m_MountValueIndex[2] >= 5);
        // The close event is dispatched on the event thread, the way a click on the window's close
        // box arrives.
        java.awt.EventQueue.invokeLater(() -> monitor.m_Frame.dispatchEvent(
                new java.awt.event.WindowEvent(monitor.m_Frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        program.join(); // System.exit ends the JVM first
    }
}
