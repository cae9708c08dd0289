/*
 * Holds one sound file's editor state: the fixed path, filename and derived sound id, plus the
 * editable title, hell flag, comment, dirty flag and error text. problem() returns the first
 * blocking issue in order (load error, bad filename, blank title), and null means the file is
 * ready.
 */
package com.synofen.editor;

import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Pattern;

public final class HornRecord {
    /**
     * Whole filename must match, case-insensitive: DS, then 1 to 6 letters, digits or underscores,
     * then .ogg.
     */
    private static final Pattern LUMP = Pattern.compile("(?i)DS[A-Z0-9_]{1,6}\\.ogg");

    public final Path file;
    public final String filename;
    public final String soundId;
    public String title;
    public boolean hell;
    public String comment;
    public boolean dirty;
    public String error;

    public HornRecord(Path file, String title, boolean hell, String error) {
        this(file, title, hell, "", error);
    }

    public HornRecord(Path file, String title, boolean hell, String comment, String error) {
        this.file = file;
        filename = file.getFileName().toString();
        String stem = filename.replaceFirst("(?i)\\.ogg$", "");
        // Drops the first two characters whatever they are and lowercases the rest: "DSHORN.ogg"
        // gives "sfx_horn"; a stem shorter than 2 gives "".
        soundId = stem.length() >= 2 ? "sfx_" + stem.substring(2).toLowerCase(Locale.ROOT) : "";
        this.title = title == null ? "" : title;
        this.hell = hell;
        this.comment = comment == null ? "" : comment;
        this.error = error;
    }

    public boolean validFilename() { return LUMP.matcher(filename).matches(); }

    public String problem() {
        if (error != null) return error;
        if (!validFilename()) return "Use DS + 1–6 letters, digits or underscores + .ogg";
        if (title.trim().isEmpty()) return "Missing TITLE (enter a display name)";
        return null;
    }
}
