/*
 * Starts TNT as one command string from paths relative to the working directory, for checking how
 * the binary launches on Windows.
 */
package te.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A class to easily debug windows-compatibility issues 
 *
 */
public class TNTRuntimeDebugger {

		private Process TNTProcess;         //TNT-Process
		private String separator = "/";
		/**
		 * Built with "/" before the constructor reads the system separator, so its inner separator
		 * stays "/".
		 */
		private String models = "models"+separator+"susanne";
		private String tntcommand;
		private String tntpath = "./tnt";
		
		private String inputfile = "inputfile.txt";
			
		public TNTRuntimeDebugger() throws IOException  {

			this.separator = System.getProperty("file.separator");
			if (System.getProperty("os.name").startsWith("Windows")) {
				this.models = tntpath+"_win"+separator+models;
				this.tntcommand = tntpath+"_win"+separator+"tnt.exe "+models+" -";

			} 
			else if (System.getProperty("os.name").equals("Linux")) {
				this.models = tntpath+"_win"+separator+models;
				this.tntcommand = tntpath+"_linux"+separator+"tnt "+models+" -";
			}
			
			// exec(String) splits the command at whitespace into program and arguments.
			this.TNTProcess   = Runtime.getRuntime().exec(this.tntcommand);
			this.TNTProcess.getErrorStream();
			this.TNTProcess.getInputStream();
			this.TNTProcess.getOutputStream();


		}
		
		public String readFile() throws IOException {
			BufferedReader filereader = new BufferedReader(new FileReader(inputfile));
			StringBuffer buffer= new StringBuffer(); 
			String line;
			while((line=filereader.readLine()) != null) { 
				buffer.append(line+"\n"); 
			}
			return buffer.toString();
		}
				
		/**
		 * Main method to debug Windows-behavior
		 * 
		 */
		public static void main(String[] args) throws Throwable  {
			new TNTRuntimeDebugger();
		}
}
