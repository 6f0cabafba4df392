import com.fazecast.jSerialComm.SerialPort;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;

public class MountMonitor implements ItemListener, ActionListener {

    // temporary test mode
    boolean m_TestModeSimulateMount = false;
    boolean m_RequestAxialSpeed = false;
    boolean m_HasSeismometer = true;
    boolean m_FoundSeismometer = false;

    // communications related: 0 = LX200, 1 = ASCOM
    int m_CommandMode = 1;
    Dispatch m_TheScopeDispatch;
    String m_ASCOMScopeId = "";
    int m_CommandRotator = -1;
    int m_CommandRotatorFirstVal = 0;
    int m_MountStatus = 0;

    // GUI
    JEditorPane m_TextStatus;

    // menu related
    JCheckBoxMenuItem[] m_PollingModeMenuItem = new JCheckBoxMenuItem[6];
    JCheckBoxMenuItem[] m_HorZoomModeMenuItem = new JCheckBoxMenuItem[6];
    JCheckBoxMenuItem[] m_VerZoomModeMenuItem = new JCheckBoxMenuItem[4];
    JMenuItem[] m_ResetMenuItem = new JMenuItem[4];
    JMenuItem m_HelpMenuItem;
    JMenuItem m_WebHelpMenuItem;
    JMenuItem m_AboutMenuItem;
    JMenuItem m_PrefsMenuItem;
    JMenuItem m_FFTPeriodMenuItem;
    JMenuItem m_FFTFrequencyMenuItem;
    JCheckBoxMenuItem[] m_ToleranceRaDecModeMenuItem = new JCheckBoxMenuItem[12];
    JCheckBoxMenuItem[] m_LoggingModeMenuItem = new JCheckBoxMenuItem[2];
    boolean[] m_ToleranceRaDecExceededY;
    boolean[] m_ToleranceRaDecExceededSD;

    // socket related data
    Socket m_Socket = null;
    OutputStream m_Output = null;
    PrintWriter m_Writer = null;
    InputStream m_Input = null;
    InputStreamReader m_Reader = null;

    // ASCOM related
    Boolean m_InitASCOMTargetCoordinates = true;
    Boolean m_ASCOMForceChooser = false;

    // configuration
    String m_MountTCPIPAdress = "10.0.0.10";
    int m_MountTCPIPPort = 3492;

    // app-state related data
    boolean m_ServerIsActive = false;
    int m_ToleranceRaDecModeIndex = 0;
    int m_LogModeIndex = 0;
    int m_MeasureModeIndex = 1;
    int m_NewHorZoomIndex = 0;
    int m_VerZoomIndex = 0;
    int m_NewPollModeIndex = 4;
    int m_SeismometerFrequency = 20;

    int m_MountDataRows = 0;
    int m_MountDataCols = m_MaxYValueIndex;
    double m_MountValues[][] = null;
    double m_SeismometerValues[][] = null;
    double m_SeismometerStDev[] = null;
    double m_DeltaTimeValues[][] = null;
    String m_RawMountData[];
    double m_MaxMountValues[][];
    double m_MinMountValues[][];
    double m_MountStdev[][] = null;
    double m_MountAxisSpeed[][] = null;
    double m_MaxStDev[];
    double m_Median[];
    double m_TargetCoordinates[];
    int m_MountValueIndex[];

    // button callback variables
    boolean m_ResetConnection = false;
    boolean m_DropLastData = false;
    boolean m_PollingModeMenuChanged = false;
    boolean m_LoggingModeMenuChanged = false;
    boolean m_ToleranceRaDecModeMenuChanged = false;
    boolean m_HorZoomModeMenuChanged = false;
    boolean m_VerZoomModeMenuChanged = false;
    boolean m_ResetMenuBufferChanged = false;
    boolean m_ResetMenuMinMaxChanged = false;
    boolean m_ResetMenuNewFileChanged = false;

