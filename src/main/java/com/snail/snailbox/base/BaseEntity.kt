package com.snail.snailbox.base

data class BaseEntity<T>(
        var error: Int? = 0,
        var data: T? = null,
        var code: Int? = 0,
        var message: String? = null) {
    val isSuccess: Boolean get() =  this.code != null && this.code!! == 0
}
