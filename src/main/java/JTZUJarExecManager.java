/*
 * Copies a jar executable that matches the running JVM's version into that JVM's bin directory and
 * later deletes it again, using operating system commands. The constructor runs "java
 * -fullversion" from java.home to get the version, and only on success records the bin directory
 * as the target. copyJarExecutable maps the version to a directory such as "../1.4.2" relative to
 * the working directory and copies from there with copy or cp. deleteJarExecutable removes the
 * file again with del or rm. Every command goes through Runtime.exec, its output is written to the
 * shared Logger, and closeProcess runs on each way out.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class JTZUJarExecManager
{	
	PrintWriter Logger=null;
	String m_osName;
	String m_fileSeparator;
	/**
	 * Null when the version command failed; copyJarExecutable then returns null at once.
	 */
	String m_javaVersion;
	String m_jarExecutableName;
	/**
	 * Set only after the version was retrieved; deleteJarExecutable builds its path from it.
	 */
	String m_jarExecutableDirectory;
	
	JTZUJarExecManager(String osName, String fileSeparator, PrintWriter writer){
		m_osName = osName;	
		m_fileSeparator = fileSeparator;
		Logger = writer;
		// Logger must be assigned before this call, since the version lookup logs to it.
		m_javaVersion = initializeJavaVersion();
		setJarExecutableName();
	}

	public String initializeJavaVersion()
	{
		// java.home is the JVM running this tool, not the installation directory the user entered.
		final String javaHome = System.getProperty("java.home");
		Logger.println("Java Home: " + javaHome);
		Logger.flush();
		String javaToolPath = javaHome + m_fileSeparator + "bin"+ m_fileSeparator;
		String[] cmdArray = null;
		String strVersion=null;
		// On Windows and OS/2 the command runs through cmd.exe /C with a quote argument on each
		// side, so for java.home "C:\jre" the parts are cmd.exe, /C, ", C:\jre\bin\java.exe,
		// -fullversion, ".
		if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) {
			javaToolPath =  javaToolPath + "java.exe";
			cmdArray = new String[6];
			cmdArray[0] = "cmd.exe";
			cmdArray[1] = "/C";
			cmdArray[2] = "\"";
			cmdArray[3] = javaToolPath;
			cmdArray[4] = "-fullversion";
			cmdArray[5] = "\"";
		} else {
			javaToolPath =  javaToolPath + "java";			
			cmdArray = new String[2];
			cmdArray[0] = javaToolPath;
			cmdArray[1] = "-fullversion";
		}
		strVersion= retrieveJavaVersion(cmdArray);			
		if(strVersion == null) {
			System.out.println("java -fullversion command failed.");
			return null;
		} else 
			setJarExecutableDirectory(javaHome);
		return strVersion;
	}	
	private void setJarExecutableName(){
		if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) {
			m_jarExecutableName = "jar.exe";
		} else  {
			m_jarExecutableName = "jar";
		} 
	}
	private String getJarExecutableName(){
		return m_jarExecutableName;
	}
	private void setJarExecutableDirectory(String javaHomePath){
		m_jarExecutableDirectory = javaHomePath + m_fileSeparator + "bin";
	}
	private String getJarExecutableDirectory(){
		return m_jarExecutableDirectory;
	}
	
	public String copyJarExecutable(){	

		String jtzuJarExecutableDirectory = null, exeDirectory = null;
		
		if(m_javaVersion == null)
			return null;
		// 1.5.0, 1.3.1 and 1.2.2 must match exactly, while any version starting with "1.4" uses
		// the 1.4.2 directory. With separator "/", version 1.4.1 looks for "../1.4.2/jar".
		if(m_javaVersion.equals("1.5.0")){
			jtzuJarExecutableDirectory = ".." + m_fileSeparator + "1.5.0";
		}
		else if(m_javaVersion.startsWith("1.4")){
			jtzuJarExecutableDirectory = ".." + m_fileSeparator + "1.4.2";
		}
		else if(m_javaVersion.equals("1.3.1")){
			jtzuJarExecutableDirectory = ".." +  m_fileSeparator + "1.3.1";
			// Only 1.3.1 and 1.2.2 set an exe subdirectory, which the Linux copy below uses.
			exeDirectory = jtzuJarExecutableDirectory + m_fileSeparator + "exe";
		}
		else if(m_javaVersion.equals("1.2.2")){
			jtzuJarExecutableDirectory = ".." + m_fileSeparator + "1.2.2";
			exeDirectory = jtzuJarExecutableDirectory + m_fileSeparator + "exe";
		}
		/**
		 * Copy the executable into the bin directory
		 */
		final File jtzuJarFile = new File(jtzuJarExecutableDirectory + m_fileSeparator + getJarExecutableName());
		Logger.println("jtzuJarFile - " + jtzuJarFile.getAbsolutePath());			
		Logger.flush();
		
		String[] cmdArray = null;
		if(jtzuJarFile.exists()){
			if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")){
				cmdArray = new String[5];
				cmdArray[0] = "cmd.exe";
				cmdArray[1] = "/C";
				cmdArray[2] = "copy";
				// Both paths are quoted so cmd.exe keeps paths containing spaces as single
				// arguments.
				cmdArray[3] = "\"" + jtzuJarFile.getPath() + "\"";
				cmdArray[4] = "\"" + getJarExecutableDirectory() + "\"";
			} else {
				cmdArray = new String[4];
				cmdArray[0] = "cp";
				// cp -p keeps the source's mode and timestamps, so the copied jar stays
				// executable.
				cmdArray[1] = "-p";
				cmdArray[2] = jtzuJarFile.getPath();
				cmdArray[3] = getJarExecutableDirectory();
			}
			if(!processCommand(cmdArray)) {
				Logger.println("Jar executable " + jtzuJarFile + "could not be copied to " + getJarExecutableDirectory());
				Logger.flush();
				return null;
			}
			
			Logger.println(jtzuJarFile + " copied to location - " + getJarExecutableDirectory());
			Logger.flush();
			// On Linux, 1.3.1 and 1.2.2 also need exe/jar copied into bin/exe. If that source is
			// missing or its copy fails, the result is null even though the first copy has already
			// been made.
			if(m_javaVersion.equals("1.3.1") || m_javaVersion.equals("1.2.2")){
				if(m_osName.startsWith("Linux")){
					final File exejtzuJarFile = new File(exeDirectory + m_fileSeparator + getJarExecutableName());
					if(exejtzuJarFile.exists()){
						cmdArray = new String[4];
						cmdArray[0] = "cp";
						cmdArray[1] = "-p";
						cmdArray[2] = exejtzuJarFile.getPath();
						cmdArray[3] = getJarExecutableDirectory() + m_fileSeparator + "exe";
						
						if(!processCommand(cmdArray)) {
							Logger.println("Jar executable " + exejtzuJarFile + "could not be copied to " + getJarExecutableDirectory());
							Logger.flush();
							return null;
						}
						Logger.println(exejtzuJarFile + " copied to location - " + getJarExecutableDirectory() + m_fileSeparator + "exe");
						Logger.flush();
						return getJarExecutableDirectory();
					}
					else{ 
						Logger.println(exejtzuJarFile + " doesn't exist");
						Logger.flush();
						return  null;
					}
				}
			}
			return getJarExecutableDirectory();
		}
		else {
			Logger.println(jtzuJarFile + " doesn't exist"); 
			Logger.flush();
			return null;
		}
	}
	/**
	 * A missing file counts as success; false is returned only when del or rm reports failure.
	 */
	public boolean deleteJarExecutable(){
		
		final File jtzuJarFile = new File(getJarExecutableDirectory() + m_fileSeparator + getJarExecutableName());
		String[] cmdArray = null;
		
		if(jtzuJarFile.exists()){
			if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")){
				cmdArray = new String[4];
				cmdArray[0] = "cmd.exe";
				cmdArray[1] = "/C";
				cmdArray[2] = "del";
				cmdArray[3] = "\"" + jtzuJarFile.getPath() + "\"";
				
			} else {
				cmdArray = new String[2];
				cmdArray[0] = "rm";
				cmdArray[1] = jtzuJarFile.getPath();
			}
			if(!processCommand(cmdArray)) {
				Logger.println("Jar executable " + jtzuJarFile.getPath() + "could not be deleted from " + getJarExecutableDirectory());
				Logger.flush();
				return false;
			}
			
			Logger.println(jtzuJarFile.getPath() + " deleted from - " + getJarExecutableDirectory());
			Logger.flush();	
		}
		return true;
	}
	/**
	 * Invoke the "java -fullversion" to retrieve the version of Java
	 * for execution under the JVM on which JTZUJarExecManager was executed. 
	 * @param array the java -fullversion command
	 * @return Returns the String containing the java version, for example, 1.3.1
	 * 			null, if the command fails.
	 */
	private String retrieveJavaVersion(String[] array){
		String strVersion=null;
		String token = null;
		Process p = null;
		
		try	{
			Logger.println("Executing the command ...");
			// The full command is logged before it runs, so the log shows exactly what was
			// executed.
			for(int i=0;i<array.length;i++)
				Logger.print(array[i] + "  ");
			Logger.println();
			Logger.flush();	

			p = Runtime.getRuntime().exec(array);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			if (stdInput != null){
				String s ;
				// Standard output is only logged and drained; the version is read from the error
				// stream.
				while((s = stdInput.readLine()) != null){
					Logger.println(s);					
				}
			}
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			if (stdError != null){
			    // Only the first line of standard error is read. Its last whitespace token
			    // starting with "1." becomes the version, so a line with tokens a, 1.3.1, b gives
			    // "1.3.1".
			    String sTemp = stdError.readLine();
			    		
				Logger.println(sTemp);
			    if(sTemp != null){
			    	StringTokenizer st = new StringTokenizer(sTemp);
			    	token ="";
				    while(st.hasMoreTokens()){
				        token = st.nextToken();
				        if (token.startsWith("1.")){
							Logger.println("Java Version - " + token);
							strVersion = token;
				        }
				    }
			    }
			}
			Logger.flush();
		    // Only exit code 1 discards the version; any other exit code keeps what was parsed.
		    if ( p.waitFor() == 1)
		    	strVersion=null;
		} catch (Exception e){
			e.printStackTrace();
			Logger.println("Error occurred while retrieving Java Version " + e.getMessage());
			System.out.println(e.getMessage());			
			return null;
		} finally {
			closeProcess(p);
		}
		return strVersion;		
	}
	/**
	 * Returns true unless the command exits with code 1 or an exception is thrown. Standard output
	 * is fully read before standard error, and error lines also go to the console.
	 */
	private boolean processCommand(String[] array){
		boolean bStatus= true;
		Process p = null;
		try	{
			Logger.println("Executing the command ...");
			for(int i=0;i<array.length;i++)
				Logger.print(array[i] + "  ");
			Logger.println();
			Logger.flush();	
			p = Runtime.getRuntime().exec(array);
			final BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = null;

			while ((line = stdInput.readLine()) != null){
				Logger.println(line);
			}
			Logger.flush();	

			final BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			if (stdError != null){
				while((line = stdError.readLine()) != null){
					System.out.println(line);
					Logger.println(line);
				}
				Logger.flush();
			}
			if ( p.waitFor() == 1)
				bStatus= false;
			return bStatus;
		}catch (Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			Logger.println(e.getMessage());
			Logger.flush();
		} finally {
			closeProcess(p);
		}
		// Reached only when an exception was caught above, so a command that could not start
		// counts as failed.
		return false;
	}

	/**
	 * Closes the three streams of a command's process and ends it, on every way out of a method
	 * that runs a command. A null process, when the command could not start, is left alone.
	 */
	static void closeProcess(Process p){
		if (p == null)
			return;
		try {
			p.getOutputStream().close();
			p.getInputStream().close();
			p.getErrorStream().close();
		} catch (IOException e){
			e.printStackTrace();
		}
		p.destroy();
	}
}
