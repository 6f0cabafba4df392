import com.fazecast.jSerialComm.SerialPort;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.DateUtilities;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

//##################################################
//  Main class
//##################################################
/**
 * Swing front end that polls an equatorial mount and a seismometer on a serial port, keeps their
 * samples in parallel arrays indexed by m_MountValueIndex and m_SeismometerValueIndex, and shows
 * status and FFT dialogs.
 *
 * Holds the monitor's settings and the modal Preferences dialog that edits them. Every *ModeIndex
 * field is a position in the matching menu array below.
 *
 * Polls the mount by direct commands, ASCOM or simulation. Query text and responses are kept in
 * capped history panes.
 */
public class MountMonitor implements ItemListener, ActionListener {

    /**
     * All work starts in the constructor, which receives the command-line arguments; the new
     * instance is not kept in a variable here.
     */
    public static void main(String[] args) throws Exception {
        new MountMonitor(args);
    }

    //Test modes, set from the command-line arguments
    // Test modes :
    // Set to true for testing without mount
    // temporary test mode
    //main stuff
    //true = graphs show fake data for testing purposes
    // Normally this should never be set to true !!!!!!!!!
    boolean m_TestModeSimulateMount                 = false;
    // Set to true for testing without seismometer
    // For debug only
    // If "true", seismometer values will be simulated/faked, if false, real values will be used.
    boolean m_TestModeSimulateSeismometer           = false;
    //true = test data equals 0.00, false = normal operation
    // If "true", seismic data will set to zero.
    boolean m_TestDataEqualsZero                    = false;
    boolean m_RequestAxialSpeed                     = false;
    // Show axial RA/DEC speed
    boolean m_ShowAxialSpeed                        = false;
    boolean m_ShowAxialSpeedAsDisplacement          = false;

    /**
     * Overwritten in the constructor by the result of checkLicence.
     */
    //set from the licence check
    // Set to true if a seismometer is connected
    boolean m_HasSeismometer                        = true;     // Has a Seismometer attached.
    /**
     * Set once a licence is found and never cleared in the constructor.
     */
    boolean m_HadSeismometer                        = false;
    // Set to true if you wish to use the seismometer graph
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
    // Set to true to also compare PC time with NIST time server time (needs internet connection)
    boolean m_UseNistTimeServer                     = true;
    // Will indicate if contact has failed with time server
    boolean m_NistTimeServerFailed                  = false;
    boolean m_LogUpdateNistTimeServerFailed         = false;
    boolean m_LogUpdateNistTimeServerReconnected    = false;
    // Interval to poll Nistserver (sec)
    int     m_NistTimeServerPollingInterval         = 10;

    /**
     * Each entry holds the three indexes of one check, written in order by savePrefs.
     */
    /**
     * Each entry holds three ints, a command index, a second value and a 0/1 flag, filled from the
     * checks section.
     */
    // this List determines which mount settings will be checked at the initial mount connection
    // these should be indexes of the m_MountCommandSet array, plus the index of the array "~" separated String[] element
    // the index in this String[] element is the specific value in two rows of the m_MountCommandSet array!
    // and finally the third value indicates if this value should be checked (1)
    ArrayList<int[]> m_CheckMountSettingsIndexesList = new ArrayList<>();
    /**
     * This is a boxed Boolean, as are m_InitASCOMTargetCoordinates and m_ASCOMForceChooser. If one
     * is set to null, unboxing it in a condition throws NullPointerException.
     */
    // When true, the mount settings are checked again in the main loop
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

    // Communication
    // 0 = TCPIP 1 = ASCOM, other values exit
    // communications related: 0 = LX200, 1 = ASCOM
    //0 == direct mount commands, 1 == ASCOM
    //mount specific
    int     m_CommandMode                         = CMDMODEASCOM;

    /**
     * JACOB COM dispatch handles. ASCOM drivers are reached through COM.
     */
    Dispatch m_Dispatch;
    //line of communication to ASCOM
    Dispatch m_TheScopeDispatch;
    String   m_ASCOMScopeId                       = "";

    /**
     * -1 means no command has been sent yet.
     */
    // Rotate commands to the mount. -1 is init
    /**
     * A value of -1 means no command has been rotated yet. The first setLX200Rotator call moves it
     * to 0.
     */
    //which command we are cycling through for mount monitoring
    // 0 = RA first, 1 = Dec first, -1 = interleave both each polling
    int m_CommandRotator              = -1;
    // Toggle value for Commandrotator.
    int m_CommandRotatorFirstVal      = 0;

    // Main window

    //Main Frame of window
    //top of the display
    JFrame m_Frame;
    //Frame width in pixels
    // start width of window; recalculated from the frame size
    int    m_FrameWidth                           = 1200;
    //Frame height in pixels
    // start height of window; recalculated from the frame size
    int    m_FrameHeight                          = 690;
    int    m_FrameX                               = 100;
    //origin of the frame
    int    m_FrameY                               = 100;
    Insets m_FrameInsets;
    int m_TextAreaHeight                          = 0;

    // FFT graph size and position.
    int m_FFTBoxWidth                             = 450;
    int m_FFTBoxHeight                            = 200;
    /**
     * Centres the FFT box horizontally and puts its bottom edge on the screen's vertical centre.
     * On a 1920x1080 screen, X = 960 - 225 = 735 and Y = 540 - 200 = 340; the width is halved with
     * integer division. The screen size is read from the default Toolkit at construction, which
     * throws HeadlessException when no display is present. The move listener in fftBox
     * overwrites both, so a reopened dialog appears where it was last left.
     */
    int m_FFTBoxX                                 = (int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2.0-m_FFTBoxWidth/2);
    /**
     * Puts the bottom edge of the box at mid-screen: a 1080 px high screen with a 200 px box gives
     * 540 - 200 = 340.
     */
    int m_FFTBoxY                                 = (int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2.0-m_FFTBoxHeight);

    // Graphics:

    // Graphics for the RA graph panel
    public Graphics2D m_RaGraphGraphics;      
    // Graphics for the DEC graph panel
    public Graphics2D m_DecGraphGraphics;    
    // Graphics for the TIME graph panel
    public Graphics2D m_TimeGraphGraphics;   
    // Graphics for the SEISMOMETER graph panel
    public Graphics2D m_SeisGraphGraphics; 
    // Graphics for the FT graph panel
    public Graphics2D FTGraphGraphics; 

    public Image              m_FTGraphImg          = null;
    public Image              m_RaGraphImg          = null;
    public Image              m_DecGraphImg         = null;
    public Image              m_TimeGraphImg        = null;
    public Image              m_SeisGraphImg        = null;
    // Set up a GUI area
    public GraphPanel         m_RaGraphPanel;
    public GraphPanel         m_DecGraphPanel;
    public GraphPanel         m_TimeGraphPanel;
    public GraphPanel         m_SeisGraphPanel;
    public JPanel             resultGraphPanel;
    public FTPanel            FFTGraphPanel;
    //Spacing between graph panels
    int    m_GraphPanelSpacing                    = 3;
    int    m_GraphPanelWidth;
    int    m_GraphPanelHeight;
    boolean  m_IsFirstFrame                       = true;

    //mount status (-4 == a value could not be parsed)
    int m_MountStatus                             = 0;         // Mount status
    /**
     * Differs from the starting m_MountStatus of 0, so comparing the two shows a change before any
     * status has been stored.
     */
    /**
     * -999 differs from any status set here, so the first status is always logged.
     */
    int m_MountStatusOld                          = -999;      // Nonexisting status

    //Number of graphs
    public int  NUMGRAPHS                = 3;
    /**
     * Both ratios are computed once from NUMGRAPHS at construction. With 3 graphs, GRAPHRATIO is
     * 3.0 and TOTALRATIO is 3 * 3.0 + 1.0 = 10.0, so each graph gets 3/10 of the summed height
     * ratios and the text box 1/10. Changing NUMGRAPHS afterwards leaves both values unchanged.
     */
    // NUMGRAPHS parts of the workspace are given to the graphs
    /**
     * With NUMGRAPHS = 3, GRAPHRATIO starts at 3.0 and TOTALRATIO at 3 * 3.0 + 1.0 = 10.0.
     * Accepting a new window ratio recomputes both with a different formula.
     */
    public double GRAPHRATIO             = NUMGRAPHS * 1.0;
    //Panel size ratios
    // 1 part of the workspace is given to the text output field
    public double TEXTBOXRATIO           = 1.0;
    //Total of the ratios
    /**
     * Relies on GRAPHRATIO being declared above, since fields initialise in textual order.
     */
    /**
     * This is evaluated once, at construction, from NUMGRAPHS and GRAPHRATIO. Changing either
     * later leaves TOTALRATIO at its initial value of 10.
     */
    public double TOTALRATIO             = (1.0 * NUMGRAPHS * GRAPHRATIO + TEXTBOXRATIO); // Sum of the window height ratios.

    //Text boxes
    //right panel of the text row
    //variable for the received text window
    JEditorPane m_TextInput;
    //middle panel of the text row
    //variable for the sent text window
    JEditorPane m_TextOutput;
    //left panel of the text row
    // GUI
    JEditorPane m_TextStatus;

    //messages / output / input
    String[] m_TextBox={"",
                        "",
                        ""
                       };


    boolean[] m_SerialPortItem            = new boolean[12];
    /**
     * Sized to match the label arrays below: 6 polling entries, 6 horizontal zoom entries and 4
     * vertical zoom entries.
     */
    // menu related
    JCheckBoxMenuItem[] m_PollingModeMenuItem   = new JCheckBoxMenuItem[6];
    //Horizontal Zoom Mode Menu	(ScrollBar)
    //one item per horizontal zoom mode
    JCheckBoxMenuItem[] m_HorZoomModeMenuItem   = new JCheckBoxMenuItem[6];
    //Vertical Zoom Mode Menu (ScrollBar)
    //one item per vertical zoom mode
    JCheckBoxMenuItem[] m_VerZoomModeMenuItem   = new JCheckBoxMenuItem[4];
    //Display Menu
    JMenu m_Menu;
    JMenu m_PrefsMenu;
    JMenu m_HelpMenu;
    JMenu m_FTMenu;
    JMenuBar m_MenuBar;
    /**
     * One item per entry of m_ResetMenu, 4 in all.
     */
    JMenuItem[] m_ResetMenuItem           = new JMenuItem[4];
    //Help Menu
    JMenuItem m_HelpMenuItem;
    JMenuItem m_WebHelpMenuItem;
    JMenuItem m_AboutMenuItem;
    //Preferences and Fourier menus
    JMenuItem m_PrefsMenuItem;
    JMenuItem m_FFTPeriodMenuItem;
    JMenuItem m_FFTFrequencyMenuItem;
    JCheckBoxMenuItem[] m_ToleranceRaDecModeMenuItem = new JCheckBoxMenuItem[12];
    /**
     * One item per entry of m_LoggingModeMenu, 2 in all.
     */
    JCheckBoxMenuItem[] m_LoggingModeMenuItem = new JCheckBoxMenuItem[2];
    //set when the frame is resized
    boolean             m_AllowUpdateWindowComponents   = false;
    //assigned in the constructor
    double              m_ToleranceRaDec                = 0;
    // Defines level above which seismometer values are deemed 'outside tolerance'.
    double              m_ToleranceSeismometer          = 0;
    // Has the seismometer data been outside the tolerance level?
    boolean             m_ToleranceSeismometerExceededY  = false;
    // Has the seismometer data exceed the tolerance limit for x samplings (prevents small excursions to be listed).
    int                 m_ToleranceSeismometerExceededYCounter = 0;
    // Used to check if tolerance is exceeded for data RA/DEC
    boolean[]           m_ToleranceRaDecExceededY;
    // true if exceeded, false if within tolerance
    // Used to check if tolerance is exceeded for STD for RA/DEC
    boolean[]           m_ToleranceRaDecExceededSD;

    // Communication

    // socket related data
    Socket                m_Socket                   = null;
    OutputStream          m_Output                   = null;
    // Socket
    PrintWriter           m_Writer                   = null;
    InputStream           m_Input                    = null;
    InputStreamReader     m_Reader                   = null;

    //name of mount
    String                m_MountName                = "10Micron";
    //current firmware version
    String                m_Firmware                 = "0.00.00";
    String                m_MountID                  = "00000000000000000000";
    String                m_Sitename                 = "My Observatory";
    double                m_Latitude                 =  0;
    double                m_Longitude                =  0;      
    double                m_Elevation                =  0;
    // Mount time offset
    // used to add UTC offset to mount
    double                m_MountUTCOffset           =  0;
    double                m_TargetRA                 =  0;      
    double                m_TargetDEC                =  0;
    // ASCOM initialisation
    // ASCOM related
    Boolean               m_InitASCOMTargetCoordinates = true; // Get the current Target ra and dec data
    Boolean               m_ASCOMForceChooser        = false;
    // configuration
    String                m_MountTCPIPAdress         = "10.0.0.10";
    String                m_PierSide                 = "";
    String                m_Altitude                 = "";
    String                m_Azimuth                  = "";

    int                   m_PrefsSerialPortIndex;

    int                   m_MountTCPIPPort           = 3492;
    int                   m_Timeout                  = 1000;

    // app-state related data
    boolean               m_ServerIsActive           = false; // The server is up and running

    // Menu's
    //index for position in menu array for Tolerance RA/Dec
    int                   m_ToleranceRaDecModeIndex            = 0;   // Selected RA/DEC tolerance (0 = none)
    // Use RA tolerance also as HA tolerance
    boolean               m_UseAsHATolerance           = false;
    // Show total graphs or the last nn samples (defined below)
    boolean               m_AdjustGraphsForRunningRangeLength= false;
    // Seismometer
    //index for position in menu array for Tolerance Seismometer
    int                   m_ToleranceSeismometerModeIndex= 0;
    int                   m_WindowRatioModeIndex    = 0;

    int                   m_ProtocolModeIndex       = 0;
    int                   m_LogModeIndex            = 0;
    int                   m_MeasureModeIndex        = 1;

    /**
     * Index 3 picks 50 from m_HistoryModeMenu.
     */
    //index for position in menu array for number of entries in history window
    int                   m_HistoryModeIndex        = 3;
    //selected horizontal zoom mode
    // Index containig default horizontal zoom level, m_HorizontalScale set accordingly
    int                   m_HorZoomIndex            = 0;
    /**
     * Starts equal to m_HorZoomIndex; index 0 picks a factor of 1 from m_HorZoomModeMenu.
     */
    int                   m_NewHorZoomIndex         = 0;
    //selected vertical zoom mode
    // Index containig default vertical zoom level
    int                   m_VerZoomIndex            = 0;
    /**
     * Index 4 picks 5 from m_PollingModeMenu, the start-up default. m_NewPollModeIndex starts at
     * the same value.
     */
    //4 = 5 interrogations per second;
    // Index used at init to set polling interval
    /**
     * This indexes m_PollingModeMenu and must stay within 0..5. The default of 4 selects 5.
     */
    //index for position in menu array for polling time for mount command
    int                   m_PollingModeIndex        = 4;
    /**
     * Index 3 picks 60 from m_NistTimeServerPollingIntervalModeMenu.
     */
    int                   m_NistTimeServerPollingModeIndex = 3;
    int                   m_TimeGraphMaxZoomOffsetModeIndex= 0;
    /**
     * The dialog writes a new polling choice here and raises m_PollingModeMenuChanged. It never
     * assigns m_PollingModeIndex directly.
     */
    int                   m_NewPollModeIndex        = 4; 
    int                   m_ReferenceModeIndex      = 0;
    int                   m_TimeGraphMaxZoomOffset  = 0;
    // Default seismometer frequencyin Hz
    //all data values for seismometer, mount attitude etc are stored here
    //Number of samples per seconds for the seismometer
    int                   m_SeismometerFrequency    = 20;
    /**
     * The actual rate starts equal to the nominal 20 and is reset to the nominal value whenever
     * the sampling frequency is accepted.
     */
    double                m_ActualSeismometerFrequency = 20.0;
    //Offset applied to seismometer data
    // Constant vertical offset to displace the seismometer values from the R.A./Dec values.
    int                   m_SeismometerOffset       = 300;
    // Seismometer range
    int                   m_SeismometerRange        = 2000;
    int                   m_ResetBuffersAndMinMaxModeIndex = 0;
    int                   m_DumpGraphsModeIndex     = 0;    // Default: manually
    int                   m_CloseFilesModeIndex     = 0;   // Default: manually
    int                   m_RunningRangeModeIndex   = 0;   // Default off
    int                   m_DelayAfterSlewModeIndex = 0;   // Default index
    /**
     * This starts at 0 only because the start index is 0. After an accept it holds the seconds
     * value from m_DelayAfterSlewModeMenu, not an index.
     */
    int                   m_DelayAfterSlewing       = 0;   // User set number of seconds to wait after slewing completion
    int                   m_AxisSpeedModeIndex;     // The axis speeds of the mount, show, do not plot...
    int                   m_AxisSpeedDataMinimumPreSet =  60;
    /**
     * Copied once from the preset at construction, so later changes to the preset do not reach it.
     */
    // this keeps track of max data position in Array to be discarded for median calculations (related to tracking or slewing)
    int                   m_AxisSpeedDataMinimum    = m_AxisSpeedDataMinimumPreSet; 

    // Nr of real data values = (graph_width/m_HorizontalScale)
    // Initial / Minimum # of Y axis value
    int                   m_MaxYValueIndex          = 1000;   // The initial size of the main data arrays.

    // Horizontal zoom factor
    int                   m_HorizontalScale         = 1;


    int                   m_MountDataRows           = 0;
    //columns of data collected
    /**
     * Replaced in the constructor by the frame width before the arrays are sized, and afterwards
     * kept at m_MaxYValueIndex + 1, which follows the panel width and the zoom.
     */
    int                   m_MountDataCols           = m_MaxYValueIndex;

    // MountDataRows by MountDataCols Array
    //training stuff
    //value to be graphed where the 1st array is the command index and the 2nd array is the value itself
    // Array holding a double array for RA (0+1) timestamp, value and corrected value) and Dec. (2+3, idem).
    double                [][] m_MountValues          = null;
    // Array to storeseismometer data
    // Array holding a double array for seismometer (0+1) timestamp and values.
    //the seismometer extra vertical axes values (accelerometer X and Y axis)
    double                [][] m_SeismometerValues    = null;
    // Array containing standard deviations of seismic data
    // Array to temporarily keep track of seismometer standard deviation calculation.
    //St Deviation of the accelerometer values in each second
    double[]                   m_SeismometerStDev   = null;

    // Delta time data
    //array of double[series][position], position: each entry for trend line
    //the time difference values for later putting in the file
    double                [][] m_DeltaTimeValues      = null;
    // Keeps track of Max value for DTI on graph
    //maximum graph Y axis value
    double                m_MaxDTIDATAValue         = 0;
    // Keeps track of Min value for DTI on graph
    //minimum graph Y axis value
    double                m_MinDTIDATAValue         = 0;          
    double                m_DTIDATAMedian           = 0;
    // Keeps track of slope of linear regression
    double                m_DeltaTimeSlope          = 0;
    // Keeps track of slope of linear regression
    double                m_PCTimeSlope             = 0;
    double                m_PcTime                  = 0;
    //current computer clock offset from GMT
    double                m_PcUTCOffset             = 0;
    double                m_PcOldTime               = 0;
    long                  m_LastNISTServerPollTime  = 0;
    long                  m_lastPC_NISTServerDifference = 0; // Used to compare successive differences

    String                [] m_RawMountData;
    // Array holding double arrays for selected maxima [0], max. corrected [1], max. [2][3], etc...
    double                [][] m_MaxMountValues;
    // Idem minima.
    double                [][] m_MinMountValues;

    // Array containing standard deviations of mount data (m_MountDataCols. Length=m_MountDataRows)
    //shows "standard deviation"
    double                [][] m_MountStdev           = null;
    // Array containing axis time, position and speed data
    //Axis speed
    double                [][] m_MountAxisSpeed       = null;

    // Max stdev for data during entire run
    double                [] m_MaxStDev;
    double                [] m_Median;
    double                [] m_TargetCoordinates;      // Received from the mount

    // Used to show only the last <RunningRangeLength> samples in RA/DEC plot
    //slope trend cycle seconds
    int                   m_RunningRangeLength      = 60;

    static final boolean m_OutputTimeFormat            = true;
    static final int m_TimeFormatFilename              = 1;
    static final int m_TimeFormatLogs                  = 2;
    static final int m_TimeFormatSimulation            = 3;
    static final String m_PrefsFileName                = "MountMonitor.pref";

    int                   m_LastSelectedPrefsTab       = 0;
    String                m_LogsFileName               = "";
    String                m_MountDataFileName          = "";
    String                m_SeismometerDataFileName    = "";
    String                m_DeltaTimeDataFileName      = "";

    boolean               m_FilesAreOpen               = false;

    // Log with timesamped samples
    //tabulation of logs
    DataOutputStream      m_Logs                       = null;
    DataOutputStream      m_MountData                  = null;
    DataOutputStream      m_SeismometerData            = null;
    DataOutputStream      m_DeltaTimeData              = null;

    // Index in m_MountValues pointing to last valid numerical data for all samples (fill with -1)
    //index for current data points
    // Integer array that keeps track of numbers of RA and Dec. values in the arrays. (0 = misc, 1,2 = RA&Dec).
    //everything needed for the display of the graph
    // = index for checking where the data are currently being written to on the y axis (each mount value / graph has its own index) in the m_MountValues Array.
    int[]                 m_MountValueIndex;
    // Keeps track of number of samples for Delta time
    //index for each trend point
    /**
     * -1 means no delta time sample has been stored yet.
     */
    int                   m_DeltaTimeValueIndex        = -1;
    // Keeps track of number of samples from Seismometer
    // Integer that keeps track of numbers of seismometer data points. Index starts at 0.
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
    // button callback variables
    //allow reconnection to mount port or ASCOM pointer after initialize
    boolean               m_ResetConnection            = false;       // To reset/reestablish the connection
    // Boolean to use new sequence to immediately drop last data point.
    boolean               m_DropLastData               = false;       
    // Boolean: shift data points once in /Plot any available data.
    boolean               m_ShiftSeismicData           = false;       
    boolean               m_ShiftDeltaTimeData         = false;       
    // New data sequence is started once in /Poll and flagged as such.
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

    //Termination looping
    boolean               m_Terminateprocessing        = false;
    //allows for checking whether mount is parked when unable to tell from status response
    boolean               m_MountIsParked              = false;
    //determines if mount needs additional checking to see if it is Parked on ASCOM
    boolean               m_CheckIfMountIsParked       = false;
    boolean               m_MountDataWasWritten        = false;

    boolean               m_GraphsWereMade             = false;
    boolean               m_OverLoad                   = false;
    int                   m_OverLoadCounter            = 0;
    // Has the serial port returned data?
    boolean               m_SerialPortReturnedData     = false;  
    // other independent variables
    boolean               m_SerialPortOpened           = false;
    boolean               m_MountDataIsValid           = true;

    boolean[]             m_PortMenuIndex              = new boolean[25];

    boolean               m_InitPortVerbose            = false;
    boolean               m_VerboseErrors              = false;  // Display error messages.
    // Is the FFT plotting frequency (or period) on the X-scale?
    boolean               m_FFTModeIsFrequency         = true;  

    boolean               m_FFTGraphHasBeenMade        = false;

    /**
     * Order must follow CMDMODELX200 = 0 and CMDMODEASCOM = 1.
     */
    /**
     * ASCOM is detected by an exact string match on the entry "ASCOM". Renaming that entry changes
     * which mount controls get enabled.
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
    //tolerance menu selections for RA and Dec graphs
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
    //tolerance menu selections for Seismometer graphs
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
    /**
     * The accept handler derives flags from these positions (>0 record, >1 show, ==3
     * displacement), so reordering the entries changes behaviour.
     */
    String[]  m_AxisSpeedModeMenu         = { "Do not record", 
                                              "Do not show",
                                              "Show axial velocity [''/s]", 
                                              "Show integrated displacement ['']"
                                            };


