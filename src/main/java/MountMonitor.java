import com.jacob.com.Dispatch;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

//##################################################
//  Main class
//##################################################

public class MountMonitor implements ItemListener, ActionListener {

    /**
     * All work starts in the constructor, which receives the command-line arguments; the new
     * instance is not kept in a variable here.
     */
    public static void main(String[] ss) throws Exception {
        new MountMonitor(ss);
    }

    boolean m_TestModeSimulateMount                 = false;
    boolean m_TestModeSimulateSeismometer           = false;
    boolean m_TestDataEqualsZero                    = false;
    boolean m_RequestAxialSpeed                     = false;
    boolean m_ShowAxialSpeed                        = false;
    boolean m_ShowAxialSpeedAsDisplacement          = false;

    boolean m_HasSeismometer                        = true;     // Has a Seismometer attached.
    boolean m_HadSeismometer                        = false;
    boolean m_ShowSeismometer                       = true;
    boolean m_FoundSeismometer                      = false;

    String  m_VersionNo                             = "v.3.37";
    String  m_VersionDate                           = "210103";
    /**
     * Built once at construction from the two fields above. It must stay below them, because Java
     * rejects a forward reference in a field initialiser. Later changes to either field do not
     * update it.
     */
    String  m_Version                               = "(" + m_VersionNo + " " + m_VersionDate + ")";
    String  m_EMail                                 = "";

    String  m_NistTimeServer                        = "time.windows.com";
    boolean m_UseNistTimeServer                     = true;
    boolean m_NistTimeServerFailed                  = false;
    boolean m_LogUpdateNistTimeServerFailed         = false;
    boolean m_LogUpdateNistTimeServerReconnected    = false;
    int     m_NistTimeServerPollingInterval         = 10;

    ArrayList<int[]> m_CheckMountSettingsIndexesList = new ArrayList<>();
    /**
     * This is a boxed Boolean, as are m_InitASCOMTargetCoordinates and m_ASCOMForceChooser. If one
     * is set to null, unboxing it in a condition throws NullPointerException.
     */
    Boolean m_CheckMountSettings                    = true;

    // Mount commands: one row per command (row index = *DATA constants),
    // columns as given by the *COL constants below.

    String[][]

