/*
 * Logs a message at error level under one fixed tag; a null message is logged as "null".
 */
package com.quaviro.sled.util

import android.util.Log

object LogPrint {
    private const val TAG = "sled"

    fun error(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}
