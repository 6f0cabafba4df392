/*
 * Checks the spectrum panel directly on synthetic sines and through the running program's menu.
 * The first test paints an FTPanel into an off-screen image and compares its peaks with the known
 * periods. The second opens the spectrum dialog, switches its axis and closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class FourierTest {

    @Test
    public void strongestPeaksAreThoseOfTheTwoSinesInPeriodAndFrequency() {
        double rate = 4.0; // samples per second
        double[][] mount = new double[4][600];
        for (int i = 0; i < 600; i++) {
            double t = i / rate;
            // After the 15 x 3600 factor these are sines of 11.25'' at 18 s and 7.5'' at 12 s, so
            // the 18 s one ranks first; DEC gives a 1'' sine at 8 s.
            mount[2][i] = 5.5 + (0.75 * Math.sin(2 * Math.PI * t / 18.0) + 0.5 * Math.sin(2 * Math.PI * t / 12.0)) / 3600.0;
            mount[3][i] = 22.0 + 1.0 * Math.sin(2 * Math.PI * t / 8.0) / 3600.0;
        }
        FTPanel panel = new FTPanel(450, 200, Color.yellow);
        panel.setMData(mount);
        panel.setMVIndex(599);
        panel.setMountFrequency(rate);
        panel.setType(false);
        BufferedImage screen = new BufferedImage(450, 200, BufferedImage.TYPE_INT_RGB);
        panel.paint(screen.createGraphics());
        // 600 samples leave N = 512 and bins 1/128 Hz apart. 18 s falls at bin 7.1 and is read at
        // bin 7 as 18.3 s. 12 s falls at bin 10.7 and is read at bin 11 as 11.6 s, hence the
        // tolerances. 8 s sits exactly on bin 16.
        assertEquals(18.0, panel.peaks[0][0], 1.0);
        assertEquals(12.0, panel.peaks[0][1], 0.7);
        assertEquals(8.0, panel.peaks[1][0], 0.3);
        assertEquals(null, panel.peaks[2]); // no seismometer samples

        panel.setType(true);
        panel.paint(screen.createGraphics());
        // In Hz the same bins give 7/128 and 11/128, within 0.004 of 1/18 and 1/12.
        assertEquals(1 / 18.0, panel.peaks[0][0], 0.004);
        assertEquals(1 / 12.0, panel.peaks[0][1], 0.004);
    }

    @Test
    public void fourierMenuOpensTheSpectrumOfTheRunningData() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(20);
            // invokeLater returns at once, so the test thread goes on polling for the dialog
            // however long the click's handling runs.
            SwingUtilities.invokeLater(() -> r.monitor.m_FFTPeriodMenuItem.doClick());
            Running.waitFor(10000, () -> Running.dialog("FFT Wave Period Spectrum [s]") != null);
            // A non-null RA peak list means a draw with enough mount samples has run.
            Running.waitFor(10000, () -> r.monitor.FFTGraphPanel.peaks[0] != null);
            assertTrue(r.monitor.FFTGraphPanel.isActive());
            JDialog box = Running.dialog("FFT Wave Period Spectrum [s]");
            SwingUtilities.invokeAndWait(() -> Running.button(box, "Frequency").doClick());
            assertEquals("FFT Wave Frequency Spectrum [Hz]", box.getTitle());
            assertTrue(r.monitor.FFTGraphPanel.isFrequency);
            SwingUtilities.invokeAndWait(() -> Running.button(box, "Close").doClick());
            assertTrue(!r.monitor.FFTGraphPanel.isActive());
        } finally {
            r.stop();
        }
        assertTrue(Running.pngs("FFT_graphs").length > 0);
    }
}
