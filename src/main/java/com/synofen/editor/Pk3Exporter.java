package com.synofen.editor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs horn records into a PK3 (a ZIP): one Lua script per block of records under LUA/, and each
 * sound under Horns/. The archive is built in a temporary file beside the output and moved over it
 * only when complete.
 */
public final class Pk3Exporter {
    /** freeslot takes a block's IDs in one call, so a script holds at most this many records. */
    private static final int BLOCK = 120;

    private Pk3Exporter() {}

    @FunctionalInterface
    public interface Progress {
        void update(int done, int total, String filename);
    }

    /** Throws with one "filename: problem" line per record that can't be exported. */
    public static void validate(List<HornRecord> records) throws IOException {
        List<String> problems = new ArrayList<>();
        Map<String, String> owners = new HashMap<>();
        for (HornRecord r : records) {
            String problem = r.problem();
            // putIfAbsent returns the file that already claimed this ID, so the first file keeps
            // it and only later files are reported.
            String owner = owners.putIfAbsent(r.soundId, r.filename);
            // A record that already has its own problem reports only that one, not the duplicate
            // ID as well.
            if (problem == null && owner != null) problem = "Same sound ID " + r.soundId + " as " + owner;
            if (problem != null) problems.add(r.filename + ": " + problem);
        }
        if (!problems.isEmpty()) throw new IOException("Fix these files before exporting:\n" + String.join("\n", problems));
    }

    public static void export(List<HornRecord> records, Path output) throws IOException {
        export(records, output, (done, total, filename) -> {}, () -> false);
    }

    /** Throws CancellationException when cancel answers true; the output is then left untouched. */
    public static void export(List<HornRecord> records, Path output, Progress progress, BooleanSupplier cancel) throws IOException {
        Path target = output.toAbsolutePath();
        // The temporary file sits in the same directory as the target, e.g. out.pk3 beside
        // out.pk3.tmp, so the final move stays within one folder.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temp))) {
                // All scripts are written before any sounds. For 121 records, blocks start at 0
                // and 120, giving files 001 and 002. An empty list gives an archive with no
                // entries.
                for (int start = 0; start < records.size(); start += BLOCK) {
                    zip.putNextEntry(new ZipEntry(String.format("LUA/zz_hornedit_%03d.lua", start / BLOCK + 1)));
                    zip.write(script(records.subList(start, Math.min(records.size(), start + BLOCK))).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                int done = 0;
                for (HornRecord r : records) {
                    // Cancel is checked only between sounds, never while the scripts are being
                    // written.
                    if (cancel.getAsBoolean()) throw new CancellationException("Export canceled");
                    zip.putNextEntry(new ZipEntry("Horns/" + r.filename));
                    Files.copy(r.file, zip);
                    zip.closeEntry();
                    progress.update(++done, records.size(), r.filename);
                }
            }
            // Catches a cancel that arrives after the last sound, before the previous output is
            // replaced.
            if (cancel.getAsBoolean()) throw new CancellationException("Export canceled");
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move this finds nothing; after a failure or cancel it removes the
            // partial archive.
            Files.deleteIfExists(temp);
        }
    }

    private static String script(List<HornRecord> block) {
        StringBuilder lua = new StringBuilder("freeslot(");
        for (int i = 0; i < block.size(); i++) lua.append(i == 0 ? "" : ", ").append('"').append(block.get(i).soundId).append('"');
        lua.append(")\n");
        // Both calls are always written, even when one of the lists is empty.
        registration(lua, "SYNOFEN_AddHorns", block, false);
        registration(lua, "SYNOFEN_AddHellHorns", block, true);
        return lua.toString();
    }

    private static void registration(StringBuilder lua, String function, List<HornRecord> block, boolean hell) {
        lua.append(function).append("({\n");
        for (HornRecord r : block) {
            // Here the ID is written bare, while freeslot takes it quoted.
            if (r.hell == hell) lua.append("\t{").append(r.soundId).append(", ").append(quote(r.title)).append("},\n");
        }
        lua.append("})\n");
    }

    /** A Lua 5.1 string literal. */
    private static String quote(String text) {
        // Backslashes are doubled first, so the ones added for quotes and newlines are not doubled
        // again. Say "hi" \o/ becomes "Say \"hi\" \\o/".
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + '"';
    }
}
