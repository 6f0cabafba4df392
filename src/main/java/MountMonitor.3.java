import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import javax.swing.JEditorPane;

public class MountMonitor implements ItemListener, ActionListener {
  
    // Test modes :
    boolean m_TestModeSimulateMount         = false;           // Set to true for testing without mount
    boolean m_TestModeSimulateSeismometer   = false;           // Set to true for testing without seismometer

    boolean m_ShowAxialSpeed                 = false;           // Show axial RA/DEC speed
    boolean m_ShowAxialSpeedAsDisplacement   = false;
    boolean m_HasSeismometer                 = true;            // Set to true if a seismometer is connected
    boolean m_ShowSeismometer                = true;            // Set to true if you wish to use the seismometer graph
    
    String  m_NistTimeServer                 = "time.windows.com";
    boolean m_UseNistTimeServer              = true;            // Set to true to also compare PC time with NIST time server time (needs internet connection)
    boolean m_NistTimeServerFailed           = false;           // Will indicate if contact has failed with time server
    boolean m_LogUpdateNistTimeServerFailed = false; 
    boolean m_LogUpdateNistTimeServerReconnected = false;
    int     m_NistTimeServerPollingInterval  = 10;        // Interval to poll Nistserver (sec)
 
    Boolean m_CheckMountSettings             = true;            // When true, the mount settings are checked again in the main loop
    
    // Communication
    int m_CommandMode                        =  1;              // 0 = TCPIP 1 = ASCOM, other values exit
    /**
     * -1 means no command has been sent yet.
     */
    int m_CommandRotator                     = -1;              // Rotate commands to the mount. -1 is init

    public Graphics2D m_RaGraphGraphics;                        // Graphics for the RA graph panel
    public Graphics2D m_DecGraphGraphics;                       // Graphics for the DEC graph panel
    public Graphics2D m_TimeGraphGraphics;                      // Graphics for the TIME graph panel
    public Graphics2D m_SeisGraphGraphics;                      // Graphics for the SEISMOMETER graph panel
    public Graphics2D FTGraphGraphics;	                        // Graphics for the FT graph panel
    
    public GraphPanel m_RaGraphPanel;                           // Set up a GUI area
    public GraphPanel m_DecGraphPanel;
    public GraphPanel m_TimeGraphPanel;
    public GraphPanel m_SeisGraphPanel;
    public FTPanel    FFTGraphPanel;	 

    int m_GraphPanelWidth;

    boolean        m_IsFirstFrame      = true;

    int  m_MountStatus              = 0;
    /**
     * -999 differs from any status set here, so the first status is always logged.
     */
    int  m_MountStatusOld           = -999;

    JEditorPane m_TextInput;
    JEditorPane m_TextOutput;
    JEditorPane m_TextStatus;

    boolean m_AllowUpdateWindowComponents = false;

    double     m_ToleranceRaDec            = 0;
    double     m_ToleranceSeismometer       = 0;

    boolean[]   m_ToleranceRaDecExceededY;                     // Used to check if tolerance is exceeded for data RA/DEC
                                                               // true if exceeded, false if within tolerance
    boolean[]   m_ToleranceRaDecExceededSD;                    // Used to check if tolerance is exceeded for STD for RA/DEC

    // Socket
    PrintWriter          m_Writer                = null;
    InputStreamReader    m_Reader                = null;

    // Mount time offset
    double                m_MountUTCOffset=0;                 // used to add UTC offset to mount

    // ASCOM initialisation
    Boolean               m_InitASCOMTargetCoordinates = true;

    boolean               m_ServerIsActive = false;

    // Menu's
    int m_ToleranceRaDecModeIndex      = 0;

    boolean  m_UseAsHATolerance                       = false;     // Use RA tolerance also as HA tolerance
    
    boolean  m_AdjustGraphsForRunningRangeLength      = false;    // Show total graphs or the last nn samples (defined below)

    int m_ToleranceSeismometerModeIndex = 0;
    
    int m_LogModeIndex               = 0;
        
    int m_HorZoomIndex         = 0;                                // Index containig default horizontal zoom level, m_HorizontalScale set accordingly
    int m_NewHorZoomIndex      = 0;

    int m_VerZoomIndex         = 0;                                // Index containig default vertical zoom level

    int m_PollingModeIndex     = 4;                                // Index used at init to set polling interval
    int m_NewPollModeIndex     = 4;

    int m_ReferenceModeIndex     = 0;

    int m_TimeGraphMaxZoomOffset=0;
    
    int   m_SeismometerFrequency = 20;                              // Default seismometer frequencyin Hz    
    double  m_ActualSeismometerFrequency = (double)m_SeismometerFrequency;

    int m_SeismometerOffset    = 300;                              //Offset applied to seismometer data
    int m_SeismometerRange     = 2000;                             // Seismometer range

    int m_DelayAfterSlewModeIndex     = 0;
 
    int m_AxisSpeedDataMinimumPreSet =60;
    int m_AxisSpeedDataMinimum = m_AxisSpeedDataMinimumPreSet;                              // this keeps track of max data position in Array to be discarded for median calculations (related to tracking or slewing)

    int m_MaxYValueIndex       = 1000;                             // Nr of real data values = (graph_width/m_HorizontalScale)
    int m_HorizontalScale      = 1;                                // Horizontal zoom factor

    int                         m_MountDataRows = 0;
    /**
     * The columns follow m_MaxYValueIndex, which also follows the zoom.
     */
    int                         m_MountDataCols = m_MaxYValueIndex;
    double[][]                  m_MountValues = null;             // MountDataRows by MountDataCols Array
    double[][]                  m_SeismometerValues = null;       // Array to storeseismometer data
    double[]                    m_SeismometerStDev = null;        // Array containing standard deviations of seismic data
    double[][]                  m_DeltaTimeValues = null;         // Delta time data
    double                      m_MaxDTIDATAValue = 0;            // Keeps track of Max value for DTI on graph
    double                      m_MinDTIDATAValue = 0;            // Keeps track of Min value for DTI on graph

    double                      m_DTIDATAMedian = 0;

    double                      m_DeltaTimeSlope = 0;             // Keeps track of slope of linear regression
    double                      m_PCTimeSlope = 0;                // Keeps track of slope of linear regression
    double                      m_PcTime = 0;
    double                      m_PcUTCOffset = 0;
    double                      m_PcOldTime = 0;

    long                      m_LastNISTServerPollTime = 0;
    long m_lastPC_NISTServerDifference = 0; 

