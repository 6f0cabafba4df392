/*
 * Runs the program against a MountStandInProcess that serves the mount over TCP/IP, or against a
 * socket that never answers. Each test uses its own port and builds preferences from
 * MountStandInProcess.pref plus extra sections. It then drives the mount's status or availability
 * and waits on the monitor's fields or log text. Both the run and the mount process are stopped in
 * finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class LX200Test {

    @Test
    public void monitorsTheMountOverTcpIp() throws Exception {
        MountStandInProcess mount = new MountStandInProcess(34921);
        Running r = Running.start(MountStandInProcess.pref(34921));
        try {
            r.waitForSamples(5);
            // The input field must show an RA near 05:30:00 somewhere in its text.
            assertTrue(r.monitor.m_TextInput.getText().matches("(?s).*: 05:(29:5\\d|30:00)\\.\\d\\d.*"));
        } finally {
            r.stop();
            mount.stop();
        }
        String dat = Running.logs(".dat");
        // In this .dat row the DEC field may carry a leading plus sign.
        assertTrue(dat.matches("(?s).*\n[0-9:.]+\t[0-9:.]+\t05:(29:5\\d|30:00)\\.\\d\\d\t[^\n]*\t\\+?(21:59:5\\d|22:00:0\\d)\\.\\d\\d\t.*"));
    }

    @Test
    public void slewOpensNewFilesAndParkClosesThemAndSavesGraphs() throws Exception {
        MountStandInProcess mount = new MountStandInProcess(34922);
        // Close files mode 1 makes slewing open new files and parking close them, as the steps
        // below check.
        Running r = Running.start(MountStandInProcess.pref(34922) + "[Close files mode]\n1\n");
        try {
            r.waitForSamples(3);
            // Status 6 is reported as slewing; going back to 0 must then leave two .log files, the
            // closed one and the new one.
            mount.status(6);
            Running.waitForLog("Mount status update: Slewing.");
            mount.status(0);
            Running.waitFor(30000, () -> new File("Logs").list((d, n) -> n.endsWith(".log")).length == 2);
            assertTrue(Running.logs(".log").contains("Opening new files (closing the current ones)."));
            // Status 5 parks the mount, which must close the files and save the graphs.
            mount.status(5);
            Running.waitForLog("Mount status update: The mount is parked.");
            Running.waitFor(10000, () -> !r.monitor.m_FilesAreOpen);
            assertTrue(Running.pngs("RA_graphs").length > 0);
        } finally {
            r.stop();
            mount.stop();
        }
    }

    @Test
    public void lostConnectionIsRestored() throws Exception {
        MountStandInProcess mount = new MountStandInProcess(34923);
        Running r = Running.start(MountStandInProcess.pref(34923));
        try {
            r.waitForSamples(3);
            // Stopping the process drops the connection; a new process on the same port must then
            // be picked up.
            mount.stop();
            Running.waitFor(20000, () -> r.monitor.m_ResetConnection);
            mount = new MountStandInProcess(34923);
            Running.waitForLog("Connection restored.");
            // Captured before waiting so the lambda compares against a fixed count; more than
            // three new samples mean polling has resumed.
            int before = r.monitor.m_MountValueIndex[2];
            Running.waitFor(20000, () -> r.monitor.m_MountValueIndex[2] > before + 3);
        } finally {
            r.stop();
            mount.stop();
        }
    }

    @Test
    public void silentMountTimesOutAndTheNextQueryIsSent() throws Exception {
        // Nothing ever accepts from this server socket, so connections can queue in its backlog of
        // 5 while no query is answered.
        java.net.ServerSocket silent = new java.net.ServerSocket(34925, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Running r = Running.start(MountStandInProcess.pref(34925));
        try {
            // Each query that gets no reply gives up after a second and the next one is sent
            Running.waitFor(15000, () -> Running.count(r.monitor.m_TextBox[1], "<BR>") >= 4);
        } finally {
            silent.close();
            r.stop();
        }
    }

    @Test
    public void mountSetUpIsCheckedAgainstTheChosenSettings() throws Exception {
        MountStandInProcess mount = new MountStandInProcess(34924);
        // Refraction correction enabled, refraction continuously updating (both as the stand-in
        // has them), GPS not synchronising (the stand-in synchronises), tracking rate sidereal
        String checks = "[Checks to be performed]\n23~1~1\n24~2~1\n25~0~1\n27~0~1\n[/Checks to be performed]\n";
        Running r = Running.start(MountStandInProcess.pref(34924) + checks);
        try {
            Running.waitForLog("Verified that Tracking speed is set to Sidereal");
            // The set-up alert dialog must be open by the time the last check is logged.
            assertNotNull(Running.dialog("Alert: Mount set-up"));
        } finally {
            r.stop();
            mount.stop();
        }
        String log = Running.logs(".log");
        assertTrue(log.contains("Verified that Refraction Correction is correctly set to \"Enabled\" in the mount."));
        assertTrue(log.contains("Verified that Refraction Status is correctly set to \"Continuously updating\" in the mount."));
        assertTrue(log.contains("WRONG SET-UP: GPS clock synch status is not set to \"Not synchronising\" in the mount!"));
        assertTrue(log.contains("Verified that Follow object is OFF"));
        assertTrue(log.contains("Verified that Tracking correction is set to 0.000%"));
        // The header is written once however many checks follow; in the .dat file its lines end in
        // CR LF.
        assertEquals(1, Running.count(log, "Mount set-up is checked for:"));
        assertTrue(Running.logs(".dat").contains("Mount set-up is checked for:\r\n   Refraction Correction, which should be set to \"Enabled\"."));
    }
}
