/*
 * Runs CalnetiaSpeechAssistant and CalnetiaVoiceToTextConverter end to end on the fixtures in
 * DATA. Each test checks the exact lines Printer kept, so the order and wording of callbacks are
 * part of what is tested. JUnit makes a new instance per test, so each test gets a fresh Printer.
 * The last test changes the SDK's start parameters to force an init failure and restores them in
 * finally, because those parameters are static and shared by every test in the JVM.
 */
package com.calnetia;

import static com.calnetia.HostExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechUtility;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.CalnetiaSpeechAssistant;
import com.quaviro.sled.util.CalnetiaSpeechRecognizerHelper;
import com.quaviro.sled.util.CalnetiaVoiceToTextConverter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /**
     * Relative to the working directory, so the tests must run from the module's root.
     */
    private static final String DATA = "src/test/resources/com/calnetia/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final HostExample.Printer printer = new HostExample.Printer();

    private List<String> listen(byte[] wav) throws Exception {
        HostExample.listen(new CalnetiaSpeechAssistant(), printer, wav);
        return printer.lines;
    }

    @Test
    public void speechFromTheMicrophoneGivesItsWords() throws Exception {
        List<String> lines = listen(Files.readAllBytes(Paths.get(DATA + "speech.wav")));
        assertEquals("begin of speech", lines.get(0));
        // The line itself is the failure message. A nonzero volume count shows that audio reached
        // the recognizer.
        assertTrue(lines.get(1), lines.get(1).startsWith("end of speech") && !lines.get(1).endsWith(" 0 volume calls"));
        // The text is the words run together with no separator; unlike the converter's results
        // below, it carries no period.
        assertEquals("result: openthedoorplease words: [open, the, door, please] last: true", lines.get(2));
    }

    @Test
    public void silenceEndsInErrorAndCancelInNothing() throws Exception {
        // 44 header bytes plus 8000 zero bytes, which is half a second of silence at 8 kHz and 16
        // bits. This yields three lines: begin, end and an error.
        List<String> lines = listen(new byte[8044]);
        assertEquals(3, lines.size());
        assertTrue(lines.get(2), lines.get(2).startsWith("error: "));
        lines.clear();
        CalnetiaSpeechAssistant assistant = new CalnetiaSpeechAssistant();
        assistant.startListening(printer);
        assistant.cancel();
        // After cancel no session remains, so stop calls back nothing: no end, result or error
        // line.
        assistant.stop();
        assertEquals(Arrays.asList("begin of speech"), lines);
    }

    @Test
    public void lexiconUploadIsAcceptedWithNoError() {
        CalnetiaSpeechAssistant assistant = new CalnetiaSpeechAssistant();
        assistant.setListener(printer);
        // true only means the request was taken. The answer is posted to the main looper and
        // delivered by idle; an error answer would have added a line.
        assertTrue(assistant.updateLexicon("contacts", Arrays.asList("Li", "Wang")));
        idle();
        assertTrue(printer.lines.isEmpty());
    }

    @Test
    public void amrOfTwoSentencesGivesBothInChunksAndTheFinish() throws Exception {
        File amr = new File(folder.getRoot(), "x.amr");
        Files.copy(Paths.get(DATA + "two-sentences.amr"), amr.toPath());
        CalnetiaVoiceToTextConverter converter = new CalnetiaVoiceToTextConverter();
        converter.setListener(printer);
        converter.convertAmrToText(amr.getPath());
        // The WAV is written beside the AMR, under the same base name.
        assertTrue(new File(folder.getRoot(), "x.wav").exists());
        // Each sentence comes as its own chunk ending in a period, and only the second is marked
        // last. The finish text joins the two chunks.
        assertEquals(Arrays.asList("result: openthedoorplease. last: false",
                "result: callmymothertomorrowmorning. last: true",
                "finish: openthedoorplease.callmymothertomorrowmorning."), printer.lines);
    }

    @Test
    public void fileThatIsNotAmrFailsToConvert() throws Exception {
        File notAmr = folder.newFile("y.amr");
        CustomException e = assertThrows(CustomException.class,
                () -> new CalnetiaVoiceToTextConverter().convertAmrToText(notAmr.getPath()));
        assertEquals("文件转码失败！", e.getMessage());
        // A failed decode leaves no WAV behind.
        assertFalse(new File(folder.getRoot(), "y.wav").exists());
    }

    @Test
    public void sdkStartFailureReachesBothListenersAndRefusesWork() throws Exception {
        // Without this, the helper's first use below would run its own createUtility after the
        // next line and replace the broken parameters.
        CalnetiaSpeechRecognizerHelper.INSTANCE.hashCode(); // its own createUtility runs first
        // These parameters have no appid, so every recognizer created from here on starts with an
        // init error.
        SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), "");
        try {
            CalnetiaSpeechAssistant assistant = new CalnetiaSpeechAssistant();
            CalnetiaVoiceToTextConverter converter = new CalnetiaVoiceToTextConverter();
            assistant.setListener(printer);
            converter.setListener(printer);
            idle();
            // Each class reports the start error once, when idle runs the posted init answers.
            assertEquals(Arrays.asList("error: 语音转换sdk初始化失败", "error: 语音转换sdk初始化失败"), printer.lines);
            assertFalse(assistant.updateLexicon("contacts", Arrays.asList("Li")));
            String wav = folder.newFile("z.wav").getPath();
            // The recognizer refuses to start, so converting even an existing WAV ends in a
            // CustomException.
            assertTrue(assertThrows(CustomException.class, () -> converter.convertToText(wav))
                    .getMessage().startsWith("识别失败,错误码："));
        } finally {
            SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), ATCompileUtil.CALNETIA_KEY);
        }
    }
}
