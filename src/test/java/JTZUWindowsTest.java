/*
 * Drives the real windows as a user would. Frames are built and disposed with invokeAndWait on the
 * event thread. Clicks go through invokeLater, because a click opens modal dialogs that would
 * block a waiting caller. Meanwhile the test thread reads and closes each dialog in turn with
 * answerDialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start window and the two windows it opens, driven as a user clicks them. */
class JTZUWindowsTest {

	static final String UPDATED = "The Java installation is updated with the new timezone information !";
	final PrintWriter logger = new PrintWriter(new StringWriter());

	@Test
	void interactiveWindowUpdatesTheInstallationEntered(@TempDir File dir) throws Exception {
		File sdk = TestInstallations.make14(dir, "tzdata2020a".getBytes());
		// A one-element array, because the lambda can only assign into an effectively final
		// holder.
		JTZUInteractive[] frame = new JTZUInteractive[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new JTZUInteractive(logger));

		// doClick stays inside the modal dialog until it closes, so it must not run through
		// invokeAndWait.
		SwingUtilities.invokeLater(frame[0].m_UpdateButton::doClick);
		assertTrue(TestInstallations.answerDialog().startsWith("Warning"));
		// With an empty directory field the warning is followed by this error and nothing is
		// updated.
		assertEquals("Java Installation Directory cannot be blank.", TestInstallations.answerDialog());

		frame[0].m_SDKDirectoryTF.setText(sdk.getPath());
		SwingUtilities.invokeLater(frame[0].m_UpdateButton::doClick);
		assertTrue(TestInstallations.answerDialog().startsWith("Warning"));
		assertEquals(UPDATED, TestInstallations.answerDialog());

		// The old tzdata2020a entry is replaced with the tool's tzdata2025b, and a backup copy of
		// the jar is kept.
		assertEquals("tzdata2025b", TestInstallations.entry(new File(dir, "lib/core.jar"), "zi/ZoneInfoMappings"));
		assertTrue(new File(dir, "lib/core.jar_jtzubackup").exists());
		// After the dialog the worker removes the jar executable from the running JRE's bin.
		File jarExecutable = new File(System.getProperty("java.home"), "bin/jar");
		// Polls every 100 ms for at most 100 rounds, that is about 10 seconds, because the worker
		// removes the file after the dialog closes.
		for (int i = 0; i < 100 && jarExecutable.exists(); i++)
			Thread.sleep(100);
		assertFalse(jarExecutable.exists());
		SwingUtilities.invokeAndWait(frame[0]::dispose);
	}

	@Test
	void nonInteractiveModeFromTheStartWindowUpdatesWhatItFinds(@TempDir File dir) throws Exception {
		File sdk = TestInstallations.make14(dir, "tzdata2020a".getBytes());
		// Set before JTZUMain is built, so the start window logs into this discarded writer.
		JTZUMain.Logger = logger;
		JTZUMain[] start = new JTZUMain[1];
		SwingUtilities.invokeAndWait(() -> {
			start[0] = new JTZUMain();
			start[0].setVisible(true);
		});

		SwingUtilities.invokeLater(start[0].m_NonInteractiveRadioButton::doClick);
		// Choosing the mode shows this notice and then a warning, before Start is clicked.
		assertEquals("This mode could potentially take hours to run.", TestInstallations.answerDialog());
		assertTrue(TestInstallations.answerDialog().startsWith("Warning"));
		SwingUtilities.invokeLater(start[0].m_StartButton::doClick);

		// The search walks the whole disk before the closing dialog.
		assertTrue(TestInstallations.answerDialog().startsWith("The tool updated "));
		JTZUNonInteractive frame = null;
		// Picks the showing non-interactive frame; when none is found, frame stays null and the
		// next line fails the test.
		for (Frame f : Frame.getFrames())
			if (f instanceof JTZUNonInteractive && f.isShowing())
				frame = (JTZUNonInteractive) f;
		ListModel updated = frame.getUpdatedJavaListBox().getModel();
		boolean listed = false;
		for (int i = 0; i < updated.getSize(); i++)
			listed |= sdk.equals(updated.getElementAt(i));
		assertTrue(listed);
		// The found list lays its entries out, so the user sees them.
		JTZUNonInteractive window = frame;
		// The preferred size is read on the event thread, where Swing computes the layout.
		SwingUtilities.invokeAndWait(() -> assertTrue(window.getJavaListBox().getPreferredSize().height > 0));
		assertEquals("tzdata2025b", TestInstallations.entry(new File(dir, "lib/core.jar"), "zi/ZoneInfoMappings"));
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
