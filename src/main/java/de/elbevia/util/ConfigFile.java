package de.elbevia.util;

/**
 * A ConfigFile reads and saves Configs from and to disk. Ordinary Configs are
 * serialized instances of Config.
 * 
 */
public interface ConfigFile {
	/**
	 * Both save and read return false on failure instead of throwing.
	 */
	public boolean save();
	public boolean read();
	public Config getConfig();
	public boolean setConfig(Config config);
}
