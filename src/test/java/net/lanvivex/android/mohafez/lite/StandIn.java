package net.lanvivex.android.mohafez.lite;

import java.io.File;

/**
 * The stand-in server (stubs/server, .ci/stand-in.sh) for the hosts the app names, started once for the
 * test JVM and stopped when it ends. The JVM resolves those hosts to it through the pom's
 * -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore.
 */
public class StandIn {
	private static File dir;

	/** Starts the server if this JVM has not; returns its folder (stored/ holds what was posted). */
	public static synchronized File start() throws Exception {
		if (dir == null) {
			final File d = new File(System.getProperty("standin.dir"));
			run(d, "start");
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						StandIn.run(d, "stop");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dir = d;
		}
		return dir;
	}

	static void run(File d, String command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("bash", ".ci/stand-in.sh", command).inheritIO();
		pb.environment().put("STAND_IN_DIR", d.getAbsolutePath());
		if (pb.start().waitFor() != 0) {
			throw new IllegalStateException("stand-in server: " + command + " failed");
		}
	}
}
