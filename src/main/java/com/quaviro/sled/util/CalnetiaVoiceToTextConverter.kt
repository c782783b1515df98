/*
 * Turns a recorded AMR file into text. It first transcodes the file to a WAV written beside it,
 * then streams the WAV bytes into the recognizer through writeAudio. Text from each chunk goes to
 * the inherited `listener` through onResult. The accumulated text goes through onFinish once the
 * SDK marks a result as last. The session has to start before any audio is written, and
 * stopListening follows the final write.
 */
package com.quaviro.sled.util

import android.os.Bundle
import com.quaviro.mynative.MediaJNI
import com.quaviro.sled.exception.CustomException
import com.quaviro.sled.io.FileUtil
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class CalnetiaVoiceToTextConverter : IVoiceToTextConverter() {

    var iat : SpeechRecognizer = CalnetiaSpeechRecognizerHelper.create { code, msg ->
        if(code != ErrorCode.SUCCESS){
            listener?.onError(msg)
        }
    }

    override fun convertAmrToText(inputFile: String) {
        val amrFile = File(inputFile)
        val wavFile = File(
            "${amrFile.parent}/${FileUtil.getNameWithoutExt(amrFile.name)}.wav"
        )
        // Transcoding is judged only by whether the WAV file exists afterwards.
        MediaJNI.amrToWav(amrFile.absolutePath, wavFile.absolutePath)
        if (!wavFile.exists()) {
            throw CustomException("文件转码失败！")
        }
        convertToText(wavFile.absolutePath)
    }

    fun convertToText(inputFile: String) {
        CalnetiaSpeechRecognizerHelper.resetParams(iat)
        iat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1")
        iat.setParameter(SpeechConstant.SAMPLE_RATE, "8000")
        iat.setParameter(SpeechConstant.VAD_BOS, "10000")
        iat.setParameter(SpeechConstant.VAD_EOS, "10000")
        iat.setParameter(SpeechConstant.ASR_PTT, "1")

        val ret = iat.startListening(object : RecognizerListener {
            // The accumulator lives in this listener object, so each convertToText call starts
            // empty.
            private var allText = StringBuilder()

            override fun onVolumeChanged(volume: Int, bytes: ByteArray) {
            }

            override fun onBeginOfSpeech() {
            }

            override fun onEndOfSpeech() {
            }

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, bundle: Bundle?) {
            }

            override fun onResult(recognizerResult: RecognizerResult, isLast: Boolean) {
                val text = CalnetiaSpeechRecognizerHelper.parseIatResult(recognizerResult.resultString, null)
                allText.append(text)
                listener?.onResult(text, isLast)
                if(isLast)
                    listener?.onFinish(allText.toString())
            }

            override fun onError(error: SpeechError) {
                val errorMsg = error.getPlainDescription(true)
                LogPrint.error(errorMsg)
                listener?.onError(errorMsg)
            }
        })
        // A failed start throws before the file is opened, so no audio is written.
        if (ret != ErrorCode.SUCCESS) {
            throw CustomException("识别失败,错误码：$ret")
        }
        val ins = FileInputStream(inputFile)
        // When available() reports bytes, the buffer holds the whole file and is usually filled by
        // one read. The fallback is 4096 bytes, used when available() reports zero or the
        // allocation fails.
        val buff = try {
            // an empty buffer would make read() return 0 forever
            ByteArray(ins.available().takeIf { it > 0 } ?: 4096)
        } catch(e: OutOfMemoryError) {
            e.printStackTrace()
            ByteArray(4096)
        }
        var len = -1
        try {
            // Each write passes the count actually read. For example, a 10000-byte file read with
            // the fallback buffer writes 4096, then 4096, then 1808 bytes.
            while (ins.read(buff, 0, buff.size).also { len = it } != -1)
                iat.writeAudio(buff, 0, len)
            // Called only after the whole file has been written. Recognized text comes back
            // through the listener above, not as a return value.
            iat.stopListening()
        } catch (e: IOException) {
            throw e
        } finally {
            // The stream is closed whether reading finishes or throws.
            ins.close()
        }
    }

    override fun cancelConvert() {
        iat.cancel()
    }
}
