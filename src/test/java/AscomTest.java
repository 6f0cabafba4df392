/*
 * Runs the program against ASCOM telescope drivers through Running and checks what the monitor
 * shows, logs and records. Each test starts a run with preference text and waits for samples or
 * for a monitor field to change. The run is stopped in finally, so the log and .dat files can be
 * read afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jacob.com.Dispatch;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class AscomTest {

    @Test
    public void monitorsTheDriverChosenThroughTheChooser() throws Exception {
        // Empty preferences leave the driver to be chosen; the chosen name must appear in the
        // first text box and in the log.
        Running r = Running.start("");
        try {
            r.waitForSamples(3);
            assertTrue(r.monitor.m_TextBox[0].contains("Connected to ASCOM: ASCOM.StandIn.Telescope"));
        } finally {
            r.stop();
        }
        assertTrue(Running.logs(".log").contains("Mount ASCOM driver:\tASCOM.StandIn.Telescope"));
        String dat = Running.logs(".dat");
        // A .dat row whose fourth field is RA within a second of 05:30:00 and whose seventh is DEC
        // within ten seconds of 22:00:00.
        Matcher row = Pattern.compile("\n(\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d)\t[^\t]*\t[^\t]*\t05:(29:59|30:00)\\.\\d\\d\t[^\t]*\t[^\t]*\t(21:59:5\\d|22:00:0\\d)\\.\\d\\d\t").matcher(dat);
        assertTrue(row.find());
        // The time row is the driver's UTCDate
        long seconds = Math.abs(LocalTime.parse(row.group(1)).toSecondOfDay() - LocalTime.now(ZoneOffset.UTC).toSecondOfDay());
        // The difference wraps at midnight: 23:59:30 against 00:00:10 gives 86360 s, taken as 40
        // s, inside the two-minute limit.
        assertTrue(Math.min(seconds, 86400 - seconds) < 120);
    }

    @Test
    public void driverThatDoesNotAnswerIsRetriedAfterAPause() throws Exception {
        Running r = Running.start("[ASCOM driver]\nASCOM.Missing.Telescope\n");
        try {
            Thread.sleep(3000);
            // No more than two such messages in three seconds means the driver is retried after a
            // pause, not on every poll.
            assertTrue(Running.count(r.monitor.m_TextBox[0], "No response from: ASCOM.Missing.Telescope") <= 2);
            assertTrue(r.monitor.m_ResetConnection);
            // Once the id is switched to Dispatch.TELESCOPE a sample must arrive, so the pending
            // reset has to reconnect with it.
            r.monitor.m_ASCOMScopeId = Dispatch.TELESCOPE;
            r.waitForSamples(1);
        } finally {
            r.stop();
        }
    }

    @Test
    public void trackingSlewingAndParkBecomeTheMountStatus() throws Exception {
        Running r = Running.start("[ASCOM driver]\nASCOM.StandIn.Telescope\n");
        try {
            r.waitForSamples(2);
            assertEquals(0, r.monitor.m_MountStatus);
            // Properties are set on the monitor's own dispatch; status 6 is expected while Slewing
            // is true, and 1 once tracking and slewing stop and AtPark is set.
            Dispatch.put(r.monitor.m_TheScopeDispatch, "Slewing", true);
            Running.waitFor(10000, () -> r.monitor.m_MountStatus == 6);
            Dispatch.put(r.monitor.m_TheScopeDispatch, "Tracking", false);
            Dispatch.put(r.monitor.m_TheScopeDispatch, "Slewing", false);
            Dispatch.put(r.monitor.m_TheScopeDispatch, "AtPark", true);
            Running.waitFor(10000, () -> r.monitor.m_MountStatus == 1);
        } finally {
            r.stop();
        }
        assertTrue(Running.logs(".log").contains("Mount status update: Slewing."));
    }
}
