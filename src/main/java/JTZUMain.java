/*
 * Starts the tool. main opens a log file and then either starts a background worker without any
 * window, when the system property nogui is "true", or shows a small mode-selection frame on the
 * Swing event thread. In the frame, picking a radio button records optionSelected and enables
 * Start; Start hides this frame and builds the matching follow-on frame on the event thread,
 * handing it the shared static Logger. Exit disposes the frame, closes the log and ends the
 * process. Every handler writes through the static Logger, so main must set it before any frame is
 * built.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JTZUMain extends JFrame implements ActionListener {

	JPanel m_OptionsContainerPane;
	JRadioButton m_InteractiveRadioButton;
	JRadioButton m_NonInteractiveRadioButton;
	JButton m_StartButton;
	JButton m_ExitButton;

	String nonInteractiveMode = "Non-interactive mode: To search for and locate SDKs/JREs, updating each one found"; //$NON-NLS-1$
	String interactiveMode = "Interactive mode: To update a single SDK/JRE at a specific location"; //$NON-NLS-1$

	/**
	 * -1 means no mode chosen yet, 1 is interactive and 2 is non-interactive; actionPerformed sets
	 * it and Start reads it.
	 */
	int optionSelected  = -1;

	/**
	 * Set once in main and shared by every handler and by the follow-on frames; the Exit handler
	 * closes it.
	 */
	static PrintWriter Logger;

	static String jtzuVersion = "Welcome to the IBM Time Zone Update Utility for Java (JTZU) Version 1.0.6p"; //$NON-NLS-1$

	/**
	 * The panel is created only on the first call, so both calls in the constructor get the same
	 * instance.
	 */
	private JPanel getOptionsContainerPane() {
		if (m_OptionsContainerPane == null) {

			m_OptionsContainerPane = new JPanel();
			m_OptionsContainerPane.setName("JTZU Options Container Pane"); //$NON-NLS-1$
			BorderLayout borderLayout = new BorderLayout();
			m_OptionsContainerPane.setLayout(borderLayout);
		}
		return m_OptionsContainerPane;
	}

	/**
	 * Builds a fixed 650x300, non-resizable window. Closing it with the window control ends the
	 * JVM through EXIT_ON_CLOSE; unlike the Exit button, that path writes no exit message to the
	 * log.
	 */
	public JTZUMain() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(JTZUMain.class.getResource("spacer.gif"))); //$NON-NLS-1$
	    setTitle("IBM Time Zone Update Utility for Java(TM)"); //$NON-NLS-1$
	    setDefaultCloseOperation(EXIT_ON_CLOSE);
	    setSize(650,300);
	    setResizable(false);
		setContentPane(getOptionsContainerPane());
		JPanel optionsPanel = createOptionsPanel();
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(20,20,5,20));
		getOptionsContainerPane().add(optionsPanel, BorderLayout.CENTER);
	}

	private JPanel createOptionsPanel() {

	 	// The group makes the two radio buttons mutually exclusive; all four controls report to
	 	// actionPerformed through this.
	 	ButtonGroup group = new ButtonGroup();
	 	m_InteractiveRadioButton = new JRadioButton(interactiveMode);
	 	m_InteractiveRadioButton.addActionListener(this);

	 	m_NonInteractiveRadioButton = new JRadioButton(nonInteractiveMode);
	 	m_NonInteractiveRadioButton.addActionListener(this);

	 	group.add(m_InteractiveRadioButton);
	 	group.add(m_NonInteractiveRadioButton);

		m_StartButton = new JButton ("Start"); //$NON-NLS-1$
		// Start stays disabled until a radio button fires, so the user has to pick a mode before
		// starting.
		m_StartButton.setEnabled(false);
		m_StartButton.addActionListener(this);

		m_ExitButton = new JButton ("Exit"); //$NON-NLS-1$
		m_ExitButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(m_StartButton);
		buttonPanel.add(m_ExitButton);

        JPanel modePanel = new JPanel();
        modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.Y_AXIS));

		JLabel modeLabel = new JLabel("Please select the mode of operation:"); //$NON-NLS-1$

 		modePanel.add(modeLabel);
		modePanel.add(m_InteractiveRadioButton);
		modePanel.add(m_NonInteractiveRadioButton);

  		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(modePanel,BorderLayout.NORTH);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		return contentPanel;

	}

	/**
	* Invoked when an action occurs.
	*/
	public void actionPerformed(ActionEvent e) {

		// Dispatches by comparing the event source with the stored component fields.
		if(e.getSource() == m_InteractiveRadioButton) {
			optionSelected = 1;
			m_StartButton.setEnabled(true);
			Logger.println("Selected Mode is "+  interactiveMode); //$NON-NLS-1$
			Logger.flush();
		}
		else if (e.getSource() == m_NonInteractiveRadioButton) {
			optionSelected = 2;
			m_StartButton.setEnabled(true);
			Logger.println("Selected Mode is "+ nonInteractiveMode); //$NON-NLS-1$
			Logger.flush();
			// Both warnings are modal and appear every time the non-interactive button fires,
			// before Start can be pressed.
			JOptionPane.showMessageDialog(this,"This mode could potentially take hours to run." //$NON-NLS-1$
					, "WARNING MESSAGE", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
			JOptionPane.showMessageDialog(this,"Warning - Applying IBM product maintenance which contains down level time zone data will remove the updates applied by this tool.\n" + //$NON-NLS-1$
					" In such cases you will need to re-run this tool to restore the time zone data to the latest level. Updates made to the Java time zone data\n" +  //$NON-NLS-1$
					" by this tool are not managed by any of the formal change control mechanisms for servicing IBM software products.\n"  //$NON-NLS-1$
					, "WARNING MESSAGE", JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$

		}
		else if (e.getSource() == m_StartButton) {

			// Guards the case where Start fires with no mode recorded; nothing else happens then.
			if (optionSelected == -1 ){
				JOptionPane.showMessageDialog(this,"Please select one of the modes before clicking on the Start button." ); //$NON-NLS-1$
			} else {
				if (optionSelected == 1){
				    // The frame is only hidden, not disposed; the follow-on frame is built later
				    // on the event thread, after this handler returns.
				    setVisible(false);
				    System.out.println("Please Wait...Interactive Mode will start in a few seconds..."); //$NON-NLS-1$
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JFrame jfr = new JTZUInteractive(Logger);
							// Get the size of the screen
							Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
							Dimension frameSize = jfr.getSize();
							// Clamping to the screen keeps the centering offsets from going
							// negative.
							if (frameSize.height > dim.height) {
								frameSize.height = dim.height;
							}
							if (frameSize.width > dim.width) {
								frameSize.width = dim.width;
							}
							// Center the frame
							jfr.setLocation((dim.width - frameSize.width) / 2, (dim.height - frameSize.height) / 2);
							jfr.setVisible(true);
						} // end run
					});
				}
				// A separate if rather than else-if; only one branch can run because
				// optionSelected holds a single value.
				if (optionSelected == 2){
					setVisible(false);
				    System.out.println("Please Wait...NonInteractive Mode will start in a few seconds..."); //$NON-NLS-1$
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JFrame jfr = new JTZUNonInteractive(Logger);
							// Get the size of the screen
							Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
							Dimension frameSize = jfr.getSize();
							if (frameSize.height > dim.height) {
								frameSize.height = dim.height;
							}
							if (frameSize.width > dim.width) {
								frameSize.width = dim.width;
							}
							// Center the frame; the non-interactive frame is not made visible here
							jfr.setLocation((dim.width - frameSize.width) / 2, (dim.height - frameSize.height) / 2);
						} // end run
					});
				}
			}
		}
		else if (e.getSource() == m_ExitButton) {
			// Disposes the frame, then logs, flushes and closes the log before System.exit ends
			// the process.
			dispose();
			Logger.println("User clicked on the Exit Button. The tool will exit now.");	 //$NON-NLS-1$
			System.out.println("User clicked on the Exit Button. The tool will exit now.");	 //$NON-NLS-1$
			Logger.flush();
			Logger.close();
			System.exit(0);
		}
	}

	/**
	 * Builds the main frame and centers it; for example, a 1280x1024 screen and the 650x300 frame
	 * give the location (315, 362).
	 */
	private static void displayJTZUOptions(PrintWriter Logger) {
		JFrame jfr = new JTZUMain();
	    // Get the size of the screen
	    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = jfr.getSize();
		if (frameSize.height > dim.height) {
			frameSize.height = dim.height;
		}
		if (frameSize.width > dim.width) {
			frameSize.width = dim.width;
		}
	    // Center the frame
	    jfr.setLocation((dim.width - frameSize.width) / 2, (dim.height - frameSize.height) / 2);
	    jfr.setVisible(true);
	  }

	  /**
	   * Sets up the log first, because every later path, GUI or headless, writes through the
	   * static Logger.
	   */
	  public static void main(String[] argv) {

		try {
			// The log is ".." plus the separator plus LogFile.log, relative to the working
			// directory; FileWriter overwrites any earlier file there.
			Logger = new PrintWriter(new FileWriter(".."+ System.getProperty("file.separator") + "LogFile.log"));   //$NON-NLS-1$ //$NON-NLS-2$
			Logger.println(jtzuVersion);
			Logger.println("Start Time: "+(new Date()).toString()); //$NON-NLS-1$
			Logger.flush();
		}catch (Exception e){
			System.out.println("Error while creating the Log file"); //$NON-NLS-1$
			e.printStackTrace();
			// The tool runs on without a log.
			Logger = new PrintWriter(Writer.nullWriter());
		}

		try{
			// discoveronly is read here but used only on the headless path, where it is passed to
			// the worker as is and may be null.
			String nogui = System.getProperty("nogui"); //$NON-NLS-1$
			String discoverOnly = System.getProperty("discoveronly"); //$NON-NLS-1$
			// Only a case-insensitive "true" selects the headless worker; any other value, or no
			// property at all, shows the GUI.
			if (nogui != null && nogui.equalsIgnoreCase("true")) { //$NON-NLS-1$
				new JTZUNonInteractiveWorkerThread(nogui, discoverOnly, Logger).start();
			} else {

				// The look and feel is set before any frame is built, so all of the tool's frames
				// use the system look.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						displayJTZUOptions(Logger);
					} // end run
				});
			}
		} catch (Exception e){
			// Reached if setting the look and feel fails; the options frame is then never
			// scheduled, so no window appears.
			Logger.println("Exception occurred during creation of Option Panel."); //$NON-NLS-1$
			Logger.flush();
			e.printStackTrace();
		}

	}

}