    // other independent variables
    boolean m_SerialPortOpened = false;
    boolean m_InitPortVerbose = false;
    boolean m_VerboseErrors = false;
    boolean m_FFTModeIsFrequency = true;

    String[] m_ProtocolModeMenu = {"LX200 (Native 10Micron & Meade)", "ASCOM"};

    // times
    long m_PollingStartTime = 0;

    // This is the serial port we read
    SerialPort m_SerialPort = null;
    int m_SerialPortIndex = -1;

    // Get a list of serial (USB) ports available on this device
    SerialPort[] m_AvailableSerialPorts = SerialPort.getCommPorts();

    private void initVars() {
        for (int i = 0; i < m_MountCommandSet.length; i++) {
            // Column 6 marks whether a command belongs to the polled rotator set. Each member gets
            // one data row, and the index of the first member becomes the rotator start.
            if (m_MountCommandSet[i][6] == "1") {
                if (m_MountDataRows == 0) {
                    m_CommandRotatorFirstVal = i; // first command in the rotator set
                }
                m_MountDataRows++;
            }
        }

        // Every per-row array is sized by the count above. A later change to column 6, as in
        // EnableAxialSpeed, has no effect on these sizes until initVars runs again.
        m_ToleranceRaDecExceededY = new boolean[m_MountDataRows];
        m_ToleranceRaDecExceededSD = new boolean[m_MountDataRows];

        m_MaxMountValues = new double[4][m_MountDataRows];
        m_MinMountValues = new double[4][m_MountDataRows];
        m_MaxStDev = new double[m_MountDataRows];
        m_Median = new double[m_MountDataRows];
        m_TargetCoordinates = new double[m_MountDataRows];
        m_MountValueIndex = new int[m_MountDataRows];
        m_RawMountData = new String[m_MountDataRows];

        m_MountValues = newDoubleArray(m_MountDataRows, m_MountDataCols);

        m_DeltaTimeValues = newDoubleArray(5, m_MountDataCols);

        // The seismometer buffers hold m_SeismometerFrequency samples per mount column. For
        // example, 20 per column over 100 columns gives 2000 samples.
        m_SeismometerValues = newDoubleArray(2, m_MountDataCols * m_SeismometerFrequency);

        m_MountStdev = newDoubleArray(m_MountDataRows, m_MountDataCols);

        m_MountAxisSpeed = newDoubleArray(10, m_MountDataCols);

        m_SeismometerStDev = new double[m_MountDataCols * m_SeismometerFrequency];

        for (int i = 0; i < m_MountDataRows; i++) {
            m_ToleranceRaDecExceededY[i] = false;
            m_ToleranceRaDecExceededSD[i] = false;
            m_MaxStDev[i] = 0.0;
            m_Median[i] = 0;
            // An index of -1 means no value has been stored for the row yet.
            m_MountValueIndex[i] = -1;
        }
    }


    private boolean initSerialPort(int serPortIndex) {
        boolean result;

        // Close a previously opened port and open the selected one

        try {
            if ((m_SerialPort != null) && (m_SerialPortIndex != -1)) {
                m_SerialPort.closePort();
                m_SerialPort = null;
            }

            m_SerialPort = m_AvailableSerialPorts[m_SerialPortIndex];
            // A failed open is turned into an IOException so that both failure paths end in the
            // catch below, which reports the failure and returns false.
            if (!m_SerialPort.openPort()) {
                addToLogFile("FAILED to open Serial port");
                showText(m_TextStatus, "Serial port not opened");
                throw new IOException("Serial port not opened");
            }

            if (m_InitPortVerbose)
                System.out.println("Opened Serial port " + serPortIndex);

            result = true;

        } catch (IOException e) {

            if (m_InitPortVerbose)
                System.out.println("Failure Opening Serial port " + serPortIndex);
            addToLogFile("FAILURE Opening Serial port " + serPortIndex);
            showText(m_TextStatus, "Failure Opening Serial port " + serPortIndex);
            result = false;
        }

        return result;
    }

