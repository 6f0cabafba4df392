import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MountMonitor implements ItemListener,ActionListener {
	
	String			m_EMail = "";
	String			m_NistTimeServer = "time.windows.com";
	boolean			m_UseNistTimeServer = true;
	int				m_NistTimeServerPollingInterval = 10;

    int				m_CommandMode = 1;

	int 			m_FrameWidth	=  1200;
	int 			m_FrameHeight	=	690;
	int 			m_FrameX		=	100;
	int 			m_FrameY		=	100;
	
	int 			m_FFTBoxWidth		=	450;								
	int 			m_FFTBoxHeight		=	200;								
	/**
	 * Centres the box horizontally: a 1920 px wide screen with a 450 px box gives 960 - 225 = 735.
	 */
	int 			m_FFTBoxX			=	(int) ((Toolkit.getDefaultToolkit().getScreenSize().getWidth()) /2.0 -  m_FFTBoxWidth/2);								
	/**
	 * Puts the bottom edge of the box at mid-screen: a 1080 px high screen with a 200 px box gives
	 * 540 - 200 = 340.
	 */
	int 			m_FFTBoxY			=	(int) ((Toolkit.getDefaultToolkit().getScreenSize().getHeight())/2.0 -  m_FFTBoxHeight/1);								
	
	
	public double GRAPHRATIO 	= NUMGRAPHS  * 1.0;
	public double TEXTBOXRATIO  = 1.0;
	/**
	 * Relies on GRAPHRATIO being declared above, since fields initialise in textual order.
	 */
	public double TOTALRATIO    = 1.0 * NUMGRAPHS * GRAPHRATIO + TEXTBOXRATIO;
	double 			m_ToleranceRaDec = 0;

	String 			m_MountName 	= "10Micron";
	String 			m_Sitename 		= "My Observatory";
	String 			m_MountTCPIPAdress = "10.0.0.10";
	int 			m_MountTCPIPPort = 3492;
	
	int 			m_ToleranceRaDecModeIndex = 0;
	boolean			m_RequestAxialSpeed = false;
	boolean			m_ShowAxialSpeed = false;
	boolean			m_ShowAxialSpeedAsDisplacement = false;
	boolean			m_UseAsHATolerance = false;
	boolean 		m_AdjustGraphsForRunningRangeLength = false;
	boolean 		m_HadSeismometer = false;
	boolean			m_ShowSeismometer = true;
	int 			m_ToleranceSeismometerModeIndex = 0;
	int 			m_WindowRatioModeIndex = 0;
	int 			m_SeismometerOffset = 300;
	int 			m_SeismometerRange = 2000;
	
	int 			m_AxisSpeedModeIndex;							
	int				m_PollingModeIndex = 4;
	int 			m_NistTimeServerPollingModeIndex = 3;
	int				m_TimeGraphMaxZoomOffsetModeIndex = 0; 
	int				m_ReferenceModeIndex = 0; 
	int				m_TimeGraphMaxZoomOffset = 0; 
	
	int				m_HorZoomIndex = 0; 						
	int				m_VerZoomIndex = 0;
	int				m_HorizontalScale = 1;
	
	static final String m_PrefsFileName = new String("MountMonitor.pref");
	
	boolean				m_ResetBuffersAndMinMaxWhenSlewing = false;
	boolean				m_DumpGraphsWhenSlewing = false; 
	boolean				m_CloseFilesWhenSlewing = false; 

	
	boolean				m_DumpGraphsWhenParked = false; 
	boolean				m_CloseFilesWhenParked = false; 
	
	String[] m_LoggingModeMenu	=	{	"All"
										,"Only when tracking" };
	
	String[] m_ReferenceModeMenu	=	{	"Median of data"
				,"Mount target coordinates" };
	
	String[] m_ResetBuffersAndMinMaxModeMenu	=	{	"Manually (Reset menu)"
														,"When slewing" }; 	
	
	String[] m_DumpGraphsModeMenu	=	{	"Manually (automatic on exit)"
											,"When slewing"
											,"When parking" };
	
	String[] m_CloseFilesModeMenu	=	{	"Manually (automatic on exit)"
											,"When slewing (opens new files)"
											,"When parking" }; 						


	
	String[] m_ToleranceRaDecModeMenu	=   {	"none"
												, "0.25''"
												, "0.50''" 									
												, "0.75''" 									
												, "1.0''" 									
												, "1.5''" 									
												, "2''"								
												, "3''"								
												, "5''"								
												, "10''"							
												, "20''"							
												, "30''"							
												, "45''"							
												, "60''" };							
	
	String[] m_ToleranceSeismometerModeMenu	=   {	 "none"
														, "10%"
														, "25%" 									
														, "50%" 									
														, "75%" 									
														, "100%" };							

	
	String[] m_AxisSpeedModeMenu	=		{ 	"Do not record"
												,"Do not show" 									
												,"Show axial velocity [''/s]" 									
												,"Show integrated displacement ['']" }; 									
	
	
	int[] m_NistTimeServerPollingIntervalModeMenu	=   {	 0 
															,10 
															,30 
															,60 
															,120 
															,300 
															,600 
															,1200 
															,1800 };
	int[] m_TimeGraphMaxZoomOffsetModeMenu	=   {	 0 
			,100 
			,500 
			,1000 
			,2000 
			,5000 
			,10000 };
	
	
	int[] m_HorZoomModeMenu	=			{	1
											,2
											,3
											,4
											,5
											,20};
	
	String[] m_VerZoomModeMenu	=		{	"Data (median centred)"
											,"Tolerance"
											,"Maximum (Data,Tolerance)"
											,"Min/Max value lines"};
	
	
	int[] m_PollingModeMenu	=			{	1
											,2
											,3
											,4
											,5
											,10};
	
	/**
	 * Each entry holds three ints, a command index, a second value and a 0/1 flag, filled from the
	 * checks section.
	 */
	ArrayList<int[]> m_CheckMountSettingsIndexesList = new ArrayList<int[]>();
	
	
	int 	m_DelayAfterSlewModeIndex	= 		0;	
	int 			m_DelayAfterSlewing	=	0;
	int 	m_ResetBuffersAndMinMaxModeIndex	= 		0;
	int 	m_DumpGraphsModeIndex				= 		0;
	int 	m_CloseFilesModeIndex				= 		0;
	int m_RunningRangeModeIndex			= 		0;
	int m_RunningRangeLength				=		60;
	int 	m_LogModeIndex					    =		0;
	
    String m_ASCOMScopeId		 					= "";
    int m_SerialPortIndex 							= -1;
	
   
	/**
	 * Reads MountMonitor.pref as "[header]" lines, each followed by one value line. Headers may
	 * come in any order, except as noted for the serial port. Headers that are absent leave the
	 * field initial values in place.
	 */
	private void readPrefs(){
		Boolean hasError = false;
		String strErrorMessage = "The MountMonitor.prefs file is not compatible with the current MountMonitor version, the following issues were detected:\n<BR>\n<BR>";
		Boolean versionFound = false;
		String line = "";

		// The relative name resolves against the working directory.
		File f = new File(m_PrefsFileName); 
		if (f. exists ()) {
			try {
				BufferedReader inputStream = new BufferedReader(new FileReader(f));
				while((line = inputStream.readLine()) != null) {
				    // Lines without "[" are skipped, so the value line after an unrecognised
				    // header is passed over too.
				    if (line.indexOf("[")!=-1) { 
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
						    if ((m_CommandMode != 0) && (m_CommandMode != 1)){
						    	hasError = true;
								strErrorMessage = strErrorMessage + line + " Index (should be " + 0 + " or " + 1 + ".\n<BR>";
						    	m_CommandMode = 0;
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
							Boolean isVersion1 = true;
							int countCheckMountCommands = 0;
							int delta = 0;
							// Every following line is read as a check entry until the exact,
							// case-sensitive closing tag, so lines in between are never treated as
							// section headers. Each entry holds up to three "~"-separated values,
							// and a non-numeric token is stored as 0.
							while (!(strCheckMountSettings = inputStream.readLine()).equals("[/Checks to be performed]")) {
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
											int index = getCharCount(m_MountCommandSet[indexes[0]][j+9-1], "~");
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
	
	
}