    m_MountCommandSet                           = {{ "Get status"               ,  ":Gstat#"     , "Tracking~Slewing"                          , "Status"             , "1", "0", "1", "ext" , "2.8.8" , ""  , ""                           , ""  },   //  0
                                                   { "Get local time"           ,  ":GL#"        , "UTCDate"                                   , "Time"               , "1", "0", "1", "std" , "0.0.0" , ""  , ""                           , ""  },   //  1
                                                   { "Get right ascension"      ,  ":GR#"        , "RightAscension"                            , "Right ascension"    , "1", "1", "1", "std" , "0.0.0" , ""  , ""                           , ""  },   //  2
                                                   { "Get declination"          ,  ":GD#"        , "Declination"                               , "Declination"        , "1", "1", "1", "std" , "0.0.0" , ""  , ""                           , ""  },   //  3
                                                   { "Get RA angular position"  ,  ":GaXa#"      , ""                                          , "RA Angular position", "1", "0", "1", "ext" , "2.9.9" , ""  , ""                           , ""  },   //  4
                                                   { "Get DEC angular position" ,  ":GaXb#"      , ""                                          , "DEC Angular position", "1", "0", "1", "ext" , "2.9.9" , ""  , ""                           , ""  },   //  5
                                                   { "Get align info"           ,  ":getain#"    , ""                                          , "Align info"         , "1", "0", "0", "ext" , "2.14.20", ""  , ""                           , ""  },   //  6 Alignment info
                                                   { "Get product name"         ,  ":GVP#"       , "Name"                                      , "Mount"              , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   //  7 The mount product
                                                   { "Get firmware number."     ,  ":GVN#"       , "DriverVersion"                             , "Firmware"           , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   //  8 The firmware version
                                                   { "Get mount ID"             ,  ":GETID#"     , "Name"                                      , "Mount ID"           , "1", "0", "0", "ext" , "2.9.11", ""  , ""                           , ""  },   //  9 Which mount you are connected to
                                                   { "Get azimuth"              ,  ":GZ#"        , "Azimuth"                                   , "Azimuth"            , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 10
                                                   { "Get altitude"             ,  ":GA#"        , "Altitude"                                  , "Altitude"           , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 11
                                                   { "Get side of the pier"     ,  ":pS#"        , "SideOfPier"                                , "Pier side"          , "1", "0", "0", "ext" , "0.0.0" , ""  , ""                           , ""  },   // 12
                                                   { "Set high resolution"      ,  ":U2#"        , ""                                          , "Resolution"         , "0", "0", "0", "ext" , "2.10.0", ""  , ""                           , ""  },   // 13
                                                   { "Get mount latitude"       ,  ":Gt#"        , "SiteLatitude"                              , "Latitude"           , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 14
                                                   { "Get mount longitude"      ,  ":Gg#"        , "SiteLongitude"                             , "Longitude"          , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 15
                                                   { "Get mount elevation"      ,  ":Gev#"       , "SiteElevation"                             , "Elevation"          , "1", "0", "0", "ext" , "2.9.9" , ""  , ""                           , ""  },   // 16
                                                   { "Get UTC offset"           ,  ":GG#"        , ""                                          , "UTC Offset"         , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 17
                                                   { "Get target right ascension",":Gr#"         , "TargetRightAscension"                      , "Target Right ascension","1","0","0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 18
                                                   { "Get target declination"   ,  ":Gd#"        , "TargetDeclination"                         , "Target Declination" , "1", "0", "0", "std" , "0.0.0" , ""  , ""                           , ""  },   // 19
                                                   { "Get Park status"          ,   ""            , "AtPark"                                    , "Parked"             , "1", "0", "0", "ext" , ""      , ""  , ""                           , ""  },   // 20
                                                   { "Get seismic"              ,   ""            , ""                                          , "Seismic"            , "0", "1", "0", "ext" , ""      , ""  , ""                           , ""  },   // 21
                                                   { "Get Delta Time"           ,   ""            , ""                                          ,"not used!"           , "0", "0", "0", "ext" , ""      , ""  , ""                           , ""  },   // 22
                                                   { "Check refraction setting" ,   ":GREF#"      , "DoesRefraction"                            ,"Refraction Correction","2","0","2","ext" ,"2.10.0", "Disabled~Enabled"      , "0~1" , "false~true" },   // 23
                                                   { "Check refraction"         ,   ":WSG#"       , ""                                          , "Refraction Status"  , "1", "0", "2","ext" , "2.10.0", "Not updating~Not updating while tracking~Continuously updating"                                             , "0~1~2",""          },   // 24
                                                   { "Check GPS clock synch"    ,   ":gtg#"       , ""                                          , "GPS clock synch status","1","0","2", "ext", "0.0.0" , "Not synchronising~Synchronising", "0~1",""  },   // 25
                                                   { "Check Dual Tracking status" ,  ":Gdat#"     , ""                                          , "Dual Tracking status","2", "0", "2","ext" , "2.13.9", "Disabled~Enabled",  "0~1",""  },   // 26
                                                   { "Check Tracking Rate"        ,  ":GT#"        , "RightAscensionRate"                        ,"Tracking Rate"       ,"1", "0","2","ext" ,  "0.0.0" , "Sidereal"  ,  ":PRlist#"  ,"0.0"},    // 27
                                                   { "Check Tracking 10Micron Rate 1",  ":PRclr#"  , ""                                          ,"Tracking Rate (1)"    , "0", "0", "0","ext" , "0.0.0" , ""           ,               "", "" }, // 28
                                                   { "Check Tracking 10Micron Rate 2",  ":PRlist#" , ""                                          ,"Tracking Rate (2)"    , "1", "0", "0","ext" , "0.0.0" , ""           ,               "", "" }  // 29
                                                 };

    // Row index

    static final int STADATA = 0;                                // Gstat status
    /**
     * Each row constant must equal its row's position in m_MountCommandSet. Inserting or removing
     * a row there shifts every later row, and all constants from that point must move with it.
     * Rows 20 to 22 have no LX200 command, so their command and firmware cells are empty.
     */
    static final int TIMDATA = 1;                                // GL time
    static final int RASDATA = 2;                                // GR ra
    static final int DECDATA = 3;                                // GD dec
    static final int GXADATA = 4;                                // GaXa
    static final int GXBDATA = 5;                                // GaXb
    static final int ALIDATA = 6;                                // getain
    static final int PRODATA = 7;                                // GVP product
    static final int FIRDATA = 8;                                // GVN firmware
    static final int MIDDATA = 9;                                // GETID mount id
    static final int AZIDATA = 10;                               // GZ azimuth
    static final int ALTDATA = 11;                               // GA altitude
    static final int SIDDATA = 12;                               // pS side of pier
    static final int RESDATA = 13;                               // U2 resolution
    static final int LATDATA = 14;                               // Gt latitude
    static final int LONDATA = 15;                               // Gg longitude
    static final int ELEDATA = 16;                               // Gev elevation
    static final int UTCDATA = 17;                               // GG UTC offset
    static final int TRADATA = 18;                               // Gr target RA
    static final int TDEDATA = 19;                               // Gd target DEC
    static final int PARDATA = 20;                               // Get Park flag
    static final int SEIDATA = 21;                               // Seismometer output
    static final int DTIDATA = 22;                               // Delta Time output
    static final int REFDATA = 23;                               // Get refraction setting
    static final int RSTDATA = 24;                               // Get refraction status
    static final int GPSDATA = 25;                               // Get GPS clock sync
    static final int DATDATA = 26;                               // Get (10Micron) Dual tracking status
    static final int TRRDATA = 27;                               // Get (10Micron) Tracking rate
    static final int TR1DATA = 28;                               // Get (10Micron) Tracking rate 1
    static final int TR2DATA = 29;                               // Get (10Micron) Tracking rate 2

    // Column index

    static final int DESTCOL = 0;                                // The command description
    /**
     * Every row of m_MountCommandSet holds 12 strings, so the valid columns are 0 to 11. In the
     * last three columns the values are '~'-separated lists read position by position. In the
     * refraction setting row, "Disabled", "0" and "false" belong together, and so do "Enabled",
     * "1" and "true". The status row also packs two ASCOM property names, "Tracking~Slewing", into
     * one cell.
     */
    static final int LX20COL = 1;                                // The LX200 command
    static final int ASCOCOL = 2;                                // The ASCOM property name
    static final int DESLCOL = 3;                                // The display label
    static final int RETDCOL = 4;                                // Return data flag
    static final int STATCOL = 5;                                // 1 = Display in the Status line
    /**
     * Stored as the strings "0", "1" and "2", not as numbers.
     */
    static final int SEQUCOL = 6;                                // 0 Never, 1 poll all times, 2 poll once.
    static final int TYPECOL = 7;                                // std = Meade standard command, ext = mount specific extended command
    /**
     * "0.0.0" sets no lower limit. Rows without an LX200 command leave this column empty.
     */
    static final int FIWACOL = 8;                                // Minimum firmware version
    static final int RONACOL = 9;                                // Readable names of the return values
    static final int LXROCOL = 10;                               // LX200 return values
    static final int ASROCOL = 11;                               // ASCOM return values

    // ASCOM
    static final int CMDMODELX200 = 0;                           // LX200 protocol.
    /**
     * The entries of m_ProtocolModeMenu follow these constants: entry 0 is LX200 and entry 1 is
     * ASCOM.
     */
    static final int CMDMODEASCOM = 1;                           // ASCOM protocol.

    int     m_CommandMode                         = CMDMODEASCOM;

    /**
     * JACOB COM dispatch handles. ASCOM drivers are reached through COM.
     */
    Dispatch m_Dispatch;
    Dispatch m_TheScopeDispatch;
    String   m_ASCOMScopeId                       = "";

    int m_CommandRotator              = -1;
    int m_CommandRotatorFirstVal      = 0;

    // Main window

    JFrame m_Frame;
    int    m_FrameWidth                           = 1200;
    int    m_FrameHeight                          = 690;
    int    m_FrameX                               = 100;
    int    m_FrameY                               = 100;
    Insets m_FrameInsets;
    int m_TextAreaHeight                          = 0;

    int m_FFTBoxWidth                             = 450;
    int m_FFTBoxHeight                            = 200;
    /**
     * Centres the FFT box horizontally and puts its bottom edge on the screen's vertical centre.
     * On a 1920x1080 screen, X = 960 - 225 = 735 and Y = 540 - 200 = 340; the width is halved with
     * integer division. The screen size is read from the default Toolkit at construction, which
     * throws HeadlessException when no display is present.
     */
    int m_FFTBoxX                                 = (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2.0-m_FFTBoxWidth/2);
    int m_FFTBoxY                                 = (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2.0-m_FFTBoxHeight);

    // Graphics:

    public Graphics2D m_RaGraphGraphics;      
    public Graphics2D m_DecGraphGraphics;    
    public Graphics2D m_TimeGraphGraphics;   
    public Graphics2D m_SeisGraphGraphics; 
    public Graphics2D FTGraphGraphics; 

    public Image              m_FTGraphImg          = null;
    public Image              m_RaGraphImg          = null;
    public Image              m_DecGraphImg         = null;
    public Image              m_TimeGraphImg        = null;
    public Image              m_SeisGraphImg        = null;
    public GraphPanel         m_RaGraphPanel;
    public GraphPanel         m_DecGraphPanel;
    public GraphPanel         m_TimeGraphPanel;
    public GraphPanel         m_SeisGraphPanel;
    public JPanel             resultGraphPanel;
    public FTPanel            FFTGraphPanel;
    int    m_GraphPanelSpacing                    = 3;
    int    m_GraphPanelWidth;
    int    m_GraphPanelHeight;
    boolean  m_IsFirstFrame                       = true;

    int m_MountStatus                             = 0;         // Mount status
    /**
     * Differs from the starting m_MountStatus of 0, so comparing the two shows a change before any
     * status has been stored.
     */
    int m_MountStatusOld                          = -999;      // Nonexisting status

    public int  NUMGRAPHS                = 3;
    /**
     * Both ratios are computed once from NUMGRAPHS at construction. With 3 graphs, GRAPHRATIO is
     * 3.0 and TOTALRATIO is 3 * 3.0 + 1.0 = 10.0, so each graph gets 3/10 of the summed height
     * ratios and the text box 1/10. Changing NUMGRAPHS afterwards leaves both values unchanged.
     */
    public double GRAPHRATIO             = NUMGRAPHS * 1.0;
    public double TEXTBOXRATIO           = 1.0;
    public double TOTALRATIO             = (1.0 * NUMGRAPHS * GRAPHRATIO + TEXTBOXRATIO); // Sum of the window height ratios.

    JEditorPane m_TextInput;
    JEditorPane m_TextOutput;
    JEditorPane m_TextStatus;

    String[] m_TextBox={"",
                        "",
                        ""
                       };


    boolean[] m_SerialPortItem            = new boolean[12];
    /**
     * Sized to match the label arrays below: 6 polling entries, 6 horizontal zoom entries and 4
     * vertical zoom entries.
     */
    JCheckBoxMenuItem[] m_PollingModeMenuItem   = new JCheckBoxMenuItem[6];
    JCheckBoxMenuItem[] m_HorZoomModeMenuItem   = new JCheckBoxMenuItem[6];
    JCheckBoxMenuItem[] m_VerZoomModeMenuItem   = new JCheckBoxMenuItem[4];
    JMenu m_Menu;
    JMenu m_PrefsMenu;
    JMenu m_HelpMenu;
    JMenu m_FTMenu;
    JMenuBar m_MenuBar;
    /**
     * One item per entry of m_ResetMenu, 4 in all.
     */
    JMenuItem[] m_ResetMenuItem           = new JMenuItem[4];
    JMenuItem m_HelpMenuItem;
    JMenuItem m_WebHelpMenuItem;
    JMenuItem m_AboutMenuItem;
    JMenuItem m_PrefsMenuItem;
    JMenuItem m_FFTPeriodMenuItem;
    JMenuItem m_FFTFrequencyMenuItem;
    JCheckBoxMenuItem[] m_ToleranceRaDecModeMenuItem = new JCheckBoxMenuItem[12];
    /**
     * One item per entry of m_LoggingModeMenu, 2 in all.
     */
    JCheckBoxMenuItem[] m_LoggingModeMenuItem = new JCheckBoxMenuItem[2];
    boolean             m_AllowUpdateWindowComponents   = false;
    double              m_ToleranceRaDec                = 0;
    double              m_ToleranceSeismometer          = 0;
    boolean             m_ToleranceSeismometerExceededY  = false;
    int                 m_ToleranceSeismometerExceededYCounter = 0;
    boolean[]           m_ToleranceRaDecExceededY;
    boolean[]           m_ToleranceRaDecExceededSD;

    // Communication

    Socket                m_Socket                   = null;
    OutputStream          m_Output                   = null;
    PrintWriter           m_Writer                   = null;
    InputStream           m_Input                    = null;
    InputStreamReader     m_Reader                   = null;

    String                m_MountName                = "10Micron";
    String                m_Firmware                 = "0.00.00";
    String                m_MountID                  = "00000000000000000000";
    String                m_Sitename                 = "My Observatory";
    double                m_Latitude                 =  0;
    double                m_Longitude                =  0;      
    double                m_Elevation                =  0;
    double                m_MountUTCOffset           =  0;
    double                m_TargetRA                 =  0;      
    double                m_TargetDEC                =  0;
    Boolean               m_InitASCOMTargetCoordinates = true; // Get the current Target ra and dec data
    Boolean               m_ASCOMForceChooser        = false;
    String                m_MountTCPIPAdress         = "10.0.0.10";
    String                m_PierSide                 = "";
    String                m_Altitude                 = "";
    String                m_Azimuth                  = "";

    int                   m_PrefsSerialPortIndex;

    int                   m_MountTCPIPPort           = 3492;
    int                   m_Timeout                  = 1000;

    boolean               m_ServerIsActive           = false; // The server is up and running

    int                   m_ToleranceRaDecModeIndex            = 0;   // Selected RA/DEC tolerance (0 = none)
    boolean               m_UseAsHATolerance           = false;
    boolean               m_AdjustGraphsForRunningRangeLength= false;
    // Seismometer
    int                   m_ToleranceSeismometerModeIndex= 0;
    int                   m_WindowRatioModeIndex    = 0;

    int                   m_ProtocolModeIndex       = 0;
    int                   m_LogModeIndex            = 0;
    int                   m_MeasureModeIndex        = 1;

    /**
     * Index 3 picks 50 from m_HistoryModeMenu.
     */
    int                   m_HistoryModeIndex        = 3;
    int                   m_HorZoomIndex            = 0;
    /**
     * Starts equal to m_HorZoomIndex; index 0 picks a factor of 1 from m_HorZoomModeMenu.
     */
    int                   m_NewHorZoomIndex         = 0;
    int                   m_VerZoomIndex            = 0;
    /**
     * Index 4 picks 5 from m_PollingModeMenu, the start-up default. m_NewPollModeIndex starts at
     * the same value.
     */
    int                   m_PollingModeIndex        = 4;
    /**
     * Index 3 picks 60 from m_NistTimeServerPollingIntervalModeMenu.
     */
    int                   m_NistTimeServerPollingModeIndex = 3;
    int                   m_TimeGraphMaxZoomOffsetModeIndex= 0;
    int                   m_NewPollModeIndex        = 4; 
    int                   m_ReferenceModeIndex      = 0;
    int                   m_TimeGraphMaxZoomOffset  = 0;
    int                   m_SeismometerFrequency    = 20;
    double                m_ActualSeismometerFrequency = 20.0;
    int                   m_SeismometerOffset       = 300;
    int                   m_SeismometerRange        = 2000;
    int                   m_ResetBuffersAndMinMaxModeIndex = 0;
    int                   m_DumpGraphsModeIndex     = 0;    // Default: manually
    int                   m_CloseFilesModeIndex     = 0;   // Default: manually
    int                   m_RunningRangeModeIndex   = 0;   // Default off
    int                   m_DelayAfterSlewModeIndex = 0;   // Default index
    int                   m_DelayAfterSlewing       = 0;   // User set number of seconds to wait after slewing completion
    int                   m_AxisSpeedModeIndex;     // The axis speeds of the mount, show, do not plot...
    int                   m_AxisSpeedDataMinimumPreSet =  60;
    /**
     * Copied once from the preset at construction, so later changes to the preset do not reach it.
     */
    int                   m_AxisSpeedDataMinimum    = m_AxisSpeedDataMinimumPreSet; 

    int                   m_MaxYValueIndex          = 1000;   // The initial size of the main data arrays.

    int                   m_HorizontalScale         = 1;


    int                   m_MountDataRows           = 0;
    /**
     * Starts equal to m_MaxYValueIndex, so 1000. It must stay below that field, because Java
     * rejects a forward reference here.
     */
    int                   m_MountDataCols           = m_MaxYValueIndex;

    double                [][] m_MountValues          = null;
    double                [][] m_SeismometerValues    = null;
    double[]                   m_SeismometerStDev   = null;

    double                [][] m_DeltaTimeValues      = null;
    double                m_MaxDTIDATAValue         = 0;
    double                m_MinDTIDATAValue         = 0;          
    double                m_DTIDATAMedian           = 0;
    double                m_DeltaTimeSlope          = 0;
    double                m_PCTimeSlope             = 0;
    double                m_PcTime                  = 0;
    double                m_PcUTCOffset             = 0;
    double                m_PcOldTime               = 0;
    long                  m_LastNISTServerPollTime  = 0;
    long                  m_lastPC_NISTServerDifference = 0; // Used to compare successive differences

    String                [] m_RawMountData;
    double                [][] m_MaxMountValues;
    double                [][] m_MinMountValues;

    double                [][] m_MountStdev           = null;
    double                [][] m_MountAxisSpeed       = null;

    double                [] m_MaxStDev;
    double                [] m_Median;
    double                [] m_TargetCoordinates;      // Received from the mount

    int                   m_RunningRangeLength      = 60;

    static final boolean m_OutputTimeFormat            = true;
    static final int m_TimeFormatFilename              = 1;
    static final int m_TimeFormatLogs                  = 2;
    static final int m_TimeFormatSimulation            = 3;
    static final String m_PrefsFileName                = new String("MountMonitor.pref");

    int                   m_LastSelectedPrefsTab       = 0;
    String                m_LogsFileName               = "";
    String                m_MountDataFileName          = "";
    String                m_SeismometerDataFileName    = "";
    String                m_DeltaTimeDataFileName      = "";

    boolean               m_FilesAreOpen               = false;

    DataOutputStream      m_Logs                       = null;
    DataOutputStream      m_MountData                  = null;
    DataOutputStream      m_SeismometerData            = null;
    DataOutputStream      m_DeltaTimeData              = null;

    int[]                 m_MountValueIndex;
    /**
     * Both indexes start at -1, below every valid array index.
     */
    int                   m_DeltaTimeValueIndex        = -1;
    int                   m_SeismometerValueIndex      = -1;

    boolean               m_DumpGraphs                 = false;
    boolean               m_SavePrefs                  = true;

    boolean               m_ResetBuffersAndMinMaxWhenSlewing = false;

    boolean               m_DumpGraphsWhenSlewing      = false;
    boolean               m_DumpGraphsWhenParked       = false;
    boolean               m_CloseFilesWhenSlewing      = false;
    boolean               m_CloseFilesWhenParked       = false;

    boolean               m_WaitedLongEnoughAfterSlew  = false;
    boolean               m_StartOfSlewWaitingMessageSent = false;
    boolean               m_EndOfSlewWaitingMessageSent   = false;
    boolean               m_KeepOnGoing                = true;        // Keep loops going (or not).
    boolean               m_WaitForPrefsAccept         = false;
    boolean               m_WaitForMainSequence        = false;
    boolean               m_ResetConnection            = false;       // To reset/reestablish the connection
    boolean               m_DropLastData               = false;       
    boolean               m_ShiftSeismicData           = false;       
    boolean               m_ShiftDeltaTimeData         = false;       
    boolean               m_NewSequenceStarted         = false;

    boolean               m_PollingModeMenuChanged     = false;
    boolean               m_ShowMenuChanged            = false;
    boolean               m_LoggingModeMenuChanged     = false;
    boolean               m_ToleranceRaDecModeMenuChanged= false;
    boolean               m_ToleranceSeismometerModeMenuChanged = false;
    boolean               m_HorZoomModeMenuChanged     = false;
    boolean               m_VerZoomModeMenuChanged     = false;
    boolean               m_ResetMenuBufferChanged     = false;
    boolean               m_ResetMenuMinMaxChanged     = false;
    boolean               m_ResetBufferAndMinMaxWhenSlewing = false;
    boolean               m_ResetMenuNewFileChanged    = false;
    boolean               m_SerialPortHasChanged       = false;

    boolean               m_Terminateprocessing        = false;
    boolean               m_MountIsParked              = false;
    boolean               m_CheckIfMountIsParked       = false;
    boolean               m_MountDataWasWritten        = false;

    boolean               m_GraphsWereMade             = false;
    boolean               m_OverLoad                   = false;
    int                   m_OverLoadCounter            = 0;
    boolean               m_SerialPortReturnedData     = false;  
    boolean               m_SerialPortOpened           = false;
    boolean               m_MountDataIsValid           = true;

    boolean[]             m_PortMenuIndex              = new boolean[25];

    boolean               m_InitPortVerbose            = false;
    boolean               m_VerboseErrors              = false;  // Display error messages.
    boolean               m_FFTModeIsFrequency         = true;  

    boolean               m_FFTGraphHasBeenMade        = false;

    /**
     * Order must follow CMDMODELX200 = 0 and CMDMODEASCOM = 1.
     */
    String[] m_ProtocolModeMenu = { "LX200 (Native 10Micron & Meade)",
                                    "ASCOM"
                                  };

    String[] m_LoggingModeMenu  = { "All",
                                    "Only when tracking"
                                  };


    String[] m_ReferenceModeMenu  = { "Median of data",
                                      "Mount target coordinates"
                                    };

    String[] m_ResetBuffersAndMinMaxModeMenu  = { "Manually (Reset menu)",
                                                  "When slewing"
                                                };

    String[] m_DumpGraphsModeMenu  = { "Manually (automatic on exit)",
                                       "When slewing",
                                       "When parking"
                                     };

    String[] m_CloseFilesModeMenu  = { "Manually (automatic on exit)",
                                       "When slewing (opens new files)",
                                       "When parking"
                                     };

    String[]  m_WindowRatioModeMenu = { "1:1",
                                        "2:1",
                                        "3:1",
                                        "4:1",
                                        "5:1"
                                      };


    String[]  m_ResetMenu = {       "Buffers",
                                    "Min/max",
                                    "Buffers and Min/max",
                                    "New files"
                            };


    /**
     * Labels are in arcseconds. Entry 0, "none", is the one picked by m_ToleranceRaDecModeIndex 0.
     */
    String[]  m_ToleranceRaDecModeMenu = { "none",
                                           "0.25''",
                                           "0.50''",
                                           "0.75''",
                                           "1.0''",
                                           "1.5''",  
                                           "2''",
                                           "3''",          
                                           "5''",          
                                           "10''",         
                                           "20''",          
                                           "30''",          
                                           "45''",          
                                           "60''"          
                                     };


    /**
     * Entry 0, "none", matches the default m_ToleranceSeismometerModeIndex of 0.
     */
    String[]  m_ToleranceSeismometerModeMenu = { "none",
                                                 "10%",
                                                 "25%",
                                                 "50%",
                                                 "75%",
                                                 "100%"
                                               };


    /**
     * The four entries run from recording nothing to showing displacement; the shown labels name
     * the units, arcseconds per second and arcseconds.
     */
    String[]  m_AxisSpeedModeMenu         = { "Do not record", 
                                              "Do not show",
                                              "Show axial velocity [''/s]", 
                                              "Show integrated displacement ['']"
                                            };


    int[]     m_NistTimeServerPollingIntervalModeMenu  =  { 0,
                                                            10,
                                                            30,
                                                            60,
                                                            120,
                                                            300,
                                                            600,
                                                            1200,
                                                            1800
                                                          };

    int[]     m_TimeGraphMaxZoomOffsetModeMenu =  { 0,
                                                    100,
                                                    500,
                                                    1000,
                                                    2000,
                                                    5000,
                                                    10000
                                                };


    /**
     * Horizontal zoom factors picked by m_HorZoomIndex; the default index 0 gives 1.
     */
    int[] m_HorZoomModeMenu   = { 1,
                                  2,     
                                  3,
                                  4,
                                  5,
                                  20
                                };      

    /**
     * The trailing comma after the last label adds no entry, so the array holds 4 labels, matching
     * m_VerZoomModeMenuItem.
     */
    String[] m_VerZoomModeMenu = { "Data (median centred)",
                                   "Tolerance",
                                   "Maximum (Data,Tolerance)",
                                   "Min/Max value lines",
                                 };      

    int[] m_PollingModeMenu   = { 1,
                                  2,
                                  3,
                                  4,
                                  5,        // default when started
                                  10
                                };      

    /**
     * With the default index 4 the interval is 5, so the frequency is 1.0 / 5 = 0.2. The 1.0
     * forces floating-point division; 1 / 5 in int arithmetic would give 0. This line must stay
     * below m_PollingModeMenu and m_PollingModeIndex, and it is not recomputed when the index
     * changes later.
     */
    double m_ActualMountFrequency = 1.0 / m_PollingModeMenu[m_PollingModeIndex];

    int[] m_DelayAfterSlewModeMenu   = { 0,    // Default is off/0.
                                         5,
                                         10,
                                         20,
                                         30,
                                         60
                                       }; 

    int[] m_HistoryModeMenu   = { 5,
                                  10,
                                  20,
                                  50,
                                  100,
                                  500
                                }; 
}
