package standin;

/** Stand-in server methods for OBD data and trip reports. */
public class Obd {

	private final StandInServer server;

	Obd(StandInServer server) {
		this.server = server;
	}
}