    String[]                     m_RawMountData;
    double[][]                   m_MaxMountValues;
    double[][]                   m_MinMountValues;

    double[][]                   m_MountStdev = null;            // Array containing standard deviations of mount data (m_MountDataCols. Length=m_MountDataRows)
    double[][]                   m_MountAxisSpeed = null;          // Array containing axis time, position and speed data
    double[]                     m_MaxStDev;                    // Max stdev for data during entire run
    double[]                     m_Median;
    double[]                     m_TargetCoordinates;

    int      m_RunningRangeLength                = 60;           // Used to show only the last <RunningRangeLength> samples in RA/DEC plot

    boolean         m_FilesAreOpen = false;

    DataOutputStream                      m_Logs = null;         // Log with timesamped samples
 
    int[]                        m_MountValueIndex;              // Index in m_MountValues pointing to last valid numerical data for all samples (fill with -1)
    /**
     * -1 means no samples yet.
     */
    int                          m_DeltaTimeValueIndex = -1;     // Keeps track of number of samples for Delta time
    int                          m_SeismometerValueIndex = -1;   // Keeps track of number of samples from Seismometer

    boolean                         m_DumpGraphs = false;
    
    boolean m_WaitedLongEnoughAfterSlew = false;
    boolean m_StartOfSlewWaitingMessageSent = false;
    boolean m_EndOfSlewWaitingMessageSent = false;
    
    boolean m_KeepOnGoing = true;
    boolean m_WaitForPrefsAccept = false;
    boolean m_WaitForMainSequence = false;
    
