/*
 * Holds a nullable title and description, both empty by default.
 */
package com.snail.snailbox.bean

 data class BoxSettingItemBean(var title : String? = "",var desc : String? = "")
