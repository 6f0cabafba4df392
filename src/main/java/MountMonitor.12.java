import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import javax.swing.JEditorPane;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class MountMonitor implements ItemListener, ActionListener { //must implement ItemListener and ActionListener!
	
	// Normally this should never be set to true !!!!!!!!!
	boolean m_TestModeSimulateMount = false; 
  
	String m_VersionNo = "v.3.37";
	String m_EMail = "";
	String m_NistTimeServer = "time.windows.com";
	boolean m_NistTimeServerFailed = false;
	boolean m_LogUpdateNistTimeServerFailed = false;
	boolean m_LogUpdateNistTimeServerReconnected = false;
	
	// this List determines which mount settings will be checked at the initial mount connection
	// these should be indexes of the m_MountCommandSet array, plus the index of the array "~" separated String[] element 
	// the index in this String[] element is the specific value in two rows of the m_MountCommandSet array!
	// and finally the third value indicates if this value should be checked (1)
	ArrayList<int[]> m_CheckMountSettingsIndexesList = new ArrayList<int[]>();
	Boolean m_CheckMountSettings = true;
	int m_CommandMode = 1; //mount specific

	public GraphPanel m_RaGraphPanel;
	int m_GraphPanelWidth;
	JEditorPane m_TextStatus;
	
	PrintWriter m_Writer = null;
	InputStreamReader m_Reader = null;
	String m_MountName = "10Micron";
	String m_Firmware = "0.00.00";
	String m_MountID = "00000000000000000000";
	String m_Sitename = "My Observatory";
	double m_Latitude = 0;
	double m_Longitude = 0;
	double m_Elevation = 0;
	double m_MountUTCOffset = 0;

	double m_TargetRA = 0.0;
	double m_TargetDEC = 0.0;
	String m_PierSide = "";
	String m_Altitude = "";
	String m_Azimuth = "";
	
	//all data values for seismometer, mount attitude etc are stored here
	int m_SeismometerFrequency = 20; //Number of samples per seconds for the seismometer
	int m_MaxYValueIndex = 1000; // Initial / Minimum # of Y axis value
	int m_HorizontalScale = 1;
	int m_MountDataRows = 0;
	double m_MountValues[][] = null;
	//the seismometer extra vertical axes values (accelerometer X and Y axis)
	double[][] m_SeismometerValues = null;
	double[] m_SeismometerStDev = null; //St Deviation of the accelerometer values in each second
	//the time difference values for later putting in the file
	double[][] m_DeltaTimeValues = null;
	double m_PcUTCOffset = 0;
	
	long m_LastNISTServerPollTime = 0;
	long m_lastPC_NISTServerDifference = 0;
	
	double m_MaxMountValues[][];
	double m_MinMountValues[][];
	double[][] m_MountStdev = null; //shows "standard deviation"
	double[][] m_MountAxisSpeed = null; //Axis speed
	double[] m_MaxStDev;
	double[] m_TargetCoordinates;

	//tabulation of logs
	DataOutputStream m_Logs = null;
	  
	//everything needed for the display of the graph
	int[] m_MountValueIndex; // = index for checking where the data are currently being written to on the y axis (each mount value / graph has its own index) in the m_MountValues Array.
	int m_DeltaTimeValueIndex= -1;
  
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
		if (mountCanHandleCommand(8)) {
			mountValue = requestMountData(m_Writer, m_Reader, 8); if (mountValue != "") {m_Firmware = mountValue;}
		}
		if (mountCanHandleCommand(7)) {
			mountValue = requestMountData(m_Writer, m_Reader, 7); if (mountValue != "") {m_MountName = mountValue;}
		}
		if (mountCanHandleCommand(9)) {
			mountValue = requestMountData(m_Writer, m_Reader, 9); if (mountValue != "") {m_MountID = mountValue;}
		}
		if (mountCanHandleCommand(17)) {
			mountValue = requestMountData(m_Writer, m_Reader, 17);
			m_MountUTCOffset = getUTCOffset(mountValue);
		}
	}
	
	public void checkMountSettings() {
		//These strings are hardcoded to retrieve the necessary information from the check mount settings string. For each mount, there should be a check of all the commands, and their correct orders!
		String mountValue = "";
		Boolean isCorrectMountSetting = true;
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
					String[] mountDescriptions = m_MountCommandSet[index][9].split("~");
					String[] mountSettings = m_MountCommandSet[index][10 + mode].split("~");
					
					//here one checks whether the settings in the mount are as they should be!
					
					//Let us add this extra check for the 10Micron mount
					if (mountSettings[0].equals(":PRlist#") && m_MountName.toLowerCase().indexOf("10micron") != -1) {
						String mmTempResponse = requestMountData(m_Writer, m_Reader, 28);
						while (!mmTempResponse.equals("c")) {
							mmTempResponse = requestMountData(m_Writer, m_Reader, 29);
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
							message = m_MountCommandSet[index][3] + " is not set to \"" + mountDescriptions[settingIndex[1]] + "\"";
							alertBox("Mount set-up", message + messageEnd);
							addToLogFile("WRONG SET-UP: " + m_MountCommandSet[index][3] + " is not set to \"" + mountDescriptions[settingIndex[1]] + "\" in the mount!");
						} else {
							addToLogFile("Verified that " + m_MountCommandSet[index][3] + " is correctly set to \"" + mountDescriptions[settingIndex[1]] + "\" in the mount.");
						}
					}
				}
			}
		}
		m_CheckMountSettings = false;
	}
	
	public void getMountPosition() {
		String mountValue = "";
		if (mountCanHandleCommand(13)) {
			requestMountData(m_Writer, m_Reader, 13);
		}
		if (mountCanHandleCommand(14)) {
			mountValue = requestMountData(m_Writer, m_Reader, 14); if (mountValue != "") {m_Latitude = makeDecimal(mountValue);}
		}
		if (mountCanHandleCommand(15)) {
			mountValue = requestMountData(m_Writer, m_Reader, 15);
			if (mountValue != "") {
				if (m_CommandMode == 0) {
					m_Longitude = -makeDecimal(mountValue);
				} else {
					m_Longitude = makeDecimal(mountValue);
				}
			}
		}
		if (mountCanHandleCommand(16)) {
			mountValue = requestMountData(m_Writer, m_Reader, 16);
			if (isNumeric(mountValue)) {m_Elevation = Double.parseDouble(mountValue);}
		}
	}
	
	public void getTargetCoordinates() {
		String mountValue = "";
		Boolean currentRADECValues = false;
		if (mountCanHandleCommand(13)) {
			requestMountData(m_Writer, m_Reader, 13);
		}
		if (mountCanHandleCommand(18)) {
			mountValue = requestMountData(m_Writer, m_Reader, 18);
			if (mountValue != "") {m_TargetRA = makeDecimal(mountValue);}
			if (m_TargetRA == 360) { //when incorrect values are read back from mount
				mountValue = requestMountData(m_Writer, m_Reader, 2);
				if (mountValue != "") {m_TargetRA = Math.min(24, makeDecimal(mountValue));}
				currentRADECValues = true;
			}
		}
		if (mountCanHandleCommand(19)) {
			mountValue = requestMountData(m_Writer, m_Reader, 19);
			if (mountValue != "") {m_TargetDEC = makeDecimal(mountValue);}
			if (m_TargetDEC == 360) { //when incorrect values are read back from mount
				mountValue = requestMountData(m_Writer, m_Reader, 3);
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
		if (mountCanHandleCommand(12)) {
			mountValue = requestMountData(m_Writer, m_Reader, 12); if (mountValue != "") {m_PierSide = mountValue;}
		}
		if (mountCanHandleCommand(13)) {
			requestMountData(m_Writer, m_Reader, 13);
		}
		if (mountCanHandleCommand(11)) {
			mountValue = requestMountData(m_Writer, m_Reader, 11); if (mountValue != "") {m_Altitude = mountValue;}
		}
		if (mountCanHandleCommand(10)) {
			mountValue = requestMountData(m_Writer, m_Reader, 10); if (mountValue != "") {m_Azimuth = mountValue;}
		}
	}	

	public void addMountAttitudeToFile(DataOutputStream m_Logs) {
		try {
			m_Logs.writeBytes("Telescopes are "+ m_PierSide + " of the mount, pointing at azimuth " + m_Azimuth + ", altitude " + m_Altitude + "\r\n");
		} catch (Exception e1) {
		}
	}

	public void addMountChecksToFile(DataOutputStream m_Logs) {
		try {
			if (m_CheckMountSettingsIndexesList.size() > 0) {
			}
			this.m_Logs.writeBytes("Mount set-up is checked for:\r\n");
			for (int i=0; i < m_CheckMountSettingsIndexesList.size(); i++) {
				int[] settingIndex = m_CheckMountSettingsIndexesList.get(i);
				if (mountCanHandleCommand(settingIndex[0])) {
					if (m_MountCommandSet[settingIndex[0]][6].equals("2") && settingIndex[2] == 1) {
						// "index" is the index of the commandSet, while settingNo is the index of the elements in the mount command element to check
						int index = settingIndex[0]; int settingNo = settingIndex[1];
						//get the String[] array with the texts about the correct settings
						String[] mountDescriptions = m_MountCommandSet[index][9].split("~");
						m_Logs.writeBytes("   " + m_MountCommandSet[index][3] + ", which should be set to \"" + mountDescriptions[settingNo] +"\".\r\n");
					}
				}
			}
		} catch (Exception e1) {
		}
	}

	public void addMinMaxToLog() {
		addToLogFile("==========================================");
		for (int i=2; i < m_MountDataRows; i++) {
				addToLogFile("Minimum value " + m_MountCommandSet[i][3] + ": " + this.m_RaGraphPanel.formatHMS(m_MinMountValues[0][i]));
				addToLogFile("Maximum value " + m_MountCommandSet[i][3] + ": " + this.m_RaGraphPanel.formatHMS(m_MaxMountValues[0][i]));
				addToLogFile("Range Min-Max " + m_MountCommandSet[i][3] + ": " + String.format("%.2f", ((m_MaxMountValues[0][i]-m_MinMountValues[0][i])*3600D)).replace(",", ".")+"\'\'");
				addToLogFile("Maximum STDEV " + m_MountCommandSet[i][3] + ": " + String.format("%.2f", (m_MaxStDev[i]*3600D)).replace(",", ".") + "\'\'");
				addToLogFile("");
		}
		addToLogFile("==========================================");
	}
	
	/** Compute a simple linear regression. */
	public class LinearRegression {
	    private final double intercept, slope;
	    private final double r2;
	    private final double svar0, svar1;

	    public LinearRegression(double[][] m_MountValues, int minIndexValue, int maxIndexValue, int mountValueIndex) {
	        // compute summary statistics
	        double sumx = 0.0, sumy = 0.0, sumx2 = 0.0;
	        for (int i= minIndexValue; i < maxIndexValue; i++) {
	            sumx  += m_MountValues[0][i];
	            sumx2 += m_MountValues[0][i] * m_MountValues[0][i];
	            sumy  += m_MountValues[mountValueIndex][i];
	        }
	        double xbar = sumx / (maxIndexValue-minIndexValue);
	        double ybar = sumy / (maxIndexValue-minIndexValue);

	        // perform best fit line
	        double xxbar = 0.0, yybar = 0.0, xybar = 0.0;
	        for (int i= minIndexValue; i < maxIndexValue; i++) {
	            xxbar += (m_MountValues[0][i] - xbar) * (m_MountValues[0][i] - xbar);
	            yybar += (m_MountValues[mountValueIndex][i] - ybar) * (m_MountValues[mountValueIndex][i] - ybar);
	            xybar += (m_MountValues[0][i] - xbar) * (m_MountValues[mountValueIndex][i] - ybar);
	        }
	        slope  = xybar / xxbar;
	        intercept = ybar - slope * xbar;

	        // perform variance estimates
	        double ssr = 0.0;
	        double svar = 0.0;
	        for (int i= minIndexValue; i < maxIndexValue; i++) {
	            double fit = slope*m_MountValues[0][i] + intercept;
	            ssr += (fit - m_MountValues[mountValueIndex][i]) * (fit - m_MountValues[mountValueIndex][i]);
	            double fit2 = slope*m_MountValues[0][i] + intercept;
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
		String TIME_SERVER = this.m_NistTimeServer;
		NTPUDPClient timeClient = new NTPUDPClient();
		Boolean isAllOK = true;
		try {
			timeClient.open();
			timeClient.setSoTimeout(2000);
		} catch (SocketException e1) {
		}

		InetAddress inetAddress = null;
		TimeInfo timeInfo = null;
		long pcTime = 0;
		try {
			inetAddress = InetAddress.getByName(TIME_SERVER);
		} catch (UnknownHostException e1) {
			isAllOK = false;
		}
		if (isAllOK) {
			try {
				Boolean reachable = inetAddress.isReachable(200);
				pcTime = getPcTime();
				timeInfo = timeClient.getTime(inetAddress);
			} catch (NullPointerException | IOException e) {
				isAllOK = false;
			}
		}
		if (isAllOK) {
			m_LastNISTServerPollTime = pcTime;

		    //===========================================================
		    //TimeInfo are again all in UTC Time!! So adjust for PC offset to UTC
		    //===========================================================
			long nistTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
			m_lastPC_NISTServerDifference = (nistTime-m_LastNISTServerPollTime)-(long)(m_PcUTCOffset*60*60*1000);
			Date nistDate = new Date(nistTime);
			String clockStatus = "slow"; if (m_lastPC_NISTServerDifference < 0) {clockStatus = "fast";}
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
