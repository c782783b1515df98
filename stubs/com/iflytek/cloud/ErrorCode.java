// Stand-in for the cloud speech SDK, which no registry serves: called members only.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /**
     * These are small numbers, unlike the SDK's five-digit error codes.
     */
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_ENGINE_BUSY = 2;
    public static final int ERROR_NO_SESSION = 3;
    public static final int ERROR_NO_SPEECH = 4;
    public static final int ERROR_AUDIO_RECORD = 5;
    public static final int ERROR_RECOGNITION = 6;
    public static final int ERROR_LEXICON = 7;
}