    public void startMonitoring() {
        String   str="";
        int m0;

        setTheTitle();

        // Max starts at -360 and min at 360, so the first real sample replaces both.
        for (double[] m_MaxMountValue : m_MaxMountValues) {
            Arrays.fill(m_MaxMountValue, -360);
        }
        for (double[] m_MinMountValue : m_MinMountValues) {
            Arrays.fill(m_MinMountValue, 360);
        }
        
        if (!m_TestModeSimulateSeismometer)  {
            initSeismometerPort();                                // Open seismometer port
        }
        if (!m_TestModeSimulateMount) {
            // Connection attempts repeat with no delay until a server is active. Any command mode
            // other than 0 or 1 exits the JVM.
            while (!m_ServerIsActive) {
                if (m_CommandMode == 0) {
                    initTCPIPPort();                          // Open TCPIP port
                } else if (m_CommandMode == 1) {
                    initASCOMConnection();                    // Open ASCOM link to mount
                } else {
                    System.exit(0);
                }
            }
        }        
        
        m_PollingStartTime = getPcTime();
        m_ZuluTime      = getPcTime();
        getMountInfo();
        getMountPosition();
        getTargetCoordinates();
        getInitialMountAttitude();

        checkLicence(true);

        openFiles();

        if (m_TestModeSimulateMount)
            addToLogFile("Entering test mode, no mount connected.");

        addToLogFile("Tolerance:\t"+m_ToleranceRaDecModeMenu[m_ToleranceRaDecModeIndex]);
        
        addToLogFile("Starting NIST Time Server thread.");
        
        // Poll the NIST time server at the configured interval
        Thread t = new Thread(new Runnable() {
            // Checks every 100 ms, separate from the main loop's timing.
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) { System.out.println("Thread sleep error "+e); }

                    // Fires once the poll interval, less one average loop time, has passed.
                    // Example: 10 s and a 200 ms loop give 9800 ms.
                    if (((getPcTime() - m_LastNISTServerPollTime) >= (m_NistTimeServerPollingInterval*1000) - m_LoopAvgDeltaTime) && m_UseNistTimeServer) {
                        checkTime();
                    }
                                           
                }
            }
        });
        // Daemon thread, so it does not keep the JVM alive after the main loop ends.
        t.setDaemon(true);
        t.start();
                
        while(m_KeepOnGoing) {
            
            m_PollingStartTime=getPcTime();
            
            // The delay menu is in seconds. Example: 30 gives 30000 ms since the end of the slew.
            m_WaitedLongEnoughAfterSlew = m_LoopStartTime-m_EndOfSlewTime > m_DelayAfterSlewModeMenu[m_DelayAfterSlewModeIndex]*1000;
            if ( m_WaitedLongEnoughAfterSlew ) {
                // These run once per end of slew, guarded by the message flag.
                if ( !m_EndOfSlewWaitingMessageSent ) {
                    checkMountSettings();
                    getTargetCoordinates();
                    getInitialMountAttitude();
                    addMountAttitudeToFile(m_Logs);
                    showText(m_TextStatus,"Logging started.");
                    addToLogFile("Logging started.");
                    m_EndOfSlewWaitingMessageSent = true;
                }
            } else {
                if ( !m_StartOfSlewWaitingMessageSent ) {
                    showText(m_TextStatus,"Waiting for "+m_DelayAfterSlewModeMenu[m_DelayAfterSlewModeIndex]+" seconds to start logging.");
                    addToLogFile("Waiting for "+m_DelayAfterSlewModeMenu[m_DelayAfterSlewModeIndex]+" seconds to start logging.");
                    m_StartOfSlewWaitingMessageSent = true;
                    // Entering the post-slew wait also requests a min/max reset, so lines from the
                    // slew are dropped.
                    m_ResetMenuMinMaxChanged = true;
                }
            }
            
            // During a connection reset the command rotation is held so it resumes at the same
            // command.
            if(!m_ResetConnection) { setLX200Rotator(); }       // Advance m_CommandRotator to the next command

            //***Check for end of run *** - The following sets up stuff for a restart if required            
            if (m_MountIsParked && m_FilesAreOpen) {            
                // Run ended, mount parked: graphs are saved only if drawn and files closed only if
                // data was written. Then a new run is awaited.
                if (m_GraphsWereMade) {
                    saveGraphs(true);
                }
                if (m_MountDataWasWritten) {
                    closeFiles();
                }
                 savePrefs();
                 m_NewSequenceStarted=false; // Wait for a "New run" to be set
            }
            if(m_NewSequenceStarted) {
                if (m_WaitForPrefsAccept) {
                    m_WaitForMainSequence = false;
                    showText(m_TextStatus,"Waiting for new settings to be stored.");
                } 
                while (m_WaitForPrefsAccept) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) { }                
                }
                // Main-sequence waiting is set only while the mount status is 0.
                m_WaitForMainSequence = m_MountStatus==0;
                if (m_AllowUpdateWindowComponents) updateWindowComponents();
                // m_LoopStartTime of 0 means the timing was reset, at the first pass or after a
                // polling change. The average is then seeded with the target period, e.g. 5 Hz
                // gives 200 ms.
                if (m_LoopStartTime == 0) {
                    m_LoopStartTime = getPcTime();                              // Needed for first loop Wait calculation
                    m_LoopAvgDeltaTime = 1000/m_PollingModeMenu[m_PollingModeIndex];            // Determines starting loop delay
                }

                m_LoopEndTime = getPcTime();
                m_LoopDeltaTime = m_LoopEndTime - m_LoopStartTime;
                m_LoopStartTime = m_LoopEndTime;
                // Moving average weighted 9:1 toward history. Example: average 200 ms and this
                // loop 300 ms give 210 ms.
                m_LoopAvgDeltaTime = (m_LoopAvgDeltaTime*9 + m_LoopDeltaTime)/10;           
                // Loop frequency in Hz, averaged the same way. Example: 200 ms gives 5 Hz.
                m_ActualMountFrequency=((m_ActualMountFrequency*9) + 1/((double)m_LoopAvgDeltaTime/1000))/10.;           
                // Nudges the sleep time by a twentieth of the gap between the target period and
                // the average period. Example: target 200 ms and average 240 ms give -2 ms per
                // loop.
                m_LoopCorrectionTime = ((1000/m_PollingModeMenu[m_PollingModeIndex])-m_LoopAvgDeltaTime)/20;
                m_LoopWaitTime += m_LoopCorrectionTime;
                // The wait never drops below 1 ms, even when loops run long.
                m_LoopWaitTime = Math.max(1,m_LoopWaitTime);
                
                if (m_UseNistTimeServer) {
                    if (m_LogUpdateNistTimeServerFailed && m_NistTimeServerFailed) {
                       addToLogFile("FAILED to contact "+m_NistTimeServer);
                       m_LogUpdateNistTimeServerFailed = false;                      
                    }
                    if (m_LogUpdateNistTimeServerReconnected && !m_NistTimeServerFailed) {
                       String s = "slow";
                       
                       if (m_lastPC_NISTServerDifference < 0) s = "fast";
                       
                       addToLogFile("Time from "+ m_NistTimeServer+", PC is "+s+" by "+Math.abs(m_lastPC_NISTServerDifference)+"msec" );
                       m_LogUpdateNistTimeServerReconnected = false;                        
                    }                    
                }
                
                // A changed serial port is closed and reopened here. The close is skipped by the
                // catch when no port exists yet.
                if (m_HasSeismometer) {
                    if (m_SerialPortHasChanged) {
                        try {
                            m_SerialPort.closePort();
                        } catch (NullPointerException e) {}
                        m_SerialPortOpened = initSerialPort(m_SerialPortIndex);
                        m_SerialPortHasChanged=false;
                        
                    }   
                
                    str = "" + requestSeismometerData();

                    // The first sequence has a 0 ms delta. After that, each end time becomes the
                    // next start time so deltas chain.
                    if (m_SequenceStartTime == 0) {
                        m_SequenceStartTime = getPcTime();                              // Needed for first loop Wait calculation
                    }

                    m_SequenceEndTime = getPcTime();
                    m_SequenceDeltaTime = m_SequenceEndTime - m_SequenceStartTime;
                    addToSeismicArray(str, m_SequenceDeltaTime);
                    if(m_ShiftSeismicData) {
                        shiftSeismicData();
                    }
                    
                    m_SequenceStartTime = m_SequenceEndTime;
               }
                m_NewSequenceStarted=false;

                // Math.max(...,0) keeps the -1 "empty" index from reaching the panels. RA uses row
                // 2 and DEC row 3.
                m_RaGraphPanel.setYData(m_MountValues);
                m_RaGraphPanel.setRunningRangeLength(m_RunningRangeLength);
                m_RaGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
                m_RaGraphPanel.setMountStatData(m_MountStdev);
                m_RaGraphPanel.setDeclination(m_Median[3]);
                m_RaGraphPanel.setMountAxisSpeedDataStartIdx(m_AxisSpeedDataMinimum);
                m_RaGraphPanel.setMountAxisSpeedData(m_MountAxisSpeed);
                m_RaGraphPanel.showMountAxisSpeedData(m_ShowAxialSpeed, 4, m_ShowAxialSpeedAsDisplacement);
                if (m_ReferenceModeIndex==0) {
                    m_RaGraphPanel.setReference(m_Median, m_ReferenceModeIndex);
                } else {
                    m_RaGraphPanel.setReference(m_TargetCoordinates, m_ReferenceModeIndex);
                }
                m_RaGraphPanel.setMaxStatData(m_MaxStDev);
                m_RaGraphPanel.setMaxYData(m_MaxMountValues[0]);
                m_RaGraphPanel.setMinYData(m_MinMountValues[0]);
                m_RaGraphPanel.setYVIndex(Math.max(m_MountValueIndex[2],0));
                m_RaGraphPanel.setSVIndex(Math.max(m_SeismometerValueIndex,0));

                m_RaGraphGraphics = (Graphics2D) m_RaGraphPanel.getGraphics();
                m_RaGraphPanel.paint(m_RaGraphGraphics); 

                if (FFTGraphPanel.isActive()) {	
                    FFTGraphPanel.setSData(m_SeismometerValues);
                    FFTGraphPanel.setMData(m_MountValues);
                    FFTGraphPanel.setSVIndex(Math.max(m_SeismometerValueIndex,0));
                    FFTGraphPanel.setMVIndex(Math.max(m_MountValueIndex[2],0));
                    FFTGraphPanel.setRAIndex(2);
                    FFTGraphPanel.setDECIndex(3);
                    FFTGraphPanel.setSeismometerFrequency(m_ActualSeismometerFrequency);
                    FFTGraphPanel.setMountFrequency(m_ActualMountFrequency);
                    FTGraphGraphics = (Graphics2D) FFTGraphPanel.getGraphics();		
                    FFTGraphPanel.paint(FTGraphGraphics);
                }
              
                m_DecGraphPanel.setYData(m_MountValues);
                m_DecGraphPanel.setRunningRangeLength(m_RunningRangeLength);
                m_DecGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
                m_DecGraphPanel.setMountStatData(m_MountStdev);
                m_DecGraphPanel.setMountAxisSpeedDataStartIdx(m_AxisSpeedDataMinimum);
                m_DecGraphPanel.setMountAxisSpeedData(m_MountAxisSpeed);
                m_DecGraphPanel.showMountAxisSpeedData(m_ShowAxialSpeed, 5, m_ShowAxialSpeedAsDisplacement);
                if (m_ReferenceModeIndex==0) {
                    m_DecGraphPanel.setReference(m_Median, m_ReferenceModeIndex);
                } else {
                    m_DecGraphPanel.setReference(m_TargetCoordinates, m_ReferenceModeIndex);
                }
                m_DecGraphPanel.setMaxStatData(m_MaxStDev);
                m_DecGraphPanel.setMaxYData(m_MaxMountValues[0]);
                m_DecGraphPanel.setMinYData(m_MinMountValues[0]);
                m_DecGraphPanel.setYVIndex(Math.max(m_MountValueIndex[3],0));
                
                m_DecGraphGraphics = (Graphics2D) m_DecGraphPanel.getGraphics();
                m_DecGraphPanel.paint(m_DecGraphGraphics);

                if(m_HasSeismometer && m_ShowSeismometer) {
                    m_SeisGraphPanel.setYData(m_MountValues);
                    m_SeisGraphPanel.setSData(m_SeismometerValues);
                    m_SeisGraphPanel.setSeismometerStatData(m_SeismometerStDev);
                    m_SeisGraphPanel.setYVIndex(Math.max(m_MountValueIndex[2],0));
                    m_SeisGraphPanel.setSVIndex(Math.max(m_SeismometerValueIndex,0));
                    m_SeisGraphPanel.setSeismometerOffset(m_SeismometerOffset);
                    m_SeisGraphPanel.setSeismometerRange(m_SeismometerRange);
                    m_SeisGraphGraphics = (Graphics2D) m_SeisGraphPanel.getGraphics();
                    m_SeisGraphPanel.paint(m_SeisGraphGraphics);
                }


                m_TimeGraphPanel.setYData(m_MountValues);
                m_TimeGraphPanel.setSData(m_DeltaTimeValues);
                m_TimeGraphPanel.setRunningRangeLength(m_RunningRangeLength);
                m_TimeGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
                m_TimeGraphPanel.setMountStatData(m_MountStdev);
                m_TimeGraphPanel.setMaxStatData(m_MaxStDev);
                m_TimeGraphPanel.setMaxYData(m_MaxMountValues[0]);
                m_TimeGraphPanel.setMinYData(m_MinMountValues[0]);
                m_TimeGraphPanel.setYVIndex(Math.max(m_DeltaTimeValueIndex,0));
                m_TimeGraphPanel.setSVIndex(Math.max(m_DeltaTimeValueIndex,0));
                m_TimeGraphPanel.setDeltaTimeSlope(m_DeltaTimeSlope);
                m_TimeGraphPanel.showNistTimeServer(m_UseNistTimeServer & !m_NistTimeServerFailed);
                m_TimeGraphPanel.setPCTimeSlope(m_PCTimeSlope);
                m_TimeGraphPanel.setTimeScaleLimit(m_TimeGraphMaxZoomOffset);
                // The time graph is centred on the running mean of row 3. Its range is at least 1,
                // and otherwise the larger of 1.1 × the mean of row 1 and the min/max spread.
                m_TimeGraphPanel.setSeismometerOffset((int) getRMean(m_DeltaTimeValues, 0, 3, m_DeltaTimeValueIndex-1));
                m_TimeGraphPanel.setSeismometerRange((int)Math.max(1,Math.max(getRMean(m_DeltaTimeValues, 0, 1, m_DeltaTimeValueIndex-1)*1.1, m_MaxDTIDATAValue-m_MinDTIDATAValue)));
                
                m_TimeGraphGraphics = (Graphics2D) m_TimeGraphPanel.getGraphics();
                m_TimeGraphPanel.paint(m_TimeGraphGraphics);

                m_GraphsWereMade=true;          
                
                if ( m_WaitedLongEnoughAfterSlew ) {
                    // Min/max history shift: rows 0→1, 1→2, 2→3, so rows 1..3 hold the values from
                    // earlier loops. The copy must run from row 2 down to row 0. Running upward
                    // would copy row 0 into every row. This only happens once the post-slew delay
                    // has passed.
                    for (m0=0;m0<m_MaxMountValues[0].length; m0++){
                        for (int m1=2; m1>=0; m1--) {
                            m_MaxMountValues[m1+1][m0] = m_MaxMountValues[m1][m0]+0;
                            m_MinMountValues[m1+1][m0] = m_MinMountValues[m1][m0]+0;
                        }
                    }                    
                }
                
                // Data is written only after the post-slew delay and when the indexes are valid.
                if ( m_WaitedLongEnoughAfterSlew && indexesAreValid()) { 
                    writeMountData(); 
                    writeDeltaTimeData(); 
                }                
                
                if (m_PollingModeMenuChanged) {                                // This is used to correctly log polling interval Menu change 
                    m_PollingModeIndex = m_NewPollModeIndex;
                    // Restart timing at a quarter of the new period, e.g. 5 Hz gives 50 ms.
                    // Zeroing m_LoopStartTime re-seeds the average on the next loop.
                    m_LoopWaitTime = 1000/m_PollingModeMenu[m_PollingModeIndex]/4;
                    m_LoopStartTime = 0;

                    m_RaGraphPanel.setPollFrequency(m_PollingModeMenu[m_PollingModeIndex]);
                    m_DecGraphPanel.setPollFrequency(m_PollingModeMenu[m_PollingModeIndex]);
                    setTheTitle();
                    addToLogFile("Changed polling interval to:\t"+m_PollingModeMenu[m_PollingModeIndex]+"Hz.");
                    m_PollingModeMenuChanged = false;
                }

                if (m_HorZoomModeMenuChanged) {
                    // Zooming in shrinks the visible width to w = width / scale, e.g. 1000 / 2 =
                    // 500. Rows holding more than w samples are shifted left so the newest w are
                    // kept. Example: index 700 gives offset 200. Zooming out keeps the data as is.
                    if (m_NewHorZoomIndex > m_HorZoomIndex) {             // Above 100%, decrease array length
                        int hs = m_HorZoomModeMenu[m_NewHorZoomIndex];
                        int w = m_GraphPanelWidth / hs;
                        int offset = 0;
                        for (int i=0; i < m_MaxStDev.length; i++) {
                            if (m_MountValueIndex[i] > w  ) {
                                offset = m_MountValueIndex[i] - w;
                                // Shift data left
                                for (int i1 = 0; i1 < (m_MaxYValueIndex-offset); i1++) {
                                    // Shifted per row i: mount values and stdev for every row,
                                    // delta-time rows for i below 5, and axis rows i-2, i, i+2
                                    // when i is 4 or 5.
                                    m_MountValues[i][i1] = m_MountValues[i][i1+offset];
                                    m_MountStdev[i][i1] = m_MountStdev[i][i1+offset];
                                    if (i < 5) m_DeltaTimeValues[i][i1] = m_DeltaTimeValues[i][i1+offset];
                                    if ( (i==4) || (i==5)) {
                                        m_MountAxisSpeed[i][i1] = m_MountAxisSpeed[i][i1+offset];
                                        m_MountAxisSpeed[i-2][i1] = m_MountAxisSpeed[i-2][i1+offset];
                                        m_MountAxisSpeed[i+2][i1] = m_MountAxisSpeed[i+2][i1+offset];
                                    }
                                }
                                m_MountValueIndex[i] = w;                 // Adjust index 
                            }
                        }                        
                        m_DeltaTimeValueIndex = w;
                    }
                        
                    m_HorZoomIndex = m_NewHorZoomIndex;
                    m_HorizontalScale = m_HorZoomModeMenu[m_HorZoomIndex];
                    
                    m_RaGraphPanel.setHScale(m_HorizontalScale);
                    
                    if (m_HasSeismometer) {
                        m_SeisGraphPanel.setHScale(m_HorizontalScale);
                    }
                    
                    m_DecGraphPanel.setHScale(m_HorizontalScale);
                    m_TimeGraphPanel.setHScale(m_HorizontalScale);

                    // The column count follows the new scale and must be set before
                    // adjustArrayLengths resizes the arrays. Example: width 1000 at 2x gives 500.
                    m_MaxYValueIndex = m_GraphPanelWidth / m_HorizontalScale;
                    m_MountDataCols = m_MaxYValueIndex;
                    addToLogFile("Changed horizontal zoom level to:\t"+m_HorizontalScale+"x.");
                    
                    m_HorZoomModeMenuChanged = false;

                    adjustArrayLengths();
                }

                if (m_VerZoomModeMenuChanged) {
                    m_RaGraphPanel.setVScale(m_VerZoomIndex);
                    m_DecGraphPanel.setVScale(m_VerZoomIndex);
                    addToLogFile("Changed vertical zoom level to:\t"+m_VerZoomIndex+"x.");
                    m_VerZoomModeMenuChanged = false;
                    
                }              
                
                if ( m_LoggingModeMenuChanged ) {                                // This is used to correctly log the switching of minimal to full logging mode
                    addToLogFile("Logging set to:\t"+m_LoggingModeMenu[m_LogModeIndex]);
                    m_LoggingModeMenuChanged = false;
                }
                
                if ( m_ToleranceRaDecModeMenuChanged ) {                                // This is used to correctly handle the switching of tolerance levels
                    m_ToleranceRaDec = getToleranceRaDec();
                    m_RaGraphPanel.setToleranceRaDec(m_ToleranceRaDec);
                    m_RaGraphPanel.setUseAsHATolerance(m_UseAsHATolerance);
                    m_DecGraphPanel.setToleranceRaDec(m_ToleranceRaDec);
                    addToLogFile("New RA/DEC tolerance level:\t"+m_ToleranceRaDecModeMenu[m_ToleranceRaDecModeIndex]);
                    m_ToleranceRaDecModeMenuChanged = false;
                }
                if ( m_ToleranceSeismometerModeMenuChanged ) {                                // This is used to correctly handle the switching of tolerance levels
                    m_ToleranceSeismometer = getToleranceSeismometer();
                    m_SeisGraphPanel.setToleranceSeismometer(m_ToleranceSeismometer);
                    addToLogFile("New Seismometer tolerance level:\t"+m_ToleranceSeismometerModeMenu[m_ToleranceSeismometerModeIndex]);
                    m_ToleranceSeismometerModeMenuChanged = false;
                }
 
                // Target coordinates are refreshed before a buffer flush or min/max reset, so the
                // new reference matches the mount's current position.
                if (m_ResetMenuBufferChanged || m_ResetMenuMinMaxChanged) {
                    getTargetCoordinates();
                }
                
                if (m_ResetMenuBufferChanged) {
                    saveGraphs(true);
                    m_TextInput.setText("");
                    m_TextOutput.setText("");
                    m_MountValues = newDoubleArray(m_MountDataRows, m_MountDataCols);
                    // Seismometer buffer: 2 rows with m_SeismometerFrequency samples per mount
                    // column. Example: 1000 columns at 20 Hz gives 20000.
                    m_SeismometerValues = newDoubleArray(2, m_MountDataCols*m_SeismometerFrequency);
                    m_MountStdev = newDoubleArray(m_MountDataRows, m_MountDataCols);
                    m_MountAxisSpeed = newDoubleArray(10, m_MountDataCols);
                    // -1 marks an empty row; the first increment gives slot 0.
                    for (int i=0;i<m_MountValueIndex.length; i++) {
                        m_MountValueIndex[i] = -1;
                    }
                    m_SeismometerValueIndex = -1;
                    m_DeltaTimeValueIndex  = -1;
                    addToLogFile("Buffers flushed.");
                    showText(m_TextStatus,"Buffers flushed.");
                    m_IsFirstFrame=true;
                    m_SaveGraphCounter=0;
                    m_AxisSpeedDataMinimum=m_AxisSpeedDataMinimumPreSet;
                    m_ResetMenuBufferChanged=false;                    
                }

                if (m_ResetMenuMinMaxChanged) {
                    addToLogFile("About to reset Min/max lines, current values are:");
                    addMinMaxToLog();
                    // Only row 0 of min/max is reset; rows 1..3 keep their history until the next
                    // shift.
                    for (int i=0; i<m_MaxStDev.length; i++) {
                        m_MaxStDev[i] = 0.0;
                    }
                    for (int i=0; i<m_MinMountValues[0].length; i++) {
                      m_MinMountValues[0][i] = 360.;
                    }
                    for (int i=0; i<m_MaxMountValues[0].length; i++) {
                      m_MaxMountValues[0][i] = -360.;
                    }
                    addToLogFile("Min/max lines reset.");
                    showText(m_TextStatus,"Min/max lines reset.");
                    m_ResetMenuMinMaxChanged=false;
                }

                if (m_ResetMenuNewFileChanged) {
                    addToLogFile("Opening new files (closing the current ones).");
                    showText(m_TextStatus,"Opening new files (closing this one).");
                    closeFiles();
                    openFiles();
                    m_ResetMenuNewFileChanged=false;
                }      

                // Graphs are saved once per full graph width of loops, or on demand.
                m_SaveGraphCounter++;
                if  (m_DumpGraphs || (m_SaveGraphCounter>=m_MaxYValueIndex)) {
                    if(m_SaveGraphCounter!=0){
                        saveGraphs(true);
                    }else{
                        saveGraphs(false);
                    }

                    m_SaveGraphCounter=0;
                    m_DumpGraphs=false;
                }

                // Stopping saves any unsaved graph. The files are closed after the loop exits.
                if (m_Terminateprocessing) {
                    if  (m_SaveGraphCounter!=0){
                        saveGraphs(true);
                    }
                   showText(m_TextStatus,"Goodbye!.");
                   m_KeepOnGoing = false;
                }      
            }         
            String dataReceivedFromMount = "";

            if (m_KeepOnGoing) {
                // Reset branch: the connection is reset and str is set to "-1".
                if (m_ResetConnection) {                                /*** Reset branch ***/
                    resetConnection();
                    str="-1";
                } else if (m_CheckMountSettings) { // Re-set mount settings if it has been reconnected               
                    checkMountSettings();
                } else {                                                    /*** Here we start the big work ***/
                    // m0 is the command row handled in this iteration.
                    m0=m_CommandRotator;

                    // Main operation - Get data from mount
                    str = "" + requestMountData(m_Writer, m_Reader, m0);
                    
                    m_RawMountData[m0] = str;

                    // Process the data unless the last data point is to be dropped
                    if (!m_DropLastData) { 
                        // Process mount status
                        try {
                            // Row 0 is the mount status. A non-numeric reply sets status -3 and
                            // restarts the command cycle at command 0. It also replaces str with
                            // the last stored row 0 value, or "-1" when none exists, so the later
                            // makeDecimal call gets a number.
                            if ( m0==0 ) {
                                m_MountStatus = Integer.parseInt(str);
                            }
                        } catch (NumberFormatException e) {
                            System.out.println("Something went terribly wrong (will have to reset):"+str+ " "+m0+"=="+0);
                            m_MountStatus = -3;
                            m0 = 0;
                            m_CommandRotator = 0;
                            m_NewSequenceStarted = true;          
                            if ( m_MountValueIndex[m0] > 0 ) {
                                str = m_RaGraphPanel.formatHMS(m_MountValues[m0][m_MountValueIndex[m0]-1]);
                            } else {                     // does not allow double.parse to fail
                                str = "-1";
                            }
                        }
                        if ( m_MountStatus != m_MountStatusOld ) {
                            String status = mountStatus(m_MountStatus);
                            addToLogFile("Mount status update: "+status);
                            showText(m_TextStatus,status);
                            m_MountStatusOld = m_MountStatus;
                        }

                        // A sample is stored while tracking (status 0), or always when log mode 0
                        // is set.
                        if ( (m_MountStatus == 0) || (m_LogModeIndex == 0) ) {       // If we are tracking or logging regardless of slew
                            if (m_WaitedLongEnoughAfterSlew) {
                                if (m_InitASCOMTargetCoordinates && m_CommandMode==1) {         // Initialise ASCOM target coordinates
                                    InitASCOMTargetCoordinates();
                                }

                                // The index is incremented before storing, so -1 becomes slot 0.
                                m_MountValueIndex[m0]++;

                                // Graph full: each row keeps at most m_MaxYValueIndex+1 samples.
                                // Every older sample moves one slot left and the index stays
                                // pinned at m_MaxYValueIndex, so the newest sample always lands in
                                // the last slot. The copy reads slot i1+1 up to m_MaxYValueIndex,
                                // so every row needs at least m_MaxYValueIndex+1 columns.
                                if (m_MountValueIndex[m0] > m_MaxYValueIndex) {              // Graph maxed out, rotate data left and re-init m_MountValueIndex
                                    m_IsFirstFrame    = false;

                                    m_ShiftSeismicData=true;
                                    m_ShiftDeltaTimeData=true;
                                    // The start of the discard window scrolls left with the data,
                                    // so the discarded early samples stay discarded after the
                                    // shift.
                                    if (m_AxisSpeedDataMinimum>0){
                                        m_AxisSpeedDataMinimum--;
                                    }
                                    // clean-up Mount data 
                                    for (int i1 = 0; i1 < m_MaxYValueIndex; i1++) {
                                       m_MountValues[m0][i1] = m_MountValues[m0][i1+1];
                                       m_MountStdev[m0][i1] = m_MountStdev[m0][i1+1];
                                    }
                                    // Rows 4 and 5 each own four axis-speed rows. Row m0-4 (0/1)
                                    // holds time in hours, m0-2 (2/3) position, m0 (4/5) speed and
                                    // m0+2 (6/7) rate of change. All four must shift together, or
                                    // time and position fall out of step.
                                    if ( (m0==5) || (m0==4) ) {
                                       for (int i1 = 0; i1 < m_MaxYValueIndex; i1++) {
                                            m_MountAxisSpeed[m0-4][i1] = m_MountAxisSpeed[m0-4][i1+1];
                                            m_MountAxisSpeed[m0-2][i1] = m_MountAxisSpeed[m0-2][i1+1];
                                            m_MountAxisSpeed[m0][i1] = m_MountAxisSpeed[m0][i1+1];
                                            m_MountAxisSpeed[m0+2][i1] = m_MountAxisSpeed[m0+2][i1+1];
                                       }
                                    }
                                    if ( m0==1 ) {
                                       for (int i1 = 0; i1 < m_MaxYValueIndex; i1++) {
                                           for (int i0 = 0; i0 < 5; i0++) {
                                               m_DeltaTimeValues[i0][i1]=m_DeltaTimeValues[i0][i1+1];
                                           }
                                       }
                                       m_DeltaTimeValueIndex=m_MaxYValueIndex;
                                    }
                                    m_MountValueIndex[m0] = m_MaxYValueIndex;
                                }
                                m_MountValues[m0][m_MountValueIndex[m0]] = makeDecimal(str);              // Mount data 
                                
                                if (m_MountCommandSet[m0][4]=="1") {
                                    m_MountStdev[m0][m_MountValueIndex[m0]] = getStDev(m_MountValues, 1, m0, m_MountValueIndex[m0]-1);
                                } else {
                                    m_MountStdev[m0][m_MountValueIndex[m0]] = 0;
                                    m_MountAxisSpeed[m0][m_MountValueIndex[m0]] = 0;
                                }
 
                                // Running maximum STDEV and row 0 min/max per command.
                                if ( m_MountStdev[m0][m_MountValueIndex[m0]] > m_MaxStDev[m0] )       {m_MaxStDev[m0] = m_MountStdev[m0][m_MountValueIndex[m0]]; }

                                if ( m_MountValues[m0][m_MountValueIndex[m0]] > m_MaxMountValues[0][m0] ) { m_MaxMountValues[0][m0] = m_MountValues[m0][m_MountValueIndex[m0]];}
                                if ( m_MountValues[m0][m_MountValueIndex[m0]] < m_MinMountValues[0][m0] ) { m_MinMountValues[0][m0] = m_MountValues[m0][m_MountValueIndex[m0]];}                            

                                if ( (m0==5) || (m0==4) )  {
                                    if (m_MountValueIndex[m0]>0){ 
                                        // PC time in ms converted to hours. Example: 7,200,000 ms
                                        // gives 2.0.
                                        m_MountAxisSpeed[m0-4][m_MountValueIndex[m0]] = getPcTime()/1000./3600.;
                                        if (m_MountValueIndex[m0]==1) { m_MountAxisSpeed[m0-4][0] = m_MountAxisSpeed[m0-4][m_MountValueIndex[m0]]; } // Avoid startup peak to 0 as scaling uses it
                                        m_MountAxisSpeed[m0-2][m_MountValueIndex[m0]] = m_MountValues[m0][m_MountValueIndex[m0]];
                                        if (m_MountValueIndex[m0]==1) { m_MountAxisSpeed[m0-2][0] = m_MountAxisSpeed[m0-2][m_MountValueIndex[m0]]; } // Avoid startup peak to 0 as scaling uses it
                                        // Speed is only computed past the discard window. At the
                                        // first computed sample, every earlier slot from 0 to
                                        // m_AxisSpeedDataMinimum+1 is back-filled with that value
                                        // so the graph has no jump from 0. Example: with minimum
                                        // 60, index 61 fills slots 0..61.
                                        if (m_MountValueIndex[m0]>m_AxisSpeedDataMinimum) {
                                            m_MountAxisSpeed[m0][m_MountValueIndex[m0]] = getAxisSpeed(m_MountAxisSpeed, 0, m0-2, m_MountValueIndex[m0]-1);                                    
                                            if (m_MountValueIndex[m0]==m_AxisSpeedDataMinimum+1) {
                                                for (int i=0;i<=m_AxisSpeedDataMinimum+1;i++){
                                                    m_MountAxisSpeed[m0][i] = m_MountAxisSpeed[m0][m_MountValueIndex[m0]];                                
                                                }                         
                                            }
                                        }
                                        // Rate = position change / time change in hours. Example:
                                        // 0.01 over 0.0005 h gives 20 per hour. A zero or negative
                                        // time step would divide badly, so the previous rate is
                                        // repeated instead. At the first sample there is no
                                        // previous rate, so row 4 is seeded with 15.02 and row 5
                                        // with 0.
                                        double diffT = m_MountAxisSpeed[m0-4][m_MountValueIndex[m0]]-m_MountAxisSpeed[m0-4][m_MountValueIndex[m0]-1];
                                        if ( diffT > 0 ) {
                                            m_MountAxisSpeed[m0+2][m_MountValueIndex[m0]] =(m_MountAxisSpeed[m0-2][m_MountValueIndex[m0]]-m_MountAxisSpeed[m0-2][m_MountValueIndex[m0]-1])/diffT;                                    
                                        } else {
                                            if ( m_MountValueIndex[m0]>1 ) {
                                                m_MountAxisSpeed[m0+2][m_MountValueIndex[m0]] = m_MountAxisSpeed[m0+2][m_MountValueIndex[m0]-1];
                                            } else  {
                                                if ( m0==4 ) {
                                                    m_MountAxisSpeed[m0+2][m_MountValueIndex[m0]] = 15.02;
                                                } else {
                                                    m_MountAxisSpeed[m0+2][m_MountValueIndex[m0]] = 0.0;
                                                }
                                            }                    
                                        }
                                        if (m_MountValueIndex[m0]==1) { m_MountAxisSpeed[m0+2][0] = m_MountAxisSpeed[m0+2][1]; } // Avoid startup peak to 0 as scaling uses it

                                        // For rows 4 and 5 the target coordinate follows the
                                        // median of the axis data. Setting reference mode to
                                        // target therefore does not hold these rows at a fixed
                                        // value.
                                        m_Median[m0] = getMedian(m_MountAxisSpeed, m0, Math.max(m_MountValueIndex[m0]-1,0));   
                                        m_TargetCoordinates[m0] = m_Median[m0]*1;
                                    }
                                }
  
                                // Row 1 is the mount clock in hours, which feeds the delta-time
                                // rows.
                                if (m0==1) { 
                                    m_DeltaTimeValueIndex = m_MountValueIndex[m0];
                                    m_PcTime = makeDecimal(defaultTimestamp(3));
                                   
                                    if (m_DeltaTimeValueIndex>0){
                                        // Mount time going backwards restarts the cycle at command
                                        // 0 and requests a buffer flush and a min/max reset. Both
                                        // are handled at the top of the next loop.
                                        if ( (m_MountValues[m0][m_DeltaTimeValueIndex] - m_MountValues[m0][m_DeltaTimeValueIndex-1])<0. ) { m0=0; m_CommandRotator=0; m_NewSequenceStarted=true; m_ResetMenuBufferChanged=true; m_ResetMenuMinMaxChanged=true; }
                                        m_DeltaTimeValues[0][m_DeltaTimeValueIndex] = m_MountValues[m0][m_DeltaTimeValueIndex];
                                        // Row 1 is the PC time minus the offset-corrected mount
                                        // time, in ms. Example: a gap of 0.001 h gives 3.6 s, i.e.
                                        // 3600 ms. Row 2 is the PC interval between samples, row 3
                                        // the mount's own interval and row 4 the last PC/NIST
                                        // difference.
                                        m_DeltaTimeValues[1][m_DeltaTimeValueIndex] = (m_PcTime - (m_PcUTCOffset + m_MountValues[m0][m_DeltaTimeValueIndex]+m_MountUTCOffset))*3600.*1000.; // If positive, the Mount clock is too slow 
                                        m_DeltaTimeValues[2][m_DeltaTimeValueIndex] = (m_PcTime-m_PcOldTime)*3600.*1000.;
                                        m_DeltaTimeValues[3][m_DeltaTimeValueIndex] = (m_MountValues[m0][m_DeltaTimeValueIndex] - m_MountValues[m0][m_DeltaTimeValueIndex-1])*3600.*1000.; // Mount internal timecheck
                                        m_DeltaTimeValues[4][m_DeltaTimeValueIndex] = m_lastPC_NISTServerDifference; // difference between PC time and NIST server time
                                        getDeltaTimeMinMax();
                                       
                                        // On the second sample, slot 0 is given slot 1's values so
                                        // no graph starts from 0.
                                        if (m_DeltaTimeValueIndex==1) {
                                            m_DeltaTimeValues[0][0] = m_DeltaTimeValues[0][1]*1;
                                            m_DeltaTimeValues[1][0] = m_DeltaTimeValues[1][1]*1;
                                            m_DeltaTimeValues[2][0] = m_DeltaTimeValues[2][1]*1;
                                            m_DeltaTimeValues[3][0] = m_DeltaTimeValues[3][1]*1;
                                            m_DeltaTimeValues[4][0] = m_DeltaTimeValues[4][1]*1;
                                        }                    
                                                         
                                        // The regression needs more than 10 samples. The slopes
                                        // are taken over row 0 (mount time) against row 1 (mount
                                        // drift) and row 4 (NIST difference).
                                        if ( m_DeltaTimeValueIndex > 10 ) { 
                                            m_DeltaTimeSlope = (new LinearRegression(m_DeltaTimeValues, 0, m_DeltaTimeValueIndex, 1)).slope(); 
                                            m_PCTimeSlope    = (new LinearRegression(m_DeltaTimeValues, 0, m_DeltaTimeValueIndex, 4)).slope();                                                                          
                                        }
                                    } else {
                                        m_DeltaTimeValues[0][0] = m_MountValues[m0][0];
                                    }
                                    
                                    m_DTIDATAMedian = m_DeltaTimeValues[2][0];
                                    m_PcOldTime = m_PcTime+0;
                                }                               

                                if ( (m0==2) || (m0==3) ) { /* Checking tolerance for specified data */
                                    double rat, lowerLimit, tolerance = 0;
                                    
                                    // The RA tolerance is divided by 15 and by cos(declination).
                                    // Example: 15 at declination 0 gives 1; at declination 60 (cos
                                    // 0.5) it gives 2. At declination exactly 90 the tolerance
                                    // stays 0, which turns the check off for this sample.
                                    if ( (m0==2) && !m_UseAsHATolerance) { // Convert RA tolerance to reflect real world number
                                        if (m_Median[3] != 90) {
                                            tolerance = m_ToleranceRaDec/15./Math.cos(Math.toRadians(m_Median[3])); 
                                        }
                                    } else {
                                        tolerance = m_ToleranceRaDec;
                                    }
                                    
                                    m_Median[m0] = getMedian(m_MountValues, m0, Math.max(m_MountValueIndex[m0]-1,0)); 
                                    // A tolerance of 0 disables both the value check and the STDEV
                                    // check.
                                    if ( tolerance > 0 ) {
                                        if (m_ReferenceModeIndex==0) {
                                            // Limits are the reference ± tolerance/3600. The
                                            // reference is the running median in mode 0 and the
                                            // target coordinate otherwise.
                                            rat = m_Median[m0] + tolerance/3600.;
                                            lowerLimit = m_Median[m0] - tolerance/3600.;
                                        } else {
                                            rat = m_TargetCoordinates[m0] + tolerance/3600.;
                                            lowerLimit = m_TargetCoordinates[m0] - tolerance/3600.;
                                        }
  
                                        // The flag arrays make each breach and each recovery log
                                        // once, not on every sample.
                                        if ((m_MountValues[m0][m_MountValueIndex[m0]] > rat) || (m_MountValues[m0][m_MountValueIndex[m0]] < lowerLimit)) {
                                            if (!m_ToleranceRaDecExceededY[m0]) {
                                                if ( m_MountValues[m0][m_MountValueIndex[m0]] > m_Median[m0]+tolerance/3600.){
                                                    addToLogFile("VALUE EXCEEDED upper tolerance level: "+m_MountCommandSet[m0][3]); 
                                                    showText(m_TextStatus,"VALUE EXCEEDED upper tolerance level: "+m_MountCommandSet[m0][3]);
                                                } else {
                                                    addToLogFile("VALUE EXCEEDED lower tolerance level: "+m_MountCommandSet[m0][3]); 
                                                    showText(m_TextStatus,"VALUE EXCEEDED lower tolerance level: "+m_MountCommandSet[m0][3]);
                                                }   
                                            }  // Log only once
                                            m_ToleranceRaDecExceededY[m0] = true; 
                                        } else {
                                            if (m_ToleranceRaDecExceededY[m0]) { //Log only once per breach and only if tolerance appears to be exceeded
                                                addToLogFile(m_MountCommandSet[m0][3]+" VALUE back within tolerance level."); 
                                                showText(m_TextStatus,m_MountCommandSet[m0][3]+" VALUE back within tolerance level.");
                                            } 
                                            m_ToleranceRaDecExceededY[m0] = false; 
                                        }
                                        // STDEV
                                        if ( m_MountStdev[m0][m_MountValueIndex[m0]] > tolerance/3600.) {
                                            if (!m_ToleranceRaDecExceededSD[m0]) { addToLogFile("STDEV EXCEEDED tolerance level: "+m_MountCommandSet[m0][3]); 
                                            showText(m_TextStatus,"STDEV EXCEEDED tolerance level: "+m_MountCommandSet[m0][3]);}  // Log only once
                                            m_ToleranceRaDecExceededSD[m0] = true; 
                                        }
                                        else {
                                            if (m_ToleranceRaDecExceededSD[m0]) { //Log only once per breach and only if tolerance appears to be exceeded
                                                addToLogFile(m_MountCommandSet[m0][3]+" STDEV back within tolerance level."); 
                                                showText(m_TextStatus,m_MountCommandSet[m0][3]+" STDEV back within tolerance level.");
                                            }
                                            m_ToleranceRaDecExceededSD[m0] = false; 
                                        }
                                    }
                                }
                            } 
                        }
                    } else {
                        dropData("End loop");
                    }
                }
                try {            
                   Thread.sleep(m_LoopWaitTime); 
                } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
        closeFiles();
    }
    
};
