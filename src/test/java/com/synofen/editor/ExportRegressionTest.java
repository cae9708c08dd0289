/*
 * Regression check for Pk3Exporter, taking a folder of .ogg files as the first argument. A first
 * export checks that progress arrives in order and that every horn is packed. A second export is
 * cancelled part way over a file already holding marker text. It must throw CancellationException,
 * leave the marker untouched and leave no .tmp files in the output folder.
 */
package com.synofen.editor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

public final class ExportRegressionTest {
    private ExportRegressionTest() {}

    public static void main(String[] args) throws Exception {
        Path directory = Paths.get(args[0]);
        List<HornRecord> horns = new ArrayList<>();
        try (Stream<Path> files = Files.list(directory)) {
            // Sorted for a fixed order; the suffix test is case-sensitive, so ".OGG" files are
            // skipped.
            for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".ogg")).sorted().collect(Collectors.toList())) {
                OggMetadata.Tags tags = OggMetadata.read(file);
                horns.add(new HornRecord(file, tags.title(), tags.hell(), null));
            }
        }

        Path temp = Files.createTempDirectory("synofen-export-regression-");
        Path pk3 = temp.resolve("out.pk3");
        AtomicInteger progress = new AtomicInteger();
        Pk3Exporter.export(horns, pk3, (finished, total, filename) -> {
            // Progress must count from 1 without gaps: the nth callback must report finished == n.
            if (finished != progress.incrementAndGet()) throw new AssertionError("Bad progress index");
            if (total != horns.size()) throw new AssertionError("Bad total");
        }, () -> false);
        if (progress.get() != horns.size()) throw new AssertionError("Incomplete progress callback");

        try (ZipFile z = new ZipFile(pk3.toFile())) {
            // One entry per horn plus one extra per started block of 120, e.g. 250 horns give 250
            // + 3 = 253.
            if (z.size() != horns.size() + (horns.size() + 119) / 120) throw new AssertionError("Wrong ZIP size: " + z.size());
            for (HornRecord h : horns) {
                if (z.getEntry("Horns/" + h.filename) == null) throw new AssertionError("Missing " + h.filename);
            }
        }

        Files.write(pk3, "PREVIOUS EXPORT".getBytes(StandardCharsets.US_ASCII));
        AtomicBoolean cancel = new AtomicBoolean();
        boolean canceled = false;
        try {
            Pk3Exporter.export(horns, pk3, (finished, total, filename) -> {
                // min covers folders with fewer than 15 files, so cancellation still triggers on
                // the last one.
                if (finished == Math.min(15, total)) cancel.set(true);
            }, cancel::get);
        } catch (CancellationException expected) {
            canceled = true;
        }
        if (!canceled) throw new AssertionError("Cancel was ignored");
        // A cancelled export must not have touched the existing target.
        if (!new String(Files.readAllBytes(pk3), StandardCharsets.US_ASCII).equals("PREVIOUS EXPORT")) {
            throw new AssertionError("Cancellation replaced an existing output");
        }
        try (Stream<Path> paths = Files.list(temp)) {
            if (paths.anyMatch(p -> p.getFileName().toString().endsWith(".tmp"))) {
                throw new AssertionError("Cancellation left temporary output behind");
            }
        }
        System.out.println("PASS: " + horns.size() + " OGGs packed with progress; cancellation preserved previous export");
    }
}
