package com.synofen.editor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs each console check on the sample horns; every check works on copies or only reads them. */
class ConsoleChecksTest {
    /**
     * The path is relative, so these tests must run from the project root.
     */
    private static final Path HORNS = Paths.get("src/test/resources/Horns");

    @Test
    void smoke() throws Exception {
        // This check takes a single file, while the others take the whole folder.
        SmokeTest.main(new String[] {HORNS.resolve("DSTOOT2.ogg").toString()});
    }

    @Test
    void writeAll() throws Exception {
        WriteAllTest.main(new String[] {HORNS.toString()});
    }

    @Test
    void integration() throws Exception {
        IntegrationTest.main(new String[] {HORNS.toString()});
    }

    @Test
    void exportRegression() throws Exception {
        ExportRegressionTest.main(new String[] {HORNS.toString()});
    }

    @Test
    void guiExport(@TempDir Path project) throws Exception {
        // Enough horns that an export off the event thread spans several of the check's timer ticks.
        Files.createDirectories(project.resolve("Horns"));
        // Makes 600 copies, named DSA100 to DSA699.
        for (int i = 100; i < 700; i++) Files.copy(HORNS.resolve("DSABC.ogg"), project.resolve("Horns/DSA" + i + ".ogg"));
        GuiExportTest.main(new String[] {project.toString()});
    }

    @Test
    void audioPreview() throws Exception {
        // Takes no arguments, because it creates its own empty directory.
        AudioPreviewTest.main(new String[0]);
    }
}
