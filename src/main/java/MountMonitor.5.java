import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import javax.swing.JFrame;

public class MountMonitor implements ItemListener,ActionListener
{	
	boolean m_HadSeismometer = false;
	boolean m_ShowSeismometer = true;
	
	String m_Version="("+m_VersionNo+" "+m_VersionDate+")";
	String m_EMail="";
	
	String m_NistTimeServer = "time.windows.com";
	boolean m_UseNistTimeServer = true;
	
	/**
	 * Each entry holds the three indexes of one check, written in order by savePrefs.
	 */
	ArrayList<int[]> m_CheckMountSettingsIndexesList = new ArrayList<int[]>();
	int m_CommandMode=1;
	String m_ASCOMScopeId="";
	JFrame m_Frame;
	int m_FrameWidth=1200;
	int m_FrameHeight=690;
	int m_FrameX=100;
	int m_FrameY=100;
	int m_FFTBoxWidth=450;
	int m_FFTBoxHeight=200;
	/**
	 * Centres the box horizontally, but its bottom edge sits at mid-height. On a 1920x1080 screen
	 * this gives x=735 and y=340.
	 */
	int m_FFTBoxX=(int)((Toolkit.getDefaultToolkit().getScreenSize().getWidth())/2-m_FFTBoxWidth/2);
	int m_FFTBoxY=(int)((Toolkit.getDefaultToolkit().getScreenSize().getHeight())/2-m_FFTBoxHeight);
	public double GRAPHRATIO=NUMGRAPHS*1.0;
	String m_MountName = "10Micron";	
	String m_Sitename = "My Observatory";
	String m_MountTCPIPAdress="10.0.0.10";		
	int m_MountTCPIPPort = 3492;
	int m_ToleranceRaDecModeIndex = 0;
	boolean m_UseAsHATolerance = false;
	boolean m_AdjustGraphsForRunningRangeLength = false;
	int m_ToleranceSeismometerModeIndex = 0;
	int m_WindowRatioModeIndex = 0;
	int m_LogModeIndex = 0;
	int m_HorZoomIndex = 0;
	int m_VerZoomIndex = 0;
	int m_PollingModeIndex = 4;
	int m_NistTimeServerPollingModeIndex = 3;
	int m_TimeGraphMaxZoomOffsetModeIndex = 0;
	int m_ReferenceModeIndex = 0;
	int m_SeismometerOffset = 300;
	int m_SeismometerRange = 2000;
	int m_ResetBuffersAndMinMaxModeIndex = 0;
	int m_DumpGraphsModeIndex = 0;
	int m_CloseFilesModeIndex = 0;
	int m_RunningRangeModeIndex = 0;
	int m_DelayAfterSlewModeIndex = 0;
	int m_AxisSpeedModeIndex;
	static final String m_PrefsFileName = new String("MountMonitor.pref");
	int m_SerialPortIndex = -1;
	
	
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
    			if(m_CheckMountSettingsIndexesList.size()>0);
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
}