    private void initTCPIPPort() {
        try {
            m_Socket = new Socket();
            // The connect times out after 1000 ms. On failure the catch adds a 2 s pause, so each
            // failed attempt costs about 3 s.
            m_Socket.connect(new InetSocketAddress(m_MountTCPIPAdress, m_MountTCPIPPort), 1000);
            m_Output = m_Socket.getOutputStream();
            // Auto-flush is on so that each println sends its command at once.
            m_Writer = new PrintWriter(m_Output, true);
            m_Input = m_Socket.getInputStream();
            m_Reader = new InputStreamReader(m_Input);
            m_ServerIsActive = true;
            if (m_InitPortVerbose)
                System.out.println("Writers and Socket opened @ " + m_MountTCPIPAdress + ":" + m_MountTCPIPPort);

            addToLogFile("Writers and Socket opened @ " + m_MountTCPIPAdress + ":" + m_MountTCPIPPort);
            showText(m_TextStatus, "Writers and Socket opened @ " + m_MountTCPIPAdress + ":" + m_MountTCPIPPort);

        } catch (IOException e) {
            showText(m_TextStatus, "Problem connecting (" + m_MountTCPIPAdress + ":" + m_MountTCPIPPort + "). Waiting ...");
            addToLogFile("PROBLEM CONNECTING (" + m_MountTCPIPAdress + ":" + m_MountTCPIPPort + "). Waiting ...");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            m_ServerIsActive = false;
            // Setting the reset flag means the next successful connect reports "Connection
            // restored." and re-initialises the mount state below.
            m_ResetConnection = true;
        }
        // This is reached only when a connect succeeds after an earlier failure set
        // m_ResetConnection. It then forces LX200 mode, restarts the polling clock and reloads the
        // mount info.
        if (m_ResetConnection && m_ServerIsActive) {
            showText(m_TextStatus, "Connection restored.");
            addToLogFile("Connection restored.");
            m_ResetConnection = false;
            // Attention, these lines should be hand shaking with the GUI interface!!! :
            m_CommandMode = 0; // LX200
            m_PollingStartTime = getPcTime();
            getMountInfo();
        }
    }


    private void initSeismometerPort() {

        if (m_HasSeismometer) {

            // Search for serial port hardware device for Seismometer:

            for (int i = 0; i < m_AvailableSerialPorts.length; i++) {
                if (m_InitPortVerbose)
                    System.out.println("   [" + i + "] " + m_AvailableSerialPorts[i].getSystemPortName() + ": " + m_AvailableSerialPorts[i].getDescriptivePortName() + " - " + m_AvailableSerialPorts[i].getPortDescription());

                // the first port whose description names the seismometer is taken
                if (m_AvailableSerialPorts[i].getPortDescription().indexOf("Seismometer") != -1) {
                    // Only the first matching port is taken; an index that is already set is kept.
                    if (m_SerialPortIndex == -1) {
                        m_SerialPortIndex = i;
                        m_FoundSeismometer = true;
                    }
                }
            }

            if ((m_SerialPortIndex != -1) && (m_SerialPortIndex < m_AvailableSerialPorts.length)) {
                m_SerialPortOpened = initSerialPort(m_SerialPortIndex);
                if (m_InitPortVerbose)
                    System.out.println("Seismometer found at port " + m_AvailableSerialPorts[m_SerialPortIndex].getSystemPortName());
                showText(m_TextStatus, "Seismometer found at port " + m_AvailableSerialPorts[m_SerialPortIndex].getSystemPortName());
                addToLogFile("Seismometer found at port " + m_AvailableSerialPorts[m_SerialPortIndex].getSystemPortName());
            }
        }
    }


