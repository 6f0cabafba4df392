/*
 * start clears the previous run's output, writes MountMonitor.pref and runs the program on a
 * daemon thread, then polls until find returns the instance. Tests then poll its fields through
 * waitFor, read the Logs files and look up dialogs and buttons, and finish with stop. stop sets
 * the termination flag, joins the thread and disposes every window. MountMonitorStandInProcess is
 * not used here; MountStandInProcess launches stubs/MountStandIn.java as a child java process and
 * sets its status by writing numbers to that process's input.
 */
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * Test helper: runs the whole program as main does, new MountMonitor(args) on a background
 * thread in surefire's working directory, with a MountMonitor.pref made of the given sections.
 */
class Running {
    /**
     * This comes from the basedir property, or two folders above the working directory when that
     * is unset; MountStandInProcess resolves the file it launches against it.
     */
    static final File STUBS = new File(System.getProperty("basedir", "../.."), "stubs");
    MountMonitor monitor;
    Thread thread;

    static Running start(String pref, String... args) throws Exception {
        // Removing Logs and every *_graphs folder first means logs() and pngs() see only this
        // run's output.
        for (File f : new File(".").listFiles()) {
            if (f.isDirectory() && (f.getName().equals("Logs") || f.getName().endsWith("_graphs"))) delete(f);
        }
        Files.write(new File("MountMonitor.pref").toPath(), ("[MountMonitor Version]\n(v.3.37 210103)\n"
                + "[NIST Time Server]\n127.0.0.1\n" + pref).getBytes(StandardCharsets.UTF_8));
        Running r = new Running();
        // stop joins this thread after setting m_Terminateprocessing, so the constructor has to
        // return once that flag is set; as a daemon, a thread still running after the 30 s join
        // does not keep the JVM alive.
        r.thread = new Thread(() -> new MountMonitor(args));
        r.thread.setDaemon(true);
        r.thread.start();
        // The assignment inside the condition stores the instance at the moment find succeeds, so
        // no second lookup is needed.
        waitFor(20000, () -> (r.monitor = find()) != null);
        return r;
    }

    /** The program's instance: the item listener of its main window's menus. */
    static MountMonitor find() {
        // The main window is taken to be a displayable JFrame with a menu bar, and the program is
        // found as an ItemListener on the first item of its first menu.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && f instanceof JFrame && ((JFrame) f).getJMenuBar() != null) {
                JMenuItem item = ((JFrame) f).getJMenuBar().getMenu(0).getItem(0);
                for (ItemListener l : item.getItemListeners()) {
                    if (l instanceof MountMonitor) return (MountMonitor) l;
                }
            }
        }
        return null;
    }

    /** Stops the main loop as closing the window does, without leaving the JVM. */
    void stop() throws Exception {
        monitor.m_Terminateprocessing = true;
        thread.join(30000);
        // Disposing every window, dialogs included, makes these frames undisplayable, so find in
        // the next test skips them.
        for (Window w : Window.getWindows()) w.dispose();
    }

    void waitForSamples(int n) {
        // Both index 2 and index 3 of m_MountValueIndex must reach n; the null check covers the
        // time before the program has created the array.
        waitFor(30000, () -> monitor.m_MountValueIndex != null && monitor.m_MountValueIndex[2] >= n && monitor.m_MountValueIndex[3] >= n);
    }

    /**
     * Polls every 100 ms and tests the deadline only after a failed check, so the wait can run up
     * to one interval past millis; an interrupt becomes a test failure.
     */
    static void waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static void waitForLog(String text) {
        waitFor(30000, () -> logs(".log").contains(text));
    }

    /** All Logs files of this type, oldest first, as one text. */
    static String logs(String type) {
        // The filter is a suffix test on the name; a missing Logs folder gives null, which is
        // returned as empty text.
        File[] files = new File("Logs").listFiles((d, n) -> n.endsWith(type));
        if (files == null) return "";
        // File comparison orders by path name, so the order is the lexical order of the file
        // names.
        Arrays.sort(files);
        StringBuilder all = new StringBuilder();
        for (File f : files) {
            // ISO-8859-1 maps every byte to one char, so any log bytes decode; a file that cannot
            // be read is skipped.
            try { all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1)); } catch (IOException e) { }
        }
        return all.toString();
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so n hits always give n+1 pieces;
        // count("a--b--", "--") splits into a, b and "" for 2 hits. Quoting makes regex characters
        // in part match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static String[] pngs(String folder) {
        // Gives bare names rather than paths; a missing folder gives an empty array instead of
        // null.
        String[] names = new File(folder).list((d, n) -> n.endsWith(".png"));
        return names == null ? new String[0] : names;
    }

    static JDialog dialog(String title) {
        for (Window w : Window.getWindows()) {
            // Only dialogs on screen with exactly this title count, and the first in
            // Window.getWindows order wins.
            if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(title)) return (JDialog) w;
        }
        return null;
    }

    /** The first component of this type inside c that passes the test. */
    static <T> T component(java.awt.Container c, Class<T> type, java.util.function.Predicate<T> test) {
        // Depth-first: each child is tested before its own children, so a match nested inside an
        // earlier sibling wins over a later sibling.
        for (java.awt.Component k : c.getComponents()) {
            if (type.isInstance(k) && test.test(type.cast(k))) return type.cast(k);
            if (k instanceof java.awt.Container) {
                T found = component((java.awt.Container) k, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static javax.swing.AbstractButton button(java.awt.Container c, String text) {
        return component(c, javax.swing.AbstractButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Contents go first because File.delete removes only empty folders; failed deletions are
     * ignored.
     */
    static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) for (File g : inside) delete(g);
        f.delete();
    }
}

/** Test helper: the mount stand-in of stubs/ as a child process, its status typed on its input. */
class MountStandInProcess {
    final Process process;

    MountStandInProcess(int port) throws Exception {
        // The java launcher of this JVM runs the source file directly with the port as its
        // argument; stderr is merged into stdout so errors reach the check below.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                new java.io.File(Running.STUBS, "MountStandIn.java").getPath(), "" + port).redirectErrorStream(true).start();
        java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
        // String.valueOf turns a null line from a process that ended silently into "null", so the
        // check fails as an AssertionError rather than a NullPointerException.
        if (!String.valueOf(out.readLine()).contains("listening")) throw new AssertionError("Mount stand-in did not start");
        // Draining the rest of the output keeps the child from blocking on a full pipe.
        Thread drain = new Thread(() -> { try { while (out.readLine() != null) { } } catch (java.io.IOException e) { } });
        drain.setDaemon(true);
        drain.start();
    }

    void status(int status) throws Exception {
        // One number per line; without the flush the text could stay in the process's output
        // buffer.
        process.getOutputStream().write((status + "\n").getBytes());
        process.getOutputStream().flush();
    }

    void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    static String pref(int port) {
        return "[Command mode]\n0\n[IP address]\n127.0.0.1\n[Port]\n" + port + "\n";
    }
}
