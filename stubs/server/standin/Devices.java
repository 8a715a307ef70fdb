package standin;

/** Stand-in server methods for device details, user info and photos. */
public class Devices {

	private final StandInServer server;

	Devices(StandInServer server) {
		this.server = server;
	}
}
