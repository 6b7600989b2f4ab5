/*
 * Finds Java installations on the local disks and patches their time zone data, running on its own
 * thread. run picks one of two paths. In the command-line path, the first constructor's flags
 * choose between discovery and patching. Discovery reads ../DirectorySearch.txt, searches, and
 * writes ../SDKList.txt. Patching reads that list back and updates each entry. The GUI path
 * searches every root, then updates, and reports progress through the owning window's status field
 * and list boxes. All searches share m_SDKList and m_excludeDirectoryList, so exclusions must be
 * recorded before searchDirectories runs.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Thread that searches for the JVMs in the system and patches them with new timezone.
 *
 */
public class JTZUNonInteractiveWorkerThread extends Thread
{
	/**
	 * Window that holds the status field, the list boxes and the dialog parent. Only the
	 * two-argument constructor sets it; the three-argument constructor leaves it null.
	 */
	JTZUNonInteractive jtzuNonInteractive;
	/**
	 * Entry names that searchDirectories matches. initialize sets all four from os.name.
	 */
	String m_searchJarFileName;
	String m_searchLib131FileName;
	String m_searchLib122FileName;
	String m_searchTimeZoneDirName;
	/**
	 * Directory whose listing searchDirectories began most recently. It is overwritten on every
	 * recursive call, and each entry being listed is compared against it.
	 */
	File m_previousDir;

	/**
	 * Null until the first exclusion is recorded, and null means nothing is excluded. Each entry
	 * excludes the directory itself and everything beneath it, compared by absolute path.
	 */
	Vector m_excludeDirectoryList = null;

	/**
	 * Installation root directories found so far. addSDKDirectory adds each one only once.
	 */
	Vector m_SDKList;
	/**
	 * Both flags are strings compared case-insensitively with "true" or "false", not parsed
	 * booleans.
	 */
	String nogui;
	String discoveronly;
	PrintWriter Logger;
	/**
	 * Filled lazily by detectMappedDrives with keys such as "Z:\" (drive token plus separator). It
	 * stays null when no drive is found, so detection runs again on the next lookup.
	 */
	Hashtable m_mappedDrives = null;
	/**
	 * Static, so directories are counted across every instance. The count only throttles the
	 * progress messages in searchDirectories.
	 */
	static long count = 0;
	String m_osName;
	String m_fileSeparator;
	String beginMessage;
	/**
	 * Printed and logged to close each section of console and log output.
	 */
	String endMessage;

	/**
	 * Command-line constructor. jtzuNonInteractive stays null on this path.
	 */
	JTZUNonInteractiveWorkerThread(String nogui, String discoveronly, PrintWriter Logger)
	{
		this.nogui = nogui;
		this.discoveronly = discoveronly;

		this.Logger = Logger;
		initialize();
	}


	/**
	 * GUI constructor. Setting both flags to "false" makes run take the GUI path and send progress
	 * to the window.
	 */
	JTZUNonInteractiveWorkerThread(JTZUNonInteractive jtzuNonInteractive, PrintWriter Logger)
	{
		this.nogui = "false";
		this.discoveronly = "false";

		this.Logger = Logger;
		this.jtzuNonInteractive = jtzuNonInteractive;
		initialize();
	}


	/**
	 * Must run after Logger is set, because it logs the chosen names.
	 */
	private void initialize()
	{
		m_SDKList = new Vector();

		beginMessage = "-----------------------Non-interactive Mode Started---------------------";
		endMessage = "--------------------------------xxxxxxx---------------------------------";
		m_osName = System.getProperty("os.name");
		m_fileSeparator = System.getProperty("file.separator");

		// core.jar is matched on every OS except SunOS and HP-UX. Those two match the zi directory
		// instead.
		m_searchJarFileName = "core.jar";

		// Windows, AIX, and *nix use different lib file names
		if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
		{
			m_searchLib131FileName = "orb.dll";
			m_searchLib122FileName = "math.dll";
		}
		else if (m_osName.startsWith("AIX"))
		{
			m_searchLib131FileName = "liborb.a";
			m_searchLib122FileName = "libmath.a";
		}
		else
		{
			m_searchLib131FileName = "liborb.so";
			m_searchLib122FileName = "libmath.so";
		}
		m_searchTimeZoneDirName = "zi";

		Logger.println("JarFileName = " + m_searchJarFileName + " Lib131FileName = " + m_searchLib131FileName + " Lib122FileName = " + m_searchLib122FileName + " TimeZoneDirName = " + m_searchTimeZoneDirName);
		Logger.flush();

	}

	/**
	 * Shows a modal dialog, so the worker thread blocks until the user closes it.
	 */
	public void showMessage(String message, String title, int type)
	{
		JOptionPane.showMessageDialog(jtzuNonInteractive, message, title, type);
	}

	/**
	 * Updates the status in the status text field in the userinterface
	 *
	 */
	public void updateStatus(String status)
	{
		// Sets the text field directly from the worker thread, unlike the list updates, which go
		// through setListData.
		jtzuNonInteractive.getStatusTF().setText(status);
		jtzuNonInteractive.getStatusTF().revalidate();
		jtzuNonInteractive.getStatusTF().repaint();
	}

