/*
 * Key=value start parameters that go to SpeechUtility.createUtility; SpeechTest passes them there
 * when it restores the SDK.
 */
package com.quaviro.sled.atcompile

object ATCompileUtil {
    /** Start parameters of the cloud speech SDK: the application's id at the speech service. */
    const val CALNETIA_KEY = "appid=calnetia"
}
