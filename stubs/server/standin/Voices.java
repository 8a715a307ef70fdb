package standin;

/** Stand-in server methods for voice messages. */
public class Voices {

	private final StandInServer server;

	Voices(StandInServer server) {
		this.server = server;
	}
}
