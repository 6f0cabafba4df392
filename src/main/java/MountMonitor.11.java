import com.fazecast.jSerialComm.SerialPort;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Swing front end that polls an equatorial mount and a seismometer on a serial port, keeps their
 * samples in parallel arrays indexed by m_MountValueIndex and m_SeismometerValueIndex, and shows
 * status and FFT dialogs.
 */
public class MountMonitor implements ItemListener, ActionListener {

    // For debug only
    boolean m_TestModeSimulateSeismometer =   false;    // If "true", seismometer values will be simulated/faked, if false, real values will be used.
    boolean m_TestDataEqualsZero =            false;    // If "true", seismic data will set to zero.

    String m_VersionNo = "v.3.37";
    String m_Version = "(" + m_VersionNo + " " + m_VersionDate + ")";

    int m_CommandRotator = -1;                            // 0 = RA first, 1 = Dec first, -1 = interleave both each polling
    int m_CommandRotatorFirstVal = 0;                     // Toggle value for Commandrotator.

    JFrame m_Frame;

    // FFT graph size and position.
    int m_FFTBoxWidth  = 450;
    int m_FFTBoxHeight = 200;
    /**
     * The dialog is centred horizontally and sits above the vertical centre. On a 1920x1080 screen
     * this gives X = 960 - 225 = 735 and Y = 540 - 200 = 340. The move listener in fftBox
     * overwrites both, so a reopened dialog appears where it was last left.
     */
    int m_FFTBoxX = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - m_FFTBoxWidth / 2);
    int m_FFTBoxY = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - m_FFTBoxHeight);
    public Graphics2D FTGraphGraphics;
    public Image m_FTGraphImg = null;
    public GraphPanel m_RaGraphPanel;
    public FTPanel FFTGraphPanel;

    JEditorPane m_TextStatus;

    double m_ToleranceSeismometer = 0.0;                  // Defines level above which seismometer values are deemed 'outside tolerance'.
    boolean m_ToleranceSeismometerExceededY = false;      // Has the seismometer data been outside the tolerance level?
    int m_ToleranceSeismometerExceededYCounter = 0;       // Has the seismometer data exceed the tolerance limit for x samplings (prevents small excursions to be listed).
    double m_ActualSeismometerFrequency = 20.0;

    int m_SeismometerOffset = 300;                        // Constant vertical offset to displace the seismometer values from the R.A./Dec values.
    int m_SeismometerRange = 2000;

    double m_MountValues[][] = null;                      // Array holding a double array for RA (0+1) timestamp, value and corrected value) and Dec. (2+3, idem).
    double m_SeismometerValues[][] = null;                // Array holding a double array for seismometer (0+1) timestamp and values.
    double m_SeismometerStDev[] = null;                   // Array to temporarily keep track of seismometer standard deviation calculation.
    double m_MaxMountValues[][];                          // Array holding double arrays for selected maxima [0], max. corrected [1], max. [2][3], etc... 
    double m_MinMountValues[][];                          // Idem minima.

    DataOutputStream m_SeismometerData = null;

    int m_MountValueIndex[];                              // Integer array that keeps track of numbers of RA and Dec. values in the arrays. (0 = misc, 1,2 = RA&Dec).
    int m_SeismometerValueIndex = -1;                     // Integer that keeps track of numbers of seismometer data points. Index starts at 0.

    boolean m_DropLastData = false;                       // Boolean to use new sequence to immediately drop last data point.
    boolean m_ShiftSeismicData = false;                   // Boolean: shift data points once in /Plot any available data.
    boolean m_NewSequenceStarted = false;                 // New data sequence is started once in /Poll and flagged as such.
    boolean m_SerialPortReturnedData = false;             // Has the serial port returned data?

    boolean m_FFTModeIsFrequency = true;                  // Is the FFT plotting frequency (or period) on the X-scale?
    boolean m_FFTGraphHasBeenMade = false;

    double m_ActualMountFrequency = 1.0 / m_PollingModeMenu[m_PollingModeIndex];

    long m_PollingStartTime = 0;                          // Time the polling started. Used to calc actual frequency.

    SerialPort m_SerialPort = null;

    protected JComponent makeTextPanel(String text) {
        // Double buffering is off, and the 1x1 grid stretches the centred label over the whole
        // panel.
        JPanel panel = new JPanel(false);
        JLabel filler = new JLabel(text);
        filler.setHorizontalAlignment(JLabel.CENTER);
        panel.setLayout(new GridLayout(1, 1));
        panel.add(filler);
        return panel;
    }

    /** About Dialog **/
    private void aboutBox() {
       // Modal, so the caller waits until Close is pressed.
       JDialog aBox = new JDialog(m_Frame, "About: MountMonitor " + m_Version, true);
       aBox.getContentPane().setLayout(new BorderLayout());
       JPanel up = new JPanel(new GridLayout(1, 2));
       aBox.getContentPane().add("North", up);
       ImageIcon icon = new ImageIcon("about.png");
       up.add(new JLabel(icon));
       JPanel up2 = new JPanel(new GridLayout(0, 1));
       JLabel label = new JLabel("", SwingConstants.CENTER);
       label.setBorder(BorderFactory.createEmptyBorder( 0, 20, 0, 20));
       label.setText("Alex Sample");
       up2.add(label);
       JLabel label2 = new JLabel("", SwingConstants.CENTER);
       label2.setText("http://www.author-site.example");
       up2.add(label2);
       up2.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
       up.add(up2);

       JLabel label3 = new JLabel("", SwingConstants.CENTER);
       label3.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
       label3.setText("MountMonitor " + m_Version);
       label3.setFont(label3.getFont().deriveFont(label3.getFont().getStyle() | Font.BOLD, label3.getFont().getSize() + 4f));
       up2.add(label3);
       JLabel label4 = new JLabel("", SwingConstants.CENTER);
       label4.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
       label4.setText("<HTML><CENTER>Analysis tool for LX200 protocol<BR>supported equatorial mounts.<BR><BR></CENTER></HTML>");
       up2.add(label4);
       JPanel down = new JPanel();
       JButton close = new JButton("Close");

    close.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            aBox.setVisible(false);
            aBox.dispose();
        }
    });
    down.add(close);
    aBox.getContentPane().add("South", down);
    aBox.pack();
    aBox.setLocation(
      (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - aBox.getWidth() / 2),
      (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - aBox.getHeight() / 2));
       aBox.setVisible(true);
    }

    /** Alert Dialog **/
    private void alertBox(String title, String text) {
        JDialog alBox = new JDialog(m_Frame, "Alert: " + title, true);
        // Created as modal and then switched to modeless, so showing an alert does not block the
        // caller.
        alBox.setModalityType(Dialog.ModalityType.MODELESS);
        alBox.getContentPane().setLayout(new BorderLayout());
        JPanel all = new JPanel(new GridLayout());
        alBox.getContentPane().add("North", all);
        JLabel label2 = new JLabel("", SwingConstants.CENTER);
        label2.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        // The HTML wrapper makes Swing render markup in the text, such as <BR> line breaks.
        label2.setText("<HTML>" + text + "</HTML>");
        all.add(label2);
        JPanel down = new JPanel();
        JButton close = new JButton("Close");
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    alBox.setVisible(false);
                    alBox.dispose();
                }
            });
            down.add(close);
            alBox.getContentPane().add("South",down);
            alBox.pack();
            alBox.setLocation(
              (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - alBox.getWidth() / 2),
              (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - alBox.getHeight() / 2));
            alBox.setVisible(true);
    }

    /** FFT Graph **/
    public void fftBox() {
        final String[] FFTString = getFFTText();
        // Element 0 is the title and element 1 is the label for switching to the other mode.
        final JDialog fftBox = new JDialog(m_Frame, FFTString[0], true);
        fftBox.getContentPane().setLayout(new BorderLayout());
        final JPanel FTPanel = new JPanel(new GridLayout(1, 1, 0, 0));
        FTPanel.setSize(m_FFTBoxWidth, m_FFTBoxHeight);
        FTPanel.setPreferredSize(new Dimension(m_FFTBoxWidth, m_FFTBoxHeight));
        FFTGraphPanel = new FTPanel(m_FFTBoxWidth, m_FFTBoxHeight, Color.yellow);
        FFTGraphPanel.setSize(m_FFTBoxWidth, m_FFTBoxHeight);
        FFTGraphPanel.setPreferredSize(new Dimension(m_FFTBoxWidth, m_FFTBoxHeight));
        FFTGraphPanel.setDimension(new Dimension(m_FFTBoxWidth, m_FFTBoxHeight));
        FFTGraphPanel.setLocation(0, 0);
        FFTGraphPanel.setType(m_FFTModeIsFrequency);
        FTPanel.add(FFTGraphPanel);
        FFTGraphPanel.setSeismometerFrequency(m_ActualSeismometerFrequency);
        FFTGraphPanel.setMountFrequency(m_ActualMountFrequency);
        FFTGraphPanel.setModeText("FFT");
        m_FTGraphImg = FFTGraphPanel.getImage();
        FFTGraphPanel.setImage((BufferedImage) m_FTGraphImg);
        FTGraphGraphics = (Graphics2D) FFTGraphPanel.getGraphics();
        FFTGraphPanel.setActive();
        FFTGraphPanel.setVisible(true);
        fftBox.getContentPane().add("North", FTPanel);
        final JPanel lower = new JPanel();
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fftBox.setVisible(false);
                // Deactivates the graph panel before the dialog is disposed.
                FFTGraphPanel.setInActive();
                fftBox.dispose();
            }
        });
        JButton fftBut = new JButton(getFFTText()[1]);
        fftBut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_FFTModeIsFrequency = !m_FFTModeIsFrequency;
                FFTGraphPanel.adjustHScale(0.0);
                FFTGraphPanel.setType(m_FFTModeIsFrequency);
                fftBox.setTitle(getFFTText()[0]);
                fftBut.setText(getFFTText()[1]);
            }
        });

       JButton shiftLeft = new JButton("<");
        shiftLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FFTGraphPanel.shiftHScale(-1.0);
            }
        });
        JButton shiftRight = new JButton(">");
        shiftRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FFTGraphPanel.shiftHScale(1.0);
        }
        });

        JButton incrHScale = new JButton("+");
        incrHScale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FFTGraphPanel.adjustHScale(1.0);
            }
        });
        JButton decrHScale = new JButton("-");
        decrHScale.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FFTGraphPanel.adjustHScale(-1.0);
            }
        });
        lower.add(fftBut);
        lower.add(close);
        lower.add(shiftLeft);
        lower.add(incrHScale);
        lower.add(decrHScale);
        lower.add(shiftRight);

        fftBox.getContentPane().add("South", lower);
        fftBox.pack();
        fftBox.setLocation(m_FFTBoxX, m_FFTBoxY);
        fftBox.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                m_FFTBoxX = (int) fftBox.getLocation().getX();
                m_FFTBoxY = (int) fftBox.getLocation().getY();
            }

            public void componentResized(ComponentEvent e) {
                Insets insets = fftBox.getInsets();
                Dimension size = fftBox.getSize();
                m_FFTBoxX = (int) fftBox.getLocation().getX(); 
                m_FFTBoxY = (int) fftBox.getLocation().getY();
                int width = size.width - insets.left  - insets.right;
                // The graph gets the content area minus the button row. With a 466x300 dialog,
                // insets 31/8/8/8 and a 35-pixel button row, this gives 450 x 226. The image is
                // fetched again after the size changes, and the size is kept for the next opening.
                int height = size.height - insets.top - insets.bottom - lower.getSize().height;
                m_FFTBoxWidth = width;
                m_FFTBoxHeight = height;
                FTPanel.setSize(width, height);
                FTPanel.setPreferredSize(new Dimension(width, height));
                FFTGraphPanel.setDimension(new Dimension(width, height));
                FFTGraphPanel.setSize(width, height);
                FFTGraphPanel.setPreferredSize(new Dimension(width, height));
                m_FTGraphImg = FFTGraphPanel.getImage();
                FFTGraphPanel.setImage((BufferedImage) m_FTGraphImg);
            }
        });
        fftBox.setVisible(true);
        // The dialog is modal, so setVisible returns only after it is closed, and the flag is set
        // only then.
        m_FFTGraphHasBeenMade = true;
    }

    public String[] getFFTText() {
        String[] FFTString = new String[2];
        if (m_FFTModeIsFrequency) {
            FFTString[0] = "FFT Wave Frequency Spectrum [Hz]";
            FFTString[1] = "Period";
        } else {
            FFTString[0] = "FFT Wave Period Spectrum [s]";
            FFTString[1] = "Frequency";
        }
        return FFTString;
    }

    /**
     * Trims every series back to one below the shortest RA/Dec series, so a partial pair is
     * dropped. With indexes 10 and 9, all become 8, and a result below -1 is clamped to -1. Slot 0
     * is ignored when finding the minimum, and m_MaxMountValues/m_MinMountValues must have at
     * least four rows.
     */
    public void dropData(String Type) {
        int minIndex = 999999;
        // Per the field comment, 0 makes the next poll ask for RA first.
        m_CommandRotator = 0;
        m_NewSequenceStarted = true;
        for (int i = 1 ; i < m_MountValueIndex.length ; i++) {
            if (m_MountValueIndex[i] < minIndex) minIndex = m_MountValueIndex[i]; 
        }
        for (int i = 0 ; i < m_MountValueIndex.length ; i++) { 
            m_MountValueIndex[i] = minIndex - 1;  // Reset all values to one below the lowest index
            if (m_MountValueIndex[i] < -1) m_MountValueIndex[i] = -1; // Clamp index at -1 if no data available yet.
        } 
        for (int i = 0 ; i < m_MaxMountValues[0].length ; i++ ) {  // Reset Maxima & Minima to V3 (last data) -> V0.
            m_MaxMountValues[0][i] = m_MaxMountValues[3][i];
            m_MinMountValues[0][i] = m_MinMountValues[3][i];
        }
        m_DropLastData = false;
    }

    public class openChm {
        public void openChmMethod(String strCHM) {
            try {
                // Hands the file to Windows through rundll32, so this works only on Windows. A
                // relative name resolves against the working directory.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + strCHM);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void openHelp() {
        final JFileChooser fc = new JFileChooser();
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setMultiSelectionEnabled(false);
        openChm openChmHere = new openChm();
        // The name follows the version, e.g. "MountMonitor_v.3.37-Help.CHM".
        openChmHere.openChmMethod("MountMonitor_" + m_VersionNo + "-Help.CHM");  // Launch CHM
    }

    /**
     * True only when the desktop supports browsing and browse() did not throw.
     */
    public static boolean openWebHelp() {
        URI helpUri = URI.create("http://www.author-site.example/docs/MountMonitor-Help");
        Desktop d = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if(d != null && d.isSupported(Desktop.Action.BROWSE)) {
            try{ d.browse(helpUri); return true;
            } catch(Exception e) { e.printStackTrace(); }
        } return false;
    }

    /**
     * Slot 0 is skipped, so this is true only once every RA/Dec index is 0 or more.
     */
    public boolean indexesAreValid() {
        Boolean areValid = true;
        for (int i = 1 ; i < m_MountValueIndex.length ; i++) {  // Check whether all indexes have been set already
            if (m_MountValueIndex[i] < 0) areValid = false;
        }
        return areValid;
    }

    /**
     * Null gives false. Anything Double.parseDouble accepts counts, including surrounding
     * whitespace, "NaN", "Infinity" and exponent forms.
     */
    public static boolean isNumeric(String str) { 
        if (str == null ) return false;
        try {
           Double.parseDouble(str);
        } catch(NumberFormatException nfe) { return false; }
        return true;
    }

    /**
     * Returns "" when there is no port or no waiting bytes. Only the bytes present at call time
     * are read, so a line can be split across two calls. Bytes are decoded with the platform
     * default charset.
     */
    public String requestSeismometerData() {
        String input = "";
        if (m_SerialPort != null) {
            try {
                if (m_SerialPort.bytesAvailable() > 0 ) {
                    byte[] SerialPortInput = new byte[m_SerialPort.bytesAvailable()];
                    m_SerialPort.readBytes(SerialPortInput, SerialPortInput.length);
                    input = new String(SerialPortInput);
                    m_SerialPortReturnedData = true;
                }
            } catch (NullPointerException e) { 
                input = "0";
                m_SerialPortReturnedData = false;
            }
        }
        return input;
    }

    public void addToSeismicArray(String input, long serialPortInputTimeDelta) {
        String[] inputList = input.split("\r\n");
        if (serialPortInputTimeDelta > 0) {
            if (inputList.length > 0) {
                // Each call adds 1/100 of the new rate to the running average. Starting at 20.0,
                // 25 lines in 1000 ms gives (20.0 * 99 + 25) / 100 = 20.05 Hz. A zero or negative
                // delta leaves the average unchanged, which also avoids dividing by zero.
                m_ActualSeismometerFrequency = ((m_ActualSeismometerFrequency*99 + ((inputList.length)/(serialPortInputTimeDelta / 1000.0)))/100);  // Running average.
            }
        }
        // No seismic sample is stored until the chosen mount series has at least two entries,
        // because the timestamp is taken from index - 1.
        if (m_MountValueIndex[1 - m_CommandRotatorFirstVal] > 0) {
            for (int n = 0 ; n < inputList.length ; n++) {
                if (!("" + inputList[n]).trim().isEmpty()) {  // Ignore empty read lines.
                    m_SeismometerValueIndex++;
                    // Mount timestamps are in hours, so each line's offset within the read
                    // interval is converted from ms to hours. Because n * delta / length is
                    // whole-number division, the offset is cut to whole milliseconds. With delta
                    // 1000 and 3 lines, line 1 gets 333 ms, which is 333 / 1000 / 3600 = 0.0000925
                    // h. The guard above keeps index - 1 at 0 or more.
                    double secondsFromStart = m_MountValues[1 - m_CommandRotatorFirstVal][m_MountValueIndex[1 - m_CommandRotatorFirstVal] - 1] + ((n * serialPortInputTimeDelta) / (inputList.length) / 1000.0) / 3600.0;
                    double seismicValue = 0.0;
                    if (m_TestModeSimulateSeismometer) {
                        if (m_TestDataEqualsZero) {
                            seismicValue = 0.0;
                        } else {   // Sum of sines that simulates a seismometer reading.
                            seismicValue = Math.sin(Math.toRadians(55 * m_PollingStartTime / 1000.0)) * 300.0 + Math.sin(Math.toRadians(60 * m_PollingStartTime / 1000.0)) * 100.0 +  Math.sin(Math.toRadians(75 * m_PollingStartTime / 1000.0)) * 200.0 - m_SeismometerOffset;
                        }
                    } else {
                        // A line that does not parse is stored as 0.0 instead of being skipped, so
                        // the index still advances and stays in step with the timestamps.
                        try { seismicValue = Double.parseDouble(inputList[n] + ".0");
                        } catch (NumberFormatException nfe) { seismicValue = 0.0; }
                    }
                    m_SeismometerValues[0][m_SeismometerValueIndex] = secondsFromStart;
                    m_SeismometerValues[1][m_SeismometerValueIndex] = seismicValue;
                    if (m_ToleranceSeismometer > 0.0 ) {
                        // The offset is added back because stored values are shifted down by
                        // m_SeismometerOffset for display. The threshold is a percentage of the
                        // range: 2000 * 5 / 100 = 100 for a tolerance of 5.
                        if (Math.abs(m_SeismometerValues[1][m_SeismometerValueIndex] + m_SeismometerOffset) > (m_SeismometerRange * m_ToleranceSeismometer / 100.0)) {
                            if (! m_ToleranceSeismometerExceededY ) { // If not already marked, do so and warn.
                                m_ToleranceSeismometerExceededY = true;
                                addToLogFile("Seismic data VALUE outside tolerance level.");
                                showText(m_TextStatus, "Seismic data VALUE outside tolerance level.");
                            }
                            // Any sample out of tolerance restarts the count, so the warning
                            // clears only after more than 50 in-tolerance samples in a row.
                            m_ToleranceSeismometerExceededYCounter = 0;
                        } else if (m_ToleranceSeismometerExceededY) { // Has the data been outside tolerance level, but is it now ok? 
                            m_ToleranceSeismometerExceededYCounter++;
                            if (m_ToleranceSeismometerExceededYCounter > 50) {
                                addToLogFile("Seismic data VALUE back within tolerance level.");
                                showText(m_TextStatus, "Seismic data VALUE back within tolerance level.");
                                m_ToleranceSeismometerExceededY = false;
                            }
                        }
                    }
                    m_SeismometerStDev[m_SeismometerValueIndex] = getStDev(m_SeismometerValues, 0, 1, m_SeismometerValueIndex - 1);
                    // A decimal comma from the default locale is turned into a point so the file
                    // keeps one number format. A failed write is ignored and the sample stays in
                    // memory.
                    try { m_SeismometerData.writeBytes(m_RaGraphPanel.formatHMS(secondsFromStart) + "\t" + seismicValue + "\t" + (seismicValue + m_SeismometerOffset) + "\t"
                                    + String.format("%.2f", m_SeismometerStDev[m_SeismometerValueIndex]).replace(",", ".") + "\r\n");
                    } catch (IOException ioe) { }
                }
            }
        }
    }

    public void shiftSeismicData() {
        m_ShiftSeismicData = false;
        int readFrom = 0;
        // readFrom becomes the index of the first sample that is kept. If the last index is 9 and
        // the first kept sample is at 4, samples 4..9 move to 0..5 and the index becomes 5.
        for (int i = 0; i <= m_SeismometerValueIndex; i++) {   // Move samples newer than the first mount timestamp to the front.
            Boolean problem23 = false;
            if (m_SeismometerValues[0][i] > 23.0 && m_MountValues[1 - m_CommandRotatorFirstVal][0] < 1) problem23 = true;  // Do not erase data if we roll past a 24h period during seismometer response.
            if (m_SeismometerValues[0][i] > m_MountValues[1 - m_CommandRotatorFirstVal][0] && (! problem23)) {
                if (readFrom == 0) readFrom = i;
                m_SeismometerValues[0][i - readFrom] =  m_SeismometerValues[0][i];
                m_SeismometerValues[1][i - readFrom] =  m_SeismometerValues[1][i];
                m_SeismometerStDev[i - readFrom] =  m_SeismometerStDev[i];
            }
        }
        m_SeismometerValueIndex = m_SeismometerValueIndex - readFrom;
    }

}
