package standin;

/** Stand-in server methods for tracking, history, fences, parking and mileage. */
public class Tracks {

	private final StandInServer server;

	Tracks(StandInServer server) {
		this.server = server;
	}
}
