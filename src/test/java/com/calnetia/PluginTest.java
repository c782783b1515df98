/*
 * Checks the plug-in's wiring under Robolectric. The factory fetched by name must name two classes
 * that instantiate as the two base types. Clicking MainActivity's first view must start and bind
 * TestService, and pausing must stop and unbind it through the same connection. TestService's own
 * binder must answer null for both names.
 */
package com.calnetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.view.ViewGroup;
import android.widget.Button;

import com.qihoo360.replugin.RePlugin;
import com.quaviro.sled.util.ISpeechAssistant;
import com.quaviro.sled.util.IVoiceToTextConverter;
import com.quaviro.sled.util.SpeechRecognitionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @Test
    public void registeredFactoryNamesBothSpeechClasses() throws Exception {
        SpeechRecognitionFactory factory =
                SpeechRecognitionFactory.Stub.asInterface(RePlugin.fetchBinder("SpeechRecognitionFactory"));
        // newInstance needs a public no-argument constructor, and a class of another type fails
        // the instanceof check.
        assertTrue(Class.forName(factory.getSpeechAssistantClassName()).newInstance() instanceof ISpeechAssistant);
        assertTrue(Class.forName(factory.getVoiceToTextConverterClassName()).newInstance() instanceof IVoiceToTextConverter);
    }

    @Test
    public void clickStartsAndBindsTestServiceAndPauseStopsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // android.R.id.content is the frame that holds the activity's content view, so its first
        // child must be this Button or the cast throws.
        Button button = (Button) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("A", button.getText().toString());

        button.performClick();
        // Read straight from the activity, so the field must stay visible to this package; bind
        // and unbind must use this same object.
        ServiceConnection connection = controller.get().testServiceConnection;
        // getNextStartedService takes the oldest recorded start, so nothing may start another
        // service earlier during setup.
        assertEquals(TestService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertTrue(application.getBoundServiceConnections().contains(connection));

        // The stop and unbind must already happen by onPause, not later in onStop or onDestroy.
        controller.pause();
        assertEquals(TestService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertTrue(application.getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void testServiceAnswersNoClassNames() throws Exception {
        TestService service = Robolectric.setupService(TestService.class);
        // The Intent is empty, so the binder's answers must not depend on anything the Intent
        // carries.
        SpeechRecognitionFactory factory = SpeechRecognitionFactory.Stub.asInterface(service.onBind(new Intent()));
        assertNull(factory.getSpeechAssistantClassName());
        assertNull(factory.getVoiceToTextConverterClassName());
    }
}
