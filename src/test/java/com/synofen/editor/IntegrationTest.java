/*
 * Console check over the folder given as the first argument. Every .ogg must load, pass
 * HornRecord.problem and have a unique sound id. All records are then exported to a temporary PK3,
 * which must hold one Horns/ entry per file plus one script per started block of 120 records. It
 * prints the file, hell and script counts.
 */
package com.synofen.editor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

/** Console integration test. */
public final class IntegrationTest {
    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        List<HornRecord> records = new ArrayList<>();
        HashSet<String> ids = new HashSet<>();
        int hell = 0;
        try (Stream<Path> paths = Files.list(folder)) {
            for (Path f : paths.filter(p -> p.toString().endsWith(".ogg")).sorted().collect(Collectors.toList())) {
                OggMetadata.Tags tags = OggMetadata.read(f);
                HornRecord h = new HornRecord(f, tags.title(), tags.hell(), null);
                if (h.problem() != null) throw new AssertionError(h.filename + ": " + h.problem());
                // Ids can clash when names differ only in case after the first two characters,
                // e.g. DSABC.ogg and DSabc.ogg both give sfx_abc.
                if (!ids.add(h.soundId)) throw new AssertionError("Duplicate " + h.soundId);
                if (h.hell) hell++;
                records.add(h);
            }
        }
        Path export = Files.createTempFile("synofen-full-", ".pk3");
        Pk3Exporter.export(records, export);
        // Rounds up: 120 records need 1 script and 121 need 2.
        int scriptCount = (records.size() + 119) / 120;
        try (ZipFile z = new ZipFile(export.toFile())) {
            if (z.size() != records.size() + scriptCount) throw new AssertionError("Expected " + (records.size() + scriptCount) + ", got " + z.size());
            for (HornRecord h : records) {
                if (z.getEntry("Horns/" + h.filename) == null) throw new AssertionError("Missing " + h.filename);
            }
        }
        System.out.println("PASS files=" + records.size() + " hell=" + hell + " scripts=" + scriptCount + " pk3=" + export);
    }
}
