/*
 * Plays an audio file by starting a local ffmpeg executable that decodes it to raw PCM on its
 * standard output, and a daemon thread that copies that stream into a Java Sound line. play calls
 * stop first, so a new preview replaces the current one. It then installs a fresh cancellation
 * flag, process, line and worker in the shared fields, which stop reads to tear everything down.
 * The worker reports decode or playback failures through the caller's consumer only when it was
 * not cancelled. When it ends, it clears the shared process and line fields only if they still
 * hold its own objects.
 */
package com.synofen.editor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public final class AudioPreview {
    private final Path installDirectory;
    /**
     * Holds the current run's cancellation flag; play swaps in a new flag each time, so stop sets
     * only the latest one and a finished run's flag stays true.
     */
    private volatile AtomicBoolean stopping = new AtomicBoolean();
    private volatile Process process;
    private volatile SourceDataLine line;
    private volatile Thread worker;

    public AudioPreview(Path installDirectory) {
        this.installDirectory = installDirectory;
    }

    /**
     * Returns a status text as soon as the decoder and worker have started, while playback goes on
     * in the background; if ffmpeg is missing or cannot start, the IOException is thrown before
     * any worker exists.
     */
    public synchronized String play(Path file, Consumer<String> error) throws IOException {
        stop();
        Path binary = localFfmpeg();
        AtomicBoolean cancelled = new AtomicBoolean(false);
        stopping = cancelled;
        // ffmpeg ignores stdin, drops video and writes signed 16-bit little-endian stereo at 44100
        // Hz to stdout, with its errors going to this process's stderr; this must match the
        // AudioFormat below.
        Process p = new ProcessBuilder(
                binary.toString(), "-nostdin", "-hide_banner", "-loglevel", "error",
                "-i", file.toAbsolutePath().toString(),
                "-vn", "-f", "s16le", "-acodec", "pcm_s16le", "-ac", "2", "-ar", "44100", "pipe:1"
        ).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        process = p;

        Thread t = new Thread(() -> {
            SourceDataLine audio = null;
            try (InputStream in = p.getInputStream()) {
                AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
                audio = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
                line = audio;
                // 16384 bytes is 4096 frames of 4 bytes, about 93 ms of audio at 44100 Hz.
                audio.open(format, 16384);
                audio.start();
                byte[] buffer = new byte[8192];
                int count;
                while (!cancelled.get() && (count = in.read(buffer)) >= 0) {
                    // write can accept fewer bytes than asked, so offset advances until the whole
                    // chunk is written or cancellation is seen.
                    for (int offset = 0; offset < count && !cancelled.get(); ) {
                        offset += audio.write(buffer, offset, count - offset);
                    }
                }
                // Waits for buffered audio to finish playing so the tail is not cut off; skipped
                // once cancelled.
                if (!cancelled.get()) audio.drain();
                int exitCode = p.waitFor();
                if (!cancelled.get() && exitCode != 0) error.accept("FFmpeg could not decode " + file.getFileName() + " (exit code " + exitCode + ").");
            } catch (Exception ex) {
                if (!cancelled.get()) error.accept("Audio borked?: " + ex.getMessage());
            } finally {
                if (audio != null) {
                    audio.stop();
                    audio.close();
                }
                // Leaves the field alone if a newer playback has already set its own line.
                if (line == audio) line = null;
                // Also ends ffmpeg when the loop stopped early because of an exception.
                p.destroy();
                if (this.process == p) this.process = null;
            }
        }, "SynoFen-AudioPreview");
        t.setDaemon(true);
        worker = t;
        t.start();
        return "Playing " + file.getFileName();
    }

    /**
     * Sets the flag first so the worker treats the resulting stream errors as cancellation, then
     * kills ffmpeg to end the read loop and closes the line to unblock writes; it does not wait
     * for the worker, and does nothing harmful when nothing is playing.
     */
    public synchronized void stop() {
        stopping.set(true);
        Process p = process;
        if (p != null) p.destroyForcibly();
        process = null;
        SourceDataLine current = line;
        if (current != null) {
            current.stop(); current.flush(); current.close(); line = null;
        }
        Thread currentWorker = worker;
        if (currentWorker != null) {
            currentWorker.interrupt(); worker = null;
        }
    }

    private Path localFfmpeg() throws IOException {
        String executable = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win") ? "ffmpeg.exe" : "ffmpeg";
        Path binary = installDirectory.resolve(executable).toAbsolutePath().normalize();
        // Only the install directory is searched, not the system path.
        if (!Files.isRegularFile(binary)) {
            throw new IOException("FFmpeg not found. Put " + executable + " in the same folder as this jar, then try Play again.\nExpected: " + binary);
        }
        return binary;
    }
}
