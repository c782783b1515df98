/*
 * Base class for a recognizer. startListening reports to a RecognizerListener: begin and end of
 * speech, volume, text with its word list and an isLast flag, or an error. In SpeechTest, stop
 * ends with results and cancel ends with none. updateLexicon tells whether a word list was
 * accepted.
 */
package com.quaviro.sled.util

abstract class ISpeechAssistant {

    var listener: RecognizerListener? = null

    interface RecognizerListener {
        fun onVolumeChanged(volume: Int, data: ByteArray?)
        fun onResult(result: String, words: List<String>, isLast: Boolean)
        fun onBeginOfSpeech()
        fun onEndOfSpeech()
        fun onError(message: String)
    }

    abstract fun updateLexicon(lexiconName: String, lexiconContents: List<String>): Boolean

    abstract fun startListening(listener: RecognizerListener)

    abstract fun stop()

    abstract fun cancel()

    abstract fun destroy()

    abstract fun onActionUp()
}
