/*
 * Acts as the host in the plug-in hand-off. It fetches the factory binder by name, creates the two
 * classes the factory names by reflection, and drives them from system properties: words updates
 * the lexicon, mic plays a WAV file as the microphone, and amr converts a file. Printer serves as
 * both listeners; it prints each callback line and keeps it for SpeechTest to read back. idle runs
 * whatever was posted to the main looper, so posted answers arrive before the next step.
 */
package com.calnetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo360.replugin.RePlugin;
import com.quaviro.sled.util.ISpeechAssistant;
import com.quaviro.sled.util.IVoiceToTextConverter;
import com.quaviro.sled.util.SpeechRecognitionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The host's part (README): Robolectric creates MainApp; this fetches the factory and uses both classes. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The name must match the one the plug-in registered its binder under; if nothing is
        // registered under it, there is no factory to call.
        SpeechRecognitionFactory factory =
                SpeechRecognitionFactory.Stub.asInterface(RePlugin.fetchBinder("SpeechRecognitionFactory"));
        String assistantName = factory.getSpeechAssistantClassName();
        String converterName = factory.getVoiceToTextConverterClassName();
        System.out.println("speech assistant: " + assistantName);
        System.out.println("voice to text converter: " + converterName);
        // newInstance needs a public no-argument constructor. The cast throws ClassCastException
        // if the named class does not extend ISpeechAssistant; the same holds for the converter
        // below.
        ISpeechAssistant assistant = (ISpeechAssistant) Class.forName(assistantName).newInstance();
        IVoiceToTextConverter converter = (IVoiceToTextConverter) Class.forName(converterName).newInstance();
        Printer printer = new Printer();
        assistant.setListener(printer);
        converter.setListener(printer);
        // Delivers what the constructors and setListener posted to the main looper before any work
        // begins, such as an SDK start error (see SpeechTest).
        idle();

        // Each step runs only if its property is set; for example, -Dwords=Li,Wang hands
        // updateLexicon the list [Li, Wang].
        String words = System.getProperty("words");
        if (words != null) {
            System.out.println("updateLexicon: " + assistant.updateLexicon("userword", Arrays.asList(words.split(","))));
            // The lexicon answer is posted to the main looper, so it reaches Printer only after
            // this idle.
            idle();
        }
        String mic = System.getProperty("mic");
        if (mic != null) {
            listen(assistant, printer, Files.readAllBytes(Paths.get(mic)));
        }
        String amr = System.getProperty("amr");
        if (amr != null) {
            // A failure is printed as its class name and message instead of failing the run; a
            // file that is not AMR, for example, gives a CustomException.
            try {
                converter.convertAmrToText(amr);
            } catch (Exception e) {
                System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the WAV (8 kHz, 16-bit) as the device's microphone in real time, then silence; stops once it is read. */
    static void listen(ISpeechAssistant assistant, Printer printer, byte[] wav) throws InterruptedException {
        AtomicBoolean played = new AtomicBoolean();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Starts past the 44-byte header of a plain PCM WAV, so only samples are handed out.
            int position = 44;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                played.set(position >= wav.length); // the reader has taken all that came before
                // The clamp keeps a read at or past the end to zero bytes. For example, with size
                // 1600 and 100 bytes left, length is 100 and the other 1500 bytes are zero-filled
                // below.
                int length = Math.max(0, Math.min(size, wav.length - position));
                System.arraycopy(wav, position, data, offset, length);
                Arrays.fill(data, offset + length, offset + size, (byte) 0);
                position += length;
                try {
                    // At 8 kHz and 16 bits, one millisecond of audio is 16 bytes. A 1600-byte read
                    // therefore sleeps 100 ms, so audio flows at real-time speed.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return -1;
                }
                // The full size is always reported, so after the file ends the reader keeps
                // getting silence and never sees an end of stream.
                return size;
            }
        });
        assistant.startListening(printer);
        // Once played is set, the reader has come back for more, so the last chunk was already
        // handed over before stop runs.
        while (!played.get()) {
            Thread.sleep(20);
        }
        // SpeechTest reads printer.lines right after listen returns, so the end-of-speech and
        // result lines must be there by then.
        assistant.stop();
    }

    static class Printer implements ISpeechAssistant.RecognizerListener, IVoiceToTextConverter.ConvertListener {
        /**
         * Synchronized because callbacks can arrive on a recording thread as well as on the test's
         * thread.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volume calls are counted but not printed, so lines keeps the fixed positions SpeechTest
         * checks: begin, end, then a result or an error.
         */
        int volumeCalls;

        void print(String line) {
            System.out.println(line);
            lines.add(line);
        }

        @Override
        public void onBeginOfSpeech() {
            print("begin of speech");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            volumeCalls++;
        }

        @Override
        public void onEndOfSpeech() {
            // The count lets a test check that audio actually reached the recognizer.
            print("end of speech, after " + volumeCalls + " volume calls");
        }

        @Override
        public void onResult(String result, List<String> words, boolean isLast) {
            print("result: " + result + " words: " + words + " last: " + isLast);
        }

        @Override
        public void onResult(String text, boolean isLast) {
            print("result: " + text + " last: " + isLast);
        }

        @Override
        public void onFinish(String text) {
            print("finish: " + text);
        }

        @Override
        public void onError(String message) {
            print("error: " + message);
        }
    }
}
