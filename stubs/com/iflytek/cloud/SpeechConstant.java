// Stand-in for the cloud speech SDK, which no registry serves: called members only.
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String TEXT_ENCODING = "text_encoding";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String SAMPLE_RATE = "sample_rate";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
}
