package standin;

/** Stand-in server methods for alarm messages. */
public class Alarms {

	private final StandInServer server;

	Alarms(StandInServer server) {
		this.server = server;
	}
}