    /**
     * Entry 0 (value 0) is shown as "No polling", and selecting it switches time-server use off.
     * The default index 3 selects 60 seconds.
     */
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
    //Horizontal zoom modes available
    //1x, 2x, 3x, 4x, 5x, 20x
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
    //Vertical zoom modes available
    String[] m_VerZoomModeMenu = { "Data (median centred)",
                                   "Tolerance",
                                   "Maximum (Data,Tolerance)",
                                   "Min/Max value lines",
                                 };      

    //Loop Polling modes available
    //1Hz, 2Hz, 3Hz, 4Hz, 5Hz, 10Hz
    //menu for setting polling time per command
    /**
     * Polling rates in Hz, selected by m_PollingModeIndex.
     */
    /**
     * Shown as "<n>Hz". The default polling index 4 selects 5 Hz.
     */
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

    //menu for input/output/alerts history length
    int[] m_HistoryModeMenu   = { 5,
                                  10,
                                  20,
                                  50,
                                  100,
                                  500
                                }; 

	int[] m_RunningRangeModeMenu = {60,120,300,900,1200};	
	
	//Main Loop timer parameters 
	int m_LoopWaitTime = 1000/m_PollingModeMenu[m_PollingModeIndex]/4;//time  in milliseconds
	// times
	//start time for polling process
	// Time the polling started. Used to calc actual frequency.
	long m_LoopStartTime=0, m_ZuluTime=0, m_PollingStartTime=0, m_LoopEndTime=0, m_LoopDeltaTime=0, m_LoopAvgDeltaTime=0, m_LoopCorrectionTime=1;
	long m_SequenceStartTime=0, m_SequenceEndTime=0, m_SequenceDeltaTime=0;
	/**
	 * Taken from the PC clock when the object is created.
	 */
	/**
	 * Set at construction so the time since the end of a slew has a starting point before any status
	 * arrives.
	 */
	long m_EndOfSlewTime = getPcTime();
	int m_SaveGraphCounter = 0;
	 
	 // For Serial port
	 // This is the serial port we read
	 SerialPort m_SerialPort = null;
	 /**
	  * -1 lies below every valid index into m_AvailableSerialPorts.
	  */
	 int m_SerialPortIndex = -1;
	 /**
	  * The port list is read once, when the object is created; ports attached later do not appear
	  * in it.
	  */
	 // Get a list of serial (USB) ports available on this device
	 SerialPort[] m_AvailableSerialPorts = SerialPort.getCommPorts();

	//Constructor
	public MountMonitor(String[] args) {
		//check to see if test mode is passed
		if (args.length > 0 ) {
			// Only the first argument selects a mode, compared case-insensitively; "simall" sets
			// both simulation flags.
			m_TestModeSimulateMount = args[0].toLowerCase().equals("simmount") || args[0].toLowerCase().equals("simall"); 	
			m_TestModeSimulateSeismometer = args[0].toLowerCase().equals("simseismometer") || args[0].toLowerCase().equals("simall"); 	

			if (args.length > 1) {
				// The second argument is read only when a first one is present, and only "zero"
				// (any case) sets the flag.
				m_TestDataEqualsZero = args[1].toLowerCase().equals("zero");
			};
		}	
		
		//Get the local machine UTC offset
		m_PcUTCOffset = getUTCOffset(OffsetDateTime.now().getOffset().toString());	

		//Create the frame
		m_Frame = new JFrame("MountMonitor");   
	    
		//Read the user's preferences if any
		readPrefs();
		
		//Initiate non-preference variables
		initVars();
		
		//Size the data arrays to the frame width
		m_MountDataCols = m_FrameWidth;
		// Runs after readPrefs and initVars, so the data arrays follow whatever frame width is in
		// effect once preferences are read.
		adjustArrayLengths();
		
		//Check to see if the user has a licence
		m_HasSeismometer = checkLicence(false);
		
		//Show the seismometer on the display or not (this allows to turn off or on seismo display for testing)
		if (m_HasSeismometer) m_HadSeismometer = true;
		// The fourth graph appears only when the licence check passes and display of the
		// seismometer is enabled; otherwise the initial three graphs stay.
		if (m_HasSeismometer && m_ShowSeismometer) NUMGRAPHS =4;
		
		//Set the Window Form on the display screen using its dimensions and location
		m_Frame.setLayout(new BorderLayout());
		m_Frame.setSize(m_FrameWidth,  m_FrameHeight);
		m_Frame.setPreferredSize(new Dimension(m_FrameWidth, m_FrameHeight));
		
		m_Frame.setLocation (m_FrameX, m_FrameY); //origin of the frame
			
		// The frame is shown before the menus and panels exist, and is shown again once they have
		// been added.
		m_Frame.setVisible(true);
		
		//Create the menu
		m_MenuBar = new JMenuBar(); //menu bar is a part of m_Frame
		m_Menu = new JMenu ("Horizontal zoom");
		// The loop runs over the item array, so its length must not exceed the entries in
		// m_HorZoomModeMenu; both hold 6 here. The selected index must lie in 0..5.
		for (int iItem=0 ; iItem < m_HorZoomModeMenuItem.length ; iItem ++) { 
			m_Menu.add(m_HorZoomModeMenuItem[iItem] 
					= new JCheckBoxMenuItem(m_HorZoomModeMenu[iItem]+"x",false));
			m_HorZoomModeMenuItem[iItem].addItemListener(this);
		};

		//Select the chosen horizontal zoom
		m_HorZoomModeMenuItem[m_HorZoomIndex].setState(true); 
		
		m_MenuBar.add (m_Menu);
		
		m_Menu = new JMenu ("Vertical zoom");
		// The item array and m_VerZoomModeMenu both hold 4 entries; the selected index must lie in
		// 0..3.
		for (int iItem=0 ; iItem < m_VerZoomModeMenuItem.length ; iItem ++) { 
			m_Menu.add(m_VerZoomModeMenuItem[iItem] 
					= new JCheckBoxMenuItem(m_VerZoomModeMenu[iItem],false));
			m_VerZoomModeMenuItem[iItem].addItemListener(this);
		};
		//Select the chosen vertical zoom
		m_VerZoomModeMenuItem[m_VerZoomIndex].setState(true); // From preferences
		
		m_MenuBar.add (m_Menu);

		//Reset menu
		m_Menu = new JMenu ("Reset");
		// The m_ResetMenuItem array is sized 4 to match the four labels in m_ResetMenu.
		for (int iItem=0 ; iItem < m_ResetMenu.length ; iItem ++) { 
			// Only the last entry, "New files", gets a separator above it, setting it apart from
			// the three reset actions.
			if (iItem >2 ) m_Menu.addSeparator();
			m_Menu.add(m_ResetMenuItem[iItem] = new JMenuItem(m_ResetMenu[iItem]));
			m_ResetMenuItem[iItem].addActionListener(this);
		};
		m_MenuBar.add (m_Menu);

		//Preferences menu
		m_PrefsMenu = new JMenu ("Preferences");
		m_PrefsMenuItem = new JMenuItem("Edit");
		m_PrefsMenuItem.addActionListener(this);
		m_PrefsMenu.add(m_PrefsMenuItem);
		m_MenuBar.add (m_PrefsMenu);
		
		//Fourier Mode menu
		m_FTMenu = new JMenu("Fourier");
		m_FFTPeriodMenuItem = new JMenuItem("FFT Period [s]"); // for seconds per x axis tic
		m_FFTPeriodMenuItem.addActionListener(this);
		m_FTMenu.add(m_FFTPeriodMenuItem);
		m_MenuBar.add(m_FTMenu);
		m_FFTFrequencyMenuItem = new JMenuItem("FFT Frequency [Hz]"); //for hertz per x axis tic
		m_FFTFrequencyMenuItem.addActionListener(this);
		m_FTMenu.add(m_FFTFrequencyMenuItem);
		m_MenuBar.add(m_FTMenu);
		
		//Help Menu
		m_HelpMenu = new JMenu ("Help");
		m_HelpMenuItem = new JMenuItem("Help");
		m_HelpMenuItem.addActionListener(this);
		m_HelpMenu.add(m_HelpMenuItem);
		m_WebHelpMenuItem = new JMenuItem("On-line Help");
		m_WebHelpMenuItem.addActionListener(this);
		m_HelpMenu.add(m_WebHelpMenuItem);
		m_HelpMenu.addSeparator();
		m_AboutMenuItem = new JMenuItem("About..."); 
		m_AboutMenuItem.addActionListener(this);
		m_HelpMenu.add(m_AboutMenuItem);
		m_MenuBar.add (m_HelpMenu);

		//put the menu bar in the main frame
		m_Frame.setJMenuBar(m_MenuBar);

		//Determine the graph and text panel sizes
		calculatePanelSizes();
		
		//Panel holding the graphs in the main frame
		JPanel panel  =   new  JPanel(new  BorderLayout()); //overall panel

	    //Result panel for graphs 
	    resultGraphPanel = new JPanel(new GridLayout(0,1,0,m_GraphPanelSpacing)); //panel for graphs - any number of rows, one column
	    
	    //Initiialize the panels for graphs
	    initResultGraphPanel();

	    //Add the panels to the display
	    //adding the panels to the  top
	    panel.add( "North" , resultGraphPanel);
	    
	    //Add the result panel to the display
	    m_Frame.add("North", panel);

		m_Frame.setVisible(true);
		// Brings the finished window in front of other windows.
		m_Frame.toFront(); 

	    //Get the tolerance
		m_ToleranceRaDec  = getToleranceRaDec();

		//Initialize the FFT graph panel and its image
		FFTGraphPanel = new FTPanel(300, 150, Color.yellow);
		FFTGraphPanel.setDimension(new Dimension(300, 150));
		FFTGraphPanel.setSize(300, 100);
		FFTGraphPanel.setPreferredSize(new Dimension(300, 150));
		FFTGraphPanel.setModeText("Seismometer");

		// The panel's image is kept here and handed back to the panel, so the panel and this field
		// refer to the same image.
		m_FTGraphImg = FFTGraphPanel.getImage();
		FFTGraphPanel.setImage((BufferedImage)m_FTGraphImg);
		FTGraphGraphics = (Graphics2D) FFTGraphPanel.getGraphics(); 

		//************Panel for the Text boxes *****
	    
    	GridLayout textBoxButtonLayout = new GridLayout(1,0);
    	textBoxButtonLayout.setVgap(1);
    	textBoxButtonLayout.setHgap(1);
	    JPanel textBoxButtonPanel = new JPanel(textBoxButtonLayout);
	    textBoxButtonPanel.setBorder(new EmptyBorder(3, 10, 3, 10));

		// Etched border used for the text panel and the text boxes (1 = Lowered)
		EtchedBorder lightBorder = new EtchedBorder(EtchedBorder.LOWERED);
		textBoxButtonPanel.setBorder(lightBorder); 
	    
	    //Read-only (Status) Text Pane
	    m_TextStatus = new JEditorPane("text/html", "");  //status text area
	    m_TextStatus.setBorder(lightBorder); 
	    m_TextStatus.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
	    m_TextStatus.setFont(m_Frame.getFont());
	    m_TextStatus.setEditable(false);
	    // Each of the three text boxes takes a third of the frame width (1200 / 3 = 400 px) and
	    // the text row's share of the height, less the spacing between graph panels.
	    m_TextStatus.setPreferredSize(new Dimension((int)(m_FrameWidth/3.0),(int) (m_FrameHeight *(TEXTBOXRATIO/TOTALRATIO)- m_GraphPanelSpacing)));
	    textBoxButtonPanel.add(m_TextStatus);
	    
	    //Read-only (Output) Text Pane
	    m_TextOutput = new JEditorPane("text/html", ""); //console text area
	    m_TextOutput.setBorder(lightBorder); 
	    m_TextOutput.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
	    m_TextOutput.setFont(m_Frame.getFont());
	    m_TextOutput.setEditable(false);
	    m_TextOutput.setPreferredSize(new Dimension((int)(m_FrameWidth/3.0),(int) (m_FrameHeight *(TEXTBOXRATIO/TOTALRATIO)- m_GraphPanelSpacing)));
	    textBoxButtonPanel.add(m_TextOutput);
	 
	   //Read-only (Input) Text Pane
	    m_TextInput = new JEditorPane("text/html", "");
	    m_TextInput.setBorder(lightBorder); 
	    m_TextInput.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
	    m_TextInput.setFont(m_Frame.getFont());
	    m_TextInput.setEditable(false);
	    m_TextInput.setPreferredSize(new Dimension((int)(m_FrameWidth/3.0),(int) (m_FrameHeight *(TEXTBOXRATIO/TOTALRATIO)- m_GraphPanelSpacing)));
	    textBoxButtonPanel.add(m_TextInput);
	    
	     //Add the result text panel to the display
	    m_Frame.add("Center", textBoxButtonPanel);
	
		//title of the frame will appear on the display
		setTheTitle();
	
 		//Pass focus from the input text box on to the output text box
	 	m_TextInput.addFocusListener(new FocusAdapter() {
	    		public void focusGained (FocusEvent e) {
 					// The input pane hands focus straight on, so it never keeps keyboard focus.
 					m_TextOutput.requestFocus(); 
	     	    } 
	      });

				//Handle closing of the window
				m_Frame.addWindowListener(new WindowAdapter(){
				      public void windowClosing(WindowEvent e){
				    	  // Raised before saving and sleeping so that running loops can see it and
				    	  // stop during the two-second wait; System.exit then ends the process
				    	  // whether or not they have finished.
				    	  m_Terminateprocessing = true;
						  //Save the preferences
						  savePrefs();
				    	  //Give the various threads time to finish...
				    	  try {
				    		  // An interrupted wait is ignored and shutdown carries on.
				    		  Thread.sleep(2000);} catch (InterruptedException ex){};
				    	  System.exit(0);
				      }});

				// Listen for a form resize and allow the window components to be updated
				m_Frame.addComponentListener(new ComponentAdapter() {
						public void componentResized(ComponentEvent e) {
							// A resize does no layout work here; it only raises the flag.
							m_AllowUpdateWindowComponents=true;		  
						}});
				
				// Update the window components (panel sizes)
				updateWindowComponents();
				
				// **************************
				// ****START MONITORING HERE*
				// **************************				
				startMonitoring();
		}
    
