/*
 * Pairs a key code with its KeyEvent; both fields are nullable.
 */
package com.snail.snailbox.event

import android.view.KeyEvent

data class KeyDownEvent(
    var keyCode: Int? = 0,
    var event: KeyEvent? = null)
