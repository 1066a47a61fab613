/*
 * Response wrapper whose isSuccess is true only when code equals Api.CODE_SUCCESS.
 */
package com.snail.snailbox.base

import com.snail.snailbox.api.Api

data class BaseEntity<T>(
        var error: Int? = 0,
        var data: T? = null,
        var code: Int? = 0,
        var message: String? = null) {
    val isSuccess: Boolean get() =  this.code == Api.CODE_SUCCESS
}
