import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the time zone data version, for example "tzdata2025b", of a Java installation and of the
 * tool's own zi directory. The version is found anywhere in the bytes of a ZoneInfoMappings or
 * Version file, so the binary file of a real installation reads as well as a plain one.
 */
public class JTZUVersionCheck {
	File m_sdkDirectory, m_tzDirectory;
	String m_fileSeparator;

	PrintWriter Logger = null;

	static final Pattern VERSION_PATTERN = Pattern.compile("tzdata[0-9]{4}[a-z]");

	JTZUVersionCheck(File sdkDirectory, File tzDirectory, PrintWriter w) {
		m_sdkDirectory = sdkDirectory;
		m_tzDirectory = tzDirectory;
		Logger = w;
		m_fileSeparator = System.getProperty("file.separator");
	}

	/**
	 * Only for reading the installation's version; isTimeZoneVersionUptodate needs the tool
	 * directory.
	 */
	JTZUVersionCheck(File sdkDirectory, PrintWriter w) {
		this(sdkDirectory, null, w);
	}

	/**
	 * True only when the installation's version is known and not older, in plain string order,
	 * than the one in <tool directory>/zi/ZoneInfoMappings.
	 */
	public boolean isTimeZoneVersionUptodate() {
		String newVersion = null;
		try {
			newVersion = readVersion(new FileInputStream(m_tzDirectory + m_fileSeparator + "zi" + m_fileSeparator + "ZoneInfoMappings"));
		} catch (Exception e) {
			Logger.println("Error while reading the new timezone version " + e.getMessage());
		}
		String currentVersion = retrieveCurrentTZVersion();
		Logger.println("New timezone version - " + newVersion);
		Logger.println("Existing timezone version - " + currentVersion);
		Logger.flush();
		return currentVersion != null && newVersion != null && currentVersion.compareTo(newVersion) >= 0;
	}

	/**
	 * Reads lib/zi/ZoneInfoMappings where it exists (SunOS and HP-UX), else the zi/ZoneInfoMappings
	 * entry of lib/core.jar, or of lib/rt.jar when there is no core.jar, else that jar's Version
	 * entry. Returns null when none of them gives a version.
	 */
	public String retrieveCurrentTZVersion() {
		String libDirectory = m_sdkDirectory + m_fileSeparator + "lib" + m_fileSeparator;
		File ziFile = new File(libDirectory + "zi" + m_fileSeparator + "ZoneInfoMappings");
		File jarFile = new File(libDirectory + "core.jar");
		if (!jarFile.exists())
			jarFile = new File(libDirectory + "rt.jar");
		try {
			if (ziFile.exists())
				return readVersion(new FileInputStream(ziFile));
			if (!jarFile.exists())
				return null;
			ZipFile zip = new ZipFile(jarFile);
			try {
				ZipEntry entry = zip.getEntry("zi/ZoneInfoMappings");
				if (entry == null)
					entry = zip.getEntry("Version");
				if (entry == null)
					return null;
				return readVersion(zip.getInputStream(entry));
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			Logger.println("Error while reading the timezone version of " + m_sdkDirectory + " " + e.getMessage());
			Logger.flush();
			return null;
		}
	}

	private String readVersion(InputStream in) throws Exception {
		try {
			Matcher m = VERSION_PATTERN.matcher(new String(in.readAllBytes(), "ISO-8859-1"));
			return m.find() ? m.group() : null;
		} finally {
			in.close();
		}
	}
}