    private void initASCOMConnection() {
        Boolean connected = false;

        try {
            // Testing if ASCOM is installed and get the version
            String platformVersion = requestASCOMData(new ActiveXComponent("ASCOM.Utilities.Util"), "PlatformVersion");
            showText(m_TextStatus, "The ASCOM Platform Version is " + platformVersion);
            connected = true;
        } catch (ComFailException e) {
            alertBox("Interface set-up", "No ASCOM platform found!\nSwitching to LX200...");
            showText(m_TextStatus, "No ASCOM platform found! Switching to LX200...");
            addToLogFile("No ASCOM platform found! Switching to LX200...");
            m_CommandMode = 0;
            initTCPIPPort();
        }
        if (connected) {
            String tempCommandString = "" + m_ASCOMScopeId;
            // The loop ends only once m_ServerIsActive is true and no chooser is forced. A driver
            // that keeps failing to connect makes it try again.
            while (!m_ServerIsActive || m_ASCOMForceChooser) {

                if (m_ASCOMScopeId.equals("") || m_ASCOMForceChooser) {

                    showText(m_TextStatus, "Opening ASCOM Chooser (may be in background)...");
                    alertBox("Opening ASCOM Chooser", "The ASCOM Chooser opens after clicking OK,<BR>it may be in background though!<BR><BR>(Click OK and search for it by [ALT]-[TAB])");

                    // Open a Chooser using the ASCOM chooser code
                    ActiveXComponent ascomChooser = new ActiveXComponent("ASCOM.Utilities.Chooser");
                    ascomChooser.setProperty("DeviceType", "Telescope");
                    // The previous driver id is passed to Choose as the initial selection.
                    m_ASCOMScopeId = Dispatch.call(ascomChooser, "Choose", new Object[]{tempCommandString}).toString();

                    showText(m_TextStatus, "You selected this driver - " + m_ASCOMScopeId + ".");
                    addToLogFile("You selected this driver - " + m_ASCOMScopeId + ".");

                    if (m_ASCOMScopeId != "") {
                        // After a forced chooser, m_ServerIsActive is set false, so the next pass
                        // takes the connect branch with the new id.
                        m_ServerIsActive = !m_ASCOMForceChooser;
                        m_ASCOMForceChooser = false;
                    }
                } else {
                    try {
                        // Connect to the selected ASCOM telescope
                        showText(m_TextStatus, "Attempt comms with: " + m_ASCOMScopeId);
                        addToLogFile("Attempt comms with: " + m_ASCOMScopeId);
                        m_TheScopeDispatch = new ActiveXComponent(m_ASCOMScopeId);
                        // Connect to the Telescope
                        Dispatch.put(m_TheScopeDispatch, "Connected", true);
                        // Connected is read back, and only a reply of "true" counts as connected.
                        // Any other reply leaves the loop running.
                        if (requestASCOMData(m_TheScopeDispatch, "Connected").equals("true")) {
                            m_CommandMode = 1;
                            getMountInfo();
                            m_InitASCOMTargetCoordinates = true;
                            m_ServerIsActive = true;
                            showText(m_TextStatus, "Connected to ASCOM: " + m_ASCOMScopeId);
                            addToLogFile("Connected to ASCOM: " + m_ASCOMScopeId);
                        }
                    } catch (ComFailException f) {
                        showText(m_TextStatus, "No response from: " + m_ASCOMScopeId);
                        addToLogFile("NO RESPONSE from: " + m_ASCOMScopeId);
                    }
                }
            }

            // show connection restored and clear reset condition
            if (m_ResetConnection && m_ServerIsActive) {
                showText(m_TextStatus, "Connection restored.");
                addToLogFile("Connection restored.");
                m_ResetConnection = false;
                m_InitASCOMTargetCoordinates = true;
            }
        }
    }

