/*
 * Empty marker interface with no members for view types to implement.
 */
package com.snail.snailbox.base

interface BaseView {

}