	public void updateJavaListBox(Vector sdkList)
	{
		setListData(jtzuNonInteractive.getJavaListBox(), jtzuNonInteractive.getJavaScrollPane(), sdkList);
	}
	public void updateUpdatedJavaListBox(Vector updatedList)
	{
		setListData(jtzuNonInteractive.getUpdatedJavaListBox(), jtzuNonInteractive.getUpdatedJavaScrollPane(), updatedList);
	}

	/**
	 * The lists are set on the event dispatch thread: set from this thread while the window
	 * paints, a list can keep the layout of an older, shorter list and show no entry at all.
	 */
	private void setListData(final JList list, final JScrollPane scrollPane, final Vector listData)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				list.setListData(listData);
				scrollPane.revalidate();
				scrollPane.repaint();
			}
		});
	}

	/**
	 * Starts the search in non-interactive mode and patches the Java installations detected with new time zone
	 */
	public void run()
	{

		try
		{
			// Only "true", in any case, selects the command-line path. Null or any other value
			// runs the GUI path.
			if (nogui != null && nogui.equalsIgnoreCase("true"))
				startNonInteractiveMode();
			else
				startGUINonInteractiveMode();

		}
		catch (Exception except)
		{
			except.printStackTrace();
			System.out.println("Error occurred -  " + except.getMessage());
			Logger.println("Error occurred - " + except.getMessage());
			Logger.flush();
		}

	}

	/**
	 * Starts the search and patch in the non-interactive mode from JDK command line.
	 */
	private void startNonInteractiveMode()
	{
		// Stays null until a '+' line names an existing directory, so a non-null list always has
		// at least one entry.
		Vector userDirectories = null;
		// If discoveronly=true is passed, the tool only detects the installations and writes the information into SDKList.txt
		if (discoveronly != null && discoveronly.equalsIgnoreCase("true"))
		{
			System.out.println("\n\n*********** Command-Line 'Discover Only' Mode Started ***********");
			System.out.println("'Discover Only' Mode: \n\t In this mode, the tool will search for Java installations in the directories specified in DirectorySearch.txt and print the Java installations detected and their respective time zone version to the file SDKList.txt\n");
			// Read the DirectorySearch.txt file and get the directories to search
			File searchDirFile = new File(".." + m_fileSeparator + "DirectorySearch.txt");
			// Becomes true when the file is missing, holds only blank lines, or has "all" as its
			// first non-blank line. Otherwise the '+' lines decide what is searched.
			boolean searchEntireDisk = false;
			if (searchDirFile.exists())
			{
				Logger.println("Scanning DirectorySearch.txt file...");
				Logger.flush();
				System.out.println("Scanning DirectorySearch.txt file...");
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new FileReader(searchDirFile));
					String line = null;
					String text = br.readLine();
					// Skip empty lines; a file of blank lines is read as an empty one
					while ((text != null) && (text.trim().length() <= 0))
						text = br.readLine();
					if (text != null)
					{
						text = text.trim();

						// The match is exact and case-sensitive after trimming. After "all", only
						// '-' lines are honoured and '+' lines are reported as invalid. Example:
						// "all" then "-/opt/old" searches every root except /opt/old and its
						// subdirectories.
						if (text.equals("all"))
						{
							searchEntireDisk = true;
							System.out.println("DirectorySearch.txt file contains \n" + text);
							Logger.println("DirectorySearch.txt file contains \n" + text);
							Logger.flush();
							while ((line = br.readLine()) != null)
							{
								line = line.trim();
								if (line.length() > 0)
								{
									Logger.println("line = " + line);
									System.out.println(line);
									// If the line begins with an '-', then the directory name is to be excluded
									if (line.charAt(0) == '-')
									{
										// Text after the sign is used as is, so "- /opt" names "
										// /opt" with a leading space. That path will usually fail
										// the existence check below.
										String directoryName = line.substring(1);
										Logger.println("directoryName = " + directoryName);

										File directoryFile = new File(directoryName);
										// Names that are missing or are plain files are reported
										// and dropped, never stored.
										if (directoryFile.exists() && directoryFile.isDirectory())
										{

											if (m_excludeDirectoryList == null)
												m_excludeDirectoryList = new Vector();

											m_excludeDirectoryList.add(directoryFile);
											Logger.println(directoryFile);
										}
										else
										{
											Logger.println("Exclude Directory specified -> " + directoryFile + " is invalid");
											System.out.println("Exclude Directory specified -> " + directoryFile + " is invalid");
										}
									}
									else
									{
										Logger.println("The above line is invalid, hence it will be ignored.");
										System.out.println("The above line is invalid, hence it will be ignored.");

									}
								}
							}
							Logger.flush();
						}
						else
						{
							System.out.println("DirectorySearch.txt file contains");
							Logger.println("DirectorySearch.txt file contains");
							Logger.flush();
							// The first non-blank line was already read above, so this loop starts
							// by processing it rather than reading a new line.
							while (text != null)
							{
								text = text.trim();

								// Skip empty lines
								if (text.length() > 0)
								{
									Logger.println("line = " + text);
									System.out.println(text);
									// If the line begins with an '-', then the directory name is to be excluded
									if (text.charAt(0) == '-')
									{
										String directoryName = text.substring(1);
										Logger.println("directoryName = " + directoryName);

										File directoryFile = new File(directoryName);
										if (directoryFile.exists() && directoryFile.isDirectory())
										{

											if (m_excludeDirectoryList == null)
												m_excludeDirectoryList = new Vector();

											m_excludeDirectoryList.add(directoryFile);
											Logger.println(directoryFile);
										}
										else
										{
											Logger.println("Exclude Directory specified -> " + directoryFile + " is invalid");
											System.out.println("Exclude Directory specified -> " + directoryFile + " is invalid");
										}
									}
									// If the line begins with an '+', then the directory name is to be included in the search
									else if (text.charAt(0) == '+')
									{
										String directoryName = text.substring(1);

										File directoryFile = new File(directoryName);
										if (directoryFile.exists() && directoryFile.isDirectory())
										{

											if (userDirectories == null)
												userDirectories = new Vector();

											userDirectories.add(directoryFile);
											Logger.println(directoryFile);
										}
										else
										{
											Logger.println("Search Directory specified -> " + directoryFile + " is invalid");
											System.out.println("Search Directory specified -> " + directoryFile + " is invalid");
										}
									}
									else
									{
										Logger.println("The above line is invalid, hence it will be ignored.");
										System.out.println("The above line is invalid, hence it will be ignored.");
									}
								}
								text = br.readLine();
							}
							Logger.flush();
						}
					}
					else
						searchEntireDisk = true;
				}
				catch (Exception e)
				{
					Logger.println("Error occurred while reading DirectorySearch.txt " + e.getMessage());
					Logger.flush();
					System.out.println("Error occurred while reading DirectorySearch.txt " + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (br != null)
							br.close();
					}
					catch (IOException ie)
					{
						Logger.println("Error occurred while closing the file DirectorySearch.txt " + ie.getMessage());
						Logger.flush();
						System.out.println("Error occurred while closing the file  DirectorySearch.txt " + ie.getMessage());
						ie.printStackTrace();
					}
				}
			}
			else
			{
				System.out.print("DirectorySearch.txt file doesn't exist.");
				Logger.print("DirectorySearch.txt file doesn't exist.");
				Logger.flush();
				searchEntireDisk = true;
			}
			// Unlike the GUI path, this path does not add /proc to the exclusions. Only
			// directories named in the file are skipped.
			if (searchEntireDisk)
			{
				if (m_excludeDirectoryList != null)
				{
					System.out.println("The tool will search the entire hard disk for SDK/JREs except any excluded directories specified.");
					Logger.println("The tool will search the entire hard disk for SDK/JREs except any excluded directories specified.");
				}
				else
				{
					System.out.println("The tool will search the entire hard disk for SDK/JREs.");
					Logger.println("The tool will search the entire hard disk for SDK/JREs.");
				}
				searchHardDisk();
				// SDKList.txt is rewritten only when something was found, so an earlier list is
				// left in place after an empty search.
				if (getSDKList().size() == 0)
				{
					Logger.println("\nThere were no SDKs found in this system.");
					Logger.println(endMessage);
					Logger.flush();
					System.out.println("\nThere were no SDKs found in this system.");
					System.out.println(endMessage);
				}
				else
				{
					writeSDKListtoFile();
					System.out.println(endMessage);
					Logger.println(endMessage);
					Logger.flush();
				}
			}
			else
			{
				// Reached when the file lists neither a valid '+' nor a valid '-' directory.
				if (userDirectories != null || m_excludeDirectoryList != null)
				{
					if (userDirectories != null)
					{
						if (userDirectories.size() > 0)
						{
							System.out.println("The tool will search the user specified directories for SDK/JREs and skip any excluded directories.");
							Logger.println(" The tool will search the user specified directories for SDK/JREs and skip any excluded directories.");
							searchUserSpecifiedDirectories(userDirectories);
							// Write the SDKs detected to SDKList.txt file
							if (getSDKList().size() == 0)
							{
								Logger.println("There were no SDKs found in this system.");
								Logger.flush();
								System.out.println("There were no SDKs found in this system.");
							}
							else
							{
								writeSDKListtoFile();
								System.out.println(endMessage);
								Logger.println(endMessage);
								Logger.flush();
							}
						}
					}
					else
					{
						// Only exclusions were given. Nothing is searched because exclusions alone
						// do not enable a whole-disk search.
						System.out.println("The DirectorySearch.txt file contains only the directories to be skipped/excluded. Please enter the directory names that you want to search or all keyword to search the entire hard disk in DirectorySearch.txt and re-run the tool.");
						Logger.println("The DirectorySearch.txt file contains only the directories to be skipped/excluded. Please enter the directory names that you want to search or all keyword to search the entire hard disk in DirectorySearch.txt and re-run the tool.");
						System.out.println(endMessage);
						Logger.println(endMessage);
						Logger.flush();
					}
				}
				else
				{
					System.out.println("The DirectorySearch.txt file contains no or invalid directories. Please enter proper directory names in DirectorySearch.txt and re-run the tool.");
					Logger.println("The DirectorySearch.txt file contains no or invalid directories. Please enter proper directory names in DirectorySearch.txt and re-run the tool.");
					System.out.println(endMessage);
					Logger.println(endMessage);
					Logger.flush();
				}
			}
		}
		// Else it is assumed that it is for patching the jvms present in the location mentioned in SDKList.txt
		else
		{
			System.out.println("\n\n*********** Command-Line 'Patch' Mode Started ***********");
			System.out.println("'Patch' Mode: \n\t In this mode, the tool patches each of the Java installations listed in SDKList.txt with the new time zone information.\n");
			System.out.println("*********** WARNING MESSAGE ***********");
			System.out.println("Warning - Applying IBM product maintenance which contains down level time zone data will remove the updates applied by this tool.  In such cases you will need to re-run this tool to restore the time zone data to the latest level. Updates made to the Java time zone data by this tool are not managed by any of the formal change control mechanisms for servicing IBM software products.\n");
			System.out.println("Pause...Press Enter key to continue");
			try
			{
				// Blocks until input arrives and reads a single byte. A read failure is logged and
				// patching continues.
				System.in.read();

			}
			catch (Exception e)
			{
				Logger.println("Exception occurred while reading input from console - " + e.getMessage());
				e.printStackTrace();
			}
			File sdkListFile = new File(".." + m_fileSeparator + "SDKList.txt");
			if (sdkListFile.exists())
			{
				Logger.println("SDKList.txt file exists");
				Logger.flush();
				System.out.println("SDKList.txt file exists");
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new FileReader(sdkListFile));
					String line = null;
					String directoryName = "";
					boolean firstTime = true;
					// Each non-empty line is expected in the "directory<TAB>version" form that
					// writeSDKListtoFile produces.
					while ((line = br.readLine()) != null)
					{
						// Only the first tab-separated column is used and the version column is
						// ignored. Example: "/opt/java\tUnknown" yields /opt/java. A line with no
						// token, such as an empty line, is skipped.
						StringTokenizer st = new StringTokenizer(line, "\t");
						if (st.hasMoreTokens())
						{
							if (firstTime)
							{
								Logger.println("List of SDKs from the file " + sdkListFile.getAbsolutePath());
								System.out.println("List of SDKs from the file " + sdkListFile.getAbsolutePath());
								firstTime = false;
							}
							directoryName = st.nextToken();
							File sdkDirectory = new File(directoryName);
							Logger.println(sdkDirectory);
							System.out.println(sdkDirectory);
							// No check is made here that the directory is a Java installation.
							// updateTimeZoneInformation validates each entry on the console path.
							addSDKDirectory(sdkDirectory);
						}
					}

					if (getSDKList().size() == 0)
					{
						Logger.println("There were no SDKs found in SDKList.txt.");
						Logger.println(endMessage);
						Logger.flush();
						System.out.println("There were no SDKs found in SDKList.txt.");
						System.out.println(endMessage);
					}
					else
					{

						Logger.println(endMessage);
						System.out.println(endMessage);

						Logger.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
						Logger.flush();
						System.out.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
						// Reached only when at least one directory was listed, which is the
						// precondition updateTimeZoneInformation's loop relies on.
						updateTimeZoneInformation();
					}
				}
				catch (Exception e)
				{
					Logger.println("Error occurred while reading SDKList.txt " + e.getMessage());
					Logger.flush();
					System.out.println("Error occurred while reading SDKList.txt " + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (br != null)
							br.close();
					}
					catch (IOException ie)
					{
						Logger.println("Error occurred while closing the file SDKList.txt " + ie.getMessage());
						Logger.flush();
						System.out.println("Error occurred while closing the file  SDKList.txt " + ie.getMessage());
						ie.printStackTrace();
					}
				}
			}
			else
			{
				// Patching needs a list from a previous discovery run; it never searches the disk
				// itself.
				System.out.println("The SDKList.txt file doesn't exist. Please re-run the tool with -Ddiscoveronly=true option to generate the list of SDKs.");
				Logger.println("The SDKList.txt file doesn't exist. Please re-run the tool with -Ddiscoveronly=true option to generate the list of SDKs.");
				System.out.println();
				System.out.println(endMessage);
				Logger.println(endMessage);
				Logger.flush();
			}
		}
	}

	/**
	  * Starts the search and patch in the non-interactive mode.
	  * */
	private void startGUINonInteractiveMode()
	{
		// Search the hardware drive for JVMs and patch them with new timezone
		System.out.println("-----------------------Non-interactive Mode Started-------------------------");
		// For UNIX type OSes, /proc is added to the exclude list
		if (!(m_osName.startsWith("Windows")) && !(m_osName.startsWith("OS/2")))
		{
			if (m_excludeDirectoryList == null)
				m_excludeDirectoryList = new Vector();

			File file = new File("/proc");
			m_excludeDirectoryList.add(file);
		}
		searchHardDisk();
		if (getSDKList().size() == 0)
		{
			showMessage("There were no SDK/JREs found in this system.", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
			Logger.println("There were no SDKs found in this system.");
			Logger.flush();
			System.out.println("There were no SDKs found in this system.");
		}
		else
		{
			Logger.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
			Logger.flush();
			System.out.println("\nThe tool will now update the SDK/JREs detected with new timezone information, if applicable.\n");
			updateTimeZoneInformation();
		}
	}

	/**
	 * Searches the entire hard disk for JVMs
	 *
	 */
	private void searchHardDisk()
	{
		// On Unix-like systems this is usually the single root "/". On Windows it is one entry per
		// drive, such as C:\ and D:\.
		File[] drives = File.listRoots();
		for (int i = 0; i < drives.length; i++)
		{
			// For Windows type of OSes, skip the Mapped Drives
			if ((m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) && isMappedDrive(drives[i]))
			{
				Logger.println("Skipping the Mapped Drive - " + drives[i]);
				System.out.println("Skipping the Mapped Drive - " + drives[i]);
			}
			else
				searchDirectories(drives[i]);
		}

		Logger.flush();

	}

	/**
	 * Searches for JVMs in the directories specified by the user
	 * @param directoryList - List of directories specified by the user
	 */
	private void searchUserSpecifiedDirectories(Vector directoryList)
	{
		// Each user directory is checked against every exclusion, and is skipped if it equals one
		// or lies inside one. An included directory can still contain excluded subdirectories,
		// because searchDirectories checks each directory it enters.
		for (int i = 0; i < directoryList.size(); i++)
		{
			boolean skipDirectory = false;
			if (m_excludeDirectoryList != null)
			{
				String userDirectoryName = ((File) directoryList.get(i)).getAbsolutePath();
				for (int x = 0; x < m_excludeDirectoryList.size(); x++)
				{
					String excludeDirName = ((File) m_excludeDirectoryList.get(x)).getAbsolutePath();

					// Lowercasing both paths makes the comparison case-insensitive on Windows and
					// OS/2. searchDirectories lowercases only on Windows.
					if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
					{
						userDirectoryName = userDirectoryName.toLowerCase();
						excludeDirName = excludeDirName.toLowerCase();
					}

					// Check if "userDirectoryName" is "excludeDirName" or lies inside it
					if (isSubDirectory(userDirectoryName, excludeDirName))
					{
						Logger.println(userDirectoryName + " is excluded from searching.");
						System.out.println(userDirectoryName + " is excluded from searching.");
						skipDirectory = true;
					}
				}
			}
			if (!skipDirectory)
			{
				Logger.println("Searching Directory - " + directoryList.get(i));
				System.out.println("Searching Directory - " + directoryList.get(i));
				searchDirectories((File) directoryList.get(i));
			}
		}
		Logger.println(endMessage);
		Logger.flush();

	}

	/**
	 * Writes the SDK information into SDKList.txt
	 *
	 */
	private void writeSDKListtoFile()
	{
		// Overwrites ../SDKList.txt with one "directory<TAB>version" line per found installation.
		// The patch path later reads the first column back.
		PrintWriter out = null;

		try
		{
			out = new PrintWriter(new FileWriter(".." + m_fileSeparator + "SDKList.txt"));
			System.out.println();
			System.out.println("List of SDK/JREs found ..");
			for (int i = 0; i < getSDKList().size(); i++)
			{
				// Each installation's current time zone version is looked up separately. A null
				// result is written as "Unknown" so every line keeps two columns.
				JTZUVersionCheck versionCheck = new JTZUVersionCheck((File) (getSDKList().get(i)), Logger);
				String currentVersion = versionCheck.retrieveCurrentTZVersion();
				if (currentVersion == null)
					currentVersion = "Unknown";
				System.out.println(getSDKList().get(i) + "\t" + currentVersion);
				out.println(getSDKList().get(i) + "\t" + currentVersion);
			}
		}
		catch (Exception e)
		{
			Logger.println("Error while creating or writing the list of SDKs to SDKList.txt " + e.getMessage());
			Logger.flush();
			System.out.println("Error while creating or writing the list of SDKs to SDKList.txt " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (Exception ie)
			{
				Logger.println("Error occurred while closing the file SDKList.txt after writing  " + ie.getMessage());
				Logger.flush();
				System.out.println("Error occurred while closing the file SDKList.txt after writing " + ie.getMessage());
				ie.printStackTrace();
			}
		}
	}

	/**
	 * checks for zone info
	 */
	private boolean checkforTimezoneInfo(File currentDirectory)
	{
		// Paths are relative to the working directory. The mapping file is tested first, so a
		// missing zi directory is reported as a missing mapping file.
		File file = new File(currentDirectory + m_fileSeparator + "zi" + m_fileSeparator + "ZoneInfoMappings");
		Logger.println("ZoneInfoMappings file " + file);
		if (!file.exists())
		{
			Logger.println("ZoneInfoMappings File doesn't exist in the Timezone Directory.");
			Logger.flush();
			return false;
		}

		file = new File(currentDirectory + m_fileSeparator + "zi");
		if (!file.exists() || !file.isDirectory())
		{
			Logger.println("zi directory doesn't exist in the Timezone Directory.");
			Logger.flush();
			return false;
		}

		return true;
	}

	/**
	 * Updates the time zone information of each of the JVMs detected
	 *
	 */
	private void updateTimeZoneInformation()
	{
		// The working directory is both where zi is checked and the source directory handed to
		// each updater.
		File currentDirectory = new File(".");
		boolean isTimeZoneInfoExists = checkforTimezoneInfo(currentDirectory);
		if (!isTimeZoneInfoExists)
		{
			// Any non-null value other than "false" counts as console mode here. A null flag shows
			// a dialog instead.
			if (nogui != null && !nogui.equalsIgnoreCase("false"))
				System.out.println("Please check if Timezone directory exists in the tool installation directory and re-run the tool.");
			else
				showMessage("Please check if Timezone directory exists in the tool installation directory and re-run the tool.", "ERROR MESSAGE", JOptionPane.ERROR_MESSAGE);
			Logger.println("Please check if Timezone directory exists in the tool installation directory and re-run the tool.");
			Logger.flush();
			return;
		}

		// List that contains the list of Java Installations that are updated with the new time zone
		Vector updatedList = new Vector();

		int javaInstallationCount = 0;

		// An empty list does nothing, so no completion message or status update appears.
		if (getSDKList().size() > 0)
		{
			// Except on SunOS and HP-UX, copy the jar executable
			String jarExecutable = null;
			JTZUJarExecManager jarExec = null;
			// The jar executable is copied once for all installations, except on SunOS and HP-UX,
			// where jarExecutable stays null and is passed as null. A failed copy stops the run
			// before any installation is touched.
			if (!(m_osName.startsWith("SunOS")) && !(m_osName.startsWith("HP-UX")))
			{
				jarExec = new JTZUJarExecManager(m_osName, m_fileSeparator, Logger);
				jarExecutable = jarExec.copyJarExecutable();
				if (jarExecutable == null)
				{
					// This means the jar executable could not be copied, don't go any further
					Logger.println("Jar executable could not be copied, hence exitting the tool.");
					Logger.flush();
					System.out.println("Jar executable could not be copied, hence exitting the tool.");
					return;
				}
			}

			for (int i = 0; i < getSDKList().size(); i++)
			{

				System.out.println(getSDKList().get(i));
				// In console mode each entry is revalidated, because entries read from SDKList.txt
				// were never checked. An invalid entry is reported and skipped without stopping
				// the loop.
				if (nogui != null && !nogui.equalsIgnoreCase("false"))
				{
					boolean validInstallation = JTZUJavaManager.validateJavaInstallationDirectory((File) getSDKList().get(i), m_osName, m_fileSeparator, Logger);
					if (!validInstallation)
					{
						Logger.println(getSDKList().get(i) + " The Java installation Directory is invalid.");
						System.out.println("The above Java installation Directory is invalid. ");
						System.out.println(endMessage);
						Logger.println(endMessage);
						continue;
					}
				}
				else
					updateStatus("Attempting to update " + getSDKList().get(i));
				JTZUUpdater updater = new JTZUUpdater((File) getSDKList().get(i), currentDirectory, jarExecutable, m_osName, Logger);
				String message = updater.updateTimeZoneInformation();
				System.out.println(message);
				// Success is recognised by an exact match on the updater's message. Any other
				// message, including one saying no update was needed, is not counted, so changing
				// that text in the updater breaks the count.
				if (message.equals("The Java installation is updated with the new timezone information !"))
				{
					javaInstallationCount++;
					updatedList.addElement(getSDKList().get(i));
					// The updated list box is refreshed after each success, so it grows while the
					// loop runs.
					if (nogui == null || nogui.equalsIgnoreCase("false"))
						updateUpdatedJavaListBox(updatedList);
				}
				System.out.println(endMessage);
				Logger.println(endMessage);
				Logger.flush();
			}

			// Same condition as the copy, so jarExec is non-null whenever this branch runs.
			if (!(m_osName.startsWith("SunOS")) && !(m_osName.startsWith("HP-UX")))
			{
				// Delete the jar executable
				jarExec.deleteJarExecutable();

			}

			if (nogui == null || nogui.equalsIgnoreCase("false"))
				updateStatus("Non-interactive mode is Completed.");
			// Console mode prints the updated directories, or an up-to-date notice when none were
			// updated. GUI mode reports only the count in a dialog.
			if (nogui != null && !nogui.equalsIgnoreCase("false"))
			{
				if (javaInstallationCount >= 1)
				{
					System.out.println();
					System.out.println("The following SDK/JREs were updated with the new timezone information.");
					Logger.println("The following SDK/JREs were updated with the new timezone information.");
					for (int i = 0; i < updatedList.size(); i++)
					{
						System.out.println(updatedList.get(i));
						Logger.println(updatedList.get(i));
					}
					System.out.println();
					System.out.println(endMessage);
					Logger.println(endMessage);
					Logger.flush();
				}
				else
				{
					System.out.println();
					System.out.println("The timezone information in SDK/JREs are up-to-date.");
					System.out.println();
					System.out.println(endMessage);
					Logger.println("The timezone information in SDK/JREs are up-to-date.");
					Logger.println(endMessage);
					Logger.flush();
				}
			}
			else
			{
				// GUI mode
				// Pop a message box to identify that the process is completed.
				if (javaInstallationCount >= 1)
				{
					showMessage("The tool updated " + javaInstallationCount + " SDK/JREs detected on the system", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
					Logger.println("The tool updated " + javaInstallationCount + " SDK/JREs detected on the system");
					Logger.println(endMessage);
					Logger.flush();
				}
				else
				{
					showMessage("The timezone information in SDK/JREs on the system are up-to-date", "INFORMATION", JOptionPane.INFORMATION_MESSAGE);
					Logger.println("The timezone information in SDK/JREs on the system are up-to-date");
					Logger.println(endMessage);
					Logger.flush();
				}
			}

		}
	}

	/**
	 * Searches all the sub-directories for Java installations
	 *
	 * @param directory The directory to be searched for JVMs
	 */
	public void searchDirectories(File directory)
	{
		// Walks the tree depth-first, recursing into each subdirectory. The exclusion check runs
		// for every directory entered, not just the starting one.
		boolean skipPreviousDirectory = false;
		// Check if current search directory is found in exclude directory list also
		if (m_excludeDirectoryList != null)
		{

			String currentDirectory = directory.getAbsolutePath();

			for (int i = 0; i < m_excludeDirectoryList.size(); i++)
			{
				String excludeDirName = ((File) m_excludeDirectoryList.get(i)).getAbsolutePath();

				// Only Windows is lowercased here. Elsewhere the comparison relies on File.equals
				// inside isSubDirectory.
				if (m_osName.startsWith("Windows"))
				{
					currentDirectory = currentDirectory.toLowerCase();
					excludeDirName = excludeDirName.toLowerCase();
				}

				// Check if "currentDirectory" is "excludeDirName" or lies inside it
				if (isSubDirectory(currentDirectory, excludeDirName))
				{
					skipPreviousDirectory = true;
					Logger.println(directory + " is excluded from searching.");
					Logger.flush();
					System.out.println(directory + " is excluded from searching.");
				}
			}
		}

		if (!skipPreviousDirectory)
		{

			// Set before listing and compared with each entry below. Recursion overwrites it, so
			// it holds the deepest directory started so far.
			m_previousDir = directory;

			// list() returns null for a plain file or an unreadable directory, which ends this
			// branch quietly.
			String[] sourceList = directory.list();
			if (sourceList == null)
				return;

			for (int i = 0; i < sourceList.length; i++)
			{
				boolean notLink;

				String dirName = sourceList[i];
				File entry = new File(directory + m_fileSeparator + dirName);

				// An entry equal to m_previousDir is handled like a link: it is neither descended
				// into nor matched.
				if (m_previousDir.equals(entry))
				{
					notLink = false;
				}
				else
				{
					// An entry whose absolute path differs from its canonical path is neither
					// descended into nor matched, so symbolic links are never followed and link
					// cycles cannot recurse forever. If the canonical path cannot be read, the
					// entry is still searched.
					if (isNotLink(entry))
					{
						notLink = true;
					}
					else
					{
						notLink = false;
					}
				}

				if (notLink)
				{
					if (entry.isDirectory())
					{
						// A progress message appears for directory numbers 0, 200, 400 and so on.
						// It goes to the console when nogui is set to anything but "false",
						// otherwise to the status field.
						if (count % 200 == 0)
						{
							// show messages for every 200 directories searched.
							if (nogui != null && !nogui.equalsIgnoreCase("false"))
							{
								System.out.println("Searching " + entry);
							}
							else
								updateStatus("Searching " + entry);

						}
						count++;

						// On SunOS and HP-UX a directory named zi is tested as a candidate and is
						// still descended into afterwards.
						if ((m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX")) && dirName.equals(m_searchTimeZoneDirName))
						{
							validateandAddSDK(entry);
						}
						searchDirectories(entry);
					}

					// On other systems any entry, file or directory, with one of the three names
					// is tested. Its parent directories decide whether it marks an installation.
					if (!(m_osName.startsWith("SunOS")) && !(m_osName.startsWith("HP-UX")))
					{

						if (dirName.equals(m_searchJarFileName) || dirName.equals(m_searchLib131FileName) || dirName.equals(m_searchLib122FileName))
						{
							validateandAddSDK(entry);
						}
					}
				}
			}
		}

	}

	/**
	 * Returns true if the absolute path of the file matches its canonical path,
	 * i.e. the file is not reached through a link
	 */
	private boolean isNotLink(File file)
	{
		// Example: /usr/java linked to /opt/java has absolute path /usr/java but canonical path
		// /opt/java. They differ, so the entry counts as a link.
		boolean ret = false;
		String canonicalPath;
		String normalizedPath;
		try
		{
			canonicalPath = file.getCanonicalPath();
			normalizedPath = file.getAbsolutePath();
			// Windows and OS/2 compare ignoring case, because canonicalisation can change letter
			// case without any link being involved.
			if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
				ret = normalizedPath.equalsIgnoreCase(canonicalPath);
			else
				ret = normalizedPath.equals(canonicalPath);
		}
		catch (java.io.IOException e)
		{
			// Error checking for link
			System.err.println(e);
			ret = true;
		}
		return ret;
	}

	// Function to add SDK Directory into the global Vector. Also it updates the UI with the
	// SDK discovered.
	private void addSDKDirectory(File dir)
	{
		// Linear scan using File.equals. Example: /opt/java/jre/lib/core.jar and
		// /opt/java/jre/bin/liborb.so both yield /opt/java/jre, which is stored once.
		int i;
		for (i = 0; i < getSDKList().size(); i++)
		{
			File sdir = (File) getSDKList().get(i);
			if (dir.equals(sdir))
			{
				// Return as the SDK is already added to the vector
				return;
			}
		}
		getSDKList().add(dir);
		// Only GUI mode refreshes the list box. The live vector is handed over on every addition.
		if (nogui == null || nogui.equalsIgnoreCase("false"))
			updateJavaListBox(getSDKList());
	}

	/**
	 * Accepts a match only in an installation-shaped location. core.jar must sit in lib. zi must
	 * sit in lib next to endorsed/ibmorb.jar. A native library must sit in bin with ../lib/rt.jar
	 * present. The root two levels up must then contain bin/java (java.exe on Windows and OS/2).
	 */
	private void validateandAddSDK(File file)
	{
		boolean isSDK = false;
		File parentDirectory1 = file.getParentFile();
		File parentDirectory2 = parentDirectory1.getParentFile();
		Logger.println("parentDirectory1 - " + parentDirectory1);
		Logger.println("parentDirectory2 - " + parentDirectory2);
		Logger.flush();

		if (file.getName().equals(m_searchJarFileName))
		{
			if (parentDirectory1.getName().equals("lib"))
				isSDK = true;
		}
		else if (file.getName().equals(m_searchTimeZoneDirName))
		{
			if (parentDirectory1.getName().equals("lib"))
			{
				String endorsedDir = parentDirectory1 + m_fileSeparator + "endorsed" + m_fileSeparator + "ibmorb.jar";
				if ((new File(endorsedDir)).exists())
				{
					isSDK = true;
				}
			}

		}
		else if ((file.getName().equals(m_searchLib131FileName)) || (file.getName().equals(m_searchLib122FileName)))
		{
			if (parentDirectory1.getName().equals("bin"))
			{
				String rtDirFile = parentDirectory2 + m_fileSeparator + "lib" + m_fileSeparator + "rt.jar";
				File rtFile = new File(rtDirFile);
				if (rtFile.exists())
				{
					isSDK = true;
				}
			}
		}
		if (isSDK)
		{
			// Example: for /opt/java/jre/lib/core.jar, parentDirectory2 is /opt/java/jre, so
			// /opt/java/jre/bin/java must exist.
			String javaExecutablePath = parentDirectory2 + m_fileSeparator + "bin" + m_fileSeparator;
			if ((m_osName.startsWith("Windows")) || (m_osName.startsWith("OS/2")))
			{
				javaExecutablePath += "java.exe";
			}
			else
				javaExecutablePath += "java";

			File fileObject = new File(javaExecutablePath);

			Logger.println("Javaexecutable - " + fileObject);
			Logger.flush();
			if (fileObject.exists())
			{
				Logger.println("Found a SDK/JRE - " + parentDirectory1.getParentFile());
				Logger.flush();
				// parentDirectory1.getParentFile() is the same directory as parentDirectory2, the
				// installation root.
				addSDKDirectory(parentDirectory1.getParentFile());
			}
		}
	}

	/**
	* Checks whether the first directory is the same as the second one or lies inside it
	*/
	private boolean isSubDirectory(String userDirectoryName, String excludeDirName)
	{
		// Walks up the parents of the first path and compares each one with the second using
		// File.equals. Example: "/opt/a/b" against "/opt" checks /opt/a and then /opt, giving
		// true. "/optx" against "/opt" checks only "/" and gives false, so shared string prefixes
		// do not match.
		File userDir = new File(userDirectoryName);
		File excludeDir = new File(excludeDirName);
		boolean isSubDirectory;
		if (userDir.equals(excludeDir))
			isSubDirectory = true;
		else
		{
			isSubDirectory = false;
			File parent = userDir.getParentFile();
			// The loop ends when getParentFile returns null above the root, or at the check below.
			while (parent != null)
			{
				if (parent.equals(excludeDir))
				{
					isSubDirectory = true;
					break;
				}
				// At the root of the userDirectoryName
				File rootParent = parent.getParentFile();
				if (rootParent != null)
				{
					if (rootParent.equals(parent))
					{
						// If the parent is same as the current, it means we are in the root search directory hierarchy of
						//userDirectoryName tree.
						break;
					}
				}
				parent = parent.getParentFile();
			}
		}
		return isSubDirectory;
	}

	public Vector getSDKList()
	{
		return m_SDKList;
	}

	/**
	 * Looks up the drive's path, such as "Z:\", among the keys detectMappedDrives stored. Only
	 * presence matters; the stored Integer value is ignored.
	 */
	private boolean isMappedDrive(File dir)
	{
		if (m_mappedDrives == null)
			detectMappedDrives();

		if (m_mappedDrives != null)
		{
			String dirName = dir.getPath();
			Integer value = (Integer) m_mappedDrives.get(dirName);
			if (value != null)
			{
				Logger.println(dir + " is mapped");
				System.out.println(dir + " is mapped");
				return true;
			}
			else
				Logger.println(dir + " is not mapped");
		}
		return false;
	}

	/**
	 * Runs "net use" and records every whitespace-separated token ending in ':' as a mapped drive,
	 * whatever column it appears in. For example, the token "Z:" becomes key "Z:\".
	 */
	private void detectMappedDrives()
	{
		String[] command = new String[2];
		command[0] = "net";
		command[1] = "use";
		Process process = null;

		try
		{
			process = Runtime.getRuntime().exec(command);

			BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String token = "";
			String line;
			int index = 1;
			while ((line = input.readLine()) != null)
			{

				Logger.println(line);
				StringTokenizer tokenizer = new StringTokenizer(line, " ");
				while (tokenizer.hasMoreTokens())
				{
					token = tokenizer.nextToken();
					if (token.endsWith(":"))
					{
						if (m_mappedDrives == null)
							m_mappedDrives = new Hashtable();

						token += m_fileSeparator;
						Logger.println(token + " is found to be mapped");
						// The increasing index only gives each key a non-null value, which
						// isMappedDrive treats as a hit.
						m_mappedDrives.put(token, new Integer(index++));
					}
				}
			}

			Logger.flush();
			// Standard output is read to the end before the error stream, then waitFor runs.
			input = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			if (input != null)
			{
				while ((line = input.readLine()) != null)
				{
					Logger.println(line);
				}
				Logger.flush();
			}
			process.waitFor();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			Logger.println(e.getMessage());
			Logger.flush();
		}
		finally
		{
			// The process is handed to closeProcess whether or not the command succeeded.
			JTZUJarExecManager.closeProcess(process);
		}

	}
}
