package com.synofen.editor;

import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

/**
 * Reads and writes the Vorbis comments TITLE, SYNOFEN_HELL and PPPP_COMMENT of an OGG file. Every
 * other comment and the audio itself are kept as they are.
 */
public final class OggMetadata {
    private static final String TITLE = "TITLE", HELL = "SYNOFEN_HELL", COMMENT = "PPPP_COMMENT";
    /** Held here so the logger, and with it the silenced level, is never collected. */
    private static final Logger LIBRARY_LOG = Logger.getLogger("org.jaudiotagger");
    static { LIBRARY_LOG.setLevel(Level.OFF); }

    private OggMetadata() {}

    /** A missing field reads as an empty string; hell is true only when SYNOFEN_HELL is "1". */
    public record Tags(String title, boolean hell, String comment) {}

    /**
     * Any failure to open or parse the file reaches the caller as the IOException built in open.
     */
    public static Tags read(Path file) throws IOException {
        Tag tag = open(file).getTag();
        return new Tags(tag.getFirst(TITLE), "1".equals(tag.getFirst(HELL)), tag.getFirst(COMMENT));
    }

    /** Keeps the file's current PPPP_COMMENT. */
    public static void write(Path file, String title, boolean hell) throws IOException {
        // The file is parsed twice: once here to fetch the comment, then again by the
        // four-argument write.
        write(file, title, hell, read(file).comment());
    }

    public static void write(Path file, String title, boolean hell, String comment) throws IOException {
        AudioFile audio = open(file);
        try {
            // A tag of another type fails this cast, and the catch below turns that into an
            // IOException naming the file.
            VorbisCommentTag tag = (VorbisCommentTag) audio.getTag();
            tag.setField(TITLE, title);
            // Any value other than "1" reads back as false, so "0" and a missing field are the
            // same to read.
            tag.setField(HELL, hell ? "1" : "0");
            tag.setField(COMMENT, comment);
            AudioFileIO.write(audio);
        } catch (Exception ex) {
            throw new IOException("Cannot write tags to " + file.getFileName() + ": " + ex.getMessage(), ex);
        }
    }

    private static AudioFile open(Path file) throws IOException {
        try {
            // The library throws several checked exception types; wrapping them lets callers
            // handle only IOException.
            return AudioFileIO.read(file.toFile());
        } catch (Exception ex) {
            throw new IOException("Not a readable OGG Vorbis file: " + file.getFileName() + " (" + ex.getMessage() + ")", ex);
        }
    }
}
