/*
 * Starts the program in simmount mode and checks its NIST time polling. A poll must happen within
 * 20 s without a failure flag and with a PC-to-server difference under one second, and repeated
 * checks must not pile up open descriptors. A server name that cannot be resolved must show up in
 * the log as failed.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NistTimeTest {

    @Test
    public void pcTimeIsComparedWithTheTimeServer() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            Running.waitFor(20000, () -> r.monitor.m_LastNISTServerPollTime > 0);
            assertTrue(!r.monitor.m_NistTimeServerFailed);
            assertTrue(Math.abs(r.monitor.m_lastPC_NISTServerDifference) < 1000);
            // Counting the entries of /proc/self/fd on Linux gives the open descriptors, so one
            // socket left open per check would take the 20 calls past the margin of 10.
            int sockets = new java.io.File("/proc/self/fd").list().length;
            for (int i = 0; i < 20; i++) r.monitor.checkTime();
            assertTrue(new java.io.File("/proc/self/fd").list().length < sockets + 10);
        } finally {
            r.stop();
        }
        assertTrue(!Running.logs(".log").contains("FAILED to contact"));
    }

    @Test
    public void unknownTimeServerIsLoggedAsFailed() throws Exception {
        Running r = Running.start("[NIST Time Server]\nno.such.host.invalid\n", "simmount");
        try {
            Running.waitForLog("FAILED to contact no.such.host.invalid");
        } finally {
            r.stop();
        }
    }
}
