/*
 * Checks Pk3Exporter's validation report and the Lua scripts it writes, using records over
 * one-byte files in a temporary directory; export only copies those bytes, so they need not be
 * audio.
 */
package com.synofen.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pk3ExporterTest {
    @TempDir
    Path dir;

    private HornRecord horn(String filename, String title, boolean hell) throws IOException {
        return new HornRecord(Files.write(dir.resolve(filename), new byte[] {1}), title, hell, null);
    }

    @Test
    void validateRejectsMissingTitleAndSharedSoundId() throws IOException {
        // The first two filenames differ only in case yet, per the assertion below, share sound ID
        // sfx_abc, and the blank title should be reported as missing.
        List<HornRecord> records = List.of(horn("DSabc.ogg", "First", false), horn("DSABC.ogg", "Second", false), horn("DSNONE.ogg", " ", false));
        String message = assertThrows(IOException.class, () -> Pk3Exporter.validate(records)).getMessage();
        assertTrue(message.contains("\nDSABC.ogg: Same sound ID sfx_abc as DSabc.ogg"), message);
        assertTrue(message.contains("\nDSNONE.ogg: Missing TITLE"), message);
        // putIfAbsent keeps the first owner of an ID, so only later records repeating it are
        // reported.
        assertFalse(message.contains("DSabc.ogg:"), message);
    }

    @Test
    void scriptsHoldBlocksOf120WithEscapedTitles() throws IOException {
        List<HornRecord> records = new ArrayList<>();
        // 120 records fill block one exactly, so the hell horn alone forms the second script and
        // no third exists.
        for (int i = 0; i < 120; i++) records.add(horn("DS" + i + ".ogg", "Horn " + i, false));
        records.add(horn("DSQ.ogg", "Say \"hi\" \\o/", true));
        // The output already exists, so the final move must replace it.
        Path pk3 = Files.writeString(dir.resolve("out.pk3"), "previous export");
        Pk3Exporter.export(records, pk3);
        try (ZipFile zip = new ZipFile(pk3.toFile())) {
            assertNull(zip.getEntry("LUA/zz_hornedit_003.lua"));
            String second = new String(zip.getInputStream(zip.getEntry("LUA/zz_hornedit_002.lua")).readAllBytes(), StandardCharsets.UTF_8);
            // The second block's ordinary list is empty, and quote escapes the title's quotes and
            // backslash.
            assertEquals("freeslot(\"sfx_q\")\nSYNOFEN_AddHorns({\n})\nSYNOFEN_AddHellHorns({\n\t{sfx_q, \"Say \\\"hi\\\" \\\\o/\"},\n})\n", second);
        }
    }
}
