/*
 * Wraps a single integer message type, defaulting to 0.
 */
package com.snail.snailbox.bean

data class MessageBean(
        var type: Int = 0
)
