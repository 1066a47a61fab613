package com.snail.snailbox.base

data class BaseEntity<T>(
        var error: Int? = 0,
        var data: T? = null,
        var code: Int? = 0,
        var message: String? = null) {
    fun isSuccess(): Boolean =  this.code != null && this.code!! == 0
}
