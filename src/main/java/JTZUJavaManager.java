/*
 * Inspects a Java SDK or runtime directory on disk to classify its level and to check that it
 * looks like a usable installation, writing each finding to the given log. getJavaVersion picks
 * native library names by operating-system prefix and reports "1.2.2", "1.3.1" or "1.4" depending
 * on which of those files sit beside lib/rt.jar. validateJavaInstallationDirectory applies
 * per-platform file checks and then requires the java launcher under bin. Both methods are static,
 * share no state, and only test whether files exist. The caller supplies the OS name and
 * separator.
 */
import java.io.File;
import java.io.PrintWriter;

public class JTZUJavaManager {

	static final String JDK122 = "1.2.2"; //$NON-NLS-1$
	static final String JDK131 = "1.3.1"; //$NON-NLS-1$
	static final String JDK140ANDHIGHER = "1.4"; //$NON-NLS-1$

	/**
	 * Falls back to "1.4" whenever neither rule matches, including when the directory does not
	 * exist at all. Example on Linux: lib/rt.jar plus bin/libmath.so gives "1.2.2", while
	 * lib/rt.jar plus only bin/liborb.so gives "1.3.1".
	 */
	public static String getJavaVersion(File sdkdir, String osName, String fileSeparator, PrintWriter Logger) {
		String version = null;

		String libName = null;
		String mathLibName = null;

		// osName must be non-null; any name not starting with these prefixes or AIX gets the .so
		// names.
		if (osName.startsWith("Windows") || osName.startsWith("OS/2")){ //$NON-NLS-1$ //$NON-NLS-2$
			libName = "orb.dll"; //$NON-NLS-1$
			mathLibName = "math.dll"; //$NON-NLS-1$
		} else if (osName.startsWith("AIX")){ //$NON-NLS-1$
			libName = "liborb.a"; //$NON-NLS-1$
			mathLibName = "libmath.a"; //$NON-NLS-1$
		} else  { //solaris , hp , linux
			libName = "liborb.so"; //$NON-NLS-1$
			mathLibName = "libmath.so"; //$NON-NLS-1$
		}

		Logger.println("SDK directory = "+sdkdir.getPath());		 //$NON-NLS-1$

		File libfile_131 = new File(sdkdir.getPath()+fileSeparator+"bin"+fileSeparator+libName); //$NON-NLS-1$
		File libfile_122 = new File(sdkdir.getPath()+fileSeparator+"bin"+fileSeparator+mathLibName); //$NON-NLS-1$
		File rtJarFile = new File(sdkdir.getPath()+fileSeparator+"lib"+fileSeparator+"rt.jar"); //$NON-NLS-1$ //$NON-NLS-2$

		Logger.println("Library File of 1.3.1 = "+libfile_131); //$NON-NLS-1$
		Logger.println("Library File of 1.2.2 = "+libfile_122); //$NON-NLS-1$
		Logger.println("rt jar File = "+rtJarFile); //$NON-NLS-1$

		// The math library is tested first, so a directory holding both the math and orb libraries
		// is classified as 1.2.2.
		if (rtJarFile.exists() && libfile_122.exists()){
			version = JDK122;
			Logger.println(sdkdir + " is 1.2.2 JDK"); //$NON-NLS-1$
			Logger.flush();
		} else if (rtJarFile.exists() && libfile_131.exists()){
			version = JDK131;
			Logger.println(sdkdir + " is 1.3.1 JDK"); //$NON-NLS-1$
			Logger.flush();
		} else {
			version = JDK140ANDHIGHER;
			Logger.println(sdkdir + " is either 1.4 or 5.0 JDK"); //$NON-NLS-1$
			Logger.flush();
		}
		return version;
	}


