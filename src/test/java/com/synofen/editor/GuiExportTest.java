/*
 * Drives a real EditorWindow on a display against the project folder given as the first argument.
 * It waits for the window's private busy flag to clear, starts an export on the event thread, then
 * polls busy and the status label until the export ends. Both waits share one 30-second deadline.
 * The private fields are read by reflection and only on the event thread. The test passes if the
 * PK3 exists, the status says "Export done" and a 20 ms Swing timer ticked at least 3 times before
 * the file appeared, showing the UI stayed responsive.
 */
package com.synofen.editor;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class GuiExportTest {
    public static void main(String[] args) throws Exception {
        if (GraphicsEnvironment.isHeadless()) throw new AssertionError("Run in xvfb or desktop");
        Path project = Paths.get(args[0]).toAbsolutePath();
        // Creating and then deleting the file gives a unique path that does not exist yet, so the
        // timer's exists check reflects only the export.
        Path output = Files.createTempFile("synofen-gui-export-", ".pk3");
        Files.delete(output);

        AtomicReference<EditorWindow> window = new AtomicReference<>();
        AtomicInteger uiTicks = new AtomicInteger();
        AtomicReference<Timer> clock = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            EditorWindow ui = new EditorWindow(project);
            ui.setVisible(true);
            window.set(ui);
            // Ticks before the PK3 exists prove the event thread kept running during the export,
            // and closing every other visible dialog stops modal prompts from blocking the test.
            Timer timer = new Timer(20, event -> {
                if (!Files.exists(output)) uiTicks.incrementAndGet();
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isVisible() && w != ui) w.dispose();
                }
            });
            clock.set(timer);
            timer.start();
        });

        Field busy = EditorWindow.class.getDeclaredField("busy");
        busy.setAccessible(true);
        Field statusField = EditorWindow.class.getDeclaredField("status");
        statusField.setAccessible(true);
        // The export wait below uses this same deadline, so a slow startup shortens it.
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            AtomicReference<Boolean> ready = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> ready.set(!readBusy(window.get(), busy)));
            // If the deadline passes while still busy, the test still goes on to the export.
            if (ready.get()) break;
            Thread.sleep(30);
        }

        // Only ticks from the export's start count, not those of startup.
        SwingUtilities.invokeAndWait(() -> {
            uiTicks.set(0);
            // Called on the event thread, so ticks only build up if doExport returns quickly and
            // does its work elsewhere.
            window.get().doExport(output);
        });
        String message = "";
        while (System.currentTimeMillis() < deadline) {
            AtomicReference<String> current = new AtomicReference<>();
            AtomicReference<Boolean> working = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                current.set(((JLabel) readField(window.get(), statusField)).getText());
                working.set(readBusy(window.get(), busy));
            });
            // The last status read is kept for the failure messages below.
            message = current.get();
            if (!working.get()) break;
            Thread.sleep(40);
        }

        SwingUtilities.invokeAndWait(() -> {
            clock.get().stop();
            window.get().dispose();
        });
        if (!Files.isRegularFile(output)) throw new AssertionError("GUI export never created PK3: " + message);
        if (!message.contains("Export done")) throw new AssertionError("GUI export didn't finish: " + message);
        // Three ticks at 20 ms means the event thread ran for at least about 60 ms during the
        // export.
        if (uiTicks.get() < 3) throw new AssertionError("Swing UI event dispatch appears blocked");
        System.out.println("PASS: GUI export finished, Swing timer ticks=" + uiTicks.get() + " output=" + Files.size(output));
    }

    private static Object readField(Object target, Field field) {
        try { return field.get(target); } catch (IllegalAccessException ex) { throw new RuntimeException(ex); }
    }

    private static boolean readBusy(Object target, Field field) {
        // The cast unboxes the value, so busy must be a boolean field.
        return (Boolean) readField(target, field);
    }
}
