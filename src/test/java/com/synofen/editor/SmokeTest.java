/*
 * Copies one .ogg sample into a temporary directory and works only on that copy, so the supplied
 * file is left unchanged by this test. It writes a new title and hell flag through OggMetadata,
 * reads them back, then restores the original tags and checks that they match the first read. It
 * then exports the copy with Pk3Exporter and inspects the archive for the generated Lua entry and
 * the sound entry. Any failed check throws AssertionError, so the PASS line prints only after
 * every stage succeeds.
 */
package com.synofen.editor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.zip.ZipFile;

public final class SmokeTest {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            throw new IllegalArgumentException("Please supply one .ogg sample path");
        }

        Path temp = Files.createTempDirectory("synofen-test");
        Path source = Paths.get(args[0]);
        Path sound = temp.resolve(source.getFileName());
        Files.copy(source, sound);

        OggMetadata.Tags before = OggMetadata.read(sound);
        System.out.println("Original tags: " + before);

        // The title mixes double quotes, a slash and a non-ASCII check mark, so the round trip
        // covers characters beyond plain ASCII letters.
        OggMetadata.write(sound, "Test \"Quote\" / ✓", true);
        OggMetadata.Tags changed = OggMetadata.read(sound);

        if (!changed.title().equals("Test \"Quote\" / ✓") || !changed.hell()) {
            throw new AssertionError("Metadata did not round-trip correctly");
        }

        // The whole Tags value is compared with equals against the first read, not just the title
        // and the flag.
        OggMetadata.write(sound, before.title(), before.hell());
        if (!OggMetadata.read(sound).equals(before)) {
            throw new AssertionError("Second write did not round-trip");
        }

        HornRecord horn = new HornRecord(sound, before.title(), before.hell(), null);
        Path pk3 = temp.resolve("check.pk3");
        Pk3Exporter.export(Collections.singletonList(horn), pk3);

        try (ZipFile zip = new ZipFile(pk3.toFile())) {
            String content;
            // The Lua entry name is fixed; its bytes are gathered in 4096-byte chunks and decoded
            // as UTF-8 once complete.
            try (InputStream input = zip.getInputStream(zip.getEntry("LUA/zz_hornedit_001.lua"))) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            if (!content.contains("SYNOFEN_AddHellHorns") || !content.contains("SYNOFEN_AddHorns")) {
                throw new AssertionError("Missing Lua calls");
            }
            // The sound is expected under the Horns/ folder, named by the record's filename field.
            if (zip.getEntry("Horns/" + horn.filename) == null) {
                throw new AssertionError("Missing OGG");
            }
        }

        System.out.println("PASS: read/write/restore metadata and PK3 export: " + temp);
    }
}
