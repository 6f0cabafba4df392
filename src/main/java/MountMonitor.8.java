import com.jacob.com.DateUtilities;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import javax.swing.JEditorPane;

/**
 * Polls the mount by direct commands, ASCOM or simulation. Query text and responses are kept in
 * capped history panes.
 */
public class MountMonitor implements ItemListener, ActionListener
							{
	//main stuff
	boolean m_TestModeSimulateMount = false;		//true = graphs show fake data for testing purposes
	boolean m_TestDataEqualsZero = false;			//true = test data equals 0.00, false = normal operation
	int m_CommandMode = 1;              			//0 == direct mount commands, 1 == ASCOM
	Dispatch m_TheScopeDispatch;					//line of communication to ASCOM
	int m_CommandRotator = -1;						//which command we are cycling through for mount monitoring
	int m_MountStatus = 0;							//mount status (-4 == a value could not be parsed)
	JEditorPane m_TextInput;						//variable for the received text window
	JEditorPane m_TextOutput;						//variable for the sent text window
	String[] m_TextBox = {"", "", ""};				//messages / output / input
	String m_MountName = "10Micron";				//name of mount
	String m_Firmware = "0.00.00";					//current firmware version
	int m_ToleranceRaDecModeIndex = 0;				//index for position in menu array for Tolerance RA/Dec
	int m_ToleranceSeismometerModeIndex = 0;		//index for position in menu array for Tolerance Seismometer
	int m_HistoryModeIndex = 3;						//index for position in menu array for number of entries in history window
	int m_PollingModeIndex = 4;						//index for position in menu array for polling time for mount command
	
	//training stuff
	double[][] m_MountValues = null;				//value to be graphed where the 1st array is the command index and the 2nd array is the value itself

	double[][] m_DeltaTimeValues = null;			//array of double[series][position], position: each entry for trend line
	double m_MaxDTIDATAValue = 0;					//maximum graph Y axis value
	double m_MinDTIDATAValue = 0;					//minimum graph Y axis value	
	double m_PcUTCOffset = 0; 						//current computer clock offset from GMT
	int m_RunningRangeLength = 60;					//slope trend cycle seconds
	int[] m_MountValueIndex;                		//index for current data points
	int m_DeltaTimeValueIndex = -1;					//index for each trend point
	boolean m_ResetConnection = false;				//allow reconnection to mount port or ASCOM pointer after initialize
	boolean m_MountIsParked = false;				//allows for checking whether mount is parked when unable to tell from status response
	boolean m_CheckIfMountIsParked = false;			//determines if mount needs additional checking to see if it is Parked on ASCOM
	String[] m_ToleranceRaDecModeMenu = { "none",		//tolerance menu selections for RA and Dec graphs
		"0.25''", "0.50''", "0.75''", "1.0''", "1.5''", "2''", "3''", "5''", "10''", "20''", "30''", "45''", "60''" };
	String[] m_ToleranceSeismometerModeMenu = {	"none", 	//tolerance menu selections for Seismometer graphs
		"10%", "25%", "50%", "75%", "100%" };
	int[] m_PollingModeMenu = { 1, 2, 3, 4, 5, 10 };		//menu for setting polling time per command
	int[] m_HistoryModeMenu = {5, 10, 20, 50, 100, 500}; 	//menu for input/output/alerts history length
	long m_PollingStartTime = 0;					//start time for polling process	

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
		for (int nntt = 0; nntt < Math.min(lineArr.length, m_HistoryModeMenu[m_HistoryModeIndex]); nntt++) {
			tBox = tBox + lineArr[nntt] + fText;	//keep only as many lines as the history length allows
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
		if ((m_MountCommandSet[commandIdVal][8] != "") && (m_CommandMode == 0)) {
			String[] curVersion = m_Firmware.split( "\\." );											//split current version number and loop through parts
			String[] cmdVersion = m_MountCommandSet[commandIdVal][8].split( "\\." );					//split command required version number
			for (int nntt = 0; nntt < cmdVersion.length; nntt++) {
				if (nntt < curVersion.length) {															//if we have more to look at in the current version
					int curVersVal = (isNumeric(curVersion[nntt])) ? Integer.parseInt(curVersion[nntt]) : -1;
					int cmdVersVal = (isNumeric(cmdVersion[nntt])) ? Integer.parseInt(cmdVersion[nntt]) : -1;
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
		if (m_MountCommandSet[commandIdVal][1 + m_CommandMode] == "") {
			ret = false;					//cannot handle command
		}
		
		return ret;
	}
	
	//sends query to controller (or ASCOM, or the simulation) and retrieves response
	public String requestMountData(PrintWriter mWriter, InputStreamReader mReader, int commandIndex) {
		int charCt = 0;
		int tryCt = 0;
		String responseText = "";
		Boolean fullValue = false;

		showText(m_TextOutput, m_MountCommandSet[commandIndex][0]);							//QUERY - tell them we are sending a command
		
		if (!m_TestModeSimulateMount) {
			if (!m_ResetConnection) {
				if (m_CommandMode == 0) {
					try {
				        // Any bytes left in the buffer after reading cause the command to be sent
				        // again, up to 10 times. responseText keeps whatever the last attempt
				        // read.
				        while ((!fullValue) && (tryCt < 10)) {									//let's try up to 10 times to send a command and get a response
				        	StringBuilder xDataIn = new StringBuilder();
				        	int entryCt = 0;
				        	long aLoopTime = getPcTime();
			        		mWriter.println("#" + m_MountCommandSet[commandIndex][1]);				//send #+command to mount port
			        		switch (m_MountCommandSet[commandIndex][4]) {							//handle response header mode
			        			case "1":
			        				{
			        					int rByte = 0;
			        					// Stops at '#' (35), which is not kept. The 1000 ms limit
			        					// is checked only after a byte arrives, so a late byte
			        					// ends the loop unread. End of stream (-1) is not 35 and
			        					// keeps the loop reading.
			        					while ((rByte = mReader.read()) != 35) {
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
				} else if (m_CommandMode == 1) {
					responseText = "";
					String asComData = "";
					if (m_MountCommandSet[commandIndex][2] != "") {
						// Entries like "Tracking~Slewing" must hold at least two names, because
						// values[1] is read. Result codes: "98" for neither, "0" for tracking, "6"
						// for slewing over tracking, and "1" for parked over both.
						if (m_MountCommandSet[commandIndex][2].indexOf("~") != -1) {		//Slewing & Tracking values
							responseText = "98";
							String[] axis = m_MountCommandSet[commandIndex][2].split("~");
							String[] values = new String[axis.length];
							for (int nntt = 0; nntt < axis.length; nntt++) {
								values[nntt] = requestASCOMData(m_TheScopeDispatch, axis[nntt]);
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
								m_MountIsParked = (requestASCOMData(m_TheScopeDispatch, m_MountCommandSet[20][2]).equals("true")) ? true : false;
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
							asComData = requestASCOMData(m_TheScopeDispatch, m_MountCommandSet[commandIndex][2]);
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
			
			switch (m_MountCommandSet[commandIndex][1]) {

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
					responseText = "00:00:00";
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
					responseText = "00:00:00";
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
	public String requestASCOMData(Dispatch aSCOMPointer, String setting) {
		String ret = "";
		
		try {
			// Properties are fetched by name. OLE dates (days as a double) become a local time of
			// day with milliseconds. Any failure yields "not set".
			Variant thisVal = Dispatch.call(aSCOMPointer, setting);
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
		double h_Mins_secs = (double) 360;						//default return value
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
							h_Mins_secs = (double) Double.parseDouble(floatingValue[0]) - (Double.parseDouble(floatingValue[1]) / 60);
							if (floatingValue.length > 2) {
								h_Mins_secs = (double) h_Mins_secs - (Double.parseDouble(floatingValue[2]) / 3600);
							}
						} else {
							h_Mins_secs = (double) Double.parseDouble(floatingValue[0]) + (Double.parseDouble(floatingValue[1]) / 60);
							if (floatingValue.length > 2) {
								h_Mins_secs = (double) h_Mins_secs + (Double.parseDouble(floatingValue[2]) / 3600);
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

	//calculate standard deviation of the rMeanVar series over the last m_RunningRangeLength seconds of the stDevVar time series (in hours)
	public double getStDev(double[][] fDataArray, int stDevVar, int rMeanVar, int curArrIdx) {
		int stop = 0;
		double sum = 0;
		double sumDevSq = 0;

		if (curArrIdx > 2) {
			double lastT = fDataArray[stDevVar][curArrIdx];
			double curT = 0;
			for (int nntt = curArrIdx; nntt > 0; nntt--) {
				curT = fDataArray[stDevVar][nntt];
				// The time series is in hours, so 60 seconds is a window of 0.016667. Because of
				// the stop == 0 guard, stop stays at the newest sample that is old enough. If none
				// is, stop remains 0 and the whole series after index 0 is used.
				if (lastT - curT >= ((1 / 3600.0) * m_RunningRangeLength)) {
					if (stop == 0) {
						stop = nntt;
					}
				}
			}

			double count = (double) curArrIdx - stop;

			//get mean
			for (int nnnt = curArrIdx; nnnt > stop; nnnt--) {
				sum = sum + fDataArray[rMeanVar][nnnt];
			}
			double mean = sum / count;
	
			//calculate sum of deviations squared
			for (int nnnt = curArrIdx; nnnt > stop; nnnt--) {
				double devVal = fDataArray[rMeanVar][nnnt] - mean;									//subtract average val from run mean
				sumDevSq = (sumDevSq + Math.pow(devVal, 2));										//get sum of the square of the deviations
			}
			// Population deviation, divided by count rather than count - 1. It covers samples
			// stop+1..curArrIdx.
			return Math.sqrt(sumDevSq / count);		 												//divide sum of deviations squared by the count and take the root
		} else {
			return 0;
		}
	}

	//get moving average of the rMeanVar series over the last m_RunningRangeLength seconds of the stDevVar time series (in hours),
	//starting no earlier than the first non-zero value
	public double getRMean(double[][] fDataArray, int stDevVar, int rMeanVar, int curArrIdx) {
		int stop = 0;
		double curT = 0;
		double sum = 0;
		double sumDevSq = 0;
		double mean = 0.0;
		int startArr = -1;

		if (curArrIdx > 2) {
			double lastT = fDataArray[stDevVar][curArrIdx];
			
			//loop until we get to the end or find our start value
			for (int nntt = 0; nntt < curArrIdx; nntt++) {
				// Leading zero values are skipped. If every entry before curArrIdx is zero, 0.0 is
				// returned.
				if (fDataArray[rMeanVar][nntt] != 0 && startArr == -1) {
					startArr = nntt;
					break;
				}
			}
					
			if ((curArrIdx > startArr) && (startArr != -1)) {

				//loop until we get to the end or find our start value
				for (int nntt = curArrIdx; nntt > startArr; nntt--) {
					curT = fDataArray[stDevVar][nntt];
					if (lastT - curT >= ((1 / 3600.0) * m_RunningRangeLength)) {
						if (stop == 0) {
							stop = nntt;
							break;
						}
					}
				}

				//change stop value to start value in case we start at a later period
				stop = Math.max(stop, startArr);
	
				double count = (double) curArrIdx - stop;

				//get mean value
				for (int nnnt = curArrIdx; nnnt > stop; nnnt--) {
					sum = sum + fDataArray[rMeanVar][nnnt];
				}
				
				// A zero count occurs only when the window closes at curArrIdx itself, for example
				// with m_RunningRangeLength of 0. The current value is used then.
				if (count != 0) {
					mean = sum / count;
				} else {
					mean = fDataArray[rMeanVar][Math.max(curArrIdx, 0)];
				}
			}
		} else {
			mean = fDataArray[rMeanVar][Math.max(curArrIdx, 0)];
		}
		return mean;
	}
	
	//get axis speed as the regression slope over the last m_RunningRangeLength seconds
	public double getAxisSpeed(double[][] fDataArray, int stDevVar, int rMeanVar, int curArrIdx) {
		int stop = 0;
		double curT = 0;
		double sum = 0;
		double sumDevSq = 0;
		double mean = 0.0;
		double val = 0.0;

		if (curArrIdx > 2) {
			double lastT = fDataArray[stDevVar][curArrIdx];
			double elapsedArcSec = 0.0;

			//loop until we get to the end or find our start value
			for (int nntt = curArrIdx; nntt > 0; nntt--) {
				curT = fDataArray[stDevVar][nntt];
				elapsedArcSec = lastT - curT;
				// The time difference in hours times 3600 gives seconds. The regression spans
				// stop..curArrIdx, from index 0 when the history is shorter than the window. With
				// 2 or fewer samples, 0 is returned.
				if (elapsedArcSec * 3600 >= m_RunningRangeLength) {
					if (stop == 0) {
						stop = nntt;
						break;
					}
				}
			}
		
			LinearRegression rLR = new LinearRegression(fDataArray, stop, curArrIdx, rMeanVar);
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
		for (int nntt = 0; nntt < m_DeltaTimeValueIndex; nntt++) {
			for (int nxtA = 2; nxtA < 4; nxtA++) {
				if (m_DeltaTimeValues[nxtA][nntt] > m_MaxDTIDATAValue) {
					m_MaxDTIDATAValue = m_DeltaTimeValues[nxtA][nntt];
				}
				if (m_DeltaTimeValues[nxtA][nntt] < m_MinDTIDATAValue) {
					m_MinDTIDATAValue = m_DeltaTimeValues[nxtA][nntt];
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
			offsetVal = (double) Double.parseDouble(offsetString.substring(0, offsetString.indexOf(":")));			
		} else if (offsetString.indexOf(".") != -1) {
			offsetVal = (double) Double.parseDouble(offsetString.substring(0, offsetString.indexOf(".")));
		} else {
			offsetVal = 0.0;
		}

		return offsetVal;
	}

	//older version: calculate standard deviation over the latest 60 * polling time entries
	public double getStDevOld(double[][] fDataArray, int stDevVar) {
		double sum = 0;
		double sumDevSq = 0;
		// Sixty entries per polling second, e.g. 300 for 5 s.
		int subSetCnt = 60 * m_PollingModeMenu[m_PollingModeIndex];			//number of entries to calc
		for (int nntt = m_MountValueIndex[stDevVar] - 1; nntt > Math.max(0, m_MountValueIndex[stDevVar] - subSetCnt); nntt--) {
			sum = sum + fDataArray[stDevVar][nntt];
		}
		double mean = sum / ((m_MountValueIndex[stDevVar] - 1) - Math.max(0, m_MountValueIndex[stDevVar] - subSetCnt));	//calc average from sum of values and divide by count
		for(int nntt = m_MountValueIndex[stDevVar] - 1; nntt > Math.max(0, m_MountValueIndex[stDevVar] - subSetCnt); nntt--) {
			double devVal = fDataArray[stDevVar][nntt] - mean;				//subtract average val from run mean
			sumDevSq = (sumDevSq + Math.pow(devVal, 2)); 					//get sum of the square of the deviations
		}
		return Math.sqrt(sumDevSq / subSetCnt);  							//divide sum of deviations squared by the count
	}

	//returns the median value of the provided data
	public double getMedian(double[][] fDataArray, int stDevVar, int curArrIdx) {
		if (curArrIdx > 0) {
			double[] rng = new double[curArrIdx];
			for (int nntt = 0; nntt < curArrIdx; nntt++) {
				rng[nntt] = fDataArray[stDevVar][nntt];
			}
			Arrays.sort(rng);
			// Only entries before curArrIdx are used. For an even count the upper middle is
			// returned, e.g. rng[2] of 4.
			return rng[curArrIdx / 2];
		}
		return fDataArray[stDevVar][0];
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
}
