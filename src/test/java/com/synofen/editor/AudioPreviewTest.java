/*
 * Runs play against an empty temporary directory and requires an IOException whose message points
 * the user to the jar's folder; stop is then called to check it copes when nothing started.
 */
package com.synofen.editor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AudioPreviewTest {
    public static void main(String[] args) throws Exception {
        Path location = Files.createTempDirectory("synofen-no-ffmpeg-");
        AudioPreview preview = new AudioPreview(location);
        try {
            // The sound file need not exist, because the ffmpeg lookup fails first.
            preview.play(location.resolve("DSABC.ogg"), msg -> { throw new AssertionError(msg); });
            throw new AssertionError("Preview unexpectedly ran without a local FFmpeg executable");
        } catch (IOException expected) {
            if (!expected.getMessage().contains("same folder as this jar")) {
                throw new AssertionError("Unhelpful error: " + expected.getMessage());
            }
        } finally {
            preview.stop();
        }
        System.out.println("PASS: missing local FFmpeg produces a clear error without fallback");
    }
}
