// Stand-in for the cloud speech SDK, which no registry serves: called members only.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static String params = "";

    /** Keeps the start parameters, "key=value,key=value", which the recognizer checks. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        SpeechUtility.params = params;
        return new SpeechUtility();
    }

    static synchronized String getParameter(String key) {
        for (String param : params.split(",")) {
            if (param.trim().startsWith(key + "=")) {
                return param.trim().substring(key.length() + 1);
            }
        }
        return null;
    }
}
