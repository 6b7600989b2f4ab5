import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Makes Java installations of the layouts that JTZUJavaManager tells apart, reads their jars, and
 * answers the dialogs that the windows show.
 */
class TestInstallations {

	/** A 1.4-level installation: bin/java and lib/core.jar holding zi/ZoneInfoMappings. */
	static File make14(File dir, byte[] zoneInfoMappings) throws Exception {
		new File(dir, "bin").mkdirs();
		new File(dir, "bin/java").createNewFile();
		writeJar(new File(dir, "lib/core.jar"), "zi/ZoneInfoMappings", zoneInfoMappings);
		return dir;
	}

	/** A 1.3.1 installation: bin/java, bin/liborb.so and an rt.jar without time zone data. */
	static File make131(File dir) throws Exception {
		new File(dir, "bin").mkdirs();
		new File(dir, "bin/java").createNewFile();
		new File(dir, "bin/liborb.so").createNewFile();
		writeJar(new File(dir, "lib/rt.jar"), "java/lang/Object.class", new byte[] {1});
		return dir;
	}

	static void writeJar(File jar, String entry, byte[] content) throws Exception {
		jar.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
	}

	/** The text of a jar entry, or null when the jar has no such entry. */
	static String entry(File jar, String name) throws Exception {
		try (ZipFile zip = new ZipFile(jar)) {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null)
				return null;
			try (InputStream in = zip.getInputStream(entry)) {
				return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).trim();
			}
		}
	}

	/** Waits for the next message dialog, closes it and returns its message. */
	static String answerDialog() throws Exception {
		long end = System.currentTimeMillis() + 600000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(w::dispose);
					return String.valueOf(pane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No dialog was shown");
	}
}
