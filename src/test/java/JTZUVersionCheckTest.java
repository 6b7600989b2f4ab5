import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules by which an installation's time zone data counts as up to date. */
class JTZUVersionCheckTest {

	// The tests run in the working directory, whose zi/ZoneInfoMappings holds tzdata2025b.
	static final File TOOL_DIRECTORY = new File(".");
	final PrintWriter logger = new PrintWriter(new StringWriter());

	boolean upToDate(File sdk) {
		return new JTZUVersionCheck(sdk, TOOL_DIRECTORY, logger).isTimeZoneVersionUptodate();
	}

	@Test
	void installationIsUpToDateOnlyWhenItsKnownVersionIsNotOlder(@TempDir File dir) throws Exception {
		assertTrue(upToDate(TestInstallations.make14(new File(dir, "same"), "tzdata2025b".getBytes())));

		// The version is found among the bytes of a binary ZoneInfoMappings.
		byte[] binary = "javazm\u0001\u0044\u0000\u000btzdata2025a\u0045\u0000".getBytes(StandardCharsets.ISO_8859_1);
		File older = TestInstallations.make14(new File(dir, "older"), binary);
		assertEquals("tzdata2025a", new JTZUVersionCheck(older, logger).retrieveCurrentTZVersion());
		assertFalse(upToDate(older));

		File unknown = TestInstallations.make131(new File(dir, "unknown"));
		assertNull(new JTZUVersionCheck(unknown, logger).retrieveCurrentTZVersion());
		assertFalse(upToDate(unknown));
		assertFalse(upToDate(new File(dir, "missing")));
	}

	@Test
	void libZiDirectoryIsReadBeforeTheJar(@TempDir File dir) throws Exception {
		// The SunOS and HP-UX layout, where the update copies zi into lib.
		File sdk = TestInstallations.make14(dir, "tzdata2020a".getBytes());
		new File(dir, "lib/zi").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "lib/zi/ZoneInfoMappings"))) {
			out.write("tzdata2025b".getBytes());
		}
		assertEquals("tzdata2025b", new JTZUVersionCheck(sdk, logger).retrieveCurrentTZVersion());
		assertTrue(upToDate(sdk));
	}
}
