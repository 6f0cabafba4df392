import com.fazecast.jSerialComm.SerialPort;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.time.OffsetDateTime;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MountMonitor implements ItemListener, ActionListener{

	//Test modes, set from the command-line arguments
	boolean m_TestModeSimulateMount = false;
	boolean m_TestModeSimulateSeismometer = false;
	boolean m_TestDataEqualsZero = false;
	
	/**
	 * Overwritten in the constructor by the result of checkLicence.
	 */
	boolean m_HasSeismometer = true;//set from the licence check
	/**
	 * Set once a licence is found and never cleared in the constructor.
	 */
	boolean m_HadSeismometer = false;
	boolean m_ShowSeismometer = true;
	
	//Main Frame of window
	JFrame m_Frame;  //top of the display
	int m_FrameWidth = 1200;	   //Frame width in pixels
	int m_FrameHeight = 690;  //Frame height in pixels
	int m_FrameX  = 100;
	int m_FrameY = 100; //origin of the frame
	
	public Graphics2D FTGraphGraphics;
	public Image m_FTGraphImg = null;

	public JPanel resultGraphPanel; 
	public FTPanel FFTGraphPanel; 
	
	//Spacing between graph panels
	int m_GraphPanelSpacing =3;
	
	//Number of graphs
	public int NUMGRAPHS = 3;
	
	//Panel size ratios
	public double TEXTBOXRATIO = 1.0;
	
	//Total of the ratios
	public double TOTALRATIO = 1.0 * NUMGRAPHS * GRAPHRATIO+TEXTBOXRATIO;

	//Text boxes
	JEditorPane m_TextInput;  //right panel of the text row
	JEditorPane m_TextOutput; //middle panel of the text row
	JEditorPane m_TextStatus; //left panel of the text row
	
	//Horizontal Zoom Mode Menu	(ScrollBar)
	JCheckBoxMenuItem[] m_HorZoomModeMenuItem = new JCheckBoxMenuItem[6]; //one item per horizontal zoom mode
	//Vertical Zoom Mode Menu (ScrollBar)
	JCheckBoxMenuItem[] m_VerZoomModeMenuItem = new JCheckBoxMenuItem[4]; //one item per vertical zoom mode
	
	//Display Menu
	JMenu m_Menu, m_HelpMenu, m_PrefsMenu, m_FTMenu;
	JMenuBar m_MenuBar;
	JMenuItem[] m_ResetMenuItem  = new JMenuItem[4];
	 
	//Help Menu
	JMenuItem m_HelpMenuItem;
	JMenuItem m_WebHelpMenuItem;
	JMenuItem m_AboutMenuItem;
	
	//Preferences and Fourier menus
	JMenuItem m_PrefsMenuItem;
	JMenuItem m_FFTPeriodMenuItem;
	JMenuItem m_FFTFrequencyMenuItem;

	boolean m_AllowUpdateWindowComponents=false; //set when the frame is resized
	double m_ToleranceRaDec = 0.0; //assigned in the constructor

	int m_HorZoomIndex = 0; //selected horizontal zoom mode
	int m_VerZoomIndex = 0; //selected vertical zoom mode
	int m_PollingModeIndex = 4; //4 = 5 interrogations per second;
	/**
	 * Replaced in the constructor by the frame width before the arrays are sized, so this initial
	 * value only lasts while the object is being built.
	 */
	int m_MountDataCols = m_MaxYValueIndex; //columns of data collected
	double m_PcUTCOffset = 0;
	
	//Termination looping
	boolean m_Terminateprocessing = false; 

	String[] m_ResetMenu = {"Buffers", "Min/max", "Buffers and Min/max","New files"};
	//Horizontal zoom modes available
	int[] m_HorZoomModeMenu = {1,2,3,4,5,20}; //1x, 2x, 3x, 4x, 5x, 20x
	//Vertical zoom modes available		
	String[] m_VerZoomModeMenu = {"Data (median centred)","Tolerance","Maximum (Data,Tolerance)", "Min/Max value lines"};
	//Loop Polling modes available	
	int[] m_PollingModeMenu = {1,2,3,4,5,10}; //1Hz, 2Hz, 3Hz, 4Hz, 5Hz, 10Hz

	int[] m_RunningRangeModeMenu = {60,120,300,900,1200};	
	
	//Main Loop timer parameters 
	int m_LoopWaitTime = 1000/m_PollingModeMenu[m_PollingModeIndex]/4;//time  in milliseconds
	long m_LoopStartTime=0, m_ZuluTime=0, m_PollingStartTime=0, m_LoopEndTime=0, m_LoopDeltaTime=0, m_LoopAvgDeltaTime=0, m_LoopCorrectionTime=1;
	long m_SequenceStartTime=0, m_SequenceEndTime=0, m_SequenceDeltaTime=0;
	/**
	 * Taken from the PC clock when the object is created.
	 */
	long m_EndOfSlewTime = getPcTime();
	int m_SaveGraphCounter = 0;
	 
	 // For Serial port
	 SerialPort m_SerialPort = null;
	 /**
	  * -1 lies below every valid index into m_AvailableSerialPorts.
	  */
	 int m_SerialPortIndex = -1;
	 /**
	  * The port list is read once, when the object is created; ports attached later do not appear
	  * in it.
	  */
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
		m_FTGraphImg = (Image) FFTGraphPanel.getImage();
		FFTGraphPanel.setImage((BufferedImage)m_FTGraphImg);
		FTGraphGraphics = (Graphics2D) FFTGraphPanel.getGraphics(); 

		//************Panel for the Text boxes *****
	    
    	GridLayout textBoxButtonLayout = new GridLayout(1,0);
    	textBoxButtonLayout.setVgap(1);
    	textBoxButtonLayout.setHgap(1);
	    JPanel textBoxButtonPanel = new JPanel(textBoxButtonLayout);
	    textBoxButtonPanel.setBorder(new EmptyBorder(3, 10, 3, 10));

		// Etched border used for the text panel and the text boxes (1 = Lowered)
		EtchedBorder LightBorder;
		LightBorder = new EtchedBorder(EtchedBorder.RAISED); 
		LightBorder = new EtchedBorder(EtchedBorder.LOWERED); 
		textBoxButtonPanel.setBorder(LightBorder); 
	    
	    //Read-only (Status) Text Pane
	    m_TextStatus = new JEditorPane("text/html", "");  //status text area
	    m_TextStatus.setBorder(LightBorder); 
	    m_TextStatus.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
	    m_TextStatus.setFont(m_Frame.getFont());
	    m_TextStatus.setEditable(false);
	    // Each of the three text boxes takes a third of the frame width (1200 / 3 = 400 px) and
	    // the text row's share of the height, less the spacing between graph panels.
	    m_TextStatus.setPreferredSize(new Dimension((int)(m_FrameWidth/3.0),(int) (m_FrameHeight *(TEXTBOXRATIO/TOTALRATIO)- m_GraphPanelSpacing)));
	    textBoxButtonPanel.add(m_TextStatus);
	    
	    //Read-only (Output) Text Pane
	    m_TextOutput = new JEditorPane("text/html", ""); //console text area
	    m_TextOutput.setBorder(LightBorder); 
	    m_TextOutput.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
	    m_TextOutput.setFont(m_Frame.getFont());
	    m_TextOutput.setEditable(false);
	    m_TextOutput.setPreferredSize(new Dimension((int)(m_FrameWidth/3.0),(int) (m_FrameHeight *(TEXTBOXRATIO/TOTALRATIO)- m_GraphPanelSpacing)));
	    textBoxButtonPanel.add(m_TextOutput);
	 
	   //Read-only (Input) Text Pane
	    m_TextInput = new JEditorPane("text/html", "");
	    m_TextInput.setBorder(LightBorder); 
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
	}
