/*
 * Carries one version record; every field has a default, so it can be built without arguments.
 */
package com.snail.snailbox.bean

data class VersionBean(
    var created: Int = 0,
    var desc: String = "",
    var id: Int = 0,
    var os: String = "",
    var release_time: Int = 0,
    var url: String = "",
    var version: String = "",
    var version_code: Int = 0
)
