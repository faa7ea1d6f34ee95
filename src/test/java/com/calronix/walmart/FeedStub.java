/*
 * Runs the feed server as a child JVM and blocks until its first output line says it is listening,
 * so tests can send requests right after construction. close kills the process and waits for it to
 * exit. The port comes from WalmartApi.URL_ALL_SHIPPING, so the app's own requests reach this
 * process.
 */
package com.calronix.walmart;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Paths;

/** Starts stubs/FeedServer.java, as the README does, on the port of WalmartApi.URL_ALL_SHIPPING. */
final class FeedStub implements AutoCloseable {
	private final Process process;

	FeedStub() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Merging stderr into stdout makes a startup error the line checked below, so it appears
		// in the exception message.
		process = new ProcessBuilder(java, "stubs/FeedServer.java", String.valueOf(port()))
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("FeedServer listening")) {
			close();
			throw new IllegalStateException("The feed stub did not start: " + line);
		}
	}

	static int port() throws Exception {
		return new URL(WalmartApi.URL_ALL_SHIPPING).getPort();
	}

	/** A URL of the path on the feed server. */
	static String url(String path) throws Exception {
		return new URL(new URL(WalmartApi.URL_ALL_SHIPPING), path).toString();
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
