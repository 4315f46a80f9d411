/*
 * Binds each application mode to one configuration instance, created when the enum loads; DEFAULT
 * gets a StarboxConfiguration separate from STARBOX's.
 */
package ee.fenrenix;

public enum ApplicationMode {

	ZUUM_TV(new ZuumConfiguration()),
	STARBOX(new StarboxConfiguration()),
	OVER_AIR(new OverAirConfiguration()),

	DEFAULT(new StarboxConfiguration());

	private ApplicationConfiguration configuration;

	ApplicationMode(ApplicationConfiguration configuration) {
		this.configuration = configuration;
	}

	public ApplicationConfiguration getConfiguration() {
		return configuration;
	}
}
