/*
 * Current wall-clock time in milliseconds since the epoch, from System.currentTimeMillis.
 */
package com.jingling.common.helper

object TimeHelper {
    fun now() = System.currentTimeMillis()
}
