/*
 * Checks that reading tags from a file holding text rather than OGG audio fails with an
 * IOException naming the file.
 */
package com.synofen.editor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OggMetadataTest {
    @Test
    void readRejectsAFileThatHoldsNoOgg(@TempDir Path dir) throws IOException {
        Path fake = Files.writeString(dir.resolve("DSX.ogg"), "not a sound");
        IOException error = assertThrows(IOException.class, () -> OggMetadata.read(fake));
        // open puts the bare file name into its message, so it must appear here.
        assertTrue(error.getMessage().contains("DSX.ogg"), error.getMessage());
    }
}
