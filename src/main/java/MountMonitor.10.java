import com.fazecast.jSerialComm.SerialPort;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the monitor's settings and the modal Preferences dialog that edits them. Every *ModeIndex
 * field is a position in the matching menu array below.
 */
public class MountMonitor implements ItemListener, ActionListener {

	boolean m_TestModeSimulateMount = false;
	boolean m_TestModeSimulateSeismometer = false;
	boolean m_RequestAxialSpeed = false;
	boolean m_ShowAxialSpeed = false;
	boolean m_ShowAxialSpeedAsDisplacement = false;
	boolean m_HasSeismometer = true;
	boolean m_ShowSeismometer = true;
	String m_EMail = "";
	String m_NistTimeServer = "time.windows.com";
	boolean m_UseNistTimeServer = true;
	int m_NistTimeServerPollingInterval = 10;
	ArrayList<int[]> m_CheckMountSettingsIndexesList = new ArrayList<int[]>();
	Boolean m_CheckMountSettings = true;
	int m_CommandMode = 1;
	JFrame m_Frame;
	public GraphPanel m_RaGraphPanel;
	public int NUMGRAPHS = 3;
	/**
	 * With NUMGRAPHS = 3, GRAPHRATIO starts at 3.0 and TOTALRATIO at 3 * 3.0 + 1.0 = 10.0.
	 * Accepting a new window ratio recomputes both with a different formula.
	 */
	public double GRAPHRATIO = (NUMGRAPHS) * 1.0;
	public double TEXTBOXRATIO = 1.0;
	public double TOTALRATIO = (1.0 * NUMGRAPHS) * GRAPHRATIO + TEXTBOXRATIO;
	JEditorPane m_TextStatus;
	String m_MountName = "10Micron";
	String m_Sitename = "My Observatory";
	Boolean m_ASCOMForceChooser = false;
	String m_MountTCPIPAdress = "10.0.0.10";
	int m_MountTCPIPPort = 3492;
	boolean m_ServerIsActive = false;
	int m_ToleranceRaDecModeIndex = 0;
	boolean m_UseAsHATolerance = false;
	boolean m_AdjustGraphsForRunningRangeLength = false;
	int m_ToleranceSeismometerModeIndex = 0;
	int m_WindowRatioModeIndex = 0;
	int m_LogModeIndex = 0;
	int m_PollingModeIndex = 4;
	int m_NistTimeServerPollingModeIndex = 3;
	int m_TimeGraphMaxZoomOffsetModeIndex = 0;
	/**
	 * The dialog writes a new polling choice here and raises m_PollingModeMenuChanged. It never
	 * assigns m_PollingModeIndex directly.
	 */
	int m_NewPollModeIndex = m_PollingModeIndex;
	int m_ReferenceModeIndex = 0;
	int m_TimeGraphMaxZoomOffset = 0;
	int m_SeismometerFrequency = 20;
	/**
	 * The actual rate starts equal to the nominal 20 and is reset to the nominal value whenever
	 * the sampling frequency is accepted.
	 */
	double m_ActualSeismometerFrequency = m_SeismometerFrequency;
	int m_SeismometerOffset = 300;
	int m_SeismometerRange = 2000;
	int m_ResetBuffersAndMinMaxModeIndex = 0;
	int m_DumpGraphsModeIndex = 0;
	int m_CloseFilesModeIndex = 0;
	int m_RunningRangeModeIndex = 0;
	int m_DelayAfterSlewModeIndex = 0;
	/**
	 * This starts at 0 only because the start index is 0. After an accept it holds the seconds
	 * value from m_DelayAfterSlewModeMenu, not an index.
	 */
	int m_DelayAfterSlewing = m_DelayAfterSlewModeIndex;
	int m_AxisSpeedModeIndex;
	int m_RunningRangeLength = 60;
	int m_LastSelectedPrefsTab = 0;
	boolean m_SavePrefs = true;
	boolean m_ResetBuffersAndMinMaxWhenSlewing = false;
	boolean m_DumpGraphsWhenSlewing = false;
	boolean m_DumpGraphsWhenParked = false;
	boolean m_CloseFilesWhenSlewing = false;
	boolean m_CloseFilesWhenParked = false;
	boolean m_WaitForPrefsAccept = false;
	boolean m_WaitForMainSequence = false;
	boolean m_ResetConnection = false;
	boolean m_PollingModeMenuChanged = false;
	boolean m_ToleranceRaDecModeMenuChanged = false;
	boolean m_ToleranceSeismometerModeMenuChanged = false;
	boolean m_SerialPortHasChanged = false;
	boolean m_InitPortVerbose = false;
	/**
	 * ASCOM is detected by an exact string match on the entry "ASCOM". Renaming that entry changes
	 * which mount controls get enabled.
	 */
	String m_ProtocolModeMenu[] = { "LX200 (Native 10Micron & Meade)", "ASCOM" };
	String m_LoggingModeMenu[] = { "All", "Only when tracking" };
	String m_ReferenceModeMenu[] = { "Median of data", "Mount target coordinates" };
	String m_ResetBuffersAndMinMaxModeMenu[] = { "Manually (Reset menu)", "When slewing" };
	String m_DumpGraphsModeMenu[] = { "Manually (automatic on exit)", "When slewing", "When parking" };
	String m_CloseFilesModeMenu[] = { "Manually (automatic on exit)", "When slewing (opens new files)",
			"When parking" };
	String m_WindowRatioModeMenu[] = { "1:1", "2:1", "3:1", "4:1", "5:1" };
	String m_ToleranceRaDecModeMenu[] = { "none", "0.25''", "0.50''", "0.75''", "1.0''", "1.5''", "2''", "3''", "5''",
			"10''", "20''", "30''", "45''", "60''" };
	String m_ToleranceSeismometerModeMenu[] = { "none", "10%", "25%", "50%", "75%", "100%" };
	/**
	 * The accept handler derives flags from these positions (>0 record, >1 show, ==3
	 * displacement), so reordering the entries changes behaviour.
	 */
	String m_AxisSpeedModeMenu[] = { "Do not record", "Do not show", "Show axial velocity [''/s]",
			"Show integrated displacement ['']" };
	/**
	 * Entry 0 (value 0) is shown as "No polling", and selecting it switches time-server use off.
	 * The default index 3 selects 60 seconds.
	 */
	int m_NistTimeServerPollingIntervalModeMenu[] = { 0, 10, 30, 60, 120, 300, 600, 1200, 1800 };
	/**
	 * Shown as "<n>Hz". The default polling index 4 selects 5 Hz.
	 */
	int m_PollingModeMenu[] = { 1, 2, 3, 4, 5, 10 };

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

