/*
 * A test helper that feeds text commands to Main.command and collects what they print to
 * System.out. Its lookups turn a widget's shown label into the number that the click and type
 * commands need, and each lookup runs a fresh "screen" command so it reflects the screen at that
 * moment.
 */
package com.lanrovex.visualkube;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

// Drives the stand-in host as its standard input would, and returns what it printed
final class Host {
    private Host() {
    }

    static String run(String... commands) {
        return printed(() -> {
            for (String command : commands) {
                Main.command(command);
            }
        });
    }

    /**
     * System.out is swapped for an in-memory UTF-8 stream and put back in the finally block, so an
     * exception from the action still restores the console.
     */
    static String printed(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    // The number of the first widget shown whose line starts with the given text, such as "button Save"
    static int widget(String start) {
        for (String line : run("screen").split("\n")) {
            // Only lines of the form "[n] text" count, so "[4] button Save" gives 4 for "button
            // Save". Matching is by prefix and the first such line wins, so a label that begins
            // another label depends on widget order.
            if (line.startsWith("[") && line.substring(line.indexOf("] ") + 2).startsWith(start)) {
                return Integer.parseInt(line.substring(1, line.indexOf(']')));
            }
        }
        throw new AssertionError("No widget " + start);
    }

    static String click(String label) {
        return run("click " + widget("button " + label));
    }

    static void type(String box, String text) {
        // The trailing colon makes the box name match whole, so "a" finds "box a:" and not "box
        // ab:".
        run("type " + widget("box " + box + ":") + " " + text);
    }

    static void write(Path file, String text) throws IOException {
        // Parent folders are made first, so nested paths can be written in one call.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
