/*
 * Registers a binder with RePlugin under the name "SpeechRecognitionFactory" when the application
 * is created. Its two methods return the fully qualified class names of CalnetiaSpeechAssistant
 * and CalnetiaVoiceToTextConverter as strings.
 */
package com.calnetia;

import android.os.RemoteException;

import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.util.CalnetiaSpeechAssistant;
import com.quaviro.sled.util.CalnetiaVoiceToTextConverter;
import com.quaviro.sled.util.SpeechRecognitionFactory;
import com.qihoo360.replugin.RePlugin;

public class MainApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Lookups must use this exact string to get the binder.
        RePlugin.registerPluginBinder("SpeechRecognitionFactory", new SpeechRecognitionFactory.Stub() {
            @Override
            public String getSpeechAssistantClassName() throws RemoteException {
                return CalnetiaSpeechAssistant.class.getName();
            }

            @Override
            public String getVoiceToTextConverterClassName() throws RemoteException {
                return CalnetiaVoiceToTextConverter.class.getName();
            }
        });
    }
}