    private void resetConnection() {
        // m_CommandMode indexes m_ProtocolModeMenu, so it must be 0 or 1 here.
        showText(m_TextStatus, "Resetting connection: " + m_ProtocolModeMenu[m_CommandMode]);
        addToLogFile("Resetting connection: " + m_ProtocolModeMenu[m_CommandMode]);

        if (m_CommandMode == 0) { // LX200
            try {
                // The streams and socket may never have been created, so a NullPointerException is
                // expected when no connection was made yet.
                m_Writer.close();
            } catch (NullPointerException e) {
                if (m_VerboseErrors) {
                    System.out.println("Writer not open yet");
                }
            }

            try {
                m_Reader.close();
            } catch (IOException | NullPointerException e) {
                if (m_VerboseErrors) {
                    System.out.println("Closing reader failed");
                }
            }

            try {
                m_Socket.close();
            } catch (IOException | NullPointerException e) {
                if (m_VerboseErrors) {
                    System.out.println("Closing socket failed");
                }
            }

            // Status stays -2 while reconnecting and is set back to 0 afterwards, whether or not
            // the reconnect succeeded.
            m_MountStatus = -2; // error

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                if (m_VerboseErrors) {
                    e.printStackTrace();
                }
            }
            initTCPIPPort();

            // The command rotator restarts from 0 after every reset, in both modes.
            m_CommandRotator = 0;
            if (m_ServerIsActive) {
                requestMountData(m_Writer, m_Reader, 13);
                // the data of the current cycle is discarded after reconnecting
                m_DropLastData = true;
            }
            m_MountStatus = 0;

        } else if (m_CommandMode == 1) { // ASCOM
            initASCOMConnection();
            m_CommandRotator = 0;
            if (m_ServerIsActive) {
                m_DropLastData = true;
            }
            m_MountStatus = 0;
        }
    }

    public void InitASCOMTargetCoordinates() {
        Boolean InitSucces;
        Double DecimalRA, DecimalDec;
        InitSucces = false;
        // The target coordinates are read from the mount, then written to the ASCOM properties
        // named in column 2 of rows 18 and 19.
        DecimalRA = makeDecimal(requestMountData(m_Writer, m_Reader, 2));   // 2 = Target_RA
        DecimalDec = makeDecimal(requestMountData(m_Writer, m_Reader, 3));  // 3 = Target_Dec

        // In simulation mode the ASCOM writes are skipped but still count as success.
        if (!m_TestModeSimulateMount) {
            try {
                Dispatch.put(m_TheScopeDispatch, m_MountCommandSet[18][2], DecimalRA);  // 18 = SRV
                Dispatch.put(m_TheScopeDispatch, m_MountCommandSet[19][2], DecimalDec); // 19 = SDV

                InitSucces = true;
            } catch (IllegalArgumentException e) {
            }
        } else
            InitSucces = true;

        // The flag is cleared only on success, so a rejected put leaves it true.
        if (InitSucces) {
            m_InitASCOMTargetCoordinates = false;
            showText(m_TextStatus, "TargetCoordinates initiated");
            addToLogFile("TargetCoordinates initiated");
        } else {
            m_InitASCOMTargetCoordinates = true;
            showText(m_TextStatus, "Failed to initialise TargetCoordinates");
            addToLogFile("FAILED to initialise TargetCoordinates");
        }
    }


    public void EnableAxialSpeed() {
        //  if my 10micron mount does not yield speed values, we disable speed listings, requires new program start, should be improved
        if (!m_RequestAxialSpeed) {
            // Removing rows 4 and 5 from the rotator set changes the row count only on the next
            // initVars.
            m_MountCommandSet[4][6] = "0";
            m_MountCommandSet[5][6] = "0"; // Alt/Az speed
        } else {
            m_MountCommandSet[4][6] = "1";
            m_MountCommandSet[5][6] = "1"; // Alt/Az speed
        }
    }

    public double[][] newDoubleArray(int length2, int length1) {
        // The first argument is the outer dimension, which holds the rows.
        return new double[length2][length1];
    }

    public void itemStateChanged(ItemEvent e) {

        int oldModeIndex = m_MeasureModeIndex;

        // Each loop matches the event source against one menu group. Here it only records the
        // index and a changed flag; only the zoom checkmarks are updated in this method.
        for (int i = 0; i < m_PollingModeMenuItem.length; i++) {
            if (e.getSource() == m_PollingModeMenuItem[i]) {
                m_NewPollModeIndex = i;
                m_PollingModeMenuChanged = true;
                break;
            }
        }

        for (int i = 0; i < m_LoggingModeMenuItem.length; i++) {
            if (e.getSource() == m_LoggingModeMenuItem[i]) {
                m_LogModeIndex = i;
                m_LoggingModeMenuChanged = true;
                break;
            }
        }

        for (int i = 0; i < m_ToleranceRaDecModeMenuItem.length; i++) {
            if (e.getSource() == m_ToleranceRaDecModeMenuItem[i]) {
                m_ToleranceRaDecModeIndex = i;
                m_ToleranceRaDecModeMenuChanged = true;
                break;
            }
        }

        for (int i = 0; i < m_HorZoomModeMenuItem.length; i++) {
            if (e.getSource() == m_HorZoomModeMenuItem[i]) {
                m_NewHorZoomIndex = i;
                m_HorZoomModeMenuChanged = true;
                break;
            }
        }

        for (int i = 0; i < m_VerZoomModeMenuItem.length; i++) {
            if (e.getSource() == m_VerZoomModeMenuItem[i]) {
                m_VerZoomIndex = i;
                m_VerZoomModeMenuChanged = true;
                break;
            }
        }


        // Update the individual menu options Horizontal Zoom:

        if (m_HorZoomModeMenuChanged) {
            for (int i = 0; i < m_HorZoomModeMenuItem.length; i++) {
                // The listener is removed around setState because setState fires an item event,
                // which would re-enter this method; with it removed, the loop leaves exactly the
                // selected index checked.
                m_HorZoomModeMenuItem[i].removeItemListener(this);
                m_HorZoomModeMenuItem[i].setState(m_NewHorZoomIndex == i);
                m_HorZoomModeMenuItem[i].addItemListener(this);
            }
        }

        // Update the individual menu options Vertical Zoom:

        if (m_VerZoomModeMenuChanged) {
            for (int i = 0; i < m_VerZoomModeMenuItem.length; i++) {
                m_VerZoomModeMenuItem[i].removeItemListener(this);
                m_VerZoomModeMenuItem[i].setState(m_VerZoomIndex == i);
                m_VerZoomModeMenuItem[i].addItemListener(this);
            }
        }

        // Preferences are saved on every item event, including events that match no group.
        savePrefs();
    }


    /**
     * The checks are independent. Reset items only raise flags here, and menu item 2 raises both
     * the buffer and the min/max flags.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == m_AboutMenuItem) {
            aboutBox();
        }

        if (e.getSource() == m_FFTPeriodMenuItem) {
            m_FFTModeIsFrequency = false;
            fftBox();
        }

        if (e.getSource() == m_FFTFrequencyMenuItem) {
            m_FFTModeIsFrequency = true;
            fftBox();
        }

        if (e.getSource() == m_PrefsMenuItem) {
            setPrefs();
        }

        if (e.getSource() == m_HelpMenuItem) {
            openHelp();
        }

        if (e.getSource() == m_WebHelpMenuItem) {
            openWebHelp();
        }

        if (e.getSource() == m_ResetMenuItem[0]) {
            m_ResetMenuBufferChanged = true;
        }

        if (e.getSource() == m_ResetMenuItem[1]) {
            m_ResetMenuMinMaxChanged = true;
        }

        if (e.getSource() == m_ResetMenuItem[2]) {
            m_ResetMenuBufferChanged = true;
            m_ResetMenuMinMaxChanged = true;
        }

        if (e.getSource() == m_ResetMenuItem[3]) {
            m_ResetMenuNewFileChanged = true;
        }
    }
}