    public void startMonitoring() {
        String   str="";
        int m0;

        setTheTitle();

        // Max starts at -360 and min at 360, so the first real sample replaces both.
        for (double[] row : m_MaxMountValues) {
            Arrays.fill(row, -360);
        }
        for (double[] row : m_MinMountValues) {
            Arrays.fill(row, 360);
        }
        
        if (!m_TestModeSimulateSeismometer)  {
            initSeismometerPort();                                // Open seismometer port
        }
        if (!m_TestModeSimulateMount) {
            // Connection attempts repeat with no delay until a server is active. Any command mode
            // other than 0 or 1 exits the JVM.
            while (!m_ServerIsActive) {
                if (m_CommandMode == CMDMODELX200) {
                    initTCPIPPort();                          // Open TCPIP port
                } else if (m_CommandMode == CMDMODEASCOM) {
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
                                for (int i1 = 0; i1 <= (m_MaxYValueIndex-offset); i1++) {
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
                    m_MountDataCols = m_MaxYValueIndex + 1;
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
                                if (m_InitASCOMTargetCoordinates && m_CommandMode == CMDMODEASCOM) {         // Initialise ASCOM target coordinates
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
                                
                                if (m_MountCommandSet[m0][RETDCOL]=="1") {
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
                                        if ( (m_MountValues[m0][m_DeltaTimeValueIndex] - m_MountValues[m0][m_DeltaTimeValueIndex-1])<0. ) { m_CommandRotator=0; m_NewSequenceStarted=true; m_ResetMenuBufferChanged=true; m_ResetMenuMinMaxChanged=true; }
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
                                    double upperLimit, lowerLimit, tolerance = 0;
                                    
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
                                            upperLimit = m_Median[m0] + tolerance/3600.;
                                            lowerLimit = m_Median[m0] - tolerance/3600.;
                                        } else {
                                            upperLimit = m_TargetCoordinates[m0] + tolerance/3600.;
                                            lowerLimit = m_TargetCoordinates[m0] - tolerance/3600.;
                                        }
  
                                        // The flag arrays make each breach and each recovery log
                                        // once, not on every sample.
                                        if ((m_MountValues[m0][m_MountValueIndex[m0]] > upperLimit) || (m_MountValues[m0][m_MountValueIndex[m0]] < lowerLimit)) {
                                            if (!m_ToleranceRaDecExceededY[m0]) {
                                                if ( m_MountValues[m0][m_MountValueIndex[m0]] > m_Median[m0]+tolerance/3600.){
                                                    addToLogFile("VALUE EXCEEDED upper tolerance level: "+m_MountCommandSet[m0][DESLCOL]); 
                                                    showText(m_TextStatus,"VALUE EXCEEDED upper tolerance level: "+m_MountCommandSet[m0][DESLCOL]);
                                                } else {
                                                    addToLogFile("VALUE EXCEEDED lower tolerance level: "+m_MountCommandSet[m0][DESLCOL]); 
                                                    showText(m_TextStatus,"VALUE EXCEEDED lower tolerance level: "+m_MountCommandSet[m0][DESLCOL]);
                                                }   
                                            }  // Log only once
                                            m_ToleranceRaDecExceededY[m0] = true; 
                                        } else {
                                            if (m_ToleranceRaDecExceededY[m0]) { //Log only once per breach and only if tolerance appears to be exceeded
                                                addToLogFile(m_MountCommandSet[m0][DESLCOL]+" VALUE back within tolerance level."); 
                                                showText(m_TextStatus,m_MountCommandSet[m0][DESLCOL]+" VALUE back within tolerance level.");
                                            } 
                                            m_ToleranceRaDecExceededY[m0] = false; 
                                        }
                                        // STDEV
                                        if ( m_MountStdev[m0][m_MountValueIndex[m0]] > tolerance/3600.) {
                                            if (!m_ToleranceRaDecExceededSD[m0]) { addToLogFile("STDEV EXCEEDED tolerance level: "+m_MountCommandSet[m0][DESLCOL]); 
                                            showText(m_TextStatus,"STDEV EXCEEDED tolerance level: "+m_MountCommandSet[m0][DESLCOL]);}  // Log only once
                                            m_ToleranceRaDecExceededSD[m0] = true; 
                                        }
                                        else {
                                            if (m_ToleranceRaDecExceededSD[m0]) { //Log only once per breach and only if tolerance appears to be exceeded
                                                addToLogFile(m_MountCommandSet[m0][DESLCOL]+" STDEV back within tolerance level."); 
                                                showText(m_TextStatus,m_MountCommandSet[m0][DESLCOL]+" STDEV back within tolerance level.");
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

    private void initVars() {
        for (int i = 0; i < m_MountCommandSet.length; i++) {
            // Column 6 marks whether a command belongs to the polled rotator set. Each member gets
            // one data row, and the index of the first member becomes the rotator start.
            if (m_MountCommandSet[i][SEQUCOL] == "1") {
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
            // A reply that stops coming ends a read after 1000 ms too.
            m_Socket.setSoTimeout(1000);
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
            m_CommandMode = CMDMODELX200; // LX200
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
        boolean connected = false;

        try {
            // Testing if ASCOM is installed and get the version
            String platformVersion = requestASCOMData(new ActiveXComponent("ASCOM.Utilities.Util"), "PlatformVersion");
            showText(m_TextStatus, "The ASCOM Platform Version is " + platformVersion);
            connected = true;
        } catch (ComFailException e) {
            alertBox("Interface set-up", "No ASCOM platform found!\nSwitching to LX200...");
            showText(m_TextStatus, "No ASCOM platform found! Switching to LX200...");
            addToLogFile("No ASCOM platform found! Switching to LX200...");
            m_CommandMode = CMDMODELX200;
            initTCPIPPort();
        }
        if (connected) {
            String previousScopeId = m_ASCOMScopeId;
            // The loop ends once m_ServerIsActive is true and no chooser is forced. A driver that
            // fails to connect ends it too, after a 2 s pause, with a connection reset pending, so
            // the caller tries again.
            while (!m_ServerIsActive || m_ASCOMForceChooser) {

                if (m_ASCOMScopeId.equals("") || m_ASCOMForceChooser) {

                    showText(m_TextStatus, "Opening ASCOM Chooser (may be in background)...");
                    alertBox("Opening ASCOM Chooser", "The ASCOM Chooser opens after clicking OK,<BR>it may be in background though!<BR><BR>(Click OK and search for it by [ALT]-[TAB])");

                    // Open a Chooser using the ASCOM chooser code
                    ActiveXComponent ascomChooser = new ActiveXComponent("ASCOM.Utilities.Chooser");
                    ascomChooser.setProperty("DeviceType", "Telescope");
                    // The previous driver id is passed to Choose as the initial selection.
                    m_ASCOMScopeId = Dispatch.call(ascomChooser, "Choose", new Object[]{previousScopeId}).toString();

                    showText(m_TextStatus, "You selected this driver - " + m_ASCOMScopeId + ".");
                    addToLogFile("You selected this driver - " + m_ASCOMScopeId + ".");

                    if (!m_ASCOMScopeId.equals("")) {
                        // After the chooser, forced or not, m_ServerIsActive is set false, so the
                        // next pass takes the connect branch with the new id.
                        m_ServerIsActive = false;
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
                        // Any other reply is a failed attempt.
                        if (requestASCOMData(m_TheScopeDispatch, "Connected").equals("true")) {
                            m_CommandMode = CMDMODEASCOM;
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
                    if (!m_ServerIsActive) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        m_ResetConnection = true;
                        break;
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

        if (m_CommandMode == CMDMODELX200) { // LX200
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
                requestMountData(m_Writer, m_Reader, RESDATA);
                // the data of the current cycle is discarded after reconnecting
                m_DropLastData = true;
            }
            m_MountStatus = 0;

        } else if (m_CommandMode == CMDMODEASCOM) { // ASCOM
            initASCOMConnection();
            m_CommandRotator = 0;
            if (m_ServerIsActive) {
                m_DropLastData = true;
            }
            m_MountStatus = 0;
        }
    }

    public void InitASCOMTargetCoordinates() {
        boolean initSuccess;
        double decimalRA, decimalDec;
        initSuccess = false;
        // The target coordinates are read from the mount, then written to the ASCOM properties
        // named in column 2 of rows 18 and 19.
        decimalRA = makeDecimal(requestMountData(m_Writer, m_Reader, RASDATA));
        decimalDec = makeDecimal(requestMountData(m_Writer, m_Reader, DECDATA));

        // In simulation mode the ASCOM writes are skipped but still count as success.
        if (!m_TestModeSimulateMount) {
            try {
                Dispatch.put(m_TheScopeDispatch, m_MountCommandSet[TRADATA][ASCOCOL], decimalRA);
                Dispatch.put(m_TheScopeDispatch, m_MountCommandSet[TDEDATA][ASCOCOL], decimalDec);

                initSuccess = true;
            } catch (IllegalArgumentException | ComFailException e) {
            }
        } else
            initSuccess = true;

        // The flag is cleared only on success, so a rejected put leaves it true.
        if (initSuccess) {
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
            m_MountCommandSet[GXADATA][SEQUCOL] = "0";
            m_MountCommandSet[GXBDATA][SEQUCOL] = "0"; // Alt/Az speed
        } else {
            m_MountCommandSet[GXADATA][SEQUCOL] = "1";
            m_MountCommandSet[GXBDATA][SEQUCOL] = "1"; // Alt/Az speed
        }
    }

    public double[][] newDoubleArray(int rows, int cols) {
        return new double[rows][cols];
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
	
	
	/**
	 * Writes every setting as a "[Label]" line followed by its value line, all ending in CRLF, in
	 * a fixed order.
	 */
	private void savePrefs()
	{		
		try 
		{
			File file = new File(m_PrefsFileName);
			// Passing false truncates any existing file. The relative name resolves against the
			// working directory.
			Writer output = new BufferedWriter(new FileWriter(file,false));
    		try 
    		{
    			output.write("[MountMonitor Version]\r\n");
    			output.write(m_Version+"\r\n");
    			output.write("[E-Mail]\r\n");
    			output.write(m_EMail+"\r\n");
    			output.write("[Mount name]\r\n");
    			output.write(m_MountName+"\r\n");
    			output.write("[Site name]\r\n");
    			output.write(m_Sitename+"\r\n");
    			output.write("[ASCOM driver]\r\n");
    			output.write(m_ASCOMScopeId+"\r\n");
    			output.write("[IP address]\r\n");
    			output.write(m_MountTCPIPAdress+"\r\n");
    			output.write("[Port]\r\n");
    			output.write(m_MountTCPIPPort+"\r\n");
    			output.write("[Command mode]\r\n");
    			output.write(m_CommandMode+"\r\n");
    			
    			output.write("[Delay after slewing mode]\r\n");
    			output.write(m_DelayAfterSlewModeIndex+"\r\n");
    			output.write("[Polling mode]\r\n");
    			output.write(m_PollingModeIndex+"\r\n");
    			output.write("[Logging mode]\r\n");
    			output.write(m_LogModeIndex+"\r\n");
    			output.write("[Tolerance RA/DEC mode]\r\n");
    			output.write(m_ToleranceRaDecModeIndex+"\r\n");
    			output.write("[Use as HA tolerance]\r\n");
    			output.write(m_UseAsHATolerance+"\r\n");
    			output.write("[Axis speed mode index]\r\n");
    			output.write(m_AxisSpeedModeIndex+"\r\n");
    			
    			// The five seismometer sections are written only when m_HadSeismometer is true, so
    			// the set of sections in the file depends on it.
    			if(m_HadSeismometer) //whether the user had a seismometer in the past
    			{
    				output.write("[Show Seismometer Data]\r\n");
    				output.write(m_ShowSeismometer+"\r\n");
	    			output.write("[Seismometer Serial Port]\r\n");
	    			output.write(m_SerialPortIndex+"\r\n");
	    			output.write("[Tolerance Seismometer Mode]\r\n");
	    			output.write(m_ToleranceSeismometerModeIndex+"\r\n");
	    			output.write("[Seismometer Offset]\r\n");
	    			output.write(m_SeismometerOffset+"\r\n");
	    			output.write("[Seismometer Range]\r\n");
	    			output.write(m_SeismometerRange+"\r\n");
    			}
    			output.write("[NIST Time Server]\r\n");
    			output.write(m_NistTimeServer+"\r\n");
    			output.write("[Use NIST Time Server]\r\n");
    			output.write(m_UseNistTimeServer+"\r\n");
    			
    			output.write("[NIST Time Polling Interval]\r\n");
    			output.write(m_NistTimeServerPollingModeIndex+"\r\n");    			
    			output.write("[Time Graph Max Zoom-out Value]\r\n");
    			output.write(m_TimeGraphMaxZoomOffsetModeIndex+"\r\n");   			
    			output.write("[Running range mode]\r\n");
    			output.write(m_RunningRangeModeIndex+"\r\n");
    			output.write("[Adjust Graphs For Running Range Length]\r\n");
    			output.write(m_AdjustGraphsForRunningRangeLength+"\r\n");
    			output.write("[Reference mode]\r\n");
    			output.write(m_ReferenceModeIndex+"\r\n");
    			output.write("[Horizontal Zoom mode]\r\n");
    			output.write(m_HorZoomIndex+"\r\n");
    			output.write("[Vertical Zoom mode]\r\n");
    			output.write(m_VerZoomIndex+"\r\n");
    			output.write("[Reset buffers and min/max mode]\r\n");
    			output.write(m_ResetBuffersAndMinMaxModeIndex+"\r\n");
    			output.write("[Dump graphs mode]\r\n");
    			output.write(m_DumpGraphsModeIndex+"\r\n");
    			output.write("[Close files mode]\r\n");
    			output.write(m_CloseFilesModeIndex+"\r\n");
    			output.write("[Frame Width (px)]\r\n");
    			// A zero size or position falls back to a default. Writing the value back also
    			// updates the field. A frame placed exactly at x or y 0 is saved as 50.
    			if(m_Frame.getWidth()==0) m_FrameWidth=1200;
    			else m_FrameWidth=m_Frame.getWidth();
    			output.write(m_FrameWidth+"\r\n");
    			output.write("[Frame Height (px)]\r\n");
    			if(m_Frame.getHeight()==0) m_FrameHeight=690;
    			else m_FrameHeight=m_Frame.getHeight();
    			output.write(m_FrameHeight+"\r\n");
    			output.write("[Frame X (px)]\r\n");
    			if(m_Frame.getX()==0) m_FrameX=50;
    			else m_FrameX=m_Frame.getX();
    			output.write(m_FrameX+"\r\n");
    			output.write("[Frame Y (px)]\r\n");
    			if(m_Frame.getY()==0) m_FrameY=50;
    			else m_FrameY=m_Frame.getY();
    			output.write(m_FrameY+"\r\n");
    			output.write("[Graph to Textbox Ratio (textbox = 1)]\r\n");
    			if(GRAPHRATIO==0) GRAPHRATIO=4;
    			// The stored value is the index plus one, so index 0 is written as 1.
    			output.write((m_WindowRatioModeIndex+1)+"\r\n");
    			output.write("[FFT Box Width (px)]\r\n");
    			output.write(m_FFTBoxWidth+"\r\n");
    			output.write("[FFT Box Height (px)]\r\n");
    			output.write(m_FFTBoxHeight+"\r\n");
    			output.write("[FFT Box X (px)]\r\n");
    			output.write(m_FFTBoxX+"\r\n");
    			output.write("[FFT Box Y (px)]\r\n");
    			output.write(m_FFTBoxY+"\r\n");
    			output.write("[Checks to be performed]\r\n");
    			for(int i=0;i<m_CheckMountSettingsIndexesList.size();i++)
    			{
    				int[] p=m_CheckMountSettingsIndexesList.get(i);
        			// Each check is stored as three integers joined by "~", e.g. {2,0,5} gives
        			// "2~0~5". Every array needs at least three elements. An empty list writes
        			// just the two tags.
        			output.write(p[0]+"~"+p[1]+"~"+p[2]+"\r\n");
    			}
    			output.write("[/Checks to be performed]\r\n");
    		}
    		finally
    		{
    			// Closing in finally flushes the buffered text and releases the file even when a
    			// write throws.
    			output.close();
    		}
		}
		catch(IOException e)
		{
			// Write failures are only printed, and the caller is not told the save failed.
			System.out.println("Error writing prefs file");
		}
	}
	
   
	/**
	 * Reads MountMonitor.pref as "[header]" lines, each followed by one value line. Headers may
	 * come in any order, except as noted for the serial port. Headers that are absent leave the
	 * field initial values in place.
	 */
	private void readPrefs(){
		boolean hasError = false;
		String strErrorMessage = "The MountMonitor.prefs file is not compatible with the current MountMonitor version, the following issues were detected:\n<BR>\n<BR>";
		boolean versionFound = false;
		String line = "";

		// The relative name resolves against the working directory.
		File f = new File(m_PrefsFileName); 
		if (f. exists ()) {
			try {
				BufferedReader inputStream = new BufferedReader(new FileReader(f));
				while((line = inputStream.readLine()) != null) {
				    // Lines without "[" are skipped, so the value line after an unrecognised
				    // header is passed over too.
				    // A value that is not a number leaves the setting at its default and is reported
				    // with the other problems.
				    if (line.indexOf("[")!=-1) try { 
				    	// A header is recognised only when the whole line, lowercased, matches a
				    	// case, so extra spaces or text make the section be ignored. The value is
				    	// always the next line, read inside the case.
				    	switch (line.toLowerCase()) {
				    	case "[mountmonitor version]":
				    		versionFound = true;
				    		break;
				    	case "[e-mail]":
						    m_EMail = inputStream.readLine();
				    		break;
				    	case "[mount name]":
						    m_MountName = inputStream.readLine();
				    		break;
						case "[site name]":
							m_Sitename = inputStream.readLine();
							break;

				    	case "[ascom driver]":
				    		m_ASCOMScopeId  = inputStream.readLine();
				    		break;	    		
						case "[ip address]":
						    m_MountTCPIPAdress = inputStream.readLine();
						    break;
						case "[port]":
						    m_MountTCPIPPort = Integer.parseInt(inputStream.readLine()); 
						    break;  
						case "[command mode]":
						    m_CommandMode = Integer.parseInt(inputStream.readLine()); 
						    // Only 0 and 1 are accepted. Anything else falls back to 0, not to the
						    // initial value of 1.
						    if ((m_CommandMode != CMDMODELX200) && (m_CommandMode != CMDMODEASCOM)){
						    	hasError = true;
								strErrorMessage = strErrorMessage + line + " Index (should be " + 0 + " or " + 1 + ".\n<BR>";
						    	m_CommandMode = CMDMODELX200;
						    }
						    break;
						case "[logging mode]":
							m_LogModeIndex = Integer.parseInt(inputStream.readLine()); 
						    // Stored modes are positions in the menu arrays, so reordering or
						    // shortening a menu changes what existing files mean. An out-of-range
						    // index is replaced by 0, the first menu entry.
						    if (m_LogModeIndex < 0 || (m_LogModeIndex >= m_LoggingModeMenu.length)){
						    	hasError = true;
								strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_LoggingModeMenu.length + ".\n<BR>";
						    	m_LogModeIndex = 0;
						    }
							break;
						case "[polling mode]":
						    m_PollingModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_PollingModeIndex < 0 || (m_PollingModeIndex >= m_PollingModeMenu.length)){
						    	hasError = true;
								strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_PollingModeMenu.length + ".\n<BR>";
						    	// Index 0 here is not the field's initial value of 4.
						    	m_PollingModeIndex = 0;
						    }
						    break;
						case "[delay after slewing mode]":
						    m_DelayAfterSlewModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_DelayAfterSlewModeIndex < 0 || (m_DelayAfterSlewModeIndex >= m_DelayAfterSlewModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_DelayAfterSlewModeMenu.length + ".\n<BR>";
						    	m_DelayAfterSlewModeIndex = 0;
						    }
							// Derived after the range check, so an out-of-range index never
							// reaches the array lookup.
							m_DelayAfterSlewing = m_DelayAfterSlewModeMenu[m_DelayAfterSlewModeIndex];
						    break;
						case "[tolerance ra/dec mode]":
						    m_ToleranceRaDecModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_ToleranceRaDecModeIndex < 0 || (m_ToleranceRaDecModeIndex >= m_ToleranceRaDecModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_ToleranceRaDecModeMenu.length + ".\n<BR>";
						    	m_ToleranceRaDecModeIndex = 0;
						    }
							m_ToleranceRaDec = getToleranceRaDec();
						    break;
						case "[use as ha tolerance]":
							// True when the trimmed text contains lowercase "true" anywhere, so
							// "True" or "TRUE" read as false.
							m_UseAsHATolerance = inputStream.readLine().trim().indexOf("true") != -1;
						    break;
						case "[axis speed mode index]":
						    m_AxisSpeedModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_AxisSpeedModeIndex < 0 || (m_AxisSpeedModeIndex >= m_AxisSpeedModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_AxisSpeedModeMenu.length + ".\n<BR>";
						    	m_AxisSpeedModeIndex = 0;
						    }
							// Index 0 records nothing, 1 records without showing, 2 shows velocity
							// and 3 shows displacement. For example, index 3 sets all three flags.
							m_RequestAxialSpeed = m_AxisSpeedModeIndex > 0;
							m_ShowAxialSpeed = m_AxisSpeedModeIndex > 1;
							m_ShowAxialSpeedAsDisplacement = m_AxisSpeedModeIndex == 3;
							EnableAxialSpeed();
							break;
						case "[show seismometer data]":
							m_ShowSeismometer = inputStream.readLine().trim().indexOf("true") != -1;
							// Any seismometer section marks m_HadSeismometer, whatever its value.
							m_HadSeismometer = true;
						    break;
						case "[tolerance seismometer mode]":
							m_ToleranceSeismometerModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_ToleranceSeismometerModeIndex < 0 || (m_ToleranceSeismometerModeIndex >= m_ToleranceSeismometerModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_ToleranceSeismometerModeMenu.length + ".\n<BR>";
						    	m_ToleranceSeismometerModeIndex = 0;
						    }
							m_HadSeismometer = true;
						    break;
						case "[seismometer serial port]":
							m_SerialPortIndex = Integer.parseInt(inputStream.readLine()); 
							// Validation only happens when the version header and a
							// show-seismometer value came earlier in the file, because both flags
							// are read at this point. On failure the seismometer display is
							// switched off as well as the index being reset.
							if (versionFound && m_ShowSeismometer && ((m_SerialPortIndex < 0) || (m_SerialPortIndex >= m_AvailableSerialPorts.length))){
						    	hasError = true;
						    	if (m_AvailableSerialPorts.length == 0 )
						    		strErrorMessage = strErrorMessage + line + " Index (No serial port detected).\n<BR>";
						    	else
						    		strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_AvailableSerialPorts.length + ").\n<BR>";
						    	m_SerialPortIndex = 0;
						    	m_ShowSeismometer = false;
							}
							m_HadSeismometer = true;
						    break;
						case "[seismometer offset]":
							m_SeismometerOffset = Integer.parseInt(inputStream.readLine()); 
							m_HadSeismometer = true;
				    		break;
						case "[seismometer range]":
							m_SeismometerRange = Integer.parseInt(inputStream.readLine()); 
							m_HadSeismometer = true;
				    		break;
						case "[nist time server]":
							m_NistTimeServer = inputStream.readLine();
				    		break;
						case "[use nist time server]":
							m_UseNistTimeServer = inputStream.readLine().trim().indexOf("true") != -1;
						    break;
						case "[nist time polling interval]":
							m_NistTimeServerPollingModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_NistTimeServerPollingModeIndex < 0 || (m_NistTimeServerPollingModeIndex >= m_NistTimeServerPollingIntervalModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_NistTimeServerPollingIntervalModeMenu.length + ".\n<BR>";
						    	m_NistTimeServerPollingModeIndex = 0;
						    }
							// The interval comes from the menu: index 3 gives 60.
							m_NistTimeServerPollingInterval = m_NistTimeServerPollingIntervalModeMenu[m_NistTimeServerPollingModeIndex];
				    		break;
						case "[time graph max zoom-out value]":
							m_TimeGraphMaxZoomOffsetModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_TimeGraphMaxZoomOffsetModeIndex < 0 || (m_TimeGraphMaxZoomOffsetModeIndex >= m_TimeGraphMaxZoomOffsetModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_TimeGraphMaxZoomOffsetModeMenu.length + ".\n<BR>";
						    	m_TimeGraphMaxZoomOffsetModeIndex = 0;
						    }
						    m_TimeGraphMaxZoomOffset = m_TimeGraphMaxZoomOffsetModeMenu[m_TimeGraphMaxZoomOffsetModeIndex];
				    		break;
						case "[running range mode]":
							m_RunningRangeModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_RunningRangeModeIndex < 0 || (m_RunningRangeModeIndex >= m_RunningRangeModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_RunningRangeModeMenu.length + ".\n<BR>";
						    	m_RunningRangeModeIndex = 0;
						    }
						    m_RunningRangeLength = m_RunningRangeModeMenu[m_RunningRangeModeIndex];
				    		break;
						case "[adjust graphs for running range length]":
							 m_AdjustGraphsForRunningRangeLength = inputStream.readLine().trim().indexOf("true") != -1;
				    		break;
						case "[reference mode]":
						    m_ReferenceModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_ReferenceModeIndex < 0 || (m_ReferenceModeIndex >= m_ReferenceModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_ReferenceModeMenu.length + ".\n<BR>";
						    	m_ReferenceModeIndex = 0;
						    }						    
						   break;
						case "[horizontal zoom mode]":
						    m_HorZoomIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_HorZoomIndex < 0 || (m_HorZoomIndex >= m_HorZoomModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_HorZoomModeMenu.length + ".\n<BR>";
						    	m_HorZoomIndex = 0;
						    }
							m_HorizontalScale = m_HorZoomModeMenu[m_HorZoomIndex];
						   break;
						case "[vertical zoom mode]":
						    m_VerZoomIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_VerZoomIndex < 0 || (m_VerZoomIndex >= m_VerZoomModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_VerZoomModeMenu.length + ".\n<BR>";
						    	m_VerZoomIndex = 0;
						    }
						   break;						   
						case "[reset buffers and min/max mode]":
							m_ResetBuffersAndMinMaxModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_ResetBuffersAndMinMaxModeIndex < 0 || (m_ResetBuffersAndMinMaxModeIndex >= m_ResetBuffersAndMinMaxModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_ResetBuffersAndMinMaxModeMenu.length + ".\n<BR>";
						    	m_ResetBuffersAndMinMaxModeIndex = 0;
						    }
							m_ResetBuffersAndMinMaxWhenSlewing = m_ResetBuffersAndMinMaxModeIndex == 1; 
						   break;						   
						case "[dump graphs mode]":
							m_DumpGraphsModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_DumpGraphsModeIndex < 0 || (m_DumpGraphsModeIndex >= m_DumpGraphsModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_DumpGraphsModeMenu.length + ".\n<BR>";
						    	m_DumpGraphsModeIndex = 0;
						    }
						    // Index 0 sets neither flag, which leaves dumping to the manual path.
						    m_DumpGraphsWhenSlewing = m_DumpGraphsModeIndex == 1;
						    m_DumpGraphsWhenParked = m_DumpGraphsModeIndex == 2;
						    break;
						case "[close files mode]":
							m_CloseFilesModeIndex = Integer.parseInt(inputStream.readLine()); 
						    if (m_CloseFilesModeIndex < 0 || (m_CloseFilesModeIndex >= m_CloseFilesModeMenu.length)){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Index (should be between 0 and " + m_CloseFilesModeMenu.length + ".\n<BR>";
						    	m_CloseFilesModeIndex = 0;
						    }						    
						    m_CloseFilesWhenSlewing = m_CloseFilesModeIndex == 1; 
						    m_CloseFilesWhenParked = m_CloseFilesModeIndex == 2; 
						   break;						   	
						case "[frame width (px)]":
							m_FrameWidth  = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[frame height (px)]":
							m_FrameHeight = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[frame x (px)]":
							m_FrameX  = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[frame y (px)]":
							m_FrameY = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[graph to textbox ratio (textbox = 1)]":
							GRAPHRATIO  = Double.parseDouble(inputStream.readLine());
							// The cast truncates toward zero: ratios of 2.0 and 2.5 give index 1,
							// 0.5 gives 0 and 0 gives -1.
							m_WindowRatioModeIndex = (int) (GRAPHRATIO-1);
				    		break;
						case "[fft box width (px)]":
							m_FFTBoxWidth  = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[fft box height (px)]":
							m_FFTBoxHeight = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[fft box x (px)]":
							m_FFTBoxX  = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[fft box y (px)]":
							m_FFTBoxY = Integer.parseInt(inputStream.readLine());
				    		break;
						case "[checks to be performed]":
							m_CheckMountSettingsIndexesList.clear();
							String strCheckMountSettings = "";
							boolean isVersion1 = true;
							int countCheckMountCommands = 0;
							int delta = 0;
							// Every following line is read as a check entry until the exact,
							// case-sensitive closing tag or the end of the file, so lines in between are never treated as
							// section headers. Each entry holds up to three "~"-separated values,
							// and a non-numeric token is stored as 0.
							while ((strCheckMountSettings = inputStream.readLine()) != null && !strCheckMountSettings.equals("[/Checks to be performed]")) {
								int[] indexes = {0,0,0}; 
								String[] tokens = strCheckMountSettings.split("~");
								for(int j = 0;j < tokens.length;j++){
									if (isNumeric(tokens[j])){
										if (j == 0){
											// shift stored command indexes so that the first one maps to 23
											if(countCheckMountCommands == 0){
												delta = 23-Integer.parseInt(tokens[j]);												
											}
											// The delta taken from the first entry is applied to
											// every later entry: a first index of 5 gives a delta
											// of 18, so a later 7 becomes 25. A result below 23 or
											// at or beyond m_MountCommandSet.length marks the
											// block incompatible.
											indexes[j] = Integer.parseInt(tokens[j])+delta; 											
											if (!((indexes[j] >= 23) && (indexes[j] < m_MountCommandSet.length)))
												isVersion1 = false;
											countCheckMountCommands++;
										}
										else if (j == 1){
											indexes[j] = Integer.parseInt(tokens[j]);
											// The second value is checked against the "~" count in
											// column 9 of the command chosen by indexes[0]. With
											// two "~" there, values up to 3 are accepted. This
											// relies on the first token having been read already.
											int index = isVersion1 ? getCharCount(m_MountCommandSet[indexes[0]][j+9-1], "~") : 0;
											if (indexes[j] > (index+1)){
												isVersion1 = false;
											}
										}
										else{
											indexes[j] = Integer.parseInt(tokens[j]);
											// The third value is a flag, and only 0 or 1 passes.
											if (!((indexes[j] == 0) || (indexes[j] == 1)))
												isVersion1 = false;
										}
									}
									else {
										indexes[j] = 0;
									}
								}
								m_CheckMountSettingsIndexesList.add(indexes);
							}
							
							// One bad entry discards the whole list rather than keeping the valid
							// entries. Here line still holds the section header, so the message
							// names that section.
							if (isVersion1 == false){
						    	hasError = true;
						    	strErrorMessage = strErrorMessage + line + " Indexes not compatible with this version.\n<BR>";
								m_CheckMountSettingsIndexesList.clear();
							}
							break;
				    	};
				    } catch (NumberFormatException e) {
				    	hasError = true;
				    	strErrorMessage = strErrorMessage + line + " Value is not a number.\n<BR>";
				    }
				};
				
				// Recomputed once after all sections are read, so the position of the ratio header
				// in the file doesn't matter. For example, a graph ratio of 3 with a text box
				// ratio of 1 gives 7. When either ratio is 0 this is skipped and the earlier value
				// stays.
				if (!((GRAPHRATIO == 0) || (TEXTBOXRATIO == 0))){
					TOTALRATIO = (2) * GRAPHRATIO + TEXTBOXRATIO;
				}
				
				inputStream.close();
				// All issues are collected and shown in a single alert after the whole file has
				// been read.
				if (hasError){
					alertBox("Preference problem",strErrorMessage + "\n<BR>\nPlease check the set-up in the Preferences menu " +  
										"and correct where applicable.\n<BR>" + "The settings have been reset to their default values!");
				}
			}
			catch (IOException e) {
				// A read failure only logs. Fields already read keep their new values, and no
				// alert is shown.
				System.out.println("Error reading prefs file");
			}
		}
		else {
			// With no file, the defaults are written and the program ends, so the address and port
			// can be edited before the next start.
			System.out.println("File not found, created a new one, please edit IP address and port!");
			savePrefs();
			System.exit(0);
	
		}

	}

	/*
	 * CHECK IF IT'S ME...
	 * Checks for a licence file whose first line holds the expected key.
	 */
	private Boolean checkIfItIsMe() {
		boolean rv = true;
		String str = "";
		BufferedReader br = null;
		// Returns false when the file is missing, cannot be read, is empty, or its first line
		// differs from the expected key. A missing file also reaches the read, which fails with
		// FileNotFoundException (an IOException) and is caught.
		File infile = new File("C:" + File.separator + "mountmonitor.licence");
		if (infile.exists() == false) {
			rv = false;
		}
		try {
			br = new BufferedReader(new FileReader(infile));
			str = br.readLine();
		} catch (IOException e) {
			rv = false;
		}
		// readLine returns null for an empty file, so null is checked before comparing.
		if (str == null || str.compareTo("LICENCE_KEY_PLACEHOLDER") != 0) {
			rv = false;
		}
		return rv;
	}

	/*
	 * END GUI OF APPLICATION
	 */
	private void calculatePanelSizes() {
		int sizeRes = 0;
		// Calculate the frame size
		m_FrameInsets = m_Frame.getInsets();
		Dimension size = m_Frame.getSize();
		m_FrameWidth = size.width;
		m_FrameHeight = size.height;
		sizeRes = m_FrameHeight - m_FrameInsets.top - m_FrameInsets.bottom;
		m_GraphPanelWidth = m_FrameWidth - m_FrameInsets.left
				- m_FrameInsets.right;
		// With NUMGRAPHS 3, TOTALRATIO is 3*3+1 = 10, so each graph gets 3*2/3/10 = 0.2 of the
		// inner height. For example, 690 high with insets 30 and 8 gives 652, so each graph is 130
		// pixels (130.4 truncated).
		m_GraphPanelHeight = (int) (sizeRes * (GRAPHRATIO * 2 / NUMGRAPHS / TOTALRATIO));
		size.height -= (m_FrameInsets.bottom + m_FrameInsets.top);
		size.width -= (m_FrameInsets.right + m_FrameInsets.left);

		// This is a tenth of the inner height minus the spacing of three graphs, e.g. 652*0.1 -
		// 3*3 = 56 pixels.
		m_TextAreaHeight = (int) (size.height * (TEXTBOXRATIO / TOTALRATIO) - (m_GraphPanelSpacing * NUMGRAPHS));

	}

	private void initResultGraphPanel() {
		// Clear the resultGraphPanel
		resultGraphPanel.removeAll();
		resultGraphPanel.revalidate();
		resultGraphPanel.repaint();

		if ((m_HasSeismometer == true)
				&& (m_ShowSeismometer == true)) {
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 4));
			resultGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight * 4));
		} else {
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 3));
			resultGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight * 3));			
		};
		
		/*
		 * CREATE RA GRAPH AND SET INITIAL PARAMETERS
		 */
		m_RaGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
				Color.yellow);
		m_RaGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
		m_RaGraphPanel.setPreferredSize(
				new Dimension(m_FrameWidth, m_GraphPanelHeight));
		m_RaGraphPanel.setMinimumSize(new Dimension(m_FrameWidth,
				m_GraphPanelHeight));
		m_RaGraphPanel.setLocation(0, (0) * (m_GraphPanelHeight + 0));

		/*
		 * CREATE DEC GRAPH AND SET INITIAL PARAMETERS
		 */
		m_DecGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
				Color.yellow);
		m_DecGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
		m_DecGraphPanel.setPreferredSize(
				new Dimension(m_FrameWidth, m_GraphPanelHeight));
		m_DecGraphPanel.setLocation(0, (1) * (m_GraphPanelHeight + m_GraphPanelSpacing));
		/*
		 * CREATE SEISMOMETER GRAPH AND SET INITIAL PARAMETERS
		 */
		m_SeisGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
				Color.yellow);
		if ((m_HasSeismometer == true)
				&& (m_ShowSeismometer == true)) {
			m_SeisGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
			m_SeisGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight));
			m_SeisGraphPanel.setLocation(0, (2) * (m_GraphPanelHeight + m_GraphPanelSpacing));

			/*
			 * CREATE TIME GRAPH AND SET INITIAL PARAMETERS
			 */
			m_TimeGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
					Color.yellow);
			m_TimeGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setLocation(0, (3) * (m_GraphPanelHeight + m_GraphPanelSpacing));
		} else {
			m_TimeGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
					Color.yellow);
			m_TimeGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setLocation(0, ((2) * (m_GraphPanelHeight + 1 + m_GraphPanelSpacing)));
		}

		//	ADD ALL PANELS TO THE PANEL.
		resultGraphPanel.add(m_RaGraphPanel);
		resultGraphPanel.add(m_DecGraphPanel);
		if ((m_HasSeismometer == true)
				&& (m_ShowSeismometer == true)) {
			resultGraphPanel.add(m_SeisGraphPanel);
		}
		resultGraphPanel.add(m_TimeGraphPanel);

		/*
		 * STORE DEFAULT PARAMETERS
		 */
		m_DecGraphPanel.setPollFrequency(m_PollingModeMenu[m_PollingModeIndex]);
		m_DecGraphPanel.setRunningRangeLength(m_RunningRangeLength);
		m_DecGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
		m_DecGraphPanel.setPort(m_MountTCPIPAdress + ":" + m_MountTCPIPPort);
		m_DecGraphPanel.setTimeData(1);
		m_DecGraphPanel.setYDataSetShown(3);
		m_DecGraphPanel.setModeText(m_MountCommandSet[DECDATA][DESLCOL]);
		m_DecGraphPanel.setToleranceRaDec(m_ToleranceRaDec);
		m_DecGraphPanel.setHScale(m_HorizontalScale);
		m_DecGraphPanel.setVScale(m_VerZoomIndex);
		m_DecGraphImg = m_DecGraphPanel.getImage();
		m_DecGraphPanel.setImage((BufferedImage) m_DecGraphImg);
		m_DecGraphGraphics = (Graphics2D) m_DecGraphPanel.getGraphics();
		m_DecGraphPanel.setActive();

		m_SeisGraphPanel.setPollFrequency(m_PollingModeMenu[m_PollingModeIndex]);
		m_SeisGraphPanel.setRunningRangeLength(m_RunningRangeLength);
		m_SeisGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
		m_SeisGraphPanel.setPort(m_MountTCPIPAdress + ":" + m_MountTCPIPPort);
		m_SeisGraphPanel.setTimeData(1);
		m_SeisGraphPanel.setYDataSetShown(3);
		m_SeisGraphPanel.setModeText("Seismic");
		m_SeisGraphPanel.setToleranceRaDec(m_ToleranceRaDec);
		m_ToleranceSeismometer = getToleranceSeismometer();
		m_SeisGraphPanel
				.setToleranceSeismometer(m_ToleranceSeismometer);
		m_SeisGraphPanel.setHScale(m_HorizontalScale);
		m_SeisGraphPanel.setVScale(m_VerZoomIndex);
		m_SeisGraphImg = m_SeisGraphPanel.getImage();
		m_SeisGraphPanel.setImage((BufferedImage) m_SeisGraphImg);
		m_SeisGraphGraphics = (Graphics2D) m_SeisGraphPanel.getGraphics();
		m_SeisGraphPanel.setActive();
		m_SeisGraphPanel.setSeismic();
		m_SeisGraphPanel.setSeismometerOffset(m_SeismometerOffset);
		m_SeisGraphPanel.setSeismometerRange(m_SeismometerRange);

		m_RaGraphPanel.setPollFrequency(m_PollingModeMenu[m_PollingModeIndex]);
		m_RaGraphPanel.setRunningRangeLength(m_RunningRangeLength);
		m_RaGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
		m_RaGraphPanel.setPort(m_MountTCPIPAdress + ":" + m_MountTCPIPPort);
		m_RaGraphPanel.setTimeData(1);
		m_RaGraphPanel.setYDataSetShown(2);
		m_RaGraphPanel.setModeText(m_MountCommandSet[RASDATA][DESLCOL]);
		m_RaGraphPanel.setToleranceRaDec(m_ToleranceRaDec);
		m_RaGraphPanel.setUseAsHATolerance(m_UseAsHATolerance);
		m_RaGraphPanel.setHScale(m_HorizontalScale);
		m_RaGraphPanel.setVScale(m_VerZoomIndex);
		m_RaGraphImg = m_RaGraphPanel.getImage();
		m_RaGraphPanel.setImage((BufferedImage) m_RaGraphImg);
		m_RaGraphGraphics = (Graphics2D) m_RaGraphPanel.getGraphics();
		m_RaGraphPanel.setActive();

		m_TimeGraphPanel.setPollFrequency(m_PollingModeMenu[m_PollingModeIndex]);
		m_TimeGraphPanel.setRunningRangeLength(m_RunningRangeLength);
		m_TimeGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
		m_TimeGraphPanel.setPort(m_MountTCPIPAdress + ":" + m_MountTCPIPPort);
		m_TimeGraphPanel.setTimeData(1);
		m_TimeGraphPanel.setYDataSetShown(3);
		// With m_CommandRotatorFirstVal at 0, this reads row 1. Column 3 of each row supplies the
		// mode label, as it does for rows 2 and 3 above.
		m_TimeGraphPanel.setModeText(m_MountCommandSet[1 - m_CommandRotatorFirstVal][DESLCOL]);
		m_ToleranceSeismometer = getToleranceSeismometer();
		m_TimeGraphPanel.setHScale(m_HorizontalScale);
		m_TimeGraphPanel.setVScale(m_VerZoomIndex);
		m_TimeGraphImg = m_TimeGraphPanel.getImage();
		m_TimeGraphPanel.setImage((BufferedImage) m_TimeGraphImg);
		m_TimeGraphGraphics = (Graphics2D) m_TimeGraphPanel.getGraphics();
		m_TimeGraphPanel.setActive();
		m_TimeGraphPanel.setDeltaTime();
		m_TimeGraphPanel.showNistTimeServer(m_UseNistTimeServer & !m_NistTimeServerFailed);
	}