		final JButton pChooserButtton = new JButton();
		pChooserButtton.setText("Select ASCOM mount");
		// The chooser is enabled only for ASCOM. The IP address and port fields are enabled only
		// for the other protocol.
		pChooserButtton.setEnabled(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));
		pebt2.add(pChooserButtton);
		pChooserButtton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// After the connection attempt, the button re-reads m_CommandMode and m_MountName
				// so the dialog shows whatever that attempt left in them. m_ASCOMForceChooser
				// stays true even if the dialog is cancelled.
				m_ASCOMForceChooser = true;
				initASCOMConnection();
				pChooserButtton.setEnabled(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));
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
				pChooserButtton.setEnabled(m_ProtocolModeMenu[pMProtocol.getSelectedIndex()].equals("ASCOM"));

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
			if (m_MountCommandSet[i][6].equals("2")) {
				p61l.add(new JLabel(m_MountCommandSet[i][0].replace("Check", "Check if") + " is:", SwingConstants.LEFT));
			}
		}
		panel_6_1.add("West", p61l);

		p61t.setBorder(new EmptyBorder(3, 3, 3, 3));
		ArrayList<JComboBox> mscombo = new ArrayList<JComboBox>();
		int comboNr = 0;
		for (int i = 0; i < m_MountCommandSet.length; i++) {
			if (m_MountCommandSet[i][6].equals("2")) {
				mscombo.add(comboNr, new JComboBox());
				// Column 9 holds the choices, separated by "~".
				String[] items = m_MountCommandSet[i][9].split("~");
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
			if (m_MountCommandSet[i][6].equals("2")) {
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
				if (pEMail.getText() != oldEMail) {
					m_EMail = pEMail.getText().trim();
					m_SavePrefs = true;
				}
				if (pSName.getText() != oldSitename) {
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
				if (mIPAddress.getText().trim().indexOf(oldMountIPAddress) == -1) {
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
				if (pNistTimeServer.getText() != oldNistTimeServer) {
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
					if (sSamplingFrequency.getText() != "" + oldSeismometerFrequency) {
						m_SeismometerFrequency = Integer.parseInt(sSamplingFrequency.getText().trim());
						m_ActualSeismometerFrequency = m_SeismometerFrequency;
						m_SavePrefs = true;
					}
					if (sOffset.getText() != "" + oldSeismometerOffset) {
						m_SeismometerOffset = Integer.parseInt(sOffset.getText().trim());
						m_SavePrefs = true;
					}
					if (sRange.getText() != "" + oldSeismometerRange) {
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
					if (m_MountCommandSet[i][6].equals("2")) {
						int selectedItem = mscombo.get(comboIndex).getSelectedIndex();
						String items[] = m_MountCommandSet[i][9].split("~");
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
}
