package com.snail.snailbox

import shopbox.ShopBoxServer

/** The API stand-in of the tests' sandbox, started before the app reads Api.BASE_URL. */
object Shop {
    val server: ShopBoxServer = ShopBoxServer(0).apply {
        start()
        System.setProperty("snailbox.api.url", baseUrl())
    }
}