	/*
	 * IF WINDOW RESIZES,
	 * 
	 * ALL WINDOW COMPONENTS (IMAGES, GRAPHIC LOCATIONS AND SIZES, TEXT SIZES)
	 * NEED TO BE UPDATED.
	 */
	private void updateWindowComponents() {
		// This is cleared before any layout work, and this method never sets it back to true.
		m_AllowUpdateWindowComponents = false;
		// Update the program variables
		calculatePanelSizes();

		// Adjust the resultGraphPanel size
		if ((m_HasSeismometer == true)
				&& (m_ShowSeismometer == true)) {
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 4));
			resultGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight * 4));
		} else {
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 3));
			resultGraphPanel.setPreferredSize(
					new Dimension(m_FrameWidth, m_GraphPanelHeight * 3));
		};
		// m_HorizontalScale must be nonzero. Each data column maps to scale pixels, e.g. width
		// 1184 gives 1184 columns at scale 1 and 592 at scale 2.
		m_MaxYValueIndex = m_GraphPanelWidth / m_HorizontalScale;
		m_MountDataCols = m_MaxYValueIndex + 1;

		// The column count is updated before this call so that adjustArrayLengths sees the new
		// value.
		adjustArrayLengths();

		resultGraphPanel.setSize(m_GraphPanelWidth, (m_GraphPanelHeight * 3));

		m_RaGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
		m_RaGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
		m_RaGraphPanel.setPreferredSize(
				new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
		m_RaGraphPanel.setLocation(0, (0) * (m_GraphPanelHeight + 0));
		// The image reference is taken again after setDimension so that the field follows the
		// panel's resized state.
		m_RaGraphImg = m_RaGraphPanel.getImage();
		m_RaGraphPanel.setImage((BufferedImage) m_RaGraphImg);

		m_DecGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
		m_DecGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
		m_DecGraphPanel.setPreferredSize(
				new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
		m_DecGraphPanel.setLocation(0, (1) * (m_GraphPanelHeight + m_GraphPanelSpacing));
		m_DecGraphImg = m_DecGraphPanel.getImage();
		m_DecGraphPanel.setImage((BufferedImage) m_DecGraphImg);

		if ((m_HasSeismometer == true)
				&& (m_ShowSeismometer == true)) {
			m_SeisGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_SeisGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
			m_SeisGraphPanel.setPreferredSize(
					new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_SeisGraphPanel.setLocation(0, (2) * (m_GraphPanelHeight + m_GraphPanelSpacing));
			m_SeisGraphImg = m_SeisGraphPanel.getImage();
			m_SeisGraphPanel.setImage((BufferedImage) m_SeisGraphImg);
			m_SeisGraphPanel.setVisible(true);

			m_TimeGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setLocation(0, (3) * (m_GraphPanelHeight + m_GraphPanelSpacing));
			m_TimeGraphImg = m_TimeGraphPanel.getImage();
			m_TimeGraphPanel.setImage((BufferedImage) m_TimeGraphImg);
		} else {

			// The panel is only hidden when the seismometer exists but is not shown. The Time
			// graph then moves up into slot 2.
			if (m_HasSeismometer == true) {
				m_SeisGraphPanel.setVisible(false);
			};
			m_TimeGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setLocation(0, ((2) * (m_GraphPanelHeight + m_GraphPanelSpacing)));
			m_TimeGraphImg = m_TimeGraphPanel.getImage();
			m_TimeGraphPanel.setImage((BufferedImage) m_TimeGraphImg);
		};

		// update the text area sizes
		m_TextOutput.setSize((int) (m_GraphPanelWidth / 3.0), m_TextAreaHeight);
		m_TextOutput.setPreferredSize(
				new Dimension((int) (m_GraphPanelWidth / 3.0), m_TextAreaHeight));
		m_TextOutput.setLocation(m_FrameInsets.left,
				(m_GraphPanelHeight + m_GraphPanelSpacing) * NUMGRAPHS);

		m_TextInput.setSize((int) (m_GraphPanelWidth / 3.0), m_TextAreaHeight);
		m_TextInput.setPreferredSize(
				new Dimension((int) (m_GraphPanelWidth / 3.0), m_TextAreaHeight));
		m_TextInput.setLocation((int) (m_FrameInsets.left + m_GraphPanelWidth / 3.0 * 2),
				(m_GraphPanelHeight + m_GraphPanelSpacing) * NUMGRAPHS);

		m_TextStatus.setSize((int) (m_GraphPanelWidth / 3.0), m_TextAreaHeight);
		m_TextStatus.setPreferredSize(
				new Dimension((int) (m_GraphPanelWidth / 3.0), m_TextAreaHeight));
		m_TextStatus.setLocation((int) (m_FrameInsets.left + m_GraphPanelWidth / 3.0),
				(m_GraphPanelHeight + m_GraphPanelSpacing) * NUMGRAPHS);
		m_TextOutput.requestFocus();
	}

	/*
	 * DEFAULT TIME STAMP
	 */
	private String defaultTimestamp(int addDate) {
		String timeStamp = "";
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so 1 is added.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int millisecond = calendar.get(Calendar.MILLISECOND);

		String dayString = Integer.toString(day);
		String monthString = Integer.toString(month);
		String yearString = Integer.toString(year);
		String hourString = Integer.toString(hour);
		String minuteString = Integer.toString(minute);
		String secondString = Integer.toString(second);
		String millisecondString = Integer.toString(millisecond);
		if (year < 10) {
			yearString = "0" + Integer.toString(year);
		}
		;
		if (month < 10) {
			monthString = "0" + Integer.toString(month);
		}
		;
		if (day < 10) {
			dayString = "0" + Integer.toString(day);
		}
		;
		if (hour < 10) {
			hourString = "0" + Integer.toString(hour);
		}
		;
		if (minute < 10) {
			minuteString = "0" + Integer.toString(minute);
		}
		;
		if (second < 10) {
			secondString = "0" + Integer.toString(second);
		}
		;
		// These two checks must stay in this order. The second overrides the first for single
		// digits, so 45 becomes "045" and 7 becomes "007".
		if (millisecond < 100) {
			millisecondString = "0" + Integer.toString(millisecond);
		}
		;
		if (millisecond < 10) {
			millisecondString = "00" + Integer.toString(millisecond);
		}
		;
		// 1 gives yyyyMMdd-HHmmss, 2 gives dd/MM/yyyy HH:mm:ss.SSS, and 3 gives HH:mm:ss.SSS. Any
		// other value returns an empty string.
		switch (addDate) {
		case 1:
			// compact date and time
			timeStamp = yearString + monthString + dayString + "-" + hourString
					+ minuteString + secondString;
			break;
		case 2:
			// date and time with milliseconds, used for log entries
			timeStamp = dayString + "/" + monthString + "/" + yearString + " "
					+ hourString + ":" + minuteString + ":" + secondString + "."
					+ millisecondString;
			break;
		case 3:
			// time only, with milliseconds
			timeStamp = hourString + ":" + minuteString + ":" + secondString
					+ "." + millisecondString;
			break;
		default:
			break;
		}
		return timeStamp;
	}

	private void setLX200Rotator() {
		// The first call starts at row 0. Later calls advance one row and wrap to 0 after the last
		// data row.
		if (m_CommandRotator < 0) {
			m_CommandRotator = 0;
		} else {
			m_CommandRotator++;
			// While the mount status is nonzero and log mode 1 is selected, every call returns to
			// row 0, so the rotation stays on the first row.
			if (m_MountStatus != 0) {
				if (m_LogModeIndex == 1) {
					m_CommandRotator = 0;
				}
			}
			;
			// If m_MountDataRows is 0, every advance wraps and flags a new sequence. The flag is
			// only ever set here.
			if (m_CommandRotator >= m_MountDataRows) {
				m_CommandRotator = 0;
				m_NewSequenceStarted = true;
			}
		}
		;
	}

	private void addToLogFile(String logString) {
		try {
			// Entries are dropped silently while no log is open, and write errors are ignored.
			if (m_FilesAreOpen) {
				// Each entry is one line made of a millisecond timestamp, a tab, the text and
				// CRLF. writeBytes keeps only the low byte of each char.
				m_Logs.writeBytes(defaultTimestamp(2) + "\t" + logString + "\r\n");
			}
		} catch (IOException e) {
		}
	}

    //update input and output text areas
    //1st parameter is the pane to write to (output pane = queries, input pane = responses, anything else = messages)
    //2nd parameter is the text line
	private void showText(JEditorPane txtArea, String nxtLn)
	{
		String cTopText = ""; 			//text to show
		String tBox = ""; 				//temp text box (for trimming)
		String fText = "\r\n"; 			//trailing line break
		int boxIndex = 0;				//array index
		
		if (txtArea == m_TextOutput) {
			boxIndex = 1;
			cTopText = "<B>QUERY</B><BR>\r\n";
		} else if (txtArea == m_TextInput) {
			boxIndex = 2;
			cTopText = "<B>RESPONSE</B><BR>\r\n";
		} else {
			boxIndex = 0;
			cTopText = "<B>MESSAGES</B><BR>\r\n";
		}

		// New entries go on top, so trimming drops the oldest. Each entry ends in "<BR>\r\n", so
		// it splits into one line unless the text holds its own "\r\n".
		m_TextBox[boxIndex] = defaultTimestamp(2) + ": " + nxtLn + "<BR>\r\n" + m_TextBox[boxIndex];	//set new entry at the top and as an end of line
		String[] lineArr = m_TextBox[boxIndex].split( "\r\n" );		//split entry into lines using \r\n as a delimiter
		// With the default history index 3, at most 50 lines are kept.
		for (int i = 0; i < Math.min(lineArr.length, m_HistoryModeMenu[m_HistoryModeIndex]); i++) {
			tBox = tBox + lineArr[i] + fText;	//keep only as many lines as the history length allows
		}
		m_TextBox[boxIndex] = tBox;		//reset output text variable
		txtArea.setText(cTopText + m_TextBox[boxIndex]);
	}

	//returns true if the command is available in the current command mode and supported by the mount firmware
	public boolean mountCanHandleCommand(int commandIdVal) {
		boolean ret = true;
		
		// Firmware is checked only in direct mode. Parts are compared left to right, so "2.14.9"
		// against a required "2.15.0" fails at 14 < 15. A non-numeric part stops the comparison
		// and keeps the result so far. Required parts beyond the firmware's length are ignored.
		if ((m_MountCommandSet[commandIdVal][FIWACOL] != "") && (m_CommandMode == CMDMODELX200)) {
			String[] curVersion = m_Firmware.split( "\\." );											//split current version number and loop through parts
			String[] cmdVersion = m_MountCommandSet[commandIdVal][FIWACOL].split( "\\." );					//split command required version number
			for (int i = 0; i < cmdVersion.length; i++) {
				if (i < curVersion.length) {															//if we have more to look at in the current version
					int curVersVal = (isNumeric(curVersion[i])) ? Integer.parseInt(curVersion[i]) : -1;
					int cmdVersVal = (isNumeric(cmdVersion[i])) ? Integer.parseInt(cmdVersion[i]) : -1;
					if ((curVersVal == -1) || (cmdVersVal == -1)) {
						break;
					}
					if (curVersVal < cmdVersVal) {
						ret = false;							//yes, cannot handle command
					}
					if (curVersVal > cmdVersVal) {
						break;									//no must be ok then
					}
				}
			}
		}
		
		//is command available for command mode
		if (m_MountCommandSet[commandIdVal][LX20COL + m_CommandMode] == "") {
			ret = false;					//cannot handle command
		}
		
		return ret;
	}
	
	//sends query to controller (or ASCOM, or the simulation) and retrieves response
	public String requestMountData(PrintWriter mWriter, InputStreamReader mReader, int commandIndex) {
		int charCt = 0;
		int tryCt = 0;
		String responseText = "";
		boolean fullValue = false;

		showText(m_TextOutput, m_MountCommandSet[commandIndex][DESTCOL]);							//QUERY - tell them we are sending a command
		
		if (!m_TestModeSimulateMount) {
			if (!m_ResetConnection) {
				if (m_CommandMode == CMDMODELX200) {
					try {
				        // Any bytes left in the buffer after reading cause the command to be sent
				        // again, up to 10 times. responseText keeps whatever the last attempt
				        // read.
				        while ((!fullValue) && (tryCt < 10)) {									//let's try up to 10 times to send a command and get a response
				        	StringBuilder xDataIn = new StringBuilder();
				        	int entryCt = 0;
				        	long aLoopTime = getPcTime();
			        		mWriter.println("#" + m_MountCommandSet[commandIndex][LX20COL]);				//send #+command to mount port
			        		switch (m_MountCommandSet[commandIndex][RETDCOL]) {							//handle response header mode
			        			case "1":
			        				{
			        					int rByte = 0;
			        					// Stops at '#' (35), which is not kept. The 1000 ms limit
			        					// is checked after each byte, so a late byte ends the loop
			        					// unread; the socket's read timeout ends a wait for a byte
			        					// that never comes. End of stream (-1) ends it too.
			        					while ((rByte = mReader.read()) != 35 && rByte != -1) {
			        						if (getPcTime() - aLoopTime < 1000) {
			    								xDataIn.append((char) rByte);
			        						} else {
			        							break;
			        						}
			        					}
			    						responseText = xDataIn.toString();
			        				}
			        				break;
			        			case "2":							//get first readable byte and treat it as a notification
			        				xDataIn.append((char) mReader.read());
			        				responseText = xDataIn.toString();
			        				break;
			        			case "0":
			        			default:
			        				break;
			        		}
			        		
			        		//look for responses in buffer and determine how to handle them
			        		StringBuilder xDataFull = new StringBuilder();
				            while (mReader.ready()) {
					            entryCt++;										//bump up count to keep extra entries from being handled
							    xDataFull.append((char) mReader.read());
				            }

				            if (entryCt > 0) {				//if buffer DOES contain data
				    			tryCt++;									//increase try count by 1
					            if (tryCt == 10) {							//if we tried 10 times to receive the response
					            	System.out.println("Communication error: Tried 10 times, still receiving more data than expected!");
					            }
				            } else {					//buffer contains no data
								fullValue = true;		//return to calling function
				            }
				        }
					} catch (IOException ioe) {
						responseText = "";
					}
				} else if (m_CommandMode == CMDMODEASCOM) {
					responseText = "";
					String asComData = "";
					if (m_MountCommandSet[commandIndex][ASCOCOL] != "") {
						// Entries like "Tracking~Slewing" must hold at least two names, because
						// values[1] is read. Result codes: "98" for neither, "0" for tracking, "6"
						// for slewing over tracking, and "1" for parked over both.
						if (m_MountCommandSet[commandIndex][ASCOCOL].indexOf("~") != -1) {		//Slewing & Tracking values
							responseText = "98";
							String[] axis = m_MountCommandSet[commandIndex][ASCOCOL].split("~");
							String[] values = new String[axis.length];
							for (int i = 0; i < axis.length; i++) {
								values[i] = requestASCOMData(m_TheScopeDispatch, axis[i]);
							}
							
							//handle Tracking & Slewing status
							if ((axis[0].equals("Tracking")) && (values[0].equals("true"))) {
								responseText = "0";
							}
							if ((axis[1].equals("Slewing")) && (values[1].equals("true"))) {
								responseText = "6";
							}
							//pass through any parking routines required...
							//if scope is parked and mount wants more info to see if the scope is slewing to park pos...
							if (responseText.equals("6")) {					//if we are slewing...
								m_MountIsParked = false;					// ...we are no longer parked...
							}
							//...and vice versa
							if ((m_CheckIfMountIsParked) && (!m_MountIsParked)) {
								// Row 20's ASCOM property is asked only while a park check is
								// pending. A "true" answer latches m_MountIsParked until a slewing
								// answer clears it.
								m_MountIsParked = requestASCOMData(m_TheScopeDispatch, m_MountCommandSet[PARDATA][ASCOCOL]).equals("true");
								if (m_MountIsParked) {
									m_CheckIfMountIsParked = false;
								}
							}
							if (m_MountIsParked) {
								responseText = "1";
							}
							// Tracking ends any pending park check.
							if (responseText.equals("0")) {
								m_CheckIfMountIsParked = false;
							}
						} else {
							asComData = requestASCOMData(m_TheScopeDispatch, m_MountCommandSet[commandIndex][ASCOCOL]);
							responseText = asComData;
						}
					}
				} else {
                    // Any mode other than 0 or 1 ends the program.
                    System.out.println("Illegal Command Mode: repair pref file, set Command mode to 0 to 1!");
                    System.exit(0);
				}
			}
		} else {		//create simulation data
			// ".00" always gives two decimals here, since the simulated seconds stay above 18.
			DecimalFormat df = new DecimalFormat(".00");
			
			switch (m_MountCommandSet[commandIndex][LX20COL]) {

			//--GENERAL STATUS ITEMS--
			//Get the name of the mount
			case ":GVP#":
				responseText = m_MountName;
				break;

			//Get the firmware version of the mount
			case ":GVN#":
				responseText = "0.00.00";
				break;

			//Get the unique system identification of the mount
			case ":GETID#":
				responseText = "00000000000000000000";
				break;

			//Get the local time
			case ":GL#":
				responseText = defaultTimestamp(3);
				break;

			//Get mount status (simulated as 0)
			case ":Gstat#":
				responseText = "0";
				break;

			case ":U2#":
				responseText = "";
				break;

			//Get the pier side
			case ":pS#":
				responseText = "East";
				break;
			
			//Get current altitude of mount
			case ":GA#":
				responseText = "30:00:00.00";
				break;
				
			//Get current azimuth of mount 
			case ":GZ#":
				responseText = "135:00:00.00";
				break;
				
			//--POSITION STATUS ITEMS--
			//Get the Right Ascension (RA) position of the mount, simulated as a wobbling value
			case ":GR#":
				if (m_TestDataEqualsZero) {
					responseText = "00:00:00.00";
				} else {
					// Seconds are 20 + 0.5*sin(20 deg per second) + 0.75*sin(30 deg per second),
					// which stays within 18.75..21.25. At 3000 ms this gives 20 + 0.433 + 0.75,
					// i.e. "23:31:21.18". The replace undoes a comma decimal separator from the
					// default locale.
					responseText = "23:31:" + df.format(
						Math.sin(Math.toRadians((20.0 * m_PollingStartTime) / 1000.0)) * .50 +
						Math.sin(Math.toRadians((30.0 * m_PollingStartTime) / 1000.0)) * .75 +
						20.00).replace(",", ".");
				}
				responseText = responseText.substring(0, responseText.indexOf(".") + 3);
				break;

			//Get the Right Ascension (RA) position of the mount, simulated as a fixed value
			case ":Gr#":
				if (m_TestDataEqualsZero) {
					responseText = "00:00:00";
				} else {
					responseText = "23:31:21.00";
				}
				break;

			//Get the Declination (Dec) position of the mount, simulated as a wobbling value
			case ":GD#":
				if (m_TestDataEqualsZero) {
					responseText = "00:00:00.00";
				} else {
					// Seconds are 40 + 0.4*sin(25 deg/s) + 1.0*sin(45 deg/s), which stays within
					// 38.6..41.4.
					responseText = "-12:55:" + df.format(
							Math.sin(Math.toRadians((25.0 * m_PollingStartTime) / 1000.0)) * .40 +
							Math.sin(Math.toRadians((45.0 * m_PollingStartTime) / 1000.0)) * 1.00 +
							40.00).replace(",", ".");
				}
				responseText = responseText.substring(0, responseText.indexOf(".") + 3);
				break;

			//Get the Declination (Dec) position of the mount, simulated as a fixed value
			case ":Gd#":
				if (m_TestDataEqualsZero) {
					responseText = "00:00:00";
				} else {
					responseText = "-12:55:42.00";
				}
				break;
			}
		}
		showText(m_TextInput, responseText);												//RESPONSE - tell them response came in as expected
		return responseText;
	}
	
	//returns requested ASCOM interface value (if value does not exist, return "not set")
	public String requestASCOMData(Dispatch ascomDispatch, String setting) {
		String ret = "";
		
		try {
			// Properties are fetched by name. OLE dates (days as a double) become a local time of
			// day with milliseconds. Any failure yields "not set".
			Variant thisVal = Dispatch.call(ascomDispatch, setting);
			switch(thisVal.getvt()) {
			    case Variant.VariantDate:
			    		thisVal.changeType(Variant.VariantDouble);
			        Date d = DateUtilities.convertWindowsTimeToDate(thisVal.getDouble());
			        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
			        ret = sdf.format(d);
			        break;
			    default:
			        ret = thisVal.toString();
			        break;
			}
		} catch (Exception ex) {
			ret = "not set";
		}
		
		return ret;
	}

	//converts a timestamp string (colon-separated values for h, m, s or deg, min, sec or still a readable number) into a decimal and accounts for a negative sign
	public double makeDecimal(String timeString) {
		// 360 is returned for text with no ':' that is not numeric.
		double h_Mins_secs = 360;						//default return value
		if (timeString.indexOf(":") != -1) {
			boolean hadError = false;
			try {
				if (timeString == "" || timeString == null) {
					hadError = true;
				} else {
					if (timeString.indexOf(":") != -1) {
						String[] floatingValue = timeString.split(":");
						if (floatingValue[0].indexOf("-") != -1) {
							// The sign is taken from the text of the first field, so "-0:30" gives
							// -0.5 even though -0 parses as 0. "-12:55:42" gives -12 - 55/60 -
							// 42/3600 = -12.928333, and "23:31:21.18" gives 23.522550.
							h_Mins_secs = Double.parseDouble(floatingValue[0]) - (Double.parseDouble(floatingValue[1]) / 60);
							if (floatingValue.length > 2) {
								h_Mins_secs = h_Mins_secs - (Double.parseDouble(floatingValue[2]) / 3600);
							}
						} else {
							h_Mins_secs = Double.parseDouble(floatingValue[0]) + (Double.parseDouble(floatingValue[1]) / 60);
							if (floatingValue.length > 2) {
								h_Mins_secs = h_Mins_secs + (Double.parseDouble(floatingValue[2]) / 3600);
							}
						}
					} else {
						h_Mins_secs = Double.parseDouble(timeString);
					}
				}
			} catch (NumberFormatException nfe) {
				hadError = true;
			}
			if (hadError) {
				m_MountStatus = -4;			//signal that we could not parse out our values
				// On a parse failure, the previous stored value of the current command's series is
				// substituted, or 180 before any value exists. This needs m_CommandRotator to be a
				// valid index, not the initial -1.
				h_Mins_secs = (m_MountValueIndex[m_CommandRotator] > 0) ? m_MountValues[m_CommandRotator][m_MountValueIndex[m_CommandRotator] - 1] : 180.0;
			}
		} else {
			h_Mins_secs = (isNumeric(timeString)) ? Double.parseDouble(timeString) : h_Mins_secs;
		}
		return h_Mins_secs;
	}
	
	//extract the time part (4th space-separated word) from a date time string
	//adds milliseconds when the time has none
	public String convertToLX200Time(String justTimeExpected) {
		String retVal = "00:00:00";
		if (justTimeExpected.trim() != "") {
			String[] timeVals = justTimeExpected.split(" ");
			// The time is the fourth word, as in the "EEE MMM dd HH:mm:ss zzz yyyy" form. Fewer
			// words give "00:00:00.000".
			if (timeVals.length > 3) {
				retVal = timeVals[3];
			}
		}

		retVal = (retVal.indexOf(".") == -1) ? retVal + ".000" : retVal;

		return retVal;
	}

	//count number of instances of a character in a string
	public int getCharCount(String inputString, String checkChar) {
		// This counts removed characters, so a two-character checkChar found twice counts 4.
		// "12:34:56" with ":" gives 2.
		return inputString.length() - inputString.replace(checkChar, "").length();
	}

	//calculate standard deviation of the valueRow series over the last m_RunningRangeLength seconds of the timeRow time series (in hours)
	public double getStDev(double[][] fDataArray, int timeRow, int valueRow, int curArrIdx) {
		int stop = 0;
		double sum = 0;
		double sumDevSq = 0;

		if (curArrIdx > 2) {
			double lastT = fDataArray[timeRow][curArrIdx];
			double curT = 0;
			for (int i = curArrIdx; i > 0; i--) {
				curT = fDataArray[timeRow][i];
				// The time series is in hours, so 60 seconds is a window of 0.016667. Because of
				// the stop == 0 guard, stop stays at the newest sample that is old enough. If none
				// is, stop remains 0 and the whole series after index 0 is used.
				if (lastT - curT >= ((1 / 3600.0) * m_RunningRangeLength)) {
					if (stop == 0) {
						stop = i;
					}
				}
			}

			double count = (double) curArrIdx - stop;

			//get mean
			for (int i = curArrIdx; i > stop; i--) {
				sum = sum + fDataArray[valueRow][i];
			}
			double mean = sum / count;
	
			//calculate sum of deviations squared
			for (int i = curArrIdx; i > stop; i--) {
				double devVal = fDataArray[valueRow][i] - mean;									//subtract average val from run mean
				sumDevSq = (sumDevSq + Math.pow(devVal, 2));										//get sum of the square of the deviations
			}
			// Population deviation, divided by count rather than count - 1. It covers samples
			// stop+1..curArrIdx.
			return Math.sqrt(sumDevSq / count);		 												//divide sum of deviations squared by the count and take the root
		} else {
			return 0;
		}
	}

	//get moving average of the valueRow series over the last m_RunningRangeLength seconds of the timeRow time series (in hours),
	//starting no earlier than the first non-zero value
	public double getRMean(double[][] fDataArray, int timeRow, int valueRow, int curArrIdx) {
		int stop = 0;
		double curT = 0;
		double sum = 0;
		double mean = 0.0;
		int startArr = -1;

		if (curArrIdx > 2) {
			double lastT = fDataArray[timeRow][curArrIdx];
			
			//loop until we get to the end or find our start value
			for (int i = 0; i < curArrIdx; i++) {
				// Leading zero values are skipped. If every entry before curArrIdx is zero, 0.0 is
				// returned.
				if (fDataArray[valueRow][i] != 0 && startArr == -1) {
					startArr = i;
					break;
				}
			}
					
			if ((curArrIdx > startArr) && (startArr != -1)) {

				//loop until we get to the end or find our start value
				for (int i = curArrIdx; i > startArr; i--) {
					curT = fDataArray[timeRow][i];
					if (lastT - curT >= ((1 / 3600.0) * m_RunningRangeLength)) {
						if (stop == 0) {
							stop = i;
							break;
						}
					}
				}

				//change stop value to start value in case we start at a later period
				stop = Math.max(stop, startArr);
	
				double count = (double) curArrIdx - stop;

				//get mean value
				for (int i = curArrIdx; i > stop; i--) {
					sum = sum + fDataArray[valueRow][i];
				}
				
				// A zero count occurs only when the window closes at curArrIdx itself, for example
				// with m_RunningRangeLength of 0. The current value is used then.
				if (count != 0) {
					mean = sum / count;
				} else {
					mean = fDataArray[valueRow][Math.max(curArrIdx, 0)];
				}
			}
		} else {
			mean = fDataArray[valueRow][Math.max(curArrIdx, 0)];
		}
		return mean;
	}
	
	//get axis speed as the regression slope over the last m_RunningRangeLength seconds
	public double getAxisSpeed(double[][] fDataArray, int timeRow, int valueRow, int curArrIdx) {
		int stop = 0;
		double curT = 0;
		double val = 0.0;

		if (curArrIdx > 2) {
			double lastT = fDataArray[timeRow][curArrIdx];
			double elapsedHours = 0.0;

			//loop until we get to the end or find our start value
			for (int i = curArrIdx; i > 0; i--) {
				curT = fDataArray[timeRow][i];
				elapsedHours = lastT - curT;
				// The time difference in hours times 3600 gives seconds. The regression spans
				// stop..curArrIdx, from index 0 when the history is shorter than the window. With
				// 2 or fewer samples, 0 is returned.
				if (elapsedHours * 3600 >= m_RunningRangeLength) {
					if (stop == 0) {
						stop = i;
						break;
					}
				}
			}
		
			LinearRegression rLR = new LinearRegression(fDataArray, stop, curArrIdx, valueRow);
			val = rLR.slope();
		}

		return val;
	}

	//get MAX and MIN values
	public void getDeltaTimeMinMax() {
		// Only series 2 and 3 are scanned, excluding the entry at m_DeltaTimeValueIndex. With no
		// entries the ±99999 starting values remain.
		m_MaxDTIDATAValue = -99999;
		m_MinDTIDATAValue = 99999;
		for (int i = 0; i < m_DeltaTimeValueIndex; i++) {
			for (int nxtA = 2; nxtA < 4; nxtA++) {
				if (m_DeltaTimeValues[nxtA][i] > m_MaxDTIDATAValue) {
					m_MaxDTIDATAValue = m_DeltaTimeValues[nxtA][i];
				}
				if (m_DeltaTimeValues[nxtA][i] < m_MinDTIDATAValue) {
					m_MinDTIDATAValue = m_DeltaTimeValues[nxtA][i];
				}
			}
		}
	}

	//get current PC time in milliseconds shifted back by the UTC offset hours
	public long getPcTime() {
		// The cast truncates before multiplying, so an offset of 5.5 subtracts 5 hours (18,000,000
		// ms).
		return (System.currentTimeMillis() - (((long)m_PcUTCOffset * 3600) * 1000));
	}

	//get the hour part of a UTC offset string
	public double getUTCOffset(String offsetString) {
		double offsetVal = 0.0;
		
		if (offsetString.indexOf(":") != -1) {
			// Only the whole-hour part is kept: "+05:30" gives 5.0 and "-3.5" gives -3.0. A string
			// with no ':' or '.' gives 0, even "5".
			offsetVal = Double.parseDouble(offsetString.substring(0, offsetString.indexOf(":")));			
		} else if (offsetString.indexOf(".") != -1) {
			offsetVal = Double.parseDouble(offsetString.substring(0, offsetString.indexOf(".")));
		} else {
			offsetVal = 0.0;
		}

		return offsetVal;
	}

	//older version: calculate standard deviation over the latest 60 * polling time entries
	public double getStDevOld(double[][] fDataArray, int row) {
		double sum = 0;
		double sumDevSq = 0;
		// Sixty entries per polling second, e.g. 300 for 5 s.
		int subSetCnt = 60 * m_PollingModeMenu[m_PollingModeIndex];			//number of entries to calc
		for (int i = m_MountValueIndex[row] - 1; i > Math.max(0, m_MountValueIndex[row] - subSetCnt); i--) {
			sum = sum + fDataArray[row][i];
		}
		double mean = sum / ((m_MountValueIndex[row] - 1) - Math.max(0, m_MountValueIndex[row] - subSetCnt));	//calc average from sum of values and divide by count
		for(int i = m_MountValueIndex[row] - 1; i > Math.max(0, m_MountValueIndex[row] - subSetCnt); i--) {
			double devVal = fDataArray[row][i] - mean;				//subtract average val from run mean
			sumDevSq = (sumDevSq + Math.pow(devVal, 2)); 					//get sum of the square of the deviations
		}
		return Math.sqrt(sumDevSq / subSetCnt);  							//divide sum of deviations squared by the count
	}

	//returns the median value of the provided data
	public double getMedian(double[][] fDataArray, int row, int curArrIdx) {
		if (curArrIdx > 0) {
			double[] rng = new double[curArrIdx];
			for (int i = 0; i < curArrIdx; i++) {
				rng[i] = fDataArray[row][i];
			}
			Arrays.sort(rng);
			// Only entries before curArrIdx are used. For an even count the upper middle is
			// returned, e.g. rng[2] of 4.
			return rng[curArrIdx / 2];
		}
		return fDataArray[row][0];
	}

	//converts mount scope RA/Dec tolerance setting into a number from the beginning of the string to the apostrophe
	public double getToleranceRaDec() {
		double returnVal = 0;
		if (m_ToleranceRaDecModeMenu[m_ToleranceRaDecModeIndex].indexOf("'") != -1) {
			// "0.25''" yields 0.25 and "none" yields 0. The seismometer menu works the same way,
			// e.g. "75%" yields 75.
			returnVal = Double.parseDouble(m_ToleranceRaDecModeMenu[m_ToleranceRaDecModeIndex].substring(0, m_ToleranceRaDecModeMenu[m_ToleranceRaDecModeIndex].indexOf("'") ));
		}
		return returnVal;
	}

	//converts mount seismometer tolerance setting into a number from the beginning of the string to the percent sign
	public double getToleranceSeismometer() {
		double returnVal = 0;
		if (m_ToleranceSeismometerModeMenu[m_ToleranceSeismometerModeIndex].indexOf("%") != -1) {
			returnVal = Double.parseDouble(m_ToleranceSeismometerModeMenu[m_ToleranceSeismometerModeIndex].substring(0, m_ToleranceSeismometerModeMenu[m_ToleranceSeismometerModeIndex].indexOf("%") ));
		}
		return returnVal;
	}
  
  public void openFiles() {
    File directory = new File("." + File.separator + "Logs");
    // All four files share one timestamped base name and differ only in extension, so a session's
    // files stay paired.
    String fileName = "." + File.separator + "Logs" + File.separator + "MountMonitor_" + 
        defaultTimestamp(1);
    // A failed mkdir is only printed; opening the files is still attempted and then fails into the
    // catch.
    if (!directory.exists()) {
      if (directory.mkdir()) {
        System.out.println("Directory " + directory + " is created!");
      } else {
        System.out.println("Failed to create directory " + directory + "!");
      } 
    } 
    m_LogsFileName = fileName + ".log";
    m_MountDataFileName = fileName + ".dat";
    m_SeismometerDataFileName = fileName + ".sei";
    m_DeltaTimeDataFileName = fileName + ".dti";
    try {
      m_Logs = new DataOutputStream(new FileOutputStream(m_LogsFileName));
      m_Logs.writeBytes("MountMonitor logfile " + m_Version + "\r\n");
      m_Logs.writeBytes("Location:\t" + m_Sitename + "\r\n");
      // m_RaGraphPanel must be set before files are opened, because its formatter is used for the
      // header.
      m_Logs.writeBytes("Position:\tLatitude = " + 
          m_RaGraphPanel.formatHMS(m_Latitude) + "\tLongitude = " + 
          m_RaGraphPanel.formatHMS(m_Longitude) + "\tElevation = " + m_Elevation + "m\r\n");
      addMountChecksToFile(m_Logs);
      m_Logs.writeBytes("Mount:\t" + m_MountName + "\r\n");
      m_Logs.writeBytes("Mount ID:\t" + m_MountID + "\r\n");
      // Mode 0 is TCP/IP; any other mode logs the ASCOM driver id, as setTheTitle does.
      if (m_CommandMode == CMDMODELX200) {
        m_Logs.writeBytes("Mount address:port\t" + m_MountTCPIPAdress + ":" + m_MountTCPIPPort + "\r\n");
      } else {
        m_Logs.writeBytes("Mount ASCOM driver:\t" + m_ASCOMScopeId + "\r\n");
      } 
      m_Logs.writeBytes("Firmware:\t" + m_Firmware + "\r\n");
      addMountAttitudeToFile(m_Logs);
      m_MountData = new DataOutputStream(new FileOutputStream(m_MountDataFileName));
      m_MountData.writeBytes("MountMonitor mount data file " + m_Version + "\r\n");
      m_MountData.writeBytes("Location:\t" + m_Sitename + "\r\n");
      addMountChecksToFile(m_MountData);
      m_MountData.writeBytes("Mount:\t" + m_MountName + "\r\n");
      m_MountData.writeBytes("Mount ID:\t" + m_MountID + "\r\n");
      if (m_CommandMode == CMDMODELX200) {
        m_MountData.writeBytes("Mount address:port\t" + m_MountTCPIPAdress + ":" + m_MountTCPIPPort + "\r\n");
      } else {
        m_MountData.writeBytes("Mount ASCOM driver:\t" + m_ASCOMScopeId + "\r\n");
      } 
      m_MountData.writeBytes("Firmware:\t" + m_Firmware + "\r\n");
      addMountAttitudeToFile(m_MountData);
      // Column order here must match the write order in writeMountData: raw and value per row,
      // StDev from row 2 on, then min, max and max StDev per row, then the status.
      m_MountData.writeBytes("RAW Mount time [HH:MM:SS.dd]\tMount time [HH:MM:SS.dd]\tRAW RA [hh:mm:ss.dd]\tRA [hh:mm:ss.dd]\tRA StDev [s.ddd]\tRAW DEC [dd:mm:ss.dd]\tDEC [dd:mm:ss.dd]\tDEC StDev [s.ddd]\tRAW DEC AXIS [dd.dddd]\tDEC AXIS [dd.dddd]\tDEC AXIS StDev [s.ddd]\tRAW RA AXIS [dd.dddd]\tRA AXIS [dd.dddd]\tRA AXIS StDev [s.ddd]\tMin RA Value [hh:mm:ss.dd]\tMax RA Value [hh:mm:ss.dd]\tMax RA StDev [s.ddd]\tMin DEC value [dd:mm:ss.dd]\tMax DEC value [dd:mm:ss.dd]\tMax DEC StDev [s.ddd]\tMin RA AXIS Value [hh:mm:ss.dd]\tMax RA AXIS Value [hh:mm:ss.dd]\tMax RA AXIS StDev [s.ddd]\tMin DEC AXIS Value [hh:mm:ss.dd]\tMax DEC AXIS Value [hh:mm:ss.dd]\tMax DEC AXIS StDev [s.ddd]\tStatus\r\n");
      m_SeismometerData = new DataOutputStream(new FileOutputStream(m_SeismometerDataFileName));
      m_SeismometerData.writeBytes("MountMonitor seismometer data file " + m_Version + "\r\n");
      m_SeismometerData.writeBytes("Location:\t" + m_Sitename + "\r\n");
      // The port description and name are written only when the serial port is open, so
      // m_SerialPort is not touched otherwise.
      if (m_SerialPortOpened)
        m_SeismometerData.writeBytes("Seismometer:\t" + m_SerialPort.getPortDescription() + "\r\n"); 
      if (m_SerialPortOpened)
        m_SeismometerData.writeBytes("Seismometer port\t" + m_SerialPort.getSystemPortName() + "\r\n"); 
      m_SeismometerData.writeBytes("Seismometer offset\t" + m_SeismometerOffset + "\r\n");
      m_SeismometerData.writeBytes("Mount time [HH:MM:SS.dd]\tRaw data\tOffset data\tStDev\r\n");
      m_DeltaTimeData = new DataOutputStream(new FileOutputStream(m_DeltaTimeDataFileName));
      m_DeltaTimeData.writeBytes("MountMonitor Delta Time data file " + m_Version + "\r\n");
      m_DeltaTimeData.writeBytes("Location:\t" + m_Sitename + "\r\n");
      m_DeltaTimeData.writeBytes("Mount time [HH:MM:SS.dd]\tPC - Mount difference [msec]\tPC loop time [msec]\tMount loop time [msec]\tPC - NIST diference [msec]\r\n");
      m_FilesAreOpen = true;
    } catch (IOException exception) {
      System.out.println("Error creating files");
    } 
  }
  
  public void closeFiles() {
    if (!m_FilesAreOpen)
      return; 
    // The stop entry and the min/max summary go to the log before the streams are closed.
    addToLogFile("Stopped logging.");
    addMinMaxToLog();
    try {
      m_MountData.writeBytes("Stopped logging\r\n");
      m_SeismometerData.writeBytes("Stopped logging\r\n");
      m_DeltaTimeData.writeBytes("Stopped logging\r\n");
    } catch (IOException exception) {}
    try {
      m_Logs.close();
      m_MountData.close();
      m_SeismometerData.close();
      m_DeltaTimeData.close();
    } catch (IOException exception) {}
    m_FilesAreOpen = false;
  }
  
  public void writeMountData() {
    // Files are opened on demand, so the first write of a session creates them.
    if (!m_FilesAreOpen)
      openFiles(); 
    if (!m_FilesAreOpen)
      return; 
    try {
      // Row 0 holds the status code and is skipped here; it is written as the last column below.
      for (int i = 1; i < m_MountDataRows; i++) {
        // Row 2 and later rows end without a trailing tab, so rows after 2 open with one; row 1
        // already ends with a tab from its empty StDev column.
        if (i > 2)
          m_MountData.writeBytes("\t"); 
        m_MountData.writeBytes(m_RawMountData[i] + "\t");
        // Rows 1 to 3 (time, RA, DEC) are written as sexagesimal text, the axis rows as decimal
        // degrees.
        if (i < 4) {
          m_MountData.writeBytes(m_RaGraphPanel.formatHMS(m_MountValues[i][m_MountValueIndex[i]]));
        } else {
          m_MountData.writeBytes(
              String.format("%.4f", 
                m_MountValues[i][m_MountValueIndex[i]])
              .replace(',', '.'));
        } 
        if (i > 1) {
          // The factor 3600 turns the stored StDev into the seconds the [s.ddd] header columns
          // expect, e.g. 0.0005 * 3600 writes "1.800".
          m_MountData.writeBytes("\t" + 
              String.format("%.3f", 
                m_MountStdev[i][m_MountValueIndex[i]] * 3600.0)
              .replace(',', '.'));
        } else {
          m_MountData.writeBytes("\t");
        } 
      } 
      // Min and max start at row 2 because the mount time row has no min, max or StDev columns.
      for (int i = 2; i < m_MountDataRows; i++) {
        if (i < 4) {
          m_MountData.writeBytes(
              "\t" + 
              m_RaGraphPanel.formatHMS(m_MinMountValues[0][i]));
          m_MountData.writeBytes(
              "\t" + 
              m_RaGraphPanel.formatHMS(m_MaxMountValues[0][i]));
        } else {
          m_MountData.writeBytes(
              "\t" + 
              String.format("%.4f", 
                m_MinMountValues[0][i])
              .replace(',', '.'));
          m_MountData.writeBytes(
              "\t" + 
              String.format("%.4f", 
                m_MaxMountValues[0][i])
              .replace(',', '.'));
        } 
        m_MountData.writeBytes(
            "\t" + 
            String.format("%.3f", 
              m_MaxStDev[i] * 3600.0).replace(',', '.'));
      } 
      // A status index of -1 means no status sample yet, and the Status column is then left empty.
      if (m_MountValueIndex[0] > -1)
        m_MountData.writeBytes("\t" + (int)m_MountValues[0][m_MountValueIndex[0]]); 
      m_MountData.writeBytes("\r\n");
      m_MountDataWasWritten = true;
    } catch (IOException exception) {
      System.out.println(exception);
    } 
  }
  
  public void writeDeltaTimeData() {
    if (!m_FilesAreOpen)
      openFiles(); 
    if (!m_FilesAreOpen)
      return; 
    try {
      // Five columns, matching the header written in openFiles. Only the mount time is formatted;
      // the rest use Double's locale-independent text. m_DeltaTimeValueIndex must be 0 or more
      // here, since at its initial -1 the array access throws.
      for (int i = 0; i < 5; i++) {
        if (i == 0) {
          m_DeltaTimeData.writeBytes(
              m_RaGraphPanel.formatHMS(m_DeltaTimeValues[i][m_DeltaTimeValueIndex]) + "\t");
        } else {
          m_DeltaTimeData.writeBytes(m_DeltaTimeValues[i][m_DeltaTimeValueIndex] + "\t");
        } 
      } 
      m_DeltaTimeData.writeBytes("\r\n");
      m_MountDataWasWritten = true;
    } catch (IOException exception) {
      System.out.println(exception);
    } 
  }
  
  public void setTheTitle() {
    // m_PollingModeIndex must be 0 to 5 to index m_PollingModeMenu; the default 4 shows 5Hz.
    String title = "MountMonitor " + m_Version + " " + 
      m_PollingModeMenu[m_PollingModeIndex] + "Hz ";
    if (m_TestModeSimulateMount) {
      title += "in test mode";
    } else if (m_CommandMode == CMDMODELX200) {
      title += "on TCP/IP address: " + m_MountTCPIPAdress + ":" + m_MountTCPIPPort;
    } else {
      title += "using ASCOM driver: " + m_ASCOMScopeId;
    } 
    this.m_Frame.setTitle(title);
  }
  
  public void saveGraphs(boolean markUnfilled) {
    // One timestamp for all graphs, so the images from one call can be matched.
    String filenameStart = defaultTimestamp(1);
    saveImage(this.m_RaGraphImg, "RA_graphs", "RA_graph_" + filenameStart, 
        "png", markUnfilled);
    saveImage(this.m_DecGraphImg, "DEC_graphs", "DEC_graph_" + filenameStart, 
        "png", markUnfilled);
    saveImage(this.m_TimeGraphImg, "Time_graphs", "Time_graph_" + filenameStart, 
        "png", markUnfilled);
    if (this.m_HasSeismometer)
      saveImage(this.m_SeisGraphImg, "Seismic_graphs", "Seismic_graph_" + filenameStart, 
          "png", markUnfilled); 
    // The FFT graph is never greyed, whatever markUnfilled says.
    if (this.m_FFTGraphHasBeenMade)
      saveImage(this.m_FTGraphImg, "FFT_graphs", "FFT_graph_" + filenameStart, 
          "png", false); 
  }
  
  public void saveImage(Image img, String outputDirectory, String fileName, String type, 
      boolean markUnfilled) {
    File directory = new File("." + File.separator + outputDirectory);
    File file = 
      new File("." + File.separator + outputDirectory + File.separator + fileName + "." + type);
    try {
      if (!directory.exists()) {
        if (directory.mkdir()) {
          addToLogFile("Directory " + directory + " is created!");
        } else {
          addToLogFile("FAILED to create directory " + directory + "!");
        } 
      } 
      BufferedImage bImg = new BufferedImage(img.getWidth(null), img.getHeight(null), 
          BufferedImage.TYPE_INT_RGB);
      Graphics2D cg = bImg.createGraphics();
      cg.drawImage(img, null, null);
      // The first frame is never greyed.
      if (markUnfilled && 
        !this.m_IsFirstFrame) {
        // Grey out the part of the graph that holds no data yet
        cg.setComposite(AlphaComposite.SrcOver.derive(0.8F));
        cg.setColor(new Color(120, 120, 120));
        // Greys the left part still without samples, e.g. m_MaxYValueIndex 1000,
        // m_SaveGraphCounter 250, scale 1 gives (1000-250-1)*1 = 749 px; clamped to 0 once the
        // counter reaches 999.
        int cutOffWidth = Math.max(0, (
            this.m_MaxYValueIndex - this.m_SaveGraphCounter - 1) * this.m_HorizontalScale);
        cg.fillRect(0, 0, cutOffWidth, this.m_GraphPanelHeight);
      } 
      ImageIO.write(bImg, type, file);
      addToLogFile(outputDirectory + " exported.");
    } catch (IOException exception) {
      addToLogFile("PROBLEM making " + file);
    } 
  }
  
  /**
   * Maps a mount status code to a message. Slew, park, tracking and stop codes also set flags that
   * other code acts on. Unlisted codes return "Unknown status flag." and change nothing.
   */
  public String mountStatus(int mountStatus) {
    String message = "Unknown status flag.";
    switch (mountStatus) {
      case -4:
        message = "Bad data (-4).";
        break;
      case -3:
        message = "Bad data (-3).";
        break;
      case -2:
        message = "Timeout (reset).";
        break;
      case -1:
        message = "Timeout.";
        break;
      // Entering tracking restarts the end-of-slew clock and clears the parked state.
      case 0:
        message = "The mount is tracking.";
        this.m_EndOfSlewWaitingMessageSent = false;
        this.m_MountIsParked = false;
        this.m_EndOfSlewTime = getPcTime();
        dropData(message);
        break;
      case 1:
        message = "STOP key pressed.";
        dropData(message);
        break;
      // Slews arm graph dumping, buffer and min/max resets and a new file according to the user's
      // slewing options.
      case 2:
        message = "Slewing to the park position.";
        this.m_CommandRotator = 0;
        this.m_NewSequenceStarted = true;
        this.m_DumpGraphs = this.m_DumpGraphsWhenSlewing;
        this.m_ResetMenuBufferChanged = this.m_ResetBuffersAndMinMaxWhenSlewing;
        this.m_ResetMenuMinMaxChanged = this.m_ResetBuffersAndMinMaxWhenSlewing;
        this.m_StartOfSlewWaitingMessageSent = false;
        this.m_ResetMenuNewFileChanged = this.m_CloseFilesWhenSlewing;
        dropData(message);
        break;
      case 3:
        this.m_MountIsParked = false;
        message = "The mount is unparking.";
        break;
      case 4:
        message = "Slewing to the home position.";
        this.m_CommandRotator = 0;
        this.m_NewSequenceStarted = true;
        this.m_DumpGraphs = this.m_DumpGraphsWhenSlewing;
        this.m_ResetMenuBufferChanged = this.m_ResetBuffersAndMinMaxWhenSlewing;
        this.m_ResetMenuMinMaxChanged = this.m_ResetBuffersAndMinMaxWhenSlewing;
        this.m_StartOfSlewWaitingMessageSent = false;
        this.m_ResetMenuNewFileChanged = this.m_CloseFilesWhenSlewing;
        dropData(message);
        break;
      // Parking uses the parked options instead and, unlike the slewing codes, neither resets
      // buffers nor calls dropData.
      case 5:
        message = "The mount is parked.";
        this.m_CommandRotator = 0;
        this.m_NewSequenceStarted = true;
        this.m_DumpGraphs = this.m_DumpGraphsWhenParked;
        this.m_ResetMenuNewFileChanged = this.m_CloseFilesWhenParked;
        this.m_MountIsParked = true;
        break;
      // Only a general slew sets m_CheckIfMountIsParked.
      case 6:
        message = "Slewing.";
        this.m_CheckIfMountIsParked = true;
        this.m_MountIsParked = false;
        this.m_CommandRotator = 0;
        this.m_NewSequenceStarted = true;
        this.m_DumpGraphs = this.m_DumpGraphsWhenSlewing;
        this.m_ResetMenuNewFileChanged = this.m_CloseFilesWhenSlewing;
        this.m_ResetMenuBufferChanged = this.m_ResetBuffersAndMinMaxWhenSlewing;
        this.m_ResetMenuMinMaxChanged = this.m_ResetBuffersAndMinMaxWhenSlewing;
        this.m_StartOfSlewWaitingMessageSent = false;
        dropData(message);
        break;
      // Codes 7 to 99 only start a new sequence; they arm no dump, reset or new file.
      case 7:
        this.m_NewSequenceStarted = true;
        message = "Tracking is off and the mount is not moving.";
        break;
      case 8:
        this.m_NewSequenceStarted = true;
        message = "The motors are inhibited because of low temperature.";
        break;
      case 9:
        this.m_NewSequenceStarted = true;
        message = "Mount is outside tracking limits.";
        break;
      case 10:
        this.m_NewSequenceStarted = true;
        message = "Mount is following a precalulated satellite trajectory.";
        break;
      case 11:
        this.m_NewSequenceStarted = true;
        message = "The mount needs an user intervention.";
        break;
      case 98:
        this.m_NewSequenceStarted = true;
        message = "Unknown status.";
        break;
      case 99:
        this.m_NewSequenceStarted = true;
        message = "Error.";
        break;
    } 
    // A negative stored m_MountStatus (timeout or bad data) requests a connection reset.
    if (this.m_MountStatus < 0)
      this.m_ResetConnection = true; 
    return message;
  }

	/**
	 * Builds and shows the modal Preferences dialog. The current values are snapshotted first, so
	 * Accept updates and marks m_SavePrefs only for settings that differ from the snapshot. Cancel
	 * applies nothing.
	 */
	private void setPrefs() {
		// These snapshots stay fixed while the dialog is open. The chooser button can write
		// m_CommandMode before Accept, and comparing against oldCommandMode still detects that
		// change.
		boolean oldShowSeismometer = m_ShowSeismometer;
		String oldEMail = m_EMail;
		String oldNistTimeServer = m_NistTimeServer;
		boolean oldUseNistTimeServer = m_UseNistTimeServer;
		int oldNistServerPollingModeIndex = m_NistTimeServerPollingModeIndex;
		int oldTimeGraphMaxZoomOffsetModeIndex = m_TimeGraphMaxZoomOffsetModeIndex;
		int oldSerialPortIndex = m_SerialPortIndex;
		int oldSeismometerFrequency = m_SeismometerFrequency;
		int oldSeismometerOffset = m_SeismometerOffset;
		int oldSeismometerRange = m_SeismometerRange;
		int oldPollModeIndex = m_PollingModeIndex;
		int oldLogModeIndex = m_LogModeIndex;
		int oldToleranceRaDecModeIndex = m_ToleranceRaDecModeIndex;
		boolean oldUseAsHATolerance = m_UseAsHATolerance;
		int oldToleranceSeismometerModeIndex = m_ToleranceSeismometerModeIndex;
		int oldPort = m_MountTCPIPPort;
		int oldDumpGraphsModeIndex = m_DumpGraphsModeIndex;
		int oldResetBuffersAndMinMaxModeIndex = m_ResetBuffersAndMinMaxModeIndex;
		int oldCloseFilesModeIndex = m_CloseFilesModeIndex;
		int oldWindowRatioModeIndex = m_WindowRatioModeIndex;
		int oldDelayAfterSlewingModeIndex = m_DelayAfterSlewModeIndex;
		int oldRunningRangeModeIndex = m_RunningRangeModeIndex;
		boolean oldAdjustGraphsForRunningRangeLength = m_AdjustGraphsForRunningRangeLength;
		int oldReferenceModeIndex = m_ReferenceModeIndex;
		int oldCommandMode = m_CommandMode;
		int oldAxisSpeedModeIndex = m_AxisSpeedModeIndex;

		// Trimmed, so surrounding blanks in the stored address do not count as a change.
		String oldSitename = m_Sitename.trim();
		String oldMountIPAddress = m_MountTCPIPAdress.trim();

		// Modal: the setVisible(true) call at the end blocks the caller until Accept or Cancel
		// disposes the dialog.
		final JDialog mmp = new JDialog(m_Frame, "Preferences", true); // modal
		mmp.getContentPane().setLayout(new java.awt.BorderLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		JPanel panel1 = new JPanel(new GridBagLayout());
		JPanel panel2 = new JPanel(new GridBagLayout());
		JPanel panel3 = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel_e = new JPanel(new BorderLayout());
		JPanel panel_a = new JPanel(new BorderLayout());
		JPanel panel4 = new JPanel(new BorderLayout());
		JPanel panel5 = new JPanel(new BorderLayout());
		JPanel panel6 = new JPanel(new BorderLayout());
		JPanel panel7 = new JPanel(new BorderLayout());
		JPanel panel8 = new JPanel(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();

		ImageIcon icon = new ImageIcon("icon.png");

		// GridLayout(0, 1) is a single column with as many rows as components. Each label column
		// and its control column use it, so rows line up only when both columns add the same
		// number of items in the same order.
		GridLayout gl = new GridLayout(0, 1);
		gl.setVgap(5);
		gl.setHgap(5);

		// This empty panel is added "North" to several panels. A Swing component has only one
		// parent, so each add moves it, and it ends up in panel6 only.
		JPanel pabt = new JPanel(gl);
		pabt.setBorder(new EmptyBorder(3, 3, 3, 3));
		panel_a.setBorder(new TitledBorder("Licence"));
		panel_a.add("North", pabt);

		JPanel panel_a2 = new JPanel(new BorderLayout());
		JPanel pabl2 = new JPanel(gl);
		JPanel pabt2 = new JPanel(gl);

		pabl2.setBorder(new EmptyBorder(3, 10, 3, 10));
		pabl2.add(new JLabel("e-mail address", SwingConstants.LEFT));
		panel_a2.add("West", pabl2);

		pabt2.setBorder(new EmptyBorder(3, 3, 3, 3));
		final JTextField pEMail = new JTextField();
		pEMail.setText(m_EMail);
		pEMail.setPreferredSize(new Dimension(250, 12));
		pabt2.add(pEMail);

		panel_a2.add("East", pabt2);
		panel_a.add("Center", panel_a2);

		panel_e.setBorder(new TitledBorder("Mount"));
		panel_e.add("North", pabt);

		JPanel panel_e2 = new JPanel(new BorderLayout());
		JPanel pebl2 = new JPanel(gl);
		JPanel pebt2 = new JPanel(gl);

		pebl2.setBorder(new EmptyBorder(3, 10, 3, 10));
		pebl2.add(new JLabel("Observatory", SwingConstants.LEFT));
		pebl2.add(new JLabel("Mount name", SwingConstants.LEFT));
		pebl2.add(new JLabel("Mount protocol", SwingConstants.LEFT));
		pebl2.add(new JLabel("ASCOM Chooser", SwingConstants.LEFT));
		pebl2.add(new JLabel("Mount IP Address", SwingConstants.LEFT));
		pebl2.add(new JLabel("Mount Port", SwingConstants.LEFT));
		panel_e2.add("West", pebl2);

		pebt2.setBorder(new EmptyBorder(3, 3, 3, 3));
		final JTextField pSName = new JTextField();
		pSName.setText(m_Sitename);
		pebt2.add(pSName);

		final JTextField pMName = new JTextField();
		pMName.setText(m_MountName);
		pMName.setEditable(false);
		pebt2.add(pMName);

		final JComboBox pMProtocol = new JComboBox();
		for (int i = 0; i < m_ProtocolModeMenu.length; i++) {
			pMProtocol.addItem(m_ProtocolModeMenu[i]);
		}
		// The index must lie in 0..1, or setSelectedIndex throws IllegalArgumentException. It is
		// set before the listener below is attached, so the initial selection does not trigger it.
		pMProtocol.setSelectedIndex(m_CommandMode);
		pebt2.add(pMProtocol);

		final JButton pChooserButton = new JButton();
		pChooserButton.setText("Select ASCOM mount");
		// The chooser is enabled only for ASCOM. The IP address and port fields are enabled only
		// for the other protocol.
		pChooserButton.setEnabled(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));
		pebt2.add(pChooserButton);
		pChooserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// After the connection attempt, the button re-reads m_CommandMode and m_MountName
				// so the dialog shows whatever that attempt left in them. m_ASCOMForceChooser
				// stays true even if the dialog is cancelled.
				m_ASCOMForceChooser = true;
				initASCOMConnection();
				pChooserButton.setEnabled(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));
				pMProtocol.setSelectedIndex(m_CommandMode);
				pMName.setText(m_MountName);
			}
		});

		final JTextField mIPAddress = new JTextField();
		mIPAddress.setText(m_MountTCPIPAdress);
		mIPAddress.setEnabled(!(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM")));
		pebt2.add(mIPAddress);

		final JTextField mPort = new JTextField();
		mPort.setText("" + m_MountTCPIPPort);
		mPort.setEnabled(!(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM")));
		pebt2.add(mPort);

		// Keeps the enabled state of the chooser, IP and port controls in step with the selected
		// protocol.
		pMProtocol.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				pMName.setText(m_MountName);
				mIPAddress.setEnabled(!m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));
				mPort.setEnabled(!m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));
				pChooserButton.setEnabled(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));

			}
		});

		panel_e2.add("Center", pebt2);
		panel_e.add("Center", panel_e2);

		panel4.setBorder(new TitledBorder("Lay-out"));
		panel4.add("North", pabt);
		JPanel panel_4_3 = new JPanel(new BorderLayout());
		JPanel pbl3 = new JPanel(gl);
		JPanel pbt3 = new JPanel(gl);
		pbl3.setBorder(new EmptyBorder(3, 10, 3, 10));
		pbl3.add(new JLabel("Graph:Textbox ratio", SwingConstants.LEFT));
		panel_4_3.add("West", pbl3);

		pbt3.setBorder(new EmptyBorder(3, 3, 3, 3));
		final JComboBox wrMode = new JComboBox();
		for (int i = 0; i < m_WindowRatioModeMenu.length; i++) {
			wrMode.addItem(m_WindowRatioModeMenu[i]);
		}
		wrMode.setSelectedIndex(m_WindowRatioModeIndex);
		pbt3.add(wrMode);
		panel_4_3.add("Center", pbt3);
		panel4.add("Center", panel_4_3);

		panel7.setBorder(new TitledBorder("Processing"));
		panel7.add("North", pabt);

		JPanel blPanel = new JPanel(new BorderLayout());
		JPanel blpPanel = new JPanel(gl);
		JPanel btpPanel = new JPanel(gl);

		blpPanel.setBorder(new EmptyBorder(3, 10, 3, 10));
		blpPanel.add(new JLabel("Polling frequency", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Running range length", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Correct graphs for running range length", SwingConstants.LEFT));
		blpPanel.add(new JLabel("RA/DEC Reference", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Tolerance (RA/DEC axis)", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Use tolerance as HA [s]", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Axial velocity (RA/DEC axis)", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Log", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Delay after slewing", SwingConstants.LEFT));
		if (m_HasSeismometer) {
			// This label is added only with a seismometer, matching tModeSeismometer, which is
			// added to the control column only in the same case.
			blpPanel.add(new JLabel("Tolerance (Seismic data)", SwingConstants.LEFT));
		}
		blpPanel.add(new JLabel("Reset buffers and min/max", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Dump graphs", SwingConstants.LEFT));
		blpPanel.add(new JLabel("Close files", SwingConstants.LEFT));
		blPanel.add("West", blpPanel);

		btpPanel.setBorder(new EmptyBorder(3, 3, 3, 3));

		final JComboBox pMode = new JComboBox();
		for (int i = 0; i < m_PollingModeMenu.length; i++) {
			pMode.addItem("" + m_PollingModeMenu[i] + "Hz");
		}
		pMode.setSelectedIndex(m_PollingModeIndex);
		btpPanel.add(pMode);

		final JComboBox rrMode = new JComboBox();
		for (int i = 0; i < m_RunningRangeModeMenu.length; i++) {
			rrMode.addItem(m_RunningRangeModeMenu[i] + " seconds");
		}
		rrMode.setSelectedIndex(m_RunningRangeModeIndex);
		btpPanel.add(rrMode);

		final JCheckBox pAdjustGraphsForRunningRangeLength = new JCheckBox();
		pAdjustGraphsForRunningRangeLength.setSelected(m_AdjustGraphsForRunningRangeLength);
		btpPanel.add(pAdjustGraphsForRunningRangeLength);

		final JComboBox rMode = new JComboBox();
		for (int i = 0; i < m_ReferenceModeMenu.length; i++) {
			rMode.addItem(m_ReferenceModeMenu[i]);
		}
		rMode.setSelectedIndex(m_ReferenceModeIndex);
		btpPanel.add(rMode);

		final JComboBox tModeRaDec = new JComboBox();
		for (int i = 0; i < m_ToleranceRaDecModeMenu.length; i++) {
			tModeRaDec.addItem(m_ToleranceRaDecModeMenu[i]);
		}
		tModeRaDec.setSelectedIndex(m_ToleranceRaDecModeIndex);
		btpPanel.add(tModeRaDec);

		final JCheckBox pUseAsHATolerance = new JCheckBox();
		pUseAsHATolerance.setSelected(m_UseAsHATolerance);
		btpPanel.add(pUseAsHATolerance);

		final JComboBox asMode = new JComboBox();
		for (int i = 0; i < m_AxisSpeedModeMenu.length; i++) {
			asMode.addItem(m_AxisSpeedModeMenu[i]);
		}
		asMode.setSelectedIndex(m_AxisSpeedModeIndex);
		btpPanel.add(asMode);

		final JComboBox lMode = new JComboBox();
		for (int i = 0; i < m_LoggingModeMenu.length; i++) {
			lMode.addItem(m_LoggingModeMenu[i]);
		}
		lMode.setSelectedIndex(m_LogModeIndex);
		btpPanel.add(lMode);

		final JComboBox dasMode = new JComboBox();
		for (int i = 0; i < m_DelayAfterSlewModeMenu.length; i++) {
			dasMode.addItem("" + m_DelayAfterSlewModeMenu[i] + " seconds");
		}
		dasMode.setSelectedIndex(m_DelayAfterSlewModeIndex);
		btpPanel.add(dasMode);

		// Created even without a seismometer so the Accept handler can refer to it. It then stays
		// empty with index -1, and the handler's m_HasSeismometer test keeps it from being
		// applied.
		final JComboBox tModeSeismometer = new JComboBox();
		if (m_HasSeismometer) {
			for (int i = 0; i < m_ToleranceSeismometerModeMenu.length; i++) {
				tModeSeismometer.addItem(m_ToleranceSeismometerModeMenu[i]);
			}
			tModeSeismometer.setSelectedIndex(m_ToleranceSeismometerModeIndex);
			btpPanel.add(tModeSeismometer);
		}

		final JComboBox rbMode = new JComboBox();
		for (int i = 0; i < m_ResetBuffersAndMinMaxModeMenu.length; i++) {
			rbMode.addItem(m_ResetBuffersAndMinMaxModeMenu[i]);
		}
		rbMode.setSelectedIndex(m_ResetBuffersAndMinMaxModeIndex);
		btpPanel.add(rbMode);

		final JComboBox dgMode = new JComboBox();
		for (int i = 0; i < m_DumpGraphsModeMenu.length; i++) {
			dgMode.addItem(m_DumpGraphsModeMenu[i]);
		}
		dgMode.setSelectedIndex(m_DumpGraphsModeIndex);
		btpPanel.add(dgMode);

		final JComboBox cfMode = new JComboBox();
		for (int i = 0; i < m_CloseFilesModeMenu.length; i++) {
			cfMode.addItem(m_CloseFilesModeMenu[i]);
		}
		cfMode.setSelectedIndex(m_CloseFilesModeIndex);
		btpPanel.add(cfMode);

		blPanel.add("Center", btpPanel);
		panel7.add("Center", blPanel);

		panel8.setBorder(new TitledBorder("NIST Time Server"));
		panel8.add("North", pabt);
		JPanel p3a = new JPanel(new BorderLayout());
		JPanel p31bl = new JPanel(gl);
		JPanel p31bt = new JPanel(gl);

		p31bl.setBorder(new EmptyBorder(3, 10, 3, 10));
		p31bl.add(new JLabel("Use server", SwingConstants.LEFT));
		p31bl.add(new JLabel("Server address", SwingConstants.LEFT));
		p31bl.add(new JLabel("Polling interval", SwingConstants.LEFT));
		p31bl.add(new JLabel("Max zoom offset", SwingConstants.LEFT));
		p3a.add("West", p31bl);

		p31bt.setBorder(new EmptyBorder(3, 3, 3, 3));
		final JCheckBox pUseNistTimeServer = new JCheckBox();
		pUseNistTimeServer.setSelected(m_UseNistTimeServer);
		p31bt.add(pUseNistTimeServer);

		final JTextField pNistTimeServer = new JTextField();
		pNistTimeServer.setText(m_NistTimeServer);
		pNistTimeServer.setPreferredSize(new Dimension(250, 12));
		p31bt.add(pNistTimeServer);

		final JComboBox nistServerPollingIntervalMode = new JComboBox();
		for (int i = 0; i < m_NistTimeServerPollingIntervalModeMenu.length; i++) {
			if (i > 0) {
				nistServerPollingIntervalMode.addItem(m_NistTimeServerPollingIntervalModeMenu[i] + " seconds");
			} else {
				// Entry 0 is labelled "No polling" instead of "0 seconds".
				nistServerPollingIntervalMode.addItem("No polling");
			}
		}
		nistServerPollingIntervalMode.setSelectedIndex(m_NistTimeServerPollingModeIndex);
		p31bt.add(nistServerPollingIntervalMode);
		final JComboBox timeGraphMaxZoomMode = new JComboBox();
		for (int i = 0; i < m_TimeGraphMaxZoomOffsetModeMenu.length; i++) {
			if (i > 0) {
				timeGraphMaxZoomMode.addItem(m_TimeGraphMaxZoomOffsetModeMenu[i] + " msecs");
			} else {
				// Entry 0 is labelled "No limit".
				timeGraphMaxZoomMode.addItem("No limit");
			}
		}
		timeGraphMaxZoomMode.setSelectedIndex(m_TimeGraphMaxZoomOffsetModeIndex);
		p31bt.add(timeGraphMaxZoomMode);

		p3a.add("East", p31bt);
		panel8.add("Center", p3a);

		panel5.setBorder(new TitledBorder("Seismometer"));
		panel5.add("North", pabt);
		JPanel panel_5_2 = new JPanel(new BorderLayout());
		JPanel p52l = new JPanel(gl);
		JPanel p52t = new JPanel(gl);

		p52l.setBorder(new EmptyBorder(3, 10, 3, 10));
		p52l.add(new JLabel("Show seismic data", SwingConstants.LEFT));
		p52l.add(new JLabel("Serial port", SwingConstants.LEFT));
		p52l.add(new JLabel("Sampling frequency", SwingConstants.LEFT));
		p52l.add(new JLabel("Offset", SwingConstants.LEFT));
		p52l.add(new JLabel("Range (default = 2000)", SwingConstants.LEFT));
		panel_5_2.add("West", p52l);

		p52t.setBorder(new EmptyBorder(3, 3, 3, 3));
		final JCheckBox ssData = new JCheckBox();
		ssData.setSelected(m_ShowSeismometer);
		p52t.add(ssData);

		final JComboBox sComPort = new JComboBox();
		int selectedComPort = 0;
		// Ports are re-enumerated on every opening. m_SerialPortIndex is a position in this list,
		// so the same index can point at a different port once ports change. An index outside the
		// list falls back to 0; for example, index 5 with 3 ports selects port 0.
		m_AvailableSerialPorts = SerialPort.getCommPorts();
		for (int i = 0; i < m_AvailableSerialPorts.length; i++) {
			if (m_InitPortVerbose) {
				System.out.println(
						"   [" + i + "] " + m_AvailableSerialPorts[i].getSystemPortName() + ": " + 
								m_AvailableSerialPorts[i].getDescriptivePortName() + " - " + 
								m_AvailableSerialPorts[i].getPortDescription());
			}
			sComPort.addItem(
					m_AvailableSerialPorts[i].getSystemPortName() + ": " + 
							m_AvailableSerialPorts[i].getPortDescription());
			if (i == m_SerialPortIndex) {
				selectedComPort = i;
			}
		}
		final JTextField sSamplingFrequency = new JTextField();
		final JTextField sOffset = new JTextField();
		final JTextField sRange = new JTextField();
		if (m_HasSeismometer) {
			// setSelectedIndex(0) on an empty combo would throw.
			if (sComPort.getModel().getSize() > 0) { // make sure there is at least one serial port connected
				sComPort.setSelectedIndex(selectedComPort);
			}
			p52t.add(sComPort);
			sSamplingFrequency.setText("" + m_SeismometerFrequency);
			p52t.add(sSamplingFrequency);
			sOffset.setText("" + m_SeismometerOffset);
			p52t.add(sOffset);
			sRange.setText("" + m_SeismometerRange);
			p52t.add(sRange);
		}
		if (m_HasSeismometer) {
			panel_5_2.add("Center", p52t);
			panel5.add("Center", panel_5_2);
		}

		panel6.setBorder(new TitledBorder("Mount settings"));
		panel6.add("North", pabt);
		JPanel panel_6_1 = new JPanel(new BorderLayout());
		JPanel p61l = new JPanel(gl);
		JPanel p61t = new JPanel(gl);
		JPanel p62 = new JPanel(gl);
		p61l.setBorder(new EmptyBorder(3, 10, 3, 10));

		// Only command rows whose column 6 is "2" get a label, a choice combo and a checkbox. The
		// three loops below must visit those rows in the same order so each row's label, combo and
		// checkbox line up. For example, "Check tracking" becomes the label "Check if tracking
		// is:".
		for (int i = 0; i < m_MountCommandSet.length; i++) {
			if (m_MountCommandSet[i][SEQUCOL].equals("2")) {
				p61l.add(new JLabel(m_MountCommandSet[i][DESTCOL].replace("Check", "Check if") + " is:", SwingConstants.LEFT));
			}
		}
		panel_6_1.add("West", p61l);

		p61t.setBorder(new EmptyBorder(3, 3, 3, 3));
		ArrayList<JComboBox> mscombo = new ArrayList<JComboBox>();
		int comboNr = 0;
		for (int i = 0; i < m_MountCommandSet.length; i++) {
			if (m_MountCommandSet[i][SEQUCOL].equals("2")) {
				mscombo.add(comboNr, new JComboBox());
				// Column 9 holds the choices, separated by "~".
				String[] items = m_MountCommandSet[i][RONACOL].split("~");
				for (String s : items) {
					mscombo.get(comboNr).addItem(s);
				}
				p61t.add(mscombo.get(comboNr));
				mscombo.get(comboNr).setEnabled(mountCanHandleCommand(i));
				// Saved entries are read by position among the "2" rows: [1] is the selected
				// choice and [2] is 1 when checked. With an empty list, every combo stays on its
				// first choice and every checkbox is unchecked.
				if (m_CheckMountSettingsIndexesList.size() > 0) {
					mscombo.get(comboNr).setSelectedIndex(m_CheckMountSettingsIndexesList.get(comboNr)[1]);
				}
				comboNr++;
			}
		}
		panel_6_1.add("Center", p61t);

		int cbIndex = 0;
		p62.setBorder(new EmptyBorder(3, 3, 3, 3));
		// Sized to the full command set, but only the first cbIndex slots are filled.
		final JCheckBox[] mscb = new JCheckBox[m_MountCommandSet.length];
		for (int i = 0; i < m_MountCommandSet.length; i++) {
			if (m_MountCommandSet[i][SEQUCOL].equals("2")) {
				mscb[cbIndex] = new JCheckBox();
				if (m_CheckMountSettingsIndexesList.size() > 0) {
					mscb[cbIndex].setSelected(m_CheckMountSettingsIndexesList.get(cbIndex)[2] == 1);
				}
				p62.add(mscb[cbIndex]);
				mscb[cbIndex].setEnabled(mountCanHandleCommand(i));
				cbIndex++;
			}
		}
		panel_6_1.add("East", p62);
		panel6.add("Center", panel_6_1);
		// The constraints object is reused; each panel gets its own grid position before being
		// added.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		panel.add(panel_a, constraints); // Licence
		constraints.gridx = 0;
		constraints.gridy = 1;
		panel.add(panel_e, constraints); // Mount
		constraints.gridx = 0;
		constraints.gridy = 2;
		panel.add(panel4, constraints); // Lay-out
		constraints.gridx = 0;
		constraints.gridy = 0;
		panel1.add(panel7, constraints); // Processing
		constraints.gridx = 0;
		constraints.gridy = 0;
		panel2.add(panel8, constraints); // NIST Time
		constraints.gridx = 0;
		constraints.gridy = 1;
		if (m_HasSeismometer) {
			panel2.add(panel5, constraints); // Seismometer setup
		}
		constraints.gridx = 0;
		constraints.gridy = 0;
		panel3.add(panel6, constraints); // Command setup
		// Tabs are at indices 0..3. m_LastSelectedPrefsTab must lie in that range, or
		// setSelectedIndex throws IndexOutOfBoundsException.
		tabbedPane.addTab("General", icon, panel, "E-mail address, mount, and lay-out");
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
		tabbedPane.addTab("Processing", icon, panel1, "Processing options");
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
		tabbedPane.addTab("Auxiliary", icon, panel2, "Auxiliary devices");
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);
		tabbedPane.addTab("Miscellaneous", icon, panel3, "Miscellaneous settings");
		tabbedPane.setMnemonicAt(3, KeyEvent.VK_4);
		mmp.getContentPane().add("North", Box.createRigidArea(new Dimension(450, 10)));
		mmp.getContentPane().add("Center", tabbedPane);
		tabbedPane.setSelectedIndex(m_LastSelectedPrefsTab);

		JPanel buttonPanel = new JPanel();
		JButton buttonSave = new JButton("Accept");
		buttonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// A number field that does not parse keeps the dialog open, with nothing applied.
				try {
					Integer.parseInt(mPort.getText().trim());
					if (m_HasSeismometer) {
						Integer.parseInt(sSamplingFrequency.getText().trim());
						Integer.parseInt(sOffset.getText().trim());
						Integer.parseInt(sRange.getText().trim());
					}
				} catch (NumberFormatException e) {
					alertBox("Preference problem", "Port, sampling frequency, offset and range must be whole numbers.");
					return;
				}
				// m_WaitForPrefsAccept stays raised until all settings are applied. Application
				// starts only once m_WaitForMainSequence is false, polling every 100 ms and
				// ignoring interruption.
				m_WaitForPrefsAccept = true;
				if (m_WaitForMainSequence) {
					showText(m_TextStatus, "Waiting for start of sequence before applying new settings.");
				}
				while (m_WaitForMainSequence) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
					}
				}
				// The open tab is remembered on every accept, so the next opening starts on it.
				m_LastSelectedPrefsTab = tabbedPane.getSelectedIndex();
				if (!pEMail.getText().equals(oldEMail)) {
					m_EMail = pEMail.getText().trim();
					m_SavePrefs = true;
				}
				if (!pSName.getText().equals(oldSitename)) {
					m_Sitename = pSName.getText().trim();
					m_SavePrefs = true;
				}
				// A protocol change drops the connection and marks the server inactive, unless the
				// mount is simulated.
				if (pMProtocol.getSelectedIndex() != oldCommandMode) {
					m_CommandMode = pMProtocol.getSelectedIndex();
					if (!m_TestModeSimulateMount) {
						m_ResetConnection = true;
						m_ServerIsActive = false;
					}
					m_SavePrefs = true;
				}
				if (!mIPAddress.getText().trim().equals(oldMountIPAddress)) {
					m_MountTCPIPAdress = mIPAddress.getText().trim();
					if (!m_TestModeSimulateMount) {
						m_ResetConnection = true;
					}
					setTheTitle();
					m_SavePrefs = true;
				}
				if (Integer.parseInt(mPort.getText().trim()) != oldPort) {
					m_MountTCPIPPort = Integer.parseInt(mPort.getText().trim());
					if (!m_TestModeSimulateMount) {
						m_ResetConnection = true;
					}
					setTheTitle();
					m_SavePrefs = true;
				}
				if (wrMode.getSelectedIndex() != oldWindowRatioModeIndex) {
					m_WindowRatioModeIndex = wrMode.getSelectedIndex();
					// The ratio index maps to GRAPHRATIO = index + 1. For example, "3:1" (index 2)
					// gives 3.0 and TOTALRATIO = 2 * 3.0 + 1.0 = 7.0.
					GRAPHRATIO = m_WindowRatioModeIndex + 1.0;
					TEXTBOXRATIO = 1.0;
					TOTALRATIO = 2.0 * GRAPHRATIO + TEXTBOXRATIO;
					updateWindowComponents();
				}
				if (pMode.getSelectedIndex() != oldPollModeIndex) {
					// The new polling choice is only staged here; m_PollingModeIndex keeps its
					// value.
					m_NewPollModeIndex = pMode.getSelectedIndex();
					m_PollingModeMenuChanged = true;
					m_SavePrefs = true;
				}
				if (rrMode.getSelectedIndex() != oldRunningRangeModeIndex) {
					m_RunningRangeModeIndex = rrMode.getSelectedIndex();
					m_RunningRangeLength = m_RunningRangeModeMenu[m_RunningRangeModeIndex]; // in seconds
					m_SavePrefs = true;
				}
				if (pAdjustGraphsForRunningRangeLength.isSelected() != oldAdjustGraphsForRunningRangeLength) {
					m_AdjustGraphsForRunningRangeLength = pAdjustGraphsForRunningRangeLength.isSelected();
					m_RaGraphPanel.setAdjustGraphsForRunningRangeLength(m_AdjustGraphsForRunningRangeLength);
					m_SavePrefs = true;
				}
				if (rMode.getSelectedIndex() != oldReferenceModeIndex) {
					m_ReferenceModeIndex = rMode.getSelectedIndex();
					m_SavePrefs = true;
				}
				if (tModeRaDec.getSelectedIndex() != oldToleranceRaDecModeIndex) {
					m_ToleranceRaDecModeIndex = tModeRaDec.getSelectedIndex();
					m_ToleranceRaDecModeMenuChanged = true;
					m_SavePrefs = true;
				}
				if (pUseAsHATolerance.isSelected() != oldUseAsHATolerance) {
					m_UseAsHATolerance = pUseAsHATolerance.isSelected();
					m_RaGraphPanel.setUseAsHATolerance(m_UseAsHATolerance);
					m_SavePrefs = true;
				}
				if (asMode.getSelectedIndex() != oldAxisSpeedModeIndex) {
					m_AxisSpeedModeIndex = asMode.getSelectedIndex();
					// Index 0 records nothing. Index 1 records without showing. Index 2 records
					// and shows velocity. Index 3 also shows integrated displacement.
					m_RequestAxialSpeed = (m_AxisSpeedModeIndex > 0);
					m_ShowAxialSpeed = (m_AxisSpeedModeIndex > 1);
					m_ShowAxialSpeedAsDisplacement = (m_AxisSpeedModeIndex == 3);
					EnableAxialSpeed();
					m_SavePrefs = true;
				}
				if (lMode.getSelectedIndex() != oldLogModeIndex) {
					m_LogModeIndex = lMode.getSelectedIndex();
					m_SavePrefs = true;
				}
				if (dasMode.getSelectedIndex() != oldDelayAfterSlewingModeIndex) {
					m_DelayAfterSlewModeIndex = dasMode.getSelectedIndex();
					m_DelayAfterSlewing = m_DelayAfterSlewModeMenu[m_DelayAfterSlewModeIndex];
					m_SavePrefs = true;
				}
				// The m_HasSeismometer test keeps the empty combo's -1 from being stored.
				if ((tModeSeismometer.getSelectedIndex() != oldToleranceSeismometerModeIndex) && (m_HasSeismometer)) {
					m_ToleranceSeismometerModeIndex = tModeSeismometer.getSelectedIndex();
					m_ToleranceSeismometerModeMenuChanged = true;
					m_SavePrefs = true;
				}
				if (rbMode.getSelectedIndex() != oldResetBuffersAndMinMaxModeIndex) {
					m_ResetBuffersAndMinMaxModeIndex = rbMode.getSelectedIndex();
					// Only index 1 sets the slewing flag. Index 0 leaves resetting manual.
					m_ResetBuffersAndMinMaxWhenSlewing = (m_ResetBuffersAndMinMaxModeIndex == 1);
					m_SavePrefs = true;
				}
				if (dgMode.getSelectedIndex() != oldDumpGraphsModeIndex) {
					m_DumpGraphsModeIndex = dgMode.getSelectedIndex();
					// Index 0 clears both flags, leaving dumps manual.
					m_DumpGraphsWhenSlewing = (m_DumpGraphsModeIndex == 1);
					m_DumpGraphsWhenParked = (m_DumpGraphsModeIndex == 2);
					m_SavePrefs = true;
				}
				if (cfMode.getSelectedIndex() != oldCloseFilesModeIndex) {
					m_CloseFilesModeIndex = cfMode.getSelectedIndex();
					m_CloseFilesWhenSlewing = (m_CloseFilesModeIndex == 1);
					m_CloseFilesWhenParked = (m_CloseFilesModeIndex == 2);
					m_SavePrefs = true;
				}
				if (pUseNistTimeServer.isSelected() != oldUseNistTimeServer) {
					m_UseNistTimeServer = pUseNistTimeServer.isSelected();
					m_SavePrefs = true;
				}
				if (!pNistTimeServer.getText().equals(oldNistTimeServer)) {
					m_NistTimeServer = pNistTimeServer.getText().trim();
					m_SavePrefs = true;
				}
				if (nistServerPollingIntervalMode.getSelectedIndex() != oldNistServerPollingModeIndex) {
					m_NistTimeServerPollingModeIndex = nistServerPollingIntervalMode.getSelectedIndex();
					m_NistTimeServerPollingInterval =
							m_NistTimeServerPollingIntervalModeMenu[m_NistTimeServerPollingModeIndex];
					// This runs after the checkbox above, so a changed polling interval decides
					// server use: "No polling" turns it off and any other interval turns it on.
					m_UseNistTimeServer = (m_NistTimeServerPollingModeIndex > 0);
					m_SavePrefs = true;
				}
				if (timeGraphMaxZoomMode.getSelectedIndex() != oldTimeGraphMaxZoomOffsetModeIndex) {
					m_TimeGraphMaxZoomOffsetModeIndex = timeGraphMaxZoomMode.getSelectedIndex();
					m_TimeGraphMaxZoomOffset =
							m_TimeGraphMaxZoomOffsetModeMenu[m_TimeGraphMaxZoomOffsetModeIndex];
					m_SavePrefs = true;
				}
				if (m_HasSeismometer) {
					if (ssData.isSelected() != oldShowSeismometer) {
						m_ShowSeismometer = ssData.isSelected();
						// The seismometer adds a fourth graph. The graph panel is rebuilt before
						// the window layout is updated.
						if (m_ShowSeismometer) {
							NUMGRAPHS = 4;
						} else {
							NUMGRAPHS = 3;
						}
						initResultGraphPanel();
						updateWindowComponents();
						m_SavePrefs = true;
					}
					// The index is -1 when no serial port exists.
					int newSerialPortIndex = sComPort.getSelectedIndex();
					if (newSerialPortIndex != oldSerialPortIndex) {
						m_SerialPortIndex = newSerialPortIndex;
						if (!m_TestModeSimulateSeismometer) {
							m_SerialPortHasChanged = true;
						}
						m_SavePrefs = true;
					}
					if (!sSamplingFrequency.getText().equals("" + oldSeismometerFrequency)) {
						m_SeismometerFrequency = Integer.parseInt(sSamplingFrequency.getText().trim());
						m_ActualSeismometerFrequency = m_SeismometerFrequency;
						m_SavePrefs = true;
					}
					if (!sOffset.getText().equals("" + oldSeismometerOffset)) {
						m_SeismometerOffset = Integer.parseInt(sOffset.getText().trim());
						m_SavePrefs = true;
					}
					if (!sRange.getText().equals("" + oldSeismometerRange)) {
						m_SeismometerRange = Integer.parseInt(sRange.getText().trim());
						m_SavePrefs = true;
					}
				}

				// Rebuilt from scratch on every accept. [0] counts every command row, so it is the
				// row's index in m_MountCommandSet; [1] is the chosen item; [2] is 1 when checked.
				// For example, if only rows 1 and 3 are "2" rows, the entries start with 1 and 3.
				m_CheckMountSettingsIndexesList.clear();
				int cIndex = 0;
				int comboIndex = 0;
				for (int i = 0; i < m_MountCommandSet.length; i++) {
					if (m_MountCommandSet[i][SEQUCOL].equals("2")) {
						int selectedItem = mscombo.get(comboIndex).getSelectedIndex();
						int[] intCheckMountSettingsList = { 0, 0, 0 };
						intCheckMountSettingsList[0] = cIndex;
						intCheckMountSettingsList[1] = selectedItem;
						if (mscb[comboIndex].isSelected()) {
							intCheckMountSettingsList[2] = 1;
						} else {
							intCheckMountSettingsList[2] = 0;
						}
						m_CheckMountSettingsIndexesList.add(intCheckMountSettingsList);
						comboIndex++;
					}
					cIndex++;
				}
				// Raised on every accept, even when no mount setting changed.
				m_CheckMountSettings = true;
				m_WaitForPrefsAccept = false;
				// Disposing releases the dialog's native resources and ends the blocking
				// setVisible call.
				mmp.setVisible(false);
				mmp.dispose();
			}
		});
		// Cancel discards the dialog values. Anything the chooser button already changed stays
		// changed.
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				mmp.setVisible(false);
				mmp.dispose();
			}
		});
		buttonPanel.add(buttonSave);
		buttonPanel.add(buttonCancel);
		mmp.getContentPane().add("South", buttonPanel);

		mmp.pack();
		// Centres the dialog on the screen. For example, a 1920-pixel-wide screen and a
		// 500-pixel-wide dialog give x = 960 - 250 = 710.
		mmp.setLocation((int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - mmp.getWidth() / 2),
				(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - mmp.getHeight() / 2));
		mmp.setVisible(true);
	}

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
        final String[] fftText = getFFTText();
        // Element 0 is the title and element 1 is the label for switching to the other mode.
        final JDialog fftBox = new JDialog(m_Frame, fftText[0], true);
        fftBox.getContentPane().setLayout(new BorderLayout());
        final JPanel graphHolder = new JPanel(new GridLayout(1, 1, 0, 0));
        graphHolder.setSize(m_FFTBoxWidth, m_FFTBoxHeight);
        graphHolder.setPreferredSize(new Dimension(m_FFTBoxWidth, m_FFTBoxHeight));
        FFTGraphPanel = new FTPanel(m_FFTBoxWidth, m_FFTBoxHeight, Color.yellow);
        FFTGraphPanel.setSize(m_FFTBoxWidth, m_FFTBoxHeight);
        FFTGraphPanel.setPreferredSize(new Dimension(m_FFTBoxWidth, m_FFTBoxHeight));
        FFTGraphPanel.setDimension(new Dimension(m_FFTBoxWidth, m_FFTBoxHeight));
        FFTGraphPanel.setLocation(0, 0);
        FFTGraphPanel.setType(m_FFTModeIsFrequency);
        graphHolder.add(FFTGraphPanel);
        FFTGraphPanel.setSeismometerFrequency(m_ActualSeismometerFrequency);
        FFTGraphPanel.setMountFrequency(m_ActualMountFrequency);
        FFTGraphPanel.setModeText("FFT");
        m_FTGraphImg = FFTGraphPanel.getImage();
        FFTGraphPanel.setImage((BufferedImage) m_FTGraphImg);
        FTGraphGraphics = (Graphics2D) FFTGraphPanel.getGraphics();
        FFTGraphPanel.setActive();
        FFTGraphPanel.setVisible(true);
        fftBox.getContentPane().add("North", graphHolder);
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
                graphHolder.setSize(width, height);
                graphHolder.setPreferredSize(new Dimension(width, height));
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
        String[] fftText = new String[2];
        if (m_FFTModeIsFrequency) {
            fftText[0] = "FFT Wave Frequency Spectrum [Hz]";
            fftText[1] = "Period";
        } else {
            fftText[0] = "FFT Wave Period Spectrum [s]";
            fftText[1] = "Frequency";
        }
        return fftText;
    }

    /**
     * Trims every series back to one below the shortest RA/Dec series, so a partial pair is
     * dropped. With indexes 10 and 9, all become 8, and a result below -1 is clamped to -1. Slot 0
     * is ignored when finding the minimum, and m_MaxMountValues/m_MinMountValues must have at
     * least four rows.
     */
    public void dropData(String reason) {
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
        boolean areValid = true;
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
                    byte[] serialPortInput = new byte[m_SerialPort.bytesAvailable()];
                    m_SerialPort.readBytes(serialPortInput, serialPortInput.length);
                    input = new String(serialPortInput);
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
                        // Adding the offset centres the stored value on zero, as the graph does:
                        // real readings are stored as read, simulated ones shifted down by the
                        // offset. The threshold is a percentage of the range: 2000 * 5 / 100 = 100
                        // for a tolerance of 5.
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
                    if (m_FilesAreOpen) try { m_SeismometerData.writeBytes(m_RaGraphPanel.formatHMS(secondsFromStart) + "\t" + seismicValue + "\t" + (seismicValue + m_SeismometerOffset) + "\t"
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
            boolean problem23 = false;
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
  
    public void adjustArrayLengths () {
		//This method will adjust the data Array sizes to the current graph panel width
		int newWidth = (m_GraphPanelWidth/m_HorizontalScale)+1;
		for (int i = 0; i < m_MountDataRows; i++) {
			m_MountValues[i] = Arrays.copyOf(m_MountValues[i], newWidth);
			m_MountStdev[i] = Arrays.copyOf(m_MountStdev[i], newWidth);
		}
		//adjust the seismometer
		for (int x = 0; x < 2; x++) {
			m_SeismometerValues[x] = Arrays.copyOf(m_SeismometerValues[x], newWidth*m_SeismometerFrequency);
		}
		m_SeismometerStDev = Arrays.copyOf(m_SeismometerStDev, newWidth*m_SeismometerFrequency);
		//adjust the deltaTime values
		for (int x = 0; x < 5; x++) {
			m_DeltaTimeValues[x] = Arrays.copyOf(m_DeltaTimeValues[x], newWidth);
		}
		//adjust the Axis Speed
		for (int x = 0; x < 10; x++) {
			m_MountAxisSpeed[x] = Arrays.copyOf(m_MountAxisSpeed[x], newWidth);
		}
		for (int i = 0; i < m_MountValueIndex.length; i++) {
			m_MountValueIndex[i] = Math.min(m_MountValueIndex[i], m_MaxYValueIndex);
		}
		m_DeltaTimeValueIndex = m_MaxYValueIndex - 1;
    }
    
    public String md5(String md5, boolean checkLicenceOn) {
    	String toReturn = "";
    	String md5String = "MM" + md5 + "LICENCE_SALT_PLACEHOLDER";
    	if (checkLicenceOn) {
    		md5String += "1";
    	} else {
    		md5String += "0";
    	}
        try {
        	byte[] bytesOfMessage = md5String.getBytes(StandardCharsets.UTF_8);
        	byte[] digest = MessageDigest.getInstance("MD5").digest(bytesOfMessage);
        	StringBuilder sb = new StringBuilder();
        	for (byte b : digest) {
        		sb.append(String.format("%02x", b));
        	}
        	toReturn = sb.toString();
        } catch (Exception e) {}
        return toReturn;
    }
	
	public boolean checkLicence(boolean verify) {
		StringBuilder result = new StringBuilder();
		String toReturn = "";
		String userEmail = m_EMail;
		if (userEmail == "") {userEmail = m_Sitename;}
		if (userEmail == "") {userEmail = m_MountName;}
		if (userEmail == "") {userEmail = m_MountID;}
		if (userEmail == "") {userEmail = "";}
		String licenceKey = this.md5(userEmail, false);
		String premiumKey = this.md5(userEmail, true);
		boolean isKeyCorrect = false;
		Boolean isItMe = checkIfItIsMe();
		int noKeySent = 0;

		try {
			String charset = StandardCharsets.UTF_8.name();
			String query = null;
			if (verify) {
				query = String.format("email=%s&observatory=%s&mountname=%s&firmware=%s&mountid=%s&MMversion=%s&latitude=%s&longitude=%s&elevation=%s",
					URLEncoder.encode(userEmail, charset),
					URLEncoder.encode(m_Sitename, charset),
					URLEncoder.encode(m_MountName, charset),
					URLEncoder.encode(m_Firmware, charset),
					URLEncoder.encode(m_MountID, charset),
					URLEncoder.encode(m_VersionNo, charset),
					URLEncoder.encode(m_Latitude+"", charset),
					URLEncoder.encode(m_Longitude+"", charset),
					URLEncoder.encode(m_Elevation+"", charset)
					);
			} else {
				query = String.format("email=%s&observatory=%s&MMversion=%s",
						URLEncoder.encode(userEmail, charset),
						URLEncoder.encode(m_Sitename, charset),
						URLEncoder.encode(m_VersionNo, charset)
						);
			}
			String url = "http://www.licence-check.example/checklicence.php";
			URL obj = null;
			if (isItMe) {
				obj = new URL(url+"?"+query+"&itisme=ja");
			} else {
				obj = new URL(url+"?"+query);
			}
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setConnectTimeout(5000); // five second timeout
			con.setRequestProperty("Accept-Charset", charset);
			con.setRequestMethod("GET");
			BufferedReader in = new BufferedReader( new InputStreamReader(con.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				result.append(inputLine);
			}
			in.close();

		} catch (Exception e) {
		}
		
		String[] resultArray = result.toString().split("~");
        if (resultArray.length >= 4) {
        	isKeyCorrect = resultArray[3].equals(premiumKey);
        } else {
        	isKeyCorrect = false;
        }
		return isKeyCorrect;
	}

	public void getMountInfo() {
		String mountValue = "";
		if (mountCanHandleCommand(FIRDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, FIRDATA); if (mountValue != "") {m_Firmware = mountValue;}
		}
		if (mountCanHandleCommand(PRODATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, PRODATA); if (mountValue != "") {m_MountName = mountValue;}
		}
		if (mountCanHandleCommand(MIDDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, MIDDATA); if (mountValue != "") {m_MountID = mountValue;}
		}
		if (mountCanHandleCommand(UTCDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, UTCDATA);
			m_MountUTCOffset = getUTCOffset(mountValue);
		}
	}
	
	public void checkMountSettings() {
		//These strings are hardcoded to retrieve the necessary information from the check mount settings string. For each mount, there should be a check of all the commands, and their correct orders!
		String mountValue = "";
		boolean isCorrectMountSetting = true;
		//true is correct SetMountething, false is not correct
		
		String message = "";
		String messageEnd = " in the mount!<BR>Correct this through the (virtual) keypad.<BR><BR>This message can be disabled in Preferences/Edit/Miscellaneous.";
		if (m_CheckMountSettingsIndexesList.size() > 0 && !m_TestModeSimulateMount) {
			for (int i=0; i < m_CheckMountSettingsIndexesList.size(); i++) {
				//So!! here one goes through the list of index values that point to the mount values that need to be set for the GUI to work properly
				int[] settingIndex = m_CheckMountSettingsIndexesList.get(i);
				
				if (mountCanHandleCommand(settingIndex[0]) && m_MountCommandSet[settingIndex[0]][1+m_CommandMode] != "" &&
						m_MountCommandSet[settingIndex[0]][6].equals("2") && settingIndex[2] == 1) {
					// "index" is the index of the commandSet and "mode=.." only the mode, while settingNo is the index of the elements in the mount command element to check
					int index = settingIndex[0]; int mode = m_CommandMode; int settingNo = settingIndex[1];
					//now get the two String[] arrays: one with the texts about the correct settings, and one with the command codes!
					//That is why it is so VERY important to keep (all!) the command sets same sequence!!! otherwise all hell breaks loose ...
					String[] mountDescriptions = m_MountCommandSet[index][RONACOL].split("~");
					String[] mountSettings = m_MountCommandSet[index][LXROCOL + mode].split("~");
					
					//here one checks whether the settings in the mount are as they should be!
					
					//Let us add this extra check for the 10Micron mount
					if (mountSettings[0].equals(":PRlist#") && m_MountName.toLowerCase().indexOf("10micron") != -1) {
						String mmTempResponse = requestMountData(m_Writer, m_Reader, TR1DATA);
						while (!mmTempResponse.equals("c")) {
							mmTempResponse = requestMountData(m_Writer, m_Reader, TR2DATA);
							String mountSettingsArray[] = mmTempResponse.split(";");
							for (String singleSetting : mountSettingsArray) {
								String valuePairs[] = singleSetting.split(",");
								String settingName = "Follow object";
								if (singleSetting.indexOf(settingName) != -1) {
									if (!valuePairs[3].equals("0")) { //Off = 0
										isCorrectMountSetting = false;
										message = settingName + " is ON";
										addToLogFile("WRONG SET-UP: " + message + "!");
										alertBox("Mount set-up", message + messageEnd);
									} else {
										message = settingName + " is OFF";
										addToLogFile("Verified that " + message);
									}
								}
								settingName = "Tracking correction";
								if (singleSetting.indexOf(settingName) != -1) {
									if (!valuePairs[3].equals("0.000")) {
										isCorrectMountSetting = false;
										message = settingName + " is set to " + valuePairs[3] + "%";
										addToLogFile("WRONG SET-UP: " + message + "!");
										alertBox("Mount set-up", message + messageEnd);
									} else {
										message = settingName + " is set to " + valuePairs[3] + "%";
										addToLogFile("Verified that " + message);
									}
								}
								settingName = "Tracking speed";
								if (singleSetting.indexOf(settingName) != -1) {
									if (!valuePairs[3].equals("0")) {
										isCorrectMountSetting = false;
										message = settingName + " is set to " + valuePairs[5 + Integer.parseInt(valuePairs[3])];
										addToLogFile("WRONG SET-UP: " + message + "!");
										alertBox("Mount set-up", message + messageEnd);
									} else {
										message = settingName + " is set to " + valuePairs[5];
										addToLogFile("Verified that " + message);
									}
								}
							}
						}
					} else {
						mountValue = requestMountData(m_Writer, m_Reader, settingIndex[0]);
						if (!mountValue.equals(mountSettings[settingIndex[1]])) {
							isCorrectMountSetting = false;
							message = m_MountCommandSet[index][DESLCOL] + " is not set to \"" + mountDescriptions[settingIndex[1]] + "\"";
							alertBox("Mount set-up", message + messageEnd);
							addToLogFile("WRONG SET-UP: " + m_MountCommandSet[index][DESLCOL] + " is not set to \"" + mountDescriptions[settingIndex[1]] + "\" in the mount!");
						} else {
							addToLogFile("Verified that " + m_MountCommandSet[index][DESLCOL] + " is correctly set to \"" + mountDescriptions[settingIndex[1]] + "\" in the mount.");
						}
					}
				}
			}
		}
		m_CheckMountSettings = false;
	}
	
	public void getMountPosition() {
		String mountValue = "";
		if (mountCanHandleCommand(RESDATA)) {
			requestMountData(m_Writer, m_Reader, RESDATA);
		}
		if (mountCanHandleCommand(LATDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, LATDATA); if (mountValue != "") {m_Latitude = makeDecimal(mountValue);}
		}
		if (mountCanHandleCommand(LONDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, LONDATA);
			if (mountValue != "") {
				if (m_CommandMode == CMDMODELX200) {
					m_Longitude = -makeDecimal(mountValue);
				} else {
					m_Longitude = makeDecimal(mountValue);
				}
			}
		}
		if (mountCanHandleCommand(ELEDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, ELEDATA);
			if (isNumeric(mountValue)) {m_Elevation = Double.parseDouble(mountValue);}
		}
	}
	
	public void getTargetCoordinates() {
		String mountValue = "";
		boolean currentRADECValues = false;
		if (mountCanHandleCommand(RESDATA)) {
			requestMountData(m_Writer, m_Reader, RESDATA);
		}
		if (mountCanHandleCommand(TRADATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, TRADATA);
			if (mountValue != "") {m_TargetRA = makeDecimal(mountValue);}
			if (m_TargetRA == 360) { //when incorrect values are read back from mount
				mountValue = requestMountData(m_Writer, m_Reader, RASDATA);
				if (mountValue != "") {m_TargetRA = Math.min(24, makeDecimal(mountValue));}
				currentRADECValues = true;
			}
		}
		if (mountCanHandleCommand(TDEDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, TDEDATA);
			if (mountValue != "") {m_TargetDEC = makeDecimal(mountValue);}
			if (m_TargetDEC == 360) { //when incorrect values are read back from mount
				mountValue = requestMountData(m_Writer, m_Reader, DECDATA);
				if (mountValue != "") {m_TargetDEC = Math.min(90, makeDecimal(mountValue));}
				currentRADECValues = true;
			}
		}
		m_TargetCoordinates[2] = m_TargetRA;
		m_TargetCoordinates[3] = m_TargetDEC;
		showText(m_TextStatus, "Target RA/DEC: " + this.m_RaGraphPanel.formatHMS(m_TargetRA) + ", " + this.m_RaGraphPanel.formatHMS(m_TargetDEC));
		addToLogFile("Target RA/DEC: " + this.m_RaGraphPanel.formatHMS(m_TargetRA) + ", " + this.m_RaGraphPanel.formatHMS(m_TargetDEC));
		if (currentRADECValues) {
			showText(m_TextStatus, "Target RA/DEC set to current RA/DEC values...");
			showText(m_TextStatus, "Slew the scope to receive actual RA/DEC values!");
			addToLogFile("Target RA/DEC set to current RA/DEC values...");
			addToLogFile("Slew the scope to receive actual RA/DEC values!");
		}
	}

	public void getInitialMountAttitude() {
		String mountValue = "";
		if (mountCanHandleCommand(SIDDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, SIDDATA); if (mountValue != "") {m_PierSide = mountValue;}
		}
		if (mountCanHandleCommand(RESDATA)) {
			requestMountData(m_Writer, m_Reader, RESDATA);
		}
		if (mountCanHandleCommand(ALTDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, ALTDATA); if (mountValue != "") {m_Altitude = mountValue;}
		}
		if (mountCanHandleCommand(AZIDATA)) {
			mountValue = requestMountData(m_Writer, m_Reader, AZIDATA); if (mountValue != "") {m_Azimuth = mountValue;}
		}
	}	

	public void addMountAttitudeToFile(DataOutputStream output) {
		try {
			output.writeBytes("Telescopes are "+ m_PierSide + " of the mount, pointing at azimuth " + m_Azimuth + ", altitude " + m_Altitude + "\r\n");
		} catch (Exception e1) {
		}
	}

	public void addMountChecksToFile(DataOutputStream output) {
		try {
			output.writeBytes("Mount set-up is checked for:\r\n");
			for (int i=0; i < m_CheckMountSettingsIndexesList.size(); i++) {
				int[] settingIndex = m_CheckMountSettingsIndexesList.get(i);
				if (mountCanHandleCommand(settingIndex[0])) {
					if (m_MountCommandSet[settingIndex[0]][6].equals("2") && settingIndex[2] == 1) {
						// "index" is the index of the commandSet, while settingNo is the index of the elements in the mount command element to check
						int index = settingIndex[0]; int settingNo = settingIndex[1];
						//get the String[] array with the texts about the correct settings
						String[] mountDescriptions = m_MountCommandSet[index][RONACOL].split("~");
						output.writeBytes("   " + m_MountCommandSet[index][DESLCOL] + ", which should be set to \"" + mountDescriptions[settingNo] +"\".\r\n");
					}
				}
			}
		} catch (Exception e1) {
		}
	}

	public void addMinMaxToLog() {
		addToLogFile("==========================================");
		for (int i=2; i < m_MountDataRows; i++) {
				addToLogFile("Minimum value " + m_MountCommandSet[i][DESLCOL] + ": " + this.m_RaGraphPanel.formatHMS(m_MinMountValues[0][i]));
				addToLogFile("Maximum value " + m_MountCommandSet[i][DESLCOL] + ": " + this.m_RaGraphPanel.formatHMS(m_MaxMountValues[0][i]));
				addToLogFile("Range Min-Max " + m_MountCommandSet[i][DESLCOL] + ": " + String.format("%.2f", ((m_MaxMountValues[0][i]-m_MinMountValues[0][i])*3600D)).replace(",", ".")+"\'\'");
				addToLogFile("Maximum STDEV " + m_MountCommandSet[i][DESLCOL] + ": " + String.format("%.2f", (m_MaxStDev[i]*3600D)).replace(",", ".") + "\'\'");
				addToLogFile("");
		}
		addToLogFile("==========================================");
	}
	
	/** Compute a simple linear regression. */
	public class LinearRegression {
	    private final double intercept, slope;
	    private final double r2;
	    private final double svar0, svar1;

	    public LinearRegression(double[][] data, int minIndexValue, int maxIndexValue, int yRow) {
	        // compute summary statistics
	        double sumx = 0.0, sumy = 0.0, sumx2 = 0.0;
	        for (int i= minIndexValue; i < maxIndexValue; i++) {
	            sumx  += data[0][i];
	            sumx2 += data[0][i] * data[0][i];
	            sumy  += data[yRow][i];
	        }
	        double xbar = sumx / (maxIndexValue-minIndexValue);
	        double ybar = sumy / (maxIndexValue-minIndexValue);

	        // perform best fit line
	        double xxbar = 0.0, yybar = 0.0, xybar = 0.0;
	        for (int i= minIndexValue; i < maxIndexValue; i++) {
	            xxbar += (data[0][i] - xbar) * (data[0][i] - xbar);
	            yybar += (data[yRow][i] - ybar) * (data[yRow][i] - ybar);
	            xybar += (data[0][i] - xbar) * (data[yRow][i] - ybar);
	        }
	        slope  = xybar / xxbar;
	        intercept = ybar - slope * xbar;

	        // perform variance estimates
	        double ssr = 0.0;
	        double svar = 0.0;
	        for (int i= minIndexValue; i < maxIndexValue; i++) {
	            double fit = slope*data[0][i] + intercept;
	            ssr += (fit - data[yRow][i]) * (fit - data[yRow][i]);
	            double fit2 = slope*data[0][i] + intercept;
	            svar += (fit2 - ybar) * (fit2 - ybar);
	        }
	        double dof = (maxIndexValue-minIndexValue) - 2;
	        r2 = svar / yybar;
	        svar  = ssr  / dof;
	        svar1 = svar / xxbar;
	        svar0 = svar/(maxIndexValue-minIndexValue) + xbar*xbar*svar1;
	    }

	    public double intercept() {
	        return intercept;
	    }

	    public double slope() {
	        return slope;
	    }

	    public double R2() {
	        return r2;
	    }

	    public double interceptStdErr() {
	        return Math.sqrt(svar0);
	    }

	    public double slopeStdErr() {
	        return Math.sqrt(svar1);
	    }

	    public double predict(double x) {
	        return slope*x + intercept;
	    }

	    public String toString() {
	        StringBuilder s = new StringBuilder();
	        s.append(String.format("%.2f n + %.2f", slope(), intercept()));

	        // print R^2
	        s.append("  (R^2 = " + String.format("%.3f", R2()) + ")");
	        return s.toString();
	    }

	}
	
	public void checkTime() { //Polls the time server and records the difference between PC time and server time
		NTPUDPClient timeClient = new NTPUDPClient();
		boolean isAllOK = true;
		try {
			timeClient.open();
			timeClient.setSoTimeout(2000);
		} catch (SocketException e1) {
		}

		InetAddress inetAddress = null;
		TimeInfo timeInfo = null;
		long pcTime = 0;
		try {
			inetAddress = InetAddress.getByName(m_NistTimeServer);
		} catch (UnknownHostException e1) {
			isAllOK = false;
		}
		if (isAllOK) {
			try {
				inetAddress.isReachable(200);
				pcTime = getPcTime();
				timeInfo = timeClient.getTime(inetAddress);
			} catch (NullPointerException | IOException e) {
				isAllOK = false;
			}
		}
		timeClient.close();
		if (isAllOK) {
			m_LastNISTServerPollTime = pcTime;

		    //===========================================================
		    //TimeInfo are again all in UTC Time!! So adjust for PC offset to UTC
		    //===========================================================
			long nistTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
			m_lastPC_NISTServerDifference = (nistTime-m_LastNISTServerPollTime)-(long)(m_PcUTCOffset*60*60*1000);
			if (m_NistTimeServerFailed) {
				m_LogUpdateNistTimeServerReconnected = true;
			}
			m_NistTimeServerFailed = false;
		} else {
			if (!m_NistTimeServerFailed) {
				m_LogUpdateNistTimeServerFailed = true;
			}
			m_NistTimeServerFailed = true;
		}
	}
}
