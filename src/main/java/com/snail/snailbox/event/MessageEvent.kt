/*
 * Wraps an optional string payload; data defaults to null.
 */
package com.snail.snailbox.event

class MessageEvent(
    var data: String? = null)
