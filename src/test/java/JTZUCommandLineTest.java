/*
 * Runs the worker thread headless through its three-argument constructor or through JTZUMain.main,
 * waits for it, and checks the files and log it leaves. Every test writes ../DirectorySearch.txt
 * or ../SDKList.txt in the tool directory itself, so the tests depend on that shared state and
 * must not run in parallel.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two command-line modes, run as JTZUMain starts them with -Dnogui=true, in the working
 * directory whose parent is the tool directory holding DirectorySearch.txt and SDKList.txt.
 */
class JTZUCommandLineTest {

	/**
	 * Resolved against the working directory, so it names the tool directory's SDKList.txt.
	 */
	static final File SDK_LIST = new File("../SDKList.txt");
	final StringWriter log = new StringWriter();

	/**
	 * The join blocks until the run ends, so the assertions see finished files and a complete log.
	 */
	void runTool(String discoverOnly) throws Exception {
		JTZUNonInteractiveWorkerThread worker = new JTZUNonInteractiveWorkerThread("true", discoverOnly, new PrintWriter(log));
		worker.start();
		worker.join();
	}

	@Test
	void discoverWritesEachInstallationWithItsVersion(@TempDir File dir) throws Exception {
		File j14 = TestInstallations.make14(new File(dir, "j14"), "tzdata2020a".getBytes());
		File j131 = TestInstallations.make131(new File(dir, "j131"));
		File skipped = TestInstallations.make131(new File(dir, "skipped"));
		// A "+" line adds a directory to the search and a "-" line leaves one out, which is why
		// the skipped installation must not appear in the list.
		Files.write(new File("../DirectorySearch.txt").toPath(), List.of("+" + dir, "-" + skipped));

		runTool("true");

		// Sets make the check independent of search order; each line is path, tab, version, and
		// the 1.3.1 rt.jar carries no zone data, so it reads "Unknown".
		assertEquals(new HashSet<>(List.of(j14 + "\ttzdata2020a", j131 + "\tUnknown")),
				new HashSet<>(Files.readAllLines(SDK_LIST.toPath())));
	}

	@Test
	void discoverRunsFromMainWhenTheLogFileCannotBeCreated(@TempDir File dir) throws Exception {
		File j131 = TestInstallations.make131(new File(dir, "j131"));
		Files.write(new File("../DirectorySearch.txt").toPath(), List.of("+" + dir));
		File logFile = new File("../LogFile.log");
		logFile.delete();
		// A directory in place of the log file makes creating the log fail, and the run must still
		// go on.
		logFile.mkdir();
		System.setProperty("nogui", "true");
		System.setProperty("discoveronly", "true");
		try {
			JTZUMain.main(new String[0]);
			// main returns no handle to the worker, so every live worker thread is joined instead.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof JTZUNonInteractiveWorkerThread)
					t.join();
		} finally {
			// Cleared so the properties do not leak into later tests in the same JVM.
			System.clearProperty("nogui");
			System.clearProperty("discoveronly");
			logFile.delete();
		}
		assertEquals(List.of(j131 + "\tUnknown"), Files.readAllLines(SDK_LIST.toPath()));
	}

	@Test
	void updateAddsTheNewDataToEachListedInstallationOnce(@TempDir File dir) throws Exception {
		File j131 = TestInstallations.make131(dir);
		File rtJar = new File(dir, "lib/rt.jar");
		Files.write(SDK_LIST.toPath(), List.of(j131 + "\tUnknown"));
		InputStream console = System.in;
		try {
			// Feeds two empty lines, so any console reads the update mode makes get an answer
			// instead of blocking.
			System.setIn(new ByteArrayInputStream("\n\n".getBytes()));
			runTool(null);
			assertEquals("tzdata2025b", TestInstallations.entry(rtJar, "Version"));
			for (String name : new String[] {"TimeZone", "TimeZone$1", "TimeZoneData"})
				assertTrue(TestInstallations.entry(rtJar, "java/util/" + name + ".class").startsWith("Placeholder"));
			assertTrue(new File(dir, "lib/rt.jar_jtzubackup").exists());
			assertTrue(log.toString().contains("The following SDK/JREs were updated with the new timezone information."));

			// The second run finds tzdata2025b already present and reports up to date, which
			// proves the data is added only once.
			runTool(null);
			assertTrue(log.toString().contains("Existing timezone information is up-to-date !"));
		} finally {
			System.setIn(console);
		}
	}
}
