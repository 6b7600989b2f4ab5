/*
 * Brings a Java installation's timezone data up to date by running operating-system commands in
 * sequence. The constructor works out the Java version, the temporary, backup and jar-executable
 * names and the runtime jar name. updateTimeZoneInformation first asks JTZUVersionCheck whether an
 * update is needed. On SunOS and HP-UX it backs up and overwrites the lib/zi directory. Elsewhere
 * it copies the runtime jar to a temporary directory, backs it up, adds timezone entries with "jar
 * -uvf" and copies the jar back. Every step goes through processCommand, and the first failing
 * step ends the run with the error message.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class JTZUUpdater {
	/**
	 * m_sdkDirectory is the root of the installation being changed; m_tzDirectory is used only to
	 * build the version check.
	 */
	File m_sdkDirectory, m_tzDirectory;
	/**
	 * All of these except m_jarExecutableDirectory are derived by the setters the constructor
	 * calls.
	 */
	String m_temporaryDirectory, m_backupDirectory, m_jarExecutableDirectory, m_jarExecutableName, m_osName, m_fileSeparator, m_jarFileName;
	/**
	 * Compared as exact strings "1.4" and "1.2.2" to choose the jar name and the entries added to
	 * it.
	 */
	String m_javaVersion;		// variable to store the version of the Java installation being updated
	/**
	 * These three strings are also the return values of updateTimeZoneInformation, so a caller can
	 * tell the outcome by comparing against them.
	 */
	String errorMessage, successMessage, tzuptodateMessage;
	
	/**
	 * Written to without null checks throughout, so the PrintWriter passed in must be non-null.
	 */
	PrintWriter Logger = null;
	
	JTZUUpdater(File sdkDirectory, File tzDirectory, String jarExecutableDirectoryName, String osName, PrintWriter w) {
		m_sdkDirectory = sdkDirectory;
		m_tzDirectory = tzDirectory;
		m_osName = osName;
		Logger = w; 		
		m_fileSeparator = System.getProperty("file.separator");
		errorMessage = "ERROR occurred while updating the timezone information !"; 
		successMessage = "The Java installation is updated with the new timezone information !";
		tzuptodateMessage = "Existing timezone information is up-to-date !";
		m_jarExecutableDirectory = jarExecutableDirectoryName;
		
		// setJavaVersion must run before setJarFileName, which calls equals on the stored version
		// and so needs it non-null.
		setJavaVersion();
		setTemporaryDirectory();
		setBackupDirectory();
		setJarExecutableName();
		setJarFileName();
	}
	public void setJavaVersion() {
		m_javaVersion = JTZUJavaManager.getJavaVersion(m_sdkDirectory, m_osName, m_fileSeparator, Logger);
	}
	private String getJavaVersion() {
		return m_javaVersion;
	}
	private void setTemporaryDirectory() {
		// Resolved against the process's current directory, and ".." is kept as written: from
		// /opt/tool/bin this gives /opt/tool/bin/../Temp.
		m_temporaryDirectory = (new File(".." + m_fileSeparator + "Temp")).getAbsolutePath();
	}
	private String getTemporaryDirectory() {
		return m_temporaryDirectory;
	}
	private void setBackupDirectory() {
		// Backups go beside the original jar, in the installation's own lib directory.
		m_backupDirectory = (new File(m_sdkDirectory.getPath() + m_fileSeparator + "lib")).getAbsolutePath();
	}
	private String getBackupDirectory() {
		return m_backupDirectory;
	}
	private String getJarExecutableDirectory() {
		return m_jarExecutableDirectory;
	}
	private void setJarExecutableName() {
		// Matched by prefix, so an os.name such as "Windows XP" still selects jar.exe.
		if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
			m_jarExecutableName="jar.exe";
		else	// Unix / Linux / AIX Support jar.
			m_jarExecutableName = "jar";
	}
	private String getJarExecutableName() {
		return m_jarExecutableName;
	}
	private void setJarFileName() {
		// Only the exact string "1.4" selects core.jar; a value such as "1.4.2" falls through to
		// rt.jar.
		if(getJavaVersion().equals("1.4"))
			m_jarFileName="core.jar";
		else	// Other Java versions
			m_jarFileName="rt.jar";
	}
	private String getJarFileName() {
		return m_jarFileName;
	}
	public String updateTimeZoneInformation() {
		// Reused for each step; every step assigns a fresh array before running it.
		String command[] = null;
		Logger.println("Temporary Directory - " + getTemporaryDirectory());

		// Now, check if the existing time zone information in the Java installation is the latest
		Logger.println("Check if the Java installation needs time zone update...");
		JTZUVersionCheck versionCheck = new JTZUVersionCheck(m_sdkDirectory, m_tzDirectory, Logger);
		// When the check reports up to date, nothing is copied and tzuptodateMessage is returned
		// from the final else branch.
		if (!versionCheck.isTimeZoneVersionUptodate()) {
			System.out.println("Existing time zone information is old, the Java needs time zone update.");
			System.out.println("The tool will now update the Java with the new timezone information...");
			Logger.println("Existing time zone information is old, this Java needs time zone update.");
			Logger.println("The tool will now update the Java with the new timezone information...");
			Logger.flush();
			
			// On these systems the zi directory itself is replaced instead of any jar.
			if(m_osName.startsWith("SunOS") ||
				m_osName.startsWith("HP-UX")) {	

				String libDirectory = m_sdkDirectory.getPath() + m_fileSeparator + "lib";
				String ziDirectory = libDirectory + m_fileSeparator + "zi";
				// The backup sits beside the live directory, e.g. /usr/java/lib/zi_jtzubackup.
				String ziBackupDirectory = libDirectory + m_fileSeparator + "zi" + "_jtzubackup";

				// copy the timezone folder to the temp location
				Logger.println("ziDirectoryName - " + ziDirectory);
				Logger.println("ziDirectoryPath - " + libDirectory);
				Logger.println("ziBackupName - " + ziBackupDirectory);

				command = new String[4];
				command[0] = "cp";
				command[1] = "-r";
				command[2] = ziDirectory;
				// cp -r places the directory under the temporary directory as Temp/zi.
				command[3] = getTemporaryDirectory();

				if(!processCommand(command, null)) {
					Logger.println("TimeZone files could not be copied to temporary directory.");
					Logger.flush();
					return errorMessage;
				} else {
					Logger.println("Timezone files copied to the Temporary directory.");
					Logger.flush();
				}
				
				// backup the timezone folder
				command = new String[4];
				command[0] = "cp";
				command[1] = "-r";
				command[2] = ziDirectory;
				// If the backup directory already exists, cp -r copies zi into it as a
				// subdirectory instead of replacing it.
				command[3] = ziBackupDirectory;

				if(!processCommand(command, null)) {
					Logger.println("Backup of Timezone files could not be made." + ziBackupDirectory);
					Logger.flush();
					return errorMessage;
				} else {
					Logger.println("Backup of the Timezone files made." + ziBackupDirectory);
					Logger.flush();
				}

				// copy the new timezone folder to the lib directory
				// Copy the command to copy new timezone information files from the SDK location to the System's Java location
				command = new String[4];
				command[0] = "cp";
				command[1] = "-r";
				// Relative path: because processCommand runs with a null working directory, the
				// new zi tree must be in the tool's current directory.
				command[2] = "zi";
				command[3] = libDirectory;

				Logger.println("Part of the Command - " + command[2]);
				Logger.println(command[3]);

				// Process the command
				if(!processCommand(command, null)) {
					Logger.println("TimeZone files could not be updated in the Java timezone directory.");
					Logger.flush();
					return errorMessage;
				} else {
					Logger.println("Timezone files replaced with the new timezone information.");
					Logger.flush();
				}
				// Reached only after all three copies have succeeded.
				return successMessage;
			} else {
				// Full path of the live jar, e.g. /usr/java/lib/rt.jar, built from the File's
				// string form.
				String jarFile = m_sdkDirectory + m_fileSeparator + "lib" + m_fileSeparator + getJarFileName();
				String backupJarFile;
				// save the files with the jtzubackup suffix to identify easily that it was saved by this tool
				if(getJavaVersion().equals("1.4"))
					backupJarFile = getBackupDirectory() + m_fileSeparator + "core.jar" + "_jtzubackup";
				else
					backupJarFile = getBackupDirectory() + m_fileSeparator + "rt.jar" + "_jtzubackup";

				Logger.println("jarExecutableDirectory - " + getJarExecutableDirectory());
				Logger.println("jarFile - " + jarFile);
				Logger.println("backupJarFile - " + backupJarFile);
				Logger.flush();

				// Code for Windows and OS/2
				if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) {
					// Copy the command to copy original jar file from Java Home to Temp Directory
					command = new String[5];
					command[0] = "cmd.exe";
					command[1] = "/C";
					command[2] = "copy";
					// Paths are quoted because cmd.exe /C reparses the joined line, and install
					// paths may contain spaces.
					command[3] = "\"" + jarFile + "\"";
					command[4] = "\"" + getTemporaryDirectory() + "\"";

					if(!processCommand(command, null)) {
						Logger.println("Jar file could not be copied to temporary location.");
						Logger.flush();
						return errorMessage;
					} else {
						Logger.println(jarFile + " copied to temporary location - " + getTemporaryDirectory());
						Logger.flush();
					}

					// Copy the command to copy original jar file to the backup jar file
					command = new String[5];
					command[0] = "cmd.exe";
					command[1] = "/C";
					command[2] = "copy";
					command[3] = "\"" + jarFile + "\"";
					command[4] = "\"" + backupJarFile + "\"";

					if(!processCommand(command, null)) {
						Logger.println("Backup of Jar file could not be made - " + backupJarFile);
						Logger.flush();
						return errorMessage;
					} else {
						Logger.println("Backup of the Jar file made - " + backupJarFile);
						Logger.flush();
					}		

					// Command to update the jar file
					// For Java version 1.4
					if(getJavaVersion().equals("1.4")) {
						// Elements 2 and 7 are bare quote marks placed around the jar invocation
						// handed to cmd.exe /C.
						command = new String[8];
						command[0] = "cmd.exe";
						command[1] = "/C";
						command[2] = "\"";
						command[3] = getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName();
						command[4] = "-uvf";
						command[5] = "\"" + getTemporaryDirectory() + m_fileSeparator + getJarFileName() + "\"";
						// Adds the relative zi directory from the current directory into the
						// temporary copy of core.jar.
						command[6] = "zi";
						command[7] = "\"";
					}
					// For Java version 1.2.2
					else if(getJavaVersion().equals("1.2.2")) {
						// For 1.2.2 the TimeZone classes and Version are added instead of a zi
						// directory; they resolve against the ./1.2.2 working directory chosen
						// below.
						command = new String[10];
						command[0] = "cmd.exe";
						command[1] = "/C";
						command[2] = "\"";
						command[3] = getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName();
						command[4] = "-uvf";
						command[5] = "\"" + getTemporaryDirectory() + m_fileSeparator + getJarFileName() + "\"";
						command[6] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZone.class";
						command[7] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZoneData.class";
						command[8] = "Version";
						command[9] = "\"";
					}
					// For other Java versions
					else {
						// Same as 1.2.2 plus the TimeZone$1 inner class file.
						command = new String[11];
						command[0] = "cmd.exe";
						command[1] = "/C";
						command[2] = "\"";
						command[3] = getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName();
						command[4] = "-uvf";
						command[5] = "\"" + getTemporaryDirectory() + m_fileSeparator + getJarFileName() + "\"";
						command[6] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZone.class";
						command[7] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZone$1.class";
						command[8] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZoneData.class";
						command[9] = "Version";
						command[10] = "\"";
					}

					// Process the command
					Logger.println("Updating the jar... ");

					// Only 1.2.2 gets its own working directory; the other versions resolve
					// relative entries against the current directory.
					if(getJavaVersion().equals("1.2.2")) {
						File workingDirectory = new File("." + m_fileSeparator + "1.2.2");
						Logger.println("Working Directory = " + workingDirectory.getAbsolutePath());
						if(!processCommand(command, workingDirectory)) {
							Logger.println("Jar file could not be updated with timezone information.");
							Logger.flush();
							return errorMessage;
						}
					} else {
					if(!processCommand(command, null)) {
						Logger.println("Jar file could not be updated with timezone information.");
						Logger.flush();
						return errorMessage;
						}
					}
					Logger.println("Jar File updated in the temporary location - " + getTemporaryDirectory());
					Logger.flush();

					// Copy the command to copy updated jar file from Temp Directory to Java Home
					command = new String[5];
					command[0] = "cmd.exe";
					command[1] = "/C";
					command[2] = "copy";
					command[3] = "\"" + getTemporaryDirectory() + m_fileSeparator + getJarFileName() + "\"";
					command[4] = "\"" + jarFile + "\"";

					// Process the command
					if(!processCommand(command, null)) {
						Logger.println("Jar file could not be copied to Java installation directory.");
						Logger.flush();
						return errorMessage;
					} else {
						Logger.println("Jar File copied back to the Java installation directory.");
						Logger.println(successMessage);
						Logger.flush();
						return successMessage;
					}
				}
				// Code for UNIX systems
				else {

					// Copy the command to copy original jar file from Java Home to Temp Directory
					command = new String[3];
					command[0] = "cp";
					command[1] = jarFile;
					command[2] = getTemporaryDirectory();

					if(!processCommand(command, null)) {
						Logger.println("Jar file could not be copied to temporary location.");
						Logger.flush();
						return errorMessage;
					} else {
						Logger.println(jarFile + " copied to temporary location - " + getTemporaryDirectory());
						Logger.flush();
					}

					// Copy the command to copy original jar file to the backup jar file
					command = new String[3];
					command[0] = "cp";
					command[1] = jarFile;
					command[2] = backupJarFile;

					if(!processCommand(command, null)) {
						Logger.println("Backup of Jar file could not be made." + backupJarFile);
						Logger.flush();
						return errorMessage;
					} else {
						Logger.println("Backup of the Jar file made." + backupJarFile);
						Logger.flush();
					}		

					// Command to update the jar file
					// For Java version 1.4
					if(getJavaVersion().equals("1.4")) {
						command = new String[4];
						command[0] = getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName();
						command[1] = "-uvf";
						command[2] = getTemporaryDirectory() + m_fileSeparator + getJarFileName();
						command[3] = "zi";
					}
					else if(getJavaVersion().equals("1.2.2")) {
						command = new String[6];
						command[0] = getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName();
						command[1] = "-uvf";
						command[2] = getTemporaryDirectory() + m_fileSeparator + getJarFileName();
						command[3] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZone.class";
						command[4] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZoneData.class";
						command[5] = "Version";
					}
					// For other Java versions
					else {
						command = new String[7];
						command[0] = getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName();
						command[1] = "-uvf";
						command[2] = getTemporaryDirectory() + m_fileSeparator + getJarFileName();
						command[3] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZone.class";
						command[4] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZone$1.class";
						command[5] = "java" + m_fileSeparator + "util" + m_fileSeparator + "TimeZoneData.class";
						command[6] = "Version";
					}

					// Process the command
					Logger.println("Updating the jar... ");

					// The same working-directory rule as on Windows: ./1.2.2 for 1.2.2 only.
					if(getJavaVersion().equals("1.2.2")) {
						File workingDirectory = new File("." + m_fileSeparator + "1.2.2");
						Logger.println("Working Directory = " + workingDirectory.getAbsolutePath());
						if(!processCommand(command, workingDirectory)) {
							Logger.println("Jar file could not be updated with timezone information.");
							Logger.flush();
							return errorMessage;
						}
					} else {
					if(!processCommand(command, null)) {
						Logger.println("Jar file could not be updated with timezone information.");
						Logger.flush();
						return errorMessage;
					}
				}
				Logger.println("Jar File updated in the temporary location - " + getTemporaryDirectory());
				Logger.flush();

				// Copy the command to copy updated jar file from Temp Directory to Java Home
				command = new String[3];
				command[0] = "cp";
				command[1] = getTemporaryDirectory() + m_fileSeparator + getJarFileName();
				command[2] = jarFile;

				// Process the command
				if(!processCommand(command, null)) {
					Logger.println("Jar file could not be copied to Java installation directory.");
					Logger.flush();
					return errorMessage;
				} else {
					Logger.println("Jar File copied back to the Java installation directory.");
					Logger.println(successMessage);
					Logger.flush();
					return successMessage;
				}
				}			
			}
		} else {
			Logger.println(tzuptodateMessage);
			Logger.flush();
			return tzuptodateMessage;
		}
	}

	/*
		This is a private function to process the command passed to it.
	*/

	private boolean processCommand(String command[],
							File workingDir) {
		Process proc = null;
		boolean returnVal = true;

		try {
			// Logs the exact argument tokens, each followed by two spaces, before running them.
			for(int i=0; i < command.length; i++)
				Logger.print(command[i] + "  ");
			Logger.println();
			Logger.flush();

			// The null environment argument makes the child inherit this process's environment.
			proc = Runtime.getRuntime().exec(command, null, workingDir);

			// Read process output stream to avoid wait() possible deadlock.
			BufferedReader stdOutstream = new BufferedReader(
							new InputStreamReader(proc.getInputStream()));
			String line;
			
			// Standard output is read to its end before standard error is read.
			while ((line = stdOutstream.readLine()) != null) {
				Logger.println(line);
			}
			Logger.flush();

			BufferedReader stdErrstream = new BufferedReader(
							new InputStreamReader(proc.getErrorStream()));

			// Read and store process error stream.
			if (stdErrstream != null) {
				String errStrm = null;

				while ((errStrm = stdErrstream.readLine()) != null) {
					System.out.println(errStrm);
					Logger.println(errStrm);
					// Any output on standard error, even a warning, marks the command as failed.
					returnVal = false;
				}
				Logger.flush();
			}

			// waitFor blocks until the process exits; both output streams have already been read
			// to their end by this point.
			if( proc.waitFor() == 1 )
				returnVal = false;

		} catch (Exception ex) {
			// Print the error message and return false.
			ex.printStackTrace();
			System.out.println(ex.getMessage());
			Logger.println(ex.getMessage());
			Logger.flush();
			returnVal = false;
		} finally {
			// Runs even when exec threw, in which case proc is still null.
			JTZUJarExecManager.closeProcess(proc);
		}
		return returnVal;
	}
}
