/*
 * Covers the seismometer path in simmount mode. With an E-Mail entry in the preferences, the
 * licence check refuses, no seismometer is set and only three graphs are built. The second test
 * feeds serial text straight into addToSeismicArray and checks the sample array, the .sei lines
 * and the log alert. It then checks how shiftSeismicData drops samples older than the first mount
 * time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SeismometerTest {

    @Test
    public void licenceRefusesSoTheSeismometerStaysOff() throws Exception {
        Running r = Running.start("[E-Mail]\nobserver@example.org\n", "simmount");
        try {
            r.waitForSamples(2);
            assertFalse(r.monitor.m_HasSeismometer);
            assertFalse(r.monitor.checkLicence(true));
            assertEquals(3, r.monitor.NUMGRAPHS);
            assertEquals(3, r.monitor.resultGraphPanel.getComponentCount());
        } finally {
            r.stop();
        }
    }

    /** Begins behind the licence check: the lines as the serial port delivers them. */
    @Test
    public void serialLinesBecomeTimedSamplesSeiLinesAndToleranceAlerts() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(3);
            MountMonitor m = r.monitor;
            m.m_ToleranceSeismometer = 5; // 5% of the 2000 range around the offset
            int first = m.m_SeismometerValueIndex + 1;
            // Three CRLF lines: minus the offset, 50 above that, and 1500. The index advances once
            // per line, and each sample gets a later time than the one before.
            m.addToSeismicArray((-m.m_SeismometerOffset) + "\r\n" + (-m.m_SeismometerOffset + 50) + "\r\n1500\r\n", 1000);
            assertEquals(first + 2, m.m_SeismometerValueIndex);
            assertEquals(1500.0, m.m_SeismometerValues[1][first + 2], 0.0);
            assertTrue(m.m_SeismometerValues[0][first + 1] > m.m_SeismometerValues[0][first]);
            m.m_SeismometerData.flush();
            // The .sei text must hold these three tab-delimited values three times in total;
            // splitting with limit -1 and subtracting one counts the matches.
            assertEquals(3, Running.logs(".sei").split("\t1800\\.0\t|\t0\\.0\t|\t50\\.0\t", -1).length - 1);
            // Of the three samples, exactly one alert must be logged.
            assertEquals(1, Running.count(Running.logs(".log"), "Seismic data VALUE outside tolerance level."));

            // Only samples newer than the first mount time stay
            double firstMountTime = m.m_MountValues[1 - m.m_CommandRotatorFirstVal][0];
            // One sample is put just before and one just after the first mount time, with index 1
            // as the last; afterwards the value 42 must sit at index 0.
            m.m_SeismometerValues[0][0] = firstMountTime - 0.001;
            m.m_SeismometerValues[0][1] = firstMountTime + 0.001;
            m.m_SeismometerValues[1][1] = 42;
            m.m_SeismometerValueIndex = 1;
            m.shiftSeismicData();
            assertEquals(0, m.m_SeismometerValueIndex);
            assertEquals(42.0, m.m_SeismometerValues[1][0], 0.0);
        } finally {
            r.stop();
        }
    }
}
