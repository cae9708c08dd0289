/*
 * Starts the editor window on the Swing event thread and refuses to run without a display.
 * installDirectory picks the folder handed to the window: the jar's folder, or a classes folder or
 * its project parent when run unpacked.
 */
package com.synofen.editor;

import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class Main {
    private Main() {}

    /** Directory beside the runnable jar; when run from a classes folder, its parent if that holds a .project file. */
    public static Path installDirectory() {
        try {
            // The code source is the jar file when packaged, or the classes directory when run
            // unpacked.
            URI uri = Main.class.getProtectionDomain().getCodeSource().getLocation().toURI();
            Path codeLocation = Paths.get(uri).toAbsolutePath().normalize();
            if (Files.isRegularFile(codeLocation)) return codeLocation.getParent();
            Path parent = codeLocation.getParent();
            if (parent != null && Files.exists(parent.resolve(".project"))) return parent;
            return codeLocation;
        } catch (Exception ex) {
            // Any failure, such as a missing code source or a non-file URI, falls back to the
            // working directory.
            return Paths.get(".").toAbsolutePath().normalize();
        }
    }

    public static void main(String[] args) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("SynoFen Editor requires a desktop environment (Swing GUI).");
            return;
        }
        SwingUtilities.invokeLater(() -> {
            // If the system look and feel cannot be set, the default one stays.
            try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ignored) {}
            EditorWindow window = new EditorWindow(installDirectory());
            window.setVisible(true);
        });
    }
}
