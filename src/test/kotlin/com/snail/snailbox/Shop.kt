package com.snail.snailbox

import shopbox.ShopBoxServer

/** The API stand-in of the tests' sandbox, started before the app reads Api.BASE_URL. */
object Shop {
    /**
     * Port 0 takes a free port; the property is set on first access to Shop, before any test
     * starts the app.
     */
    var server: ShopBoxServer = ShopBoxServer(0).apply {
        start()
        System.setProperty("snailbox.api.url", baseUrl())
    }
        private set

    /** Runs [block] while the server is down, then brings up a fresh one at the same address. */
    fun offline(block: () -> Unit) {
        val port = server.port()
        server.stop()
        try {
            block()
        } finally {
            // In finally, so later tests get a server even when block throws; the same port keeps
            // the property valid.
            server = ShopBoxServer(port).apply { start() }
        }
    }
}
