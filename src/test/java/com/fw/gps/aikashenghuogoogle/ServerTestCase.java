package com.fw.gps.aikashenghuogoogle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.fw.gps.aikashenghuogoogle.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server that AppData points the app at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setServer(server.start());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the UI thread's messages until the condition holds, for ten seconds at most. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
