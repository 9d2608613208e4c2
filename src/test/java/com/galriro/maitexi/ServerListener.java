package com.galriro.maitexi;

import org.junit.runner.notification.RunListener;

import server.BackendServer;

/**
 * Surefire's run listener: before any test, starts the back-end replacement on a free port and
 * points the app at it through maitexi.server, so no test reaches an address the code names.
 */
public class ServerListener extends RunListener {

    public ServerListener() throws Exception {
        if (System.getProperty("maitexi.server") == null) {
            System.setProperty("maitexi.server", BackendServer.start(0).url());
        }
    }
}
