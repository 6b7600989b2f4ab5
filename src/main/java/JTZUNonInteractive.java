/*
 * Builds a fixed 850 by 500 window with a read-only status field above two stacked, titled,
 * scrolling lists, shows it, then starts a JTZUNonInteractiveWorkerThread that is handed this
 * frame and the log writer. The getters return the fields made in addComponentsToPane, so they
 * return null until that has run. The constructor therefore builds every component and makes the
 * frame visible before the worker starts.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Swing front end of the non-interactive mode. It shows itself and starts a
 * JTZUNonInteractiveWorkerThread, which searches the whole disk, updates every Java installation
 * found and fills the status field and both lists of this frame.
 */
public class JTZUNonInteractive extends JFrame {

	JTextField m_StatusTF;
	/**
	 * Raw JLists created without a model, so both start empty.
	 */
	JList m_JavaListBox, m_UpdatedJavaListBox;
	JScrollPane m_JavaScrollPane, m_UpdatedJavaScrollPane;

	/**
	 * Puts the title label above the scroll pane, which takes all remaining height of the panel.
	 */
	private JPanel createListPanel(String title, JScrollPane scrollPane) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}

	private void addComponentsToPane() {
		m_StatusTF = new JTextField();
		m_StatusTF.setEditable(false);
		m_JavaListBox = new JList();
		m_UpdatedJavaListBox = new JList();
		m_JavaScrollPane = new JScrollPane(m_JavaListBox);
		m_UpdatedJavaScrollPane = new JScrollPane(m_UpdatedJavaListBox);

		// Two rows of equal height with a 10 pixel gap between them, so each list gets half of the
		// space under the status field.
		final JPanel lists = new JPanel(new GridLayout(2, 1, 0, 10));
		lists.add(createListPanel("SDK/JREs found", m_JavaScrollPane));
		lists.add(createListPanel("SDK/JREs updated with the new timezone information", m_UpdatedJavaScrollPane));
		lists.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		// The frame's own content pane lays out with a BorderLayout.
		getContentPane().add(m_StatusTF, BorderLayout.NORTH);
		getContentPane().add(lists, BorderLayout.CENTER);
	}

	public JTZUNonInteractive(PrintWriter writer){
		super();
		setIconImage(Toolkit.getDefaultToolkit().getImage(JTZUNonInteractive.class.getResource("spacer.gif")));
		setTitle("Non-interactive mode - Updating every SDK/JRE found");
		// Closing the window ends the whole JVM, including a worker that is still running.
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE );
		this.setSize(850,500);
		// The size is fixed, so the grid halves never change height.
		setResizable(false);
		addComponentsToPane();
		setVisible(true);
		// Started last, so the worker never gets a frame whose fields are still null.
		new JTZUNonInteractiveWorkerThread(this, writer).start();
	}

	public JTextField getStatusTF() {
		return m_StatusTF;
	}
	public JList getJavaListBox() {
		return m_JavaListBox;
	}
	public JList getUpdatedJavaListBox() {
		return m_UpdatedJavaListBox;
	}
	public JScrollPane getJavaScrollPane() {
		return m_JavaScrollPane;
	}
	public JScrollPane getUpdatedJavaScrollPane() {
		return m_UpdatedJavaScrollPane;
	}
}
