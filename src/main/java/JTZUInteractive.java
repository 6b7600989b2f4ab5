/*
 * Shows a Swing window where the user picks a Java installation directory and starts a time zone
 * data update on a background worker thread. On Update, a modal warning is shown, the button is
 * disabled, and a JTZUInteractiveWorkerThread gets the text field's current value. The worker
 * validates that directory and the tool's zi data under the working directory. Except on SunOS and
 * HP-UX, it then copies a jar executable into the running JVM's bin directory, runs JTZUUpdater
 * and deletes the copy in a finally block. Frame and worker share the frame's Logger writer, OS
 * name and file separator, and each way the worker reports back goes through showMessage.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The frame is the listener for all three buttons, and actionPerformed tells them apart by
 * comparing the event source.
 */
public class JTZUInteractive extends JFrame implements ActionListener {

	
	JLabel m_SDKDirectoryLabel,m_EmptyLabel;
	JTextField m_SDKDirectoryTF;
	JButton m_browseButton,m_UpdateButton,m_ExitButton;
	JFileChooser m_fileChooser;
	JPanel m_ContainerPane;
	/**
	 * Both values come from system properties in the constructor before initialize runs; the
	 * worker reads them to build paths and to choose the SunOS/HP-UX branch.
	 */
	String m_fileSeparator, m_osName = null;
	
	/**
	 * Supplied by the caller and closed only by the Exit branch; the worker thread also prints to
	 * it and flushes it.
	 */
	PrintWriter Logger=null;
	String beginMessage, endMessage;
	
	/**
	 * Created lazily, so initialize and addComponentsToPane get the same panel whichever calls
	 * first.
	 */
	private JPanel getContainerPane() {
		if (m_ContainerPane == null) {
			m_ContainerPane = new JPanel();
			m_ContainerPane.setName("Container Pane");
			m_ContainerPane.setLayout(new BorderLayout());
		}
		return m_ContainerPane;
	}
	
	/**
	 * Must run before initActionListeners, which registers listeners on these buttons;
	 * addComponentsToPane calls it first.
	 */
	private void createComponents(){
		m_SDKDirectoryLabel = new JLabel("Enter the Java installation directory to be updated");
		m_EmptyLabel = new JLabel("");
		m_SDKDirectoryTF = new JTextField(40);	
		
		m_browseButton = new JButton("Browse");
		m_UpdateButton = new JButton("Update");
		m_ExitButton = new JButton("Exit");
		
		m_fileChooser = new JFileChooser ();
	}
	private void addComponentsToPane() {
		createComponents();

		final JPanel panel = new JPanel();
		getContainerPane().add(panel, BorderLayout.CENTER);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setLayout(new GridBagLayout());
		
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.weightx = 1.0;
		// REMAINDER makes each component added to the grid end its row, so any further rows would
		// stack vertically at full width.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(1,1,1,1);
		
		final JPanel directoryPanel = new JPanel();
		directoryPanel.setLayout(new FlowLayout());
		directoryPanel.add(m_SDKDirectoryLabel);
		directoryPanel.add(m_SDKDirectoryTF);
		directoryPanel.add(m_browseButton);
		
		final JPanel directoryBorderPanel = new JPanel();
		directoryBorderPanel.setLayout(new BorderLayout());
		directoryBorderPanel.add(directoryPanel, BorderLayout.CENTER);
		
		panel.add(directoryBorderPanel, constraints);
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(m_UpdateButton);
		buttonPanel.add(m_ExitButton);
		// The directory row sits in CENTER and the Update/Exit row in SOUTH of the same
		// BorderLayout container.
		getContainerPane().add(buttonPanel, BorderLayout.SOUTH);
		
	}

	private void initialize(){
		setIconImage(Toolkit.getDefaultToolkit().getImage(JTZUInteractive.class.getResource("spacer.gif")));
		setTitle("IBM Time Zone Update Utility for Java(TM) - Updating a single SDK/JRE");
		
		// Closing the window ends the JVM directly, so the log lines and the close done in the
		// Exit branch do not run on that path.
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE );
         
		this.setSize(850,400);
		setResizable(false);

		setContentPane (getContainerPane ());
		
		// Components and listeners are set up before the first log line, and that line needs
		// Logger to be non-null.
		addComponentsToPane();
		initActionListeners();
		
