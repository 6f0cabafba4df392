import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MountMonitor implements ItemListener, ActionListener { 

	boolean m_HasSeismometer = true;
	boolean m_ShowSeismometer = true;
	boolean m_UseNistTimeServer = true;
	boolean m_NistTimeServerFailed = false;
	/**
	 * A value of -1 means no command has been rotated yet. The first setLX200Rotator call moves it
	 * to 0.
	 */
	int m_CommandRotator = -1;
	int m_CommandRotatorFirstVal = 0;
	JFrame m_Frame;
	int m_FrameWidth = 1200;	// start width of window; recalculated from the frame size
	int m_FrameHeight = 690;	// start height of window; recalculated from the frame size
	Insets m_FrameInsets;
	int m_TextAreaHeight = 0;
	public Graphics2D m_RaGraphGraphics;
	public Graphics2D m_DecGraphGraphics;
	public Graphics2D m_TimeGraphGraphics;
	public Graphics2D m_SeisGraphGraphics;
	public Image m_RaGraphImg = null;
	public Image m_DecGraphImg = null;
	public Image m_TimeGraphImg = null;
	public Image m_SeisGraphImg = null;
	public GraphPanel m_RaGraphPanel;
	public GraphPanel m_DecGraphPanel;
	public GraphPanel m_TimeGraphPanel;
	public GraphPanel m_SeisGraphPanel;
	public JPanel resultGraphPanel;
	int m_GraphPanelSpacing = 3;
	int m_GraphPanelWidth;
	int m_GraphPanelHeight;
	int m_MountStatus = 0;
	public int NUMGRAPHS = 3;

	public double GRAPHRATIO = NUMGRAPHS; // NUMGRAPHS parts of the workspace are given to the graphs
	public double TEXTBOXRATIO = 1.0; // 1 part of the workspace is given to the text output field
	/**
	 * This is evaluated once, at construction, from NUMGRAPHS and GRAPHRATIO. Changing either
	 * later leaves TOTALRATIO at its initial value of 10.
	 */
	public double TOTALRATIO = 1 * NUMGRAPHS * GRAPHRATIO + TEXTBOXRATIO;
	JEditorPane m_TextInput;
	JEditorPane m_TextOutput;
	JEditorPane m_TextStatus;
	boolean m_AllowUpdateWindowComponents = false;
	double m_ToleranceRaDec = 0;
	double m_ToleranceSeismometer = 0;

	String m_MountTCPIPAdress = "10.0.0.10";
	int m_MountTCPIPPort = 3492;

	boolean m_UseAsHATolerance = false;
	boolean m_AdjustGraphsForRunningRangeLength = false;
	int m_LogModeIndex = 0;
	int m_VerZoomIndex = 0;

	/**
	 * This indexes m_PollingModeMenu and must stay within 0..5. The default of 4 selects 5.
	 */
	int m_PollingModeIndex = 4;
	int m_SeismometerOffset = 300;
	int m_SeismometerRange = 2000;
	int m_MaxYValueIndex = 1000;

	int m_HorizontalScale = 1;
	int m_MountDataRows = 0;
	/**
	 * Starts at 1000 and is recomputed from the panel width on each resize.
	 */
	int m_MountDataCols = m_MaxYValueIndex;
	int m_RunningRangeLength = 60;
	boolean m_FilesAreOpen = false;
	DataOutputStream m_Logs = null;
	boolean m_NewSequenceStarted = false;
	int m_PollingModeMenu[] = { 1, 2, 3, 4, 5, 10 };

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
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 3));
			resultGraphPanel.setPreferredSize(
					new Dimension((int) this.m_FrameWidth, (int) (m_GraphPanelHeight * 3)));
		} else {
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 2));
			resultGraphPanel.setPreferredSize(
					new Dimension((int) this.m_FrameWidth, (int) (m_GraphPanelHeight * 2)));			
		};
		
		/*
		 * CREATE RA GRAPH AND SET INITIAL PARAMETERS
		 */
		m_RaGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
				Color.yellow);
		m_RaGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
		m_RaGraphPanel.setPreferredSize(
				new Dimension((int) this.m_FrameWidth, (int) m_GraphPanelHeight));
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
				new Dimension((int) this.m_FrameWidth, (int) m_GraphPanelHeight));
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
					new Dimension((int) this.m_FrameWidth, (int) m_GraphPanelHeight));
			m_SeisGraphPanel.setLocation(0, (2) * (m_GraphPanelHeight + m_GraphPanelSpacing));

			/*
			 * CREATE TIME GRAPH AND SET INITIAL PARAMETERS
			 */
			m_TimeGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
					Color.yellow);
			m_TimeGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension((int) this.m_FrameWidth, (int) m_GraphPanelHeight));
			m_TimeGraphPanel.setLocation(0, (3) * (m_GraphPanelHeight + m_GraphPanelSpacing));
		} else {
			m_TimeGraphPanel = new GraphPanel(m_FrameWidth, m_GraphPanelHeight,
					Color.yellow);
			m_TimeGraphPanel.setSize(m_FrameWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension((int) this.m_FrameWidth, (int) m_GraphPanelHeight));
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
		m_DecGraphPanel.setModeText(m_MountCommandSet[3][3]);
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
		m_RaGraphPanel.setModeText(m_MountCommandSet[2][3]);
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
		m_TimeGraphPanel.setModeText(m_MountCommandSet[1 - m_CommandRotatorFirstVal][3]);
		m_ToleranceSeismometer = getToleranceSeismometer();
		m_TimeGraphPanel.setHScale(m_HorizontalScale);
		m_TimeGraphPanel.setVScale(m_VerZoomIndex);
		m_TimeGraphImg = m_TimeGraphPanel.getImage();
		m_TimeGraphPanel.setImage((BufferedImage) m_TimeGraphImg);
		m_TimeGraphGraphics = (Graphics2D) m_TimeGraphPanel.getGraphics();
		m_TimeGraphPanel.setActive();
		m_TimeGraphPanel.setDeltaTime();
		m_TimeGraphPanel.showNistTimeServer(((m_UseNistTimeServer == true)
				& (m_NistTimeServerFailed == false)) ? true : false);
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
					new Dimension((int) this.m_FrameWidth, (int) (m_GraphPanelHeight * 4)));
		} else {
			resultGraphPanel.setSize(m_FrameWidth, (m_GraphPanelHeight * 3));
			resultGraphPanel.setPreferredSize(
					new Dimension((int) this.m_FrameWidth, (int) (m_GraphPanelHeight * 3)));
		};
		// m_HorizontalScale must be nonzero. Each data column maps to scale pixels, e.g. width
		// 1184 gives 1184 columns at scale 1 and 592 at scale 2.
		m_MaxYValueIndex = (int) (m_GraphPanelWidth / m_HorizontalScale);
		m_MountDataCols = m_MaxYValueIndex;

		// The column count is updated before this call so that adjustArrayLengths sees the new
		// value.
		adjustArrayLengths();

		resultGraphPanel.setSize(m_GraphPanelWidth, (m_GraphPanelHeight * 3));

		m_RaGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
		m_RaGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
		m_RaGraphPanel.setPreferredSize(
				new Dimension((int) this.m_GraphPanelWidth, (int) m_GraphPanelHeight));
		m_RaGraphPanel.setLocation(0, (0) * (m_GraphPanelHeight + 0));
		// The image reference is taken again after setDimension so that the field follows the
		// panel's resized state.
		m_RaGraphImg = m_RaGraphPanel.getImage();
		m_RaGraphPanel.setImage((BufferedImage) m_RaGraphImg);

		m_DecGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
		m_DecGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
		m_DecGraphPanel.setPreferredSize(
				new Dimension((int) this.m_GraphPanelWidth, (int) m_GraphPanelHeight));
		m_DecGraphPanel.setLocation(0, (1) * (m_GraphPanelHeight + m_GraphPanelSpacing));
		m_DecGraphImg = m_DecGraphPanel.getImage();
		m_DecGraphPanel.setImage((BufferedImage) m_DecGraphImg);

		if ((m_HasSeismometer == true)
				&& (m_ShowSeismometer == true)) {
			m_SeisGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_SeisGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
			m_SeisGraphPanel.setPreferredSize(
					new Dimension((int) this.m_GraphPanelWidth, (int) m_GraphPanelHeight));
			m_SeisGraphPanel.setLocation(0, (2) * (m_GraphPanelHeight + m_GraphPanelSpacing));
			m_SeisGraphImg = m_SeisGraphPanel.getImage();
			m_SeisGraphPanel.setImage((BufferedImage) m_SeisGraphImg);
			m_SeisGraphPanel.setVisible(true);

			m_TimeGraphPanel.setDimension(new Dimension(m_GraphPanelWidth, m_GraphPanelHeight));
			m_TimeGraphPanel.setSize(m_GraphPanelWidth, m_GraphPanelHeight);
			m_TimeGraphPanel.setPreferredSize(
					new Dimension((int) this.m_GraphPanelWidth, (int) m_GraphPanelHeight));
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
					new Dimension((int) this.m_GraphPanelWidth, (int) m_GraphPanelHeight));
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

	private void addToLogFile(String m_LogString) {
		try {
			// Entries are dropped silently while no log is open, and write errors are ignored.
			if (m_FilesAreOpen) {
				// Each entry is one line made of a millisecond timestamp, a tab, the text and
				// CRLF. writeBytes keeps only the low byte of each char.
				m_Logs.writeBytes(defaultTimestamp(2) + "\t" + m_LogString + "\r\n");
			}
		} catch (IOException e) {
		}
	}

}
