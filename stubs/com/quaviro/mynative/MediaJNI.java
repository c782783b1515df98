// Stand-in for the host's native media library, which can't be had here: AMR-NB is decoded by
// Debian's sox into an 8 kHz 16-bit mono WAV. When sox fails, no WAV is left behind.
package com.quaviro.mynative;

import java.io.File;

public class MediaJNI {
    public static void amrToWav(String amrPath, String wavPath) {
        File wav = new File(wavPath);
        try {
            Process sox = new ProcessBuilder("sox", "-t", "amr-nb", amrPath, "-r", "8000", "-c", "1", "-b", "16", wavPath)
                    .inheritIO().start();
            if (sox.waitFor() == 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wav.delete();
    }
}
