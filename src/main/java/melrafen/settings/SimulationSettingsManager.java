package melrafen.settings;

public class SimulationSettingsManager {

	/**
	 * Null until initialize runs, and also null if the first read failed.
	 */
	private static SimulationSettings s;
	/** Set once initialize has been called; settings are read only once */
	private static boolean isInitiated = false;

	/**
	 * Only the first call reads the file, in strict mode. Later calls return true without
	 * rereading, whatever the first result was.
	 */
	public static boolean initialize(String fileName){
		if (isInitiated){
			return true;
		}
		isInitiated=true;

		s = SimulationSettings.readFromFile(fileName, false);
		if (s == null){
			return false;
		}
		return true;

	}

	public static SimulationSettings getSimulationSettingsInstance(){
		if(isInitiated){
			return s;
		}else{
			return null;
		}

	}


}