	/**
	 * Returns true only if the platform check passes and the java launcher exists; each failing
	 * check logs a reason and returns false at once, so later checks are skipped.
	 */
	public static boolean validateJavaInstallationDirectory(File sdkrtdir, String osName, String fileSeparator,
			PrintWriter Logger){

		String libName = null;
		String mathLibName = null;

		// On SunOS and HP-UX, lib/zi must be an existing directory and lib/endorsed/ibmorb.jar
		// must exist; the core.jar and library checks below are not applied there.
		if (osName.startsWith("SunOS") || osName.startsWith("HP-UX")){ //$NON-NLS-1$ //$NON-NLS-2$
			String ziFile = "zi"; //$NON-NLS-1$
			String orb = "ibmorb.jar"; //$NON-NLS-1$

			File zidirectoryFile = new File(sdkrtdir.getPath()+fileSeparator+"lib"+fileSeparator+ziFile); //$NON-NLS-1$
			if ((!zidirectoryFile.exists()) || (!zidirectoryFile.isDirectory())){
				Logger.println("zi folder doesn't exist or is not a directory in the SDK/JRE."); //$NON-NLS-1$
				Logger.flush();
				return false;
			}
			File orbJarFile = new File(sdkrtdir.getPath()+fileSeparator+"lib"+fileSeparator+"endorsed"+fileSeparator+orb); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!orbJarFile.exists()){
				Logger.println("Orb Jar file doesn't exist in the SDK/JRE."); //$NON-NLS-1$
				Logger.flush();
				return false;
			}

		} else  {
			// SunOS and HP-UX never reach this branch, so the final else here covers Linux and any
			// other system.
			if (osName.startsWith("Windows") || osName.startsWith("OS/2")){ //$NON-NLS-1$ //$NON-NLS-2$
				libName = "orb.dll"; //$NON-NLS-1$
				mathLibName = "math.dll"; //$NON-NLS-1$
			} else if (osName.startsWith("AIX")){ //$NON-NLS-1$
				libName = "liborb.a"; //$NON-NLS-1$
				mathLibName = "libmath.a"; //$NON-NLS-1$
			} else  { //solaris , hp , linux
				libName = "liborb.so"; //$NON-NLS-1$
				mathLibName = "libmath.so"; //$NON-NLS-1$
			}

			File coreJarFile = new File(sdkrtdir.getPath()+fileSeparator+"lib"+fileSeparator+"core.jar"); //$NON-NLS-1$ //$NON-NLS-2$
			File orbLibFile = new File(sdkrtdir.getPath()+fileSeparator+"bin"+fileSeparator+libName); //$NON-NLS-1$ //$NON-NLS-2$
			File mathLibFile = new File(sdkrtdir.getPath()+fileSeparator+"bin"+fileSeparator+mathLibName); //$NON-NLS-1$ //$NON-NLS-2$

			// Any one of the three files is enough; the empty branch means the check passed and
			// control moves on to the launcher test.
			if (coreJarFile.exists() || orbLibFile.exists() ||
					mathLibFile.exists() ){

			} else {
				Logger.println("Core.jar or the library file doesn't exist"); //$NON-NLS-1$
				Logger.flush();
				return false;
			}

		}

		String binExecutable = null;
		String binFolder= sdkrtdir.getPath()+fileSeparator+"bin"+fileSeparator; //$NON-NLS-1$
		// The launcher is java.exe on Windows and OS/2 and plain java everywhere else, including
		// SunOS and HP-UX.
		if (osName.startsWith("Windows") ||osName.startsWith("OS/2")){ //$NON-NLS-1$ //$NON-NLS-2$
			binExecutable = binFolder+"java.exe"; //$NON-NLS-1$
		} else { // For other Unix platforms.
			binExecutable = binFolder+"java"; //$NON-NLS-1$
		}

		File binExecutableFile = new File(binExecutable);
		// print rather than println, so the " exists." or " doesn't exist." written below
		// completes the same log line.
		Logger.print("JavaExecutable - "+binExecutableFile);  //$NON-NLS-1$
		boolean returnVal = false;
		if (binExecutableFile.exists()){
			returnVal = true;
			Logger.println(" exists."); //$NON-NLS-1$
			Logger.flush();
		} else {
			returnVal = false;
			Logger.println(" doesn't exist."); //$NON-NLS-1$
			Logger.flush();
		}

		return returnVal;

	}
}
