package com.norranex.user.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norranex.net.HttpUtil;
import com.norranex.server.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Starts the stand-in server on a free port of this machine and points the app at it. */
public abstract class AppTestBase {
	protected StandInServer server;

	@Before
	public void startDefaultServer() {
		startServer(1);
	}

	/** Starts the server, replacing a running one, reporting the given version. */
	protected void startServer(int version) {
		if (server != null) {
			server.stop();
		}
		server = StandInServer.start(0, version);
		HttpUtil.serverAddress = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads answer through the main looper until done holds. */
	protected void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
