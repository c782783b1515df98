// Stand-in for the cloud speech SDK's recognizer (no registry serves the SDK; its server can't be
// reached). Audio comes from android.media.AudioRecord or writeAudio; Sphinx4 recognises it.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.cmu.sphinx.api.Configuration;
import edu.cmu.sphinx.api.SpeechResult;
import edu.cmu.sphinx.api.StreamSpeechRecognizer;
import edu.cmu.sphinx.result.WordResult;

public class SpeechRecognizer {
    // Loading the model takes seconds, so each sample rate's engine is made once.
    private static final Map<Integer, StreamSpeechRecognizer> engines = new HashMap<>();

    private final int initCode;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private ByteArrayOutputStream audio; // the running session's 16-bit mono PCM; null when none runs
    private RecognizerListener listener;
    private Thread microphone;

    private SpeechRecognizer(int initCode) {
        this.initCode = initCode;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        String appid = SpeechUtility.getParameter("appid");
        int code = appid == null || appid.isEmpty() ? ErrorCode.ERROR_NOT_INITIALIZED : ErrorCode.SUCCESS;
        SpeechRecognizer recognizer = new SpeechRecognizer(code);
        recognizer.main.post(() -> initListener.onInit(code));
        return recognizer;
    }

    /**
     * Every value is stored, but only sample_rate, audio_source and asr_ptt are read. So vad_bos
     * and vad_eos never end a session here, whereas the SDK stops listening by itself after those
     * silences.
     */
    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    private synchronized int sampleRate() {
        return Integer.parseInt(params.getOrDefault(SpeechConstant.SAMPLE_RATE, "16000"));
    }

    public synchronized int startListening(RecognizerListener listener) {
        if (initCode != ErrorCode.SUCCESS) {
            return initCode;
        }
        if (audio != null) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        ByteArrayOutputStream session = audio = new ByteArrayOutputStream();
        this.listener = listener;
        listener.onBeginOfSpeech();
        if (!"-1".equals(params.get(SpeechConstant.AUDIO_SOURCE))) {
            int rate = sampleRate();
            microphone = new Thread(() -> record(session, rate));
            microphone.start();
        }
        return ErrorCode.SUCCESS;
    }

    private void record(ByteArrayOutputStream session, int rate) {
        byte[] chunk = new byte[rate / 5]; // 100 ms
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, rate); // a buffer of 500 ms
        recorder.startRecording();
        try {
            for (int read = 0; read >= 0; ) {
                read = recorder.read(chunk, 0, chunk.length);
                synchronized (this) {
                    if (audio != session) {
                        return;
                    } else if (read < 0) {
                        audio = null;
                        listener.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "Microphone read failed: " + read));
                    } else {
                        add(chunk, 0, read);
                    }
                }
            }
        } finally {
            recorder.release();
        }
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (audio == null) {
            return ErrorCode.ERROR_NO_SESSION;
        }
        add(data, offset, length);
        return ErrorCode.SUCCESS;
    }

    private void add(byte[] data, int offset, int length) {
        audio.write(data, offset, length);
        double sum = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            double sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += sample * sample;
        }
        double rms = Math.sqrt(sum / Math.max(1, length / 2));
        // 3 dB a step, from 0 to the 90 dB of 16-bit full scale
        int volume = (int) Math.min(30, 20 * Math.log10(Math.max(1, rms)) / 3);
        listener.onVolumeChanged(volume, Arrays.copyOfRange(data, offset, offset + length));
    }

    /** Ends the audio and recognises it; the callbacks come on this thread before it returns. */
    public void stopListening() {
        ByteArrayOutputStream session;
        RecognizerListener listener;
        synchronized (this) {
            session = audio;
            listener = this.listener;
        }
        cancel();
        if (session == null) {
            return;
        }
        // All callbacks come here, after the audio ends; the SDK's cloud engine instead delivers
        // its results asynchronously, after stopListening has returned.
        listener.onEndOfSpeech();
        List<List<Map<String, Object>>> utterances = new ArrayList<>();
        try {
            StreamSpeechRecognizer engine = engine(sampleRate());
            synchronized (engine) {
                engine.startRecognition(new ByteArrayInputStream(session.toByteArray()));
                for (SpeechResult result; (result = engine.getResult()) != null; ) {
                    List<Map<String, Object>> ws = new ArrayList<>();
                    for (WordResult word : result.getWords()) {
                        if (!word.getWord().isFiller()) {
                            ws.add(Map.of("cw", List.of(Map.of("w", word.getWord().getSpelling()))));
                        }
                    }
                    if (!ws.isEmpty()) {
                        if (!"0".equals(params.get(SpeechConstant.ASR_PTT))) {
                            ws.add(Map.of("cw", List.of(Map.of("w", "."))));
                        }
                        utterances.add(ws);
                    }
                }
                engine.stopRecognition();
            }
        } catch (Exception e) {
            listener.onError(new SpeechError(ErrorCode.ERROR_RECOGNITION, "Recognition failed: " + e));
            return;
        }
        if (utterances.isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.ERROR_NO_SPEECH, "Nothing was said"));
        }
        for (int i = 0; i < utterances.size(); i++) {
            // Each result holds only ws, cw and w; the SDK's results also carry fields such as sn,
            // ls and a score per word.
            String json = new Gson().toJson(Map.of("ws", utterances.get(i)));
            listener.onResult(new RecognizerResult(json), i == utterances.size() - 1);
        }
    }

    private static synchronized StreamSpeechRecognizer engine(int rate) throws Exception {
        if (!engines.containsKey(rate)) {
            String model = "resource:/edu/cmu/sphinx/models/en-us/";
            Configuration configuration = new Configuration();
            configuration.setAcousticModelPath(model + "en-us");
            configuration.setDictionaryPath(model + "cmudict-en-us.dict");
            configuration.setLanguageModelPath(model + "en-us.lm.bin");
            configuration.setSampleRate(rate);
            engines.put(rate, new StreamSpeechRecognizer(configuration));
        }
        return engines.get(rate);
    }

    /** Ends the session and drops its audio, with no callback. */
    public void cancel() {
        Thread microphone;
        synchronized (this) {
            audio = null;
            microphone = this.microphone;
            this.microphone = null;
        }
        try {
            if (microphone != null && microphone != Thread.currentThread()) {
                microphone.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Takes content of the form {"userword":[{"name":…,"words":[…]},…]}; answers on the main looper. */
    public int updateLexicon(String lexiconName, String content, LexiconListener lexiconListener) {
        if (initCode != ErrorCode.SUCCESS) {
            return initCode;
        }
        SpeechError error = null;
        try {
            JSONArray userword = new JSONObject(content).getJSONArray("userword");
            for (int i = 0; i < userword.length(); i++) {
                userword.getJSONObject(i).getString("name");
                userword.getJSONObject(i).getJSONArray("words");
            }
        } catch (JSONException e) {
            error = new SpeechError(ErrorCode.ERROR_LEXICON, "Lexicon not well-formed: " + e.getMessage());
        }
        SpeechError answer = error;
        main.post(() -> lexiconListener.onLexiconUpdated(answer == null ? lexiconName : null, answer));
        return ErrorCode.SUCCESS;
    }
}
