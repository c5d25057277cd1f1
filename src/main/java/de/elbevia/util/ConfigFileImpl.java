/*
 * Saves and loads one Config with Java serialization to a single file, "./settings.ser" unless a
 * name is given. The constructors that take no Config call read at once, so config stays null when
 * the file is missing or unreadable. read and save report any failure only by returning false.
 */
package de.elbevia.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigFileImpl implements ConfigFile {
	protected String filename;
	protected Config config;
	
	public static void main(String[] args) {
		ConfigFile ccf = new ConfigFileImpl();
		Config cc = ccf.getConfig();
		// Prints the paths flagged true from the default settings file.
		String[] paths = cc.getPaths(true);
		for (int i =0; i<paths.length; i++) System.out.println(paths[i]);
	}
	
	public ConfigFileImpl(String filename, Config config) {
		this.filename = filename;
		this.config = config;
	}

	public ConfigFileImpl(Config config) {
		this.filename = "./settings.ser";
		this.config = config;
	}
	
	public ConfigFileImpl() {
		this.filename= "./settings.ser";
		read();
	}

	public ConfigFileImpl(String filename) {		
		this.filename = filename;
		read();
	}
	
	public boolean read() {
		try{
			FileInputStream fileStream=new FileInputStream(filename);
			ObjectInputStream os=new ObjectInputStream(fileStream);
			// config is assigned only after readObject succeeds, so a failed read leaves the
			// previous Config in place.
			config = (Config) os.readObject();
			os.close();
		} 
		catch (Exception e) {
			return false;
		}
		System.out.println("Erfolgreich gelesen!");
		return true;
	}

	public boolean save() {
	try{
			FileOutputStream fileStream=new FileOutputStream(filename);
			ObjectOutputStream os=new ObjectOutputStream(fileStream);
			os.writeObject(config);
			os.close();
		} 
		catch (Exception e) {
			return false;
		}
		System.out.println("Erfolgreich gespeichert!");
		return true;
	}

	public Config getConfig() {
		return config;
	}

	public boolean setConfig(Config config) {
		this.config = config;
		return true;
	}
}
