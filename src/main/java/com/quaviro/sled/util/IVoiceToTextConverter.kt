/*
 * Base class for a converter that turns an AMR file, given by path, into text. It passes each
 * recognised piece to onResult, the joined text to onFinish, or an error to its listener.
 */
package com.quaviro.sled.util

abstract class IVoiceToTextConverter {

    var listener: ConvertListener? = null

    interface ConvertListener {
        fun onResult(text: String, isLast: Boolean)
        fun onFinish(text: String)
        fun onError(message: String)
    }

    abstract fun convertAmrToText(inputFile: String)

    abstract fun cancelConvert()
}
