package standin;

/** Stand-in server methods for commands, their responses and the device settings. */
public class Commands {

	private final StandInServer server;

	Commands(StandInServer server) {
		this.server = server;
	}
}
