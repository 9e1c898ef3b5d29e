package com.prirator.studyfun.app.phone;

import com.prirator.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that reach the app's servers: the stand-in server, set as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Both ports are 0, so HTTP and push take free ports.
        server = StandInServer.start(0, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
