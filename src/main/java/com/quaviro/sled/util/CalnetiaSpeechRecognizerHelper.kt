/*
 * Shared setup for the speech SDK used by both the live assistant and the file converter. The
 * object's init block registers the SDK with the application context and key when the object is
 * first used. Because create is reached only through this object, every recognizer is built after
 * that registration. resetParams is applied before each session and parseIatResult on each result
 * chunk; neither keeps any state.
 */
package com.quaviro.sled.util

import com.quaviro.sled.atcompile.ATCompileUtil
import com.quaviro.sled.atcompile.BaseApplication
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility
import org.json.JSONObject
import org.json.JSONTokener

object CalnetiaSpeechRecognizerHelper {

    /**
     * Kotlin runs this once, on the first access to the object, whichever of its methods triggers
     * that access.
     */
    init {
        SpeechUtility.createUtility(BaseApplication.Instance, ATCompileUtil.CALNETIA_KEY)
    }

    fun create(block: (Int, String) -> Unit) : SpeechRecognizer{
        return SpeechRecognizer.createRecognizer(BaseApplication.Instance, object : InitListener {
            override fun onInit(code: Int) {
                // Stays empty on success. Callers look at the code before they use the message.
                var msg: String = ""
                if (code != ErrorCode.SUCCESS) {
                    LogPrint.error("语音转换sdk初始化失败:" + code)
                    msg = "语音转换sdk初始化失败"
                }
                block(code, msg)
            }
        })
    }

    /**
     * Clears every parameter that either caller sets for a session, so a session does not inherit
     * another's settings.
     */
    fun resetParams(iat:SpeechRecognizer){
        iat.setParameter(SpeechConstant.AUDIO_SOURCE, null)
        iat.setParameter(SpeechConstant.SAMPLE_RATE, null)
        iat.setParameter(SpeechConstant.VAD_BOS, null)
        iat.setParameter(SpeechConstant.VAD_EOS, null)
        iat.setParameter(SpeechConstant.ASR_PTT, null)
    }

    /**
     * For {"ws":[{"cw":[{"w":"hello"}]},{"cw":[{"w":" world"}]}]} this returns "hello world" and
     * appends "hello" and " world" to participle, if participle is given.
     */
    fun parseIatResult(json: String, participle: MutableList<String>?) : String {
        val ret = StringBuffer()
        // Malformed JSON or a missing key is printed, and whatever was appended so far is
        // returned. A bad chunk yields a partial or empty string, never an exception.
        try {
            val tokener = JSONTokener(json)
            val joResult = JSONObject(tokener)

            val words = joResult.getJSONArray("ws")
            for (i in 0 until words.length()) {
                // 转写结果词，默认使用第一个结果
                val items = words.getJSONObject(i).getJSONArray("cw")
                // Only the first candidate of each word is used; any alternatives are ignored.
                val obj = items.getJSONObject(0)
                val word = obj.getString("w")
                ret.append(word)
                participle?.add(word)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret.toString()
    }
}