		System.out.println(beginMessage);
		Logger.println(beginMessage);

	}
	
	private void initActionListeners(){
		m_browseButton.addActionListener(this);
		m_UpdateButton.addActionListener(this);
		m_ExitButton.addActionListener(this);
		
	}
	/**
	 * Logger is assigned before initialize is called, because initialize already prints
	 * beginMessage to it.
	 */
	public JTZUInteractive(PrintWriter writer){
		super();
		m_fileSeparator = System.getProperty("file.separator");
		m_osName = System.getProperty("os.name");
		beginMessage = "-----------------------Interactive Mode Started-------------------------";
		endMessage = "----------------------------xxxxxxx-------------------------------------";
		Logger = writer; 
		initialize();
	}
	
	/**
	 * Every way the worker ends passes through here. That is how the Update button comes back
	 * after a run.
	 */
	public void showMessage(String str, String title, int messageType){
		JOptionPane.showMessageDialog(this,str, title, messageType);
		m_UpdateButton.setEnabled(true);
		m_UpdateButton.revalidate();
	}
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == m_browseButton) {
			// Directories only, so the selected File is the installation directory itself; Cancel
			// leaves the text field unchanged.
			m_fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnval = m_fileChooser.showOpenDialog(this);
			if(returnval == JFileChooser.APPROVE_OPTION) {
				File f = m_fileChooser.getSelectedFile();
				m_SDKDirectoryTF.setText(f.getPath());
		    } 	
		} else if(evt.getSource() == m_UpdateButton){
			
			// The warning is modal, so the worker starts only after the user dismisses it.
			JOptionPane.showMessageDialog(this,"Warning - Applying IBM product maintenance which contains down level time zone data will remove the updates applied by this tool.\n " +
					"In such cases you will need to re-run this tool to restore the time zone data to the latest level. Updates made to the Java time zone data\n by this tool are not managed by any of the formal change control mechanisms for servicing IBM software products.\n" ,  	
					"WARNING MESSAGE", JOptionPane.WARNING_MESSAGE);
			// Disabling Update keeps a second worker from starting at the same time; showMessage
			// enables it again.
			m_UpdateButton.setEnabled(false);
			// The update runs off the event thread so the window keeps responding; the worker gets
			// the text as it was at the time of the click.
			new JTZUInteractiveWorkerThread(this, m_SDKDirectoryTF.getText()).start();
		
		} else if(evt.getSource() == m_ExitButton){
			// The window is disposed first, then the end lines are logged, the writer is flushed
			// and closed, and the JVM exits with status 0.
			this.dispose();
			Logger.println("User clicked on the Exit Button. The tool will exit now.");
			Logger.println(endMessage);
			
			System.out.println("User clicked on the Exit Button. The tool will exit now.");
			System.out.println(endMessage);
			
			Logger.flush();
			Logger.close();			
			System.exit(0);			
		}
	}

	/**
	 * INNER CLASS TO HANDLE ALL THE LOGIC OF TIMEZONE UPDATE  
	 *
	 */
	static class JTZUInteractiveWorkerThread extends Thread {
		String strSDKDirectory;
		private final JTZUInteractive frame;
		
		JTZUInteractiveWorkerThread(JTZUInteractive frame,String strSDKDirectory){
			this.frame = frame;
			this.strSDKDirectory=strSDKDirectory;
		}
		
		/**
		 * Any exception is caught, logged and shown, so a failed update does not end the thread
		 * without a record and the Update button comes back.
		 */
		public void run(){
			try{
				updateTimeZoneInformation();
			} catch(Exception e) {
				e.printStackTrace();
				System.out.println("Error while executing the Interactive Mode " + e.getMessage());
				frame.Logger.println("Error while executing the Interactive Mode " + e.getMessage());
				frame.Logger.flush();
				frame.showMessage("Error while executing the Interactive Mode " + e.getMessage(), "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
			}
		}
		private boolean checkforTimezoneInfo(File toolDirectory){
			// With tool directory "." and separator "/", this checks "./zi/ZoneInfoMappings".
			final File zoneInfoMappings = new File(toolDirectory + frame.m_fileSeparator +"zi" + frame.m_fileSeparator +"ZoneInfoMappings");
			frame.Logger.println("ZoneInfoMappings file " + zoneInfoMappings.getAbsolutePath());
			
			if(!zoneInfoMappings.exists()){
				frame.Logger.println("ZoneInfoMappings File " + zoneInfoMappings.getAbsolutePath() +" doesn't exist in the Timezone Directory.");
				frame.Logger.flush();
				return false;
			} else {
				final File ziDir= new File(toolDirectory + frame.m_fileSeparator +"zi");
				frame.Logger.println("zi " + ziDir.getAbsolutePath());

				// The zi path must exist and be a directory; either case failing logs the path and
				// returns false.
				if(!ziDir.exists() || !ziDir.isDirectory()) {
					frame.Logger.println("zi Directory " + ziDir.getAbsolutePath() +" doesn't exist in the Timezone Directory.");
					frame.Logger.flush();
					return false;
				} else 
					return true;
			}
		}
		/**
		 * Two checks run in order: the installation directory, through JTZUJavaManager with this
		 * frame's OS name, separator and logger, and then the zi data. Either failure shows an
		 * error dialog and returns false.
		 */
		private boolean validateData(File sdkDirectory, File toolDirectory){
			frame.Logger.println("Validating the data entered by the user ...");
			if(!JTZUJavaManager.validateJavaInstallationDirectory(sdkDirectory, frame.m_osName, frame.m_fileSeparator, frame.Logger)){
				final String errorString = "The Java installation Directory " + sdkDirectory + " is invalid. Please re-enter the correct Java Installation Directory";
				frame.showMessage(errorString, "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
				frame.Logger.println(errorString);
				frame.Logger.flush();
				System.out.println(errorString);
				return false;
			} else {
				System.out.println("The Java installation Directory " + sdkDirectory + " is valid.");
				frame.Logger.println("The Java installation Directory  " + sdkDirectory + " is valid.\n");
			}
			if(!checkforTimezoneInfo(toolDirectory)){
				final String errorString = "Please check if Timezone directory exists in the tool installation directory and re-run the tool.";
				frame.showMessage(errorString, "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
				frame.Logger.println(errorString);
				frame.Logger.flush();
				return false;
			}
			return true;
		}
		private void updateTimeZoneInformation(){			
			// Only an empty string is rejected here; a value of blanks goes on to directory
			// validation.
			if(strSDKDirectory.length() == 0){
				final String message = "Java Installation Directory cannot be blank.";
				frame.showMessage(message, "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
				frame.Logger.println(message);
				frame.Logger.flush();
				return;
			}
			final File sdkDirectory = new File(strSDKDirectory);
			// "." is the process's working directory, so the zi data is found only when the tool
			// is started from the directory that holds it.
			final File toolDirectory = new File(".");
			frame.Logger.println("Java installation Directory - " + sdkDirectory);			
			frame.Logger.println("Location of new Timezone information - " + toolDirectory.getAbsolutePath());
			/**
			 * First, ensure that everything is in order...
			 */
			if (!validateData(sdkDirectory, toolDirectory)) {
				System.out.println(frame.endMessage);
				return;
			}
			String jarExecutableDirectory = null;
			JTZUJarExecManager jMgr = null;
			/**
			 * The jar executable is copied on all systems except SunOS and HP-UX
			 */
			if(!(frame.m_osName.startsWith("SunOS") || frame.m_osName.startsWith("HP-UX"))){
				jMgr = new JTZUJarExecManager(frame.m_osName,frame.m_fileSeparator, frame.Logger);
				jarExecutableDirectory = jMgr.copyJarExecutable();
				// Null means the version could not be found or a copy failed. The modal dialog
				// holds this thread until dismissed, and then System.exit ends the whole JVM
				// without the end message.
				if(jarExecutableDirectory == null){
					frame.Logger.println("Jar executable could not be copied, hence exitting the tool.");
					frame.Logger.flush();
					
					frame.showMessage("Jar executable could not be copied, hence exitting the tool.", "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
					System.out.println("Jar executable could not be copied, hence exitting the tool.");
					System.exit(0);
				}
			}
			/**
			 * Invoke the time zone update utility ...
			 */
			try {
				// On SunOS and HP-UX, jarExecutableDirectory is still null when it is passed to
				// the updater.
				final JTZUUpdater tzUpdater = new JTZUUpdater(sdkDirectory, toolDirectory, jarExecutableDirectory, frame.m_osName, frame.Logger);
				String strMsg = tzUpdater.updateTimeZoneInformation();
				
				// The updater's result is sorted by an "ERROR" prefix; only error results are
				// written to the log here.
				if(strMsg.startsWith("ERROR")){
					frame.showMessage(strMsg, "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
					frame.Logger.println(strMsg);
				}
				else {
					frame.showMessage(strMsg, "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
				}
				System.out.println(strMsg);
			} finally {
				/**
				 * Delete the jar executable copied into the Java bin directory, even when the update throws
				 */
				if(!(frame.m_osName.startsWith("SunOS") || frame.m_osName.startsWith("HP-UX")))
						jMgr.deleteJarExecutable();
			}
			
			// Reached only on a normal return; when the updater throws, run logs the error instead
			// of the end message.
			System.out.println(frame.endMessage);
			frame.Logger.println(frame.endMessage);
			
		} 
	}
}
