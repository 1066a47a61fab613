/*
 * A Timber tree whose log does nothing, so planting it discards every message.
 */
package com.snail.snailbox.util

import timber.log.Timber

class CrashReportingTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {

        //日志不进行上传

    }

}
