/*
 * Runs live speech recognition and user-word lexicon uploads on one cloud recognizer, and passes
 * the recognizer's callbacks on to the listener types declared by ISpeechAssistant. The recognizer
 * is created once for each instance. An init failure goes to the inherited `listener`, and so do
 * lexicon upload errors. Live-session callbacks go instead to the listener passed to
 * startListening. Both updateLexicon and startListening configure the same `iat`, so each first
 * clears the per-session parameters through the helper before setting its own.
 */
package com.quaviro.sled.util

import android.os.Bundle
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.LexiconListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer

class CalnetiaSpeechAssistant : ISpeechAssistant() {

    /**
     * The init callback runs after construction, so an init error reaches the inherited `listener`
     * only if one is set by then.
     */
    var iat : SpeechRecognizer = CalnetiaSpeechRecognizerHelper.create { code, msg ->
        if(code != ErrorCode.SUCCESS){
            listener?.onError(msg)
        }
    }

    override fun updateLexicon(lexiconName: String, lexiconContents: List<String>): Boolean {
        // Clears audio and timing parameters left over from a previous listening session.
        // ENGINE_TYPE and TEXT_ENCODING are not among them, so the values set below stay on `iat`
        // afterwards.
        CalnetiaSpeechRecognizerHelper.resetParams(iat)
        iat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
        iat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8")

        // Builds {"userword":[{"name":lexiconName,"words":[...]}]}. For example, name "contacts"
        // with contents ["a","b"] gives {"userword":[{"name":"contacts","words":["a","b"]}]}; an
        // empty list gives "words":[].
        val data = JsonObject()
        val userword = JsonArray()

        val category = JsonObject()
        val words = JsonArray()
        for(s in lexiconContents)
            words.add(s)
        category.addProperty("name", lexiconName)
        category.add("words", words)

        userword.add(category)

        data.add("userword", userword)

        // Upload failures arrive later in this callback and are reported through onError. They
        // never change the value this method returns.
        val ret = iat.updateLexicon("userword", data.toString(), object: LexiconListener {
            override fun onLexiconUpdated(lexiconId: String?, error: SpeechError?) {
                if(error != null){
                    val errorMsg = error.getPlainDescription(true)
                    LogPrint.error(errorMsg)
                    listener?.onError(errorMsg ?: "未知错误")
                }
            }
        })

        // Reflects only whether the SDK accepted the request when it was made.
        return ret == ErrorCode.SUCCESS

    }

    override fun startListening(listener: ISpeechAssistant.RecognizerListener) {
        // Clears all five helper-managed parameters. AUDIO_SOURCE and VAD_BOS therefore stay
        // cleared for live listening.
        CalnetiaSpeechRecognizerHelper.resetParams(iat)
        //设置静默时间，静默该时间后声音识别结束
        iat.setParameter(SpeechConstant.VAD_EOS, "30000")
        iat.setParameter(SpeechConstant.SAMPLE_RATE, "8000")
        // The file converter sets this to "1" instead, so both paths must keep resetting before
        // they configure.
        iat.setParameter(SpeechConstant.ASR_PTT, "0")
        iat.startListening(object : com.iflytek.cloud.RecognizerListener {
            override fun onVolumeChanged(volume: Int, bytes: ByteArray?) {
                listener.onVolumeChanged(volume, bytes)
            }

            // A fresh word list is made for each result chunk. The returned string is those words
            // joined, and isLast marks the final chunk.
            override fun onResult(recognizerResult: RecognizerResult, isLast: Boolean) {
                val participle : MutableList<String> = mutableListOf()
                val result = CalnetiaSpeechRecognizerHelper.parseIatResult(recognizerResult.resultString, participle)
                listener.onResult(result, participle, isLast)
            }

            override fun onBeginOfSpeech() {
                listener.onBeginOfSpeech()
            }

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {

            }

            override fun onEndOfSpeech() {
                listener.onEndOfSpeech()
            }

            override fun onError(speechError: SpeechError?) {
                // A null error yields the fallback message.
                val errorMsg = speechError?.getPlainDescription(true)
                LogPrint.error(errorMsg)
                listener.onError(errorMsg ?: "未知错误")
            }

        })
    }

    override fun stop() {
        iat.stopListening()
    }

    override fun cancel() {
        iat.cancel()
    }

    override fun destroy() {

    }

    override fun onActionUp() {

    }
}
