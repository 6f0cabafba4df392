import com.fazecast.jSerialComm.SerialPort;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

public class MountMonitor implements ItemListener, ActionListener {
  boolean m_TestModeSimulateMount = false;
  boolean m_HasSeismometer = true;
  String m_Version = "(" + m_VersionNo + " " + m_VersionDate + ")";
  int m_CommandMode = 1;
  String m_ASCOMScopeId = "";
  int m_CommandRotator = -1;
  JFrame m_Frame;
  public Image m_FTGraphImg = null;
  public Image m_RaGraphImg = null;
  public Image m_DecGraphImg = null;
  public Image m_TimeGraphImg = null;
  public Image m_SeisGraphImg = null;
  public GraphPanel m_RaGraphPanel;
  int m_GraphPanelHeight;
  boolean m_IsFirstFrame = true;
  int m_MountStatus = 0;
  String m_MountName = "10Micron";
  String m_Firmware = "0.00.00";
  String m_MountID = "00000000000000000000";
  String m_Sitename = "My Observatory";
  double m_Latitude = 0.0D;
  double m_Longitude = 0.0D;
  double m_Elevation = 0.0D;
  String m_MountTCPIPAdress = "10.0.0.10";
  int m_MountTCPIPPort = 3492;
  int m_PollingModeIndex = 4;
  int m_SeismometerOffset = 300;
  int m_MaxYValueIndex = 1000;
  int m_HorizontalScale = 1;
  int m_MountDataRows = 0;
  double[][] m_MountValues = (double[][])null;
  double[][] m_DeltaTimeValues = (double[][])null;
  String[] m_RawMountData;
  double[][] m_MaxMountValues;
  double[][] m_MinMountValues;
  double[][] m_MountStdev = (double[][])null;
  double[] m_MaxStDev;
  String m_LogsFileName = "";
  String m_MountDataFileName = "";
  String m_SeismometerDataFileName = "";
  String m_DeltaTimeDataFileName = "";
  boolean m_FilesAreOpen = false;
  DataOutputStream m_Logs = null;
  DataOutputStream m_MountData = null;
  DataOutputStream m_SeismometerData = null;
  DataOutputStream m_DeltaTimeData = null;
  int[] m_MountValueIndex;
  /**
   * -1 means no delta time sample has been stored yet.
   */
  int m_DeltaTimeValueIndex = -1;
  boolean m_DumpGraphs = false;
  boolean m_ResetBuffersAndMinMaxWhenSlewing = false;
  boolean m_DumpGraphsWhenSlewing = false;
  boolean m_DumpGraphsWhenParked = false;
  boolean m_CloseFilesWhenSlewing = false;
  boolean m_CloseFilesWhenParked = false;
  boolean m_StartOfSlewWaitingMessageSent = false;
  boolean m_EndOfSlewWaitingMessageSent = false;
  boolean m_ResetConnection = false;
  boolean m_NewSequenceStarted = false;
  boolean m_ResetMenuBufferChanged = false;
  boolean m_ResetMenuMinMaxChanged = false;
  boolean m_ResetMenuNewFileChanged = false;
  boolean m_MountIsParked = false;
  boolean m_CheckIfMountIsParked = false;
  boolean m_MountDataWasWritten = false;
  boolean m_SerialPortOpened = false;
  boolean m_FFTGraphHasBeenMade = false;
  /**
   * Polling rates in Hz, selected by m_PollingModeIndex.
   */
  int[] m_PollingModeMenu = new int[] { 1, 2, 3, 4, 5, 10 };
  /**
   * Set at construction so the time since the end of a slew has a starting point before any status
   * arrives.
   */
  long m_EndOfSlewTime = getPcTime();
  int m_SaveGraphCounter = 0;
  SerialPort m_SerialPort = null;
  
  public void openFiles() {
    File directory = new File("." + File.separator + "Logs");
    // All four files share one timestamped base name and differ only in extension, so a session's
    // files stay paired.
    String fileName = new String("." + File.separator + "Logs" + File.separator + "MountMonitor_" + 
        defaultTimestamp(1));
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
          m_RaGraphPanel.formatHMS(Double.valueOf(m_Latitude)) + "\tLongitude = " + 
          m_RaGraphPanel.formatHMS(Double.valueOf(m_Longitude)) + "\tElevation = " + m_Elevation + "m\r\n");
      addMountChecksToFile(m_Logs);
      m_Logs.writeBytes("Mount:\t" + m_MountName + "\r\n");
      m_Logs.writeBytes("Mount ID:\t" + m_MountID + "\r\n");
      // Mode 0 is TCP/IP; any other mode logs the ASCOM driver id, as setTheTitle does.
      if (m_CommandMode == 0) {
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
      if (m_CommandMode == 0) {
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
    } catch (IOException exception) {
      System.out.println("Error creating files");
    } 
    m_FilesAreOpen = true;
  }
  
