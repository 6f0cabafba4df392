/*
 * Exercises the program's menus and preferences dialog in simulation mode, clicking items on the
 * Swing event thread and waiting for log lines or monitor fields to show the effect. The two
 * helpers at the end find the preferences dialog by its title and the polling combo box by its
 * first item, and the preference tests rely on both.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class MenusTest {

    @Test
    public void resetMenuFlushesBuffersResetsMinMaxAndOpensNewFiles() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(5);
            // Counted first, so the later checks compare against whatever the log held before the
            // clicks.
            int minMaxResets = Running.count(Running.logs(".log"), "Min/max lines reset.");
            // Item 0 flushes the buffers, saving the graphs and restarting the sample index; item
            // 1 resets the min/max lines, item 2 does both and item 3 opens new files.
            SwingUtilities.invokeAndWait(() -> r.monitor.m_ResetMenuItem[0].doClick());
            Running.waitForLog("Buffers flushed.");
            assertTrue(Running.pngs("RA_graphs").length > 0);
            assertTrue(r.monitor.m_MountValueIndex[2] < 5);
            SwingUtilities.invokeAndWait(() -> r.monitor.m_ResetMenuItem[1].doClick());
            Running.waitFor(10000, () -> Running.count(Running.logs(".log"), "Min/max lines reset.") == minMaxResets + 1);
            SwingUtilities.invokeAndWait(() -> r.monitor.m_ResetMenuItem[2].doClick());
            Running.waitFor(10000, () -> Running.count(Running.logs(".log"), "Buffers flushed.") == 2
                    && Running.count(Running.logs(".log"), "Min/max lines reset.") == minMaxResets + 2);
            SwingUtilities.invokeAndWait(() -> r.monitor.m_ResetMenuItem[3].doClick());
            Running.waitFor(10000, () -> new File("Logs").list((d, n) -> n.endsWith(".log")).length == 2);
        } finally {
            r.stop();
        }
    }

    @Test
    public void fullGraphAfterABufferResetKeepsScrolling() throws Exception {
        // 20x zoom on a narrow frame: a graph width of a few samples, at 10 Hz
        Running r = Running.start("[Frame Width (px)]\n300\n[Horizontal Zoom mode]\n5\n[Polling mode]\n5\n", "simmount");
        try {
            r.waitForSamples(2);
            SwingUtilities.invokeAndWait(() -> r.monitor.m_ResetMenuItem[0].doClick());
            Running.waitForLog("Buffers flushed.");
            // Waits until the index reaches the graph's last slot; that newest slot must then keep
            // getting later times, so the graph scrolls instead of stalling.
            Running.waitFor(30000, () -> r.monitor.m_MountValueIndex[2] == r.monitor.m_MaxYValueIndex);
            double newest = r.monitor.m_MountValues[1][r.monitor.m_MaxYValueIndex];
            Running.waitFor(10000, () -> r.monitor.m_MountValues[1][r.monitor.m_MaxYValueIndex] > newest);
            // The program's thread must still run after the buffer has filled up.
            assertTrue(r.thread.isAlive());
        } finally {
            r.stop();
        }
    }

    @Test
    public void zoomingInOnAFullGraphKeepsTheNewestSampleLast() throws Exception {
        // 2x zoom on a narrow frame at 10 Hz, then 3x once the mount time row is full
        Running r = Running.start("[Frame Width (px)]\n300\n[Horizontal Zoom mode]\n1\n[Polling mode]\n5\n", "simmount");
        try {
            r.waitForSamples(2);
            // The zoom changes only once the row is full; afterwards every kept slot up to the
            // index must be no older than the one before, newest last.
            Running.waitFor(60000, () -> r.monitor.m_MountValueIndex[1] == r.monitor.m_MaxYValueIndex);
            SwingUtilities.invokeAndWait(() -> r.monitor.m_HorZoomModeMenuItem[2].doClick());
            Running.waitForLog("Changed horizontal zoom level to:\t3x.");
            double[] mountTime = r.monitor.m_MountValues[1];
            for (int i = 1; i <= r.monitor.m_MountValueIndex[1]; i++) {
                assertTrue("slot " + i + " older than slot " + (i - 1), mountTime[i] >= mountTime[i - 1]);
            }
        } finally {
            r.stop();
        }
    }

    @Test
    public void zoomMenusRescaleTheGraphs() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(5);
            int width = r.monitor.m_MaxYValueIndex;
            SwingUtilities.invokeAndWait(() -> r.monitor.m_HorZoomModeMenuItem[1].doClick());
            Running.waitForLog("Changed horizontal zoom level to:\t2x.");
            // 2x zoom halves the number of samples the graph holds, within one for integer
            // division, and the samples already taken are kept.
            assertEquals(width / 2, r.monitor.m_MaxYValueIndex, 1);
            assertTrue(r.monitor.m_HorZoomModeMenuItem[1].getState());
            assertFalse(r.monitor.m_HorZoomModeMenuItem[0].getState());
            assertTrue(r.monitor.m_MountValueIndex[2] >= 5);
            // In the vertical menu, item 2 is the 2x level, and both graph panels take it.
            SwingUtilities.invokeAndWait(() -> r.monitor.m_VerZoomModeMenuItem[2].doClick());
            Running.waitForLog("Changed vertical zoom level to:\t2x.");
            assertEquals(2, r.monitor.m_RaGraphPanel.vScale);
            assertEquals(2, r.monitor.m_DecGraphPanel.vScale);
        } finally {
            r.stop();
        }
    }

    @Test
    public void preferencesDialogAppliesOnAcceptOnly() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(2);
            JDialog prefs = openPreferences(r);
            Running.component(prefs, JTabbedPane.class, t -> true).setSelectedIndex(1);
            SwingUtilities.invokeAndWait(() -> {
                // The combo's first item is 1Hz and item 2 is 3Hz, as the log line then confirms.
                pollingCombo(prefs).setSelectedIndex(2);
                Running.button(prefs, "Accept").doClick();
            });
            Running.waitForLog("Changed polling interval to:\t3Hz.");
            assertEquals(2, r.monitor.m_PollingModeIndex);

            JDialog again = openPreferences(r);
            // The dialog reopens on the tab selected last time.
            assertEquals(1, Running.component(again, JTabbedPane.class, t -> true).getSelectedIndex());
            SwingUtilities.invokeAndWait(() -> {
                pollingCombo(again).setSelectedIndex(0);
                // Cancel drops the combo change: the dialog closes and the polling index stays 2.
                Running.button(again, "Cancel").doClick();
            });
            assertNull(Running.dialog("Preferences"));
            SwingUtilities.invokeAndWait(() -> r.monitor.m_VerZoomModeMenuItem[1].doClick());
            assertEquals(2, r.monitor.m_PollingModeIndex);
            // The vertical zoom click comes before the read, and the preference file must hold
            // polling mode 2 with CR LF line ends, not the cancelled 0.
            assertTrue(new String(Files.readAllBytes(new File("MountMonitor.pref").toPath())).contains("[Polling mode]\r\n2\r\n"));
        } finally {
            r.stop();
        }
    }

    @Test
    public void preferencesRefuseANonNumericPortAndTakeAnyNewAddress() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(2);
            JDialog prefs = openPreferences(r);
            SwingUtilities.invokeAndWait(() -> {
                // The port field is found by its text 3492; a non-numeric port must raise an alert
                // and keep the dialog open.
                Running.component(prefs, JTextField.class, t -> "3492".equals(t.getText())).setText("abc");
                Running.button(prefs, "Accept").doClick();
            });
            assertNotNull(Running.dialog("Alert: Preference problem"));
            assertTrue(prefs.isShowing());
            SwingUtilities.invokeAndWait(() -> {
                Running.component(prefs, JTextField.class, t -> "abc".equals(t.getText())).setText("3492");
                Running.component(prefs, JTextField.class, t -> "10.0.0.10".equals(t.getText())).setText("10.0.0.100");
                Running.button(prefs, "Accept").doClick();
            });
            assertEquals("10.0.0.100", r.monitor.m_MountTCPIPAdress);
            int before = r.monitor.m_MountValueIndex[2];
            Running.waitFor(10000, () -> r.monitor.m_MountValueIndex[2] > before);
        } finally {
            r.stop();
        }
    }

    @Test
    public void resizedWindowReLaysThePanels() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            r.waitForSamples(2);
            int width = r.monitor.m_GraphPanelWidth;
            SwingUtilities.invokeAndWait(() -> r.monitor.m_Frame.setSize(800, 600));
            // A smaller frame narrows the graphs, and the sample capacity follows as the graph
            // width divided by the horizontal scale.
            Running.waitFor(10000, () -> r.monitor.m_GraphPanelWidth < width);
            Running.waitFor(10000, () -> r.monitor.m_MaxYValueIndex == r.monitor.m_GraphPanelWidth / r.monitor.m_HorizontalScale);
            assertEquals(r.monitor.m_GraphPanelWidth, r.monitor.m_RaGraphPanel.getWidth(), 20);
        } finally {
            r.stop();
        }
    }

    @Test
    public void aboutDialogShowsTheVersionAndCloses() throws Exception {
        Running r = Running.start("", "simmount");
        try {
            SwingUtilities.invokeLater(() -> r.monitor.m_AboutMenuItem.doClick());
            // Polled, because the menu item was clicked through invokeLater.
            Running.waitFor(10000, () -> Running.dialog("About: MountMonitor (v.3.37 210103)") != null);
            JDialog about = Running.dialog("About: MountMonitor (v.3.37 210103)");
            SwingUtilities.invokeAndWait(() -> Running.button(about, "Close").doClick());
            assertFalse(about.isShowing());
        } finally {
            r.stop();
        }
    }

    static JDialog openPreferences(Running r) {
        // invokeLater keeps the test thread free while the dialog opens; the dialog is returned
        // once it can be found by title.
        SwingUtilities.invokeLater(() -> r.monitor.m_PrefsMenuItem.doClick());
        Running.waitFor(10000, () -> Running.dialog("Preferences") != null);
        return Running.dialog("Preferences");
    }

    static JComboBox<?> pollingCombo(Container c) {
        // The polling combo is the one whose first item is 1Hz.
        return Running.component(c, JComboBox.class, box -> "1Hz".equals(box.getItemAt(0)));
    }
}
