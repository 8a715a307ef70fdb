package standin;

/** Stand-in server methods for geo-fences, parking stops and mileage. */
public class Stops {

	private final StandInServer server;

	Stops(StandInServer server) {
		this.server = server;
	}
}