  public void closeFiles() {
    // The stop entry and the min/max summary go to the log before the streams are closed.
    addToLogFile("Stopped logging.");
    addMinMaxToLog();
    try {
      m_MountData.writeBytes("Stopped logging\r\n");
      m_SeismometerData.writeBytes("Stopped logging\r\n");
      m_DeltaTimeData.writeBytes("Stopped logging\r\n");
      m_Logs.close();
      m_MountData.close();
      m_SeismometerData.close();
      m_DeltaTimeData.close();
      m_FilesAreOpen = false;
    } catch (IOException exception) {}
  }
  
  public void writeMountData() {
    // Files are opened on demand, so the first write of a session creates them.
    if (!m_FilesAreOpen)
      openFiles(); 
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
                new Object[] { Double.valueOf(m_MountValues[i][m_MountValueIndex[i]]) })
              .replace(',', '.'));
        } 
        if (i > 1) {
          // The factor 3600 turns the stored StDev into the seconds the [s.ddd] header columns
          // expect, e.g. 0.0005 * 3600 writes "1.800".
          m_MountData.writeBytes("\t" + 
              String.format("%.3f", 
                new Object[] { 
                  Double.valueOf(m_MountStdev[i][m_MountValueIndex[i]] * 3600.0D) })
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
              m_RaGraphPanel.formatHMS(Double.valueOf(m_MinMountValues[0][i])));
          m_MountData.writeBytes(
              "\t" + 
              m_RaGraphPanel.formatHMS(Double.valueOf(m_MaxMountValues[0][i])));
        } else {
          m_MountData.writeBytes(
              "\t" + 
              String.format("%.4f", 
                new Object[] { Double.valueOf(m_MinMountValues[0][i]) })
              .replace(',', '.'));
          m_MountData.writeBytes(
              "\t" + 
              String.format("%.4f", 
                new Object[] { Double.valueOf(m_MaxMountValues[0][i]) })
              .replace(',', '.'));
        } 
        m_MountData.writeBytes(
            "\t" + 
            String.format("%.3f", 
              new Object[] { 
                Double.valueOf(m_MaxStDev[i] * 3600.0D) }).replace(',', '.'));
      } 
      // A status index of -1 means no status sample yet, and the Status column is then left empty.
      if (m_MountValueIndex[0] > -1)
        m_MountData.writeBytes("\t" + (int)m_MountValues[0][m_MountValueIndex[0]]); 
      m_MountData.writeBytes("\r\n");
      m_MountDataWasWritten = true;
    } catch (IOException exception) {}
  }
  
  public void writeDeltaTimeData() {
    if (!m_FilesAreOpen)
      openFiles(); 
    try {
      // Five columns, matching the header written in openFiles. Only the mount time is formatted;
      // the rest use Double's locale-independent text. m_DeltaTimeValueIndex must be 0 or more
      // here, since at its initial -1 the array access throws.
      for (int i = 0; i < 5; i++) {
        if (i == 0) {
          m_DeltaTimeData.writeBytes(
              m_RaGraphPanel.formatHMS(Double.valueOf(m_DeltaTimeValues[i][m_DeltaTimeValueIndex])) + "\t");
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
    } else if (m_CommandMode == 0) {
      title += "on TCP/IP address: " + m_MountTCPIPAdress + ":" + m_MountTCPIPPort;
    } else {
      title += "using ASCOM driver: " + m_ASCOMScopeId;
    } 
    this.m_Frame.setTitle(title);
  }
  
  public void saveGraphs(boolean markUnfilled) {
    // One timestamp for all graphs, so the images from one call can be matched.
    String filenameStart = defaultTimestamp(1);
    saveJPG(this.m_RaGraphImg, "RA_graphs", "RA_graph_" + filenameStart, 
        "png", markUnfilled);
    saveJPG(this.m_DecGraphImg, "DEC_graphs", "DEC_graph_" + filenameStart, 
        "png", markUnfilled);
    saveJPG(this.m_TimeGraphImg, "Time_graphs", "Time_graph_" + filenameStart, 
        "png", markUnfilled);
    if (this.m_HasSeismometer)
      saveJPG(this.m_SeisGraphImg, "Seismic_graphs", "Seismic_graph_" + filenameStart, 
          "png", markUnfilled); 
    // The FFT graph is never greyed, whatever markUnfilled says.
    if (this.m_FFTGraphHasBeenMade)
      saveJPG(this.m_FTGraphImg, "FFT_graphs", "FFT_graph_" + filenameStart, 
          "png", false); 
  }
  
  public void saveJPG(Image img, String outputDirectory, String fileName, String type, 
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
      // Type 1 is BufferedImage.TYPE_INT_RGB, so the saved image has no alpha channel.
      BufferedImage bImg = new BufferedImage(img.getWidth(null), img.getHeight(null), 
          1);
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
    } catch (IOException exception) {
      addToLogFile("PROBLEM making " + file);
    } 
    addToLogFile(outputDirectory + " exported.");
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
}
