/*
 * Bound service that hands out a SpeechRecognitionFactory stub whose two methods both return null,
 * giving MainActivity a target to bind, start and stop.
 */
package com.calnetia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.quaviro.sled.util.SpeechRecognitionFactory;

public class TestService extends Service {
    public TestService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub object is built on each onBind call, and callers can never get a class name
        // from it.
        return new SpeechRecognitionFactory.Stub() {
            @Override
            public String getSpeechAssistantClassName() throws RemoteException {
                return null;
            }

            @Override
            public String getVoiceToTextConverterClassName() throws RemoteException {
                return null;
            }
        };
    }
}
