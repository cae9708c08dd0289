/*
 * Copies every file ending in .ogg, matched case-insensitively, from the directory given as the
 * first argument into a new temporary directory. Each copy is rewritten with the tags it already
 * had, and the tags read afterwards must equal the originals. The first mismatch throws
 * IllegalStateException; otherwise the count of rewritten files is printed.
 */
package com.synofen.editor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WriteAllTest {
    public static void main(String[] args) throws Exception {
        Path source = Paths.get(args[0]);
        Path out = Files.createTempDirectory("ogg-round-trip-");
        int n = 0;
        // Files.list looks only at the directory's direct entries, so files in subdirectories are
        // skipped.
        try (Stream<Path> paths = Files.list(source)) {
            for (Path from : paths.filter(p -> p.toString().toLowerCase().endsWith(".ogg")).collect(Collectors.toList())) {
                Path to = out.resolve(from.getFileName());
                Files.copy(from, to);
                OggMetadata.Tags original = OggMetadata.read(to);
                OggMetadata.write(to, original.title(), original.hell());
                OggMetadata.Tags now = OggMetadata.read(to);
                if (!original.equals(now)) {
                    throw new IllegalStateException("Roundtrip failed: " + from);
                }
                n++;
            }
        }
        System.out.println("PASS rewritten=" + n + " to=" + out);
    }
}
