/*
 * Tests for Main that build a temporary manifest file and a JAR from compiled test classes, run
 * Main.main on them, and compare the output file's lines as a set. The nested annotated classes
 * are fixtures that cover trimming, subclass replacement, rejection of unrelated classes and a
 * second interface. Main.InterfaceMap is static state shared by every run, so each run must clear
 * it first.
 */
package com.mediatek.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mediatek.common.PluginImpl;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    /**
     * The spaces around the interface name let the first test check that output lines are trimmed.
     */
    @PluginImpl(interfaceName = " com.mediatek.IFoo ")
    public static class Base {
    }

    @PluginImpl(interfaceName = "com.mediatek.IFoo")
    public static class Sub extends Base {
    }

    /**
     * Other shares Base's interface but is not a subclass, so the test expects it to leave Base in
     * place.
     */
    @PluginImpl(interfaceName = "com.mediatek.IFoo")
    public static class Other {
    }

    @PluginImpl(interfaceName = "com.mediatek.IBar")
    public static class Bar {
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs Main on a manifest with the given root element and a JAR of the given entries, class
     * files for classes and empty entries for names, after clearing the map that main never clears.
     */
    private Set<String> run(String manifestRoot, Object... entries) throws Exception {
        // The map outlives each call to main, so without this clear an earlier test's entries
        // would show up in later outputs.
        Main.InterfaceMap.clear();
        File manifest = tmp.newFile();
        Files.write(manifest.toPath(), manifestRoot.getBytes(StandardCharsets.UTF_8));
        // The fixed name lets the truncation test find and overwrite this JAR after a normal run.
        File jar = new File(tmp.getRoot(), "plugins.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Object entry : entries) {
                if (entry instanceof Class) {
                    // For example, Base gives the name com.mediatek.main.MainTest$Base, so the
                    // entry is com/mediatek/main/MainTest$Base.class, which is also its path on
                    // the test classpath.
                    String name = ((Class<?>) entry).getName().replace('.', '/') + ".class";
                    out.putNextEntry(new JarEntry(name));
                    try (InputStream in = getClass().getResourceAsStream("/" + name)) {
                        out.write(in.readAllBytes());
                    }
                } else {
                    // String entries stay empty and stand for non-class files.
                    out.putNextEntry(new JarEntry((String) entry));
                }
            }
        }
        File output = new File(tmp.getRoot(), "mpinfo.txt");
        Main.main(new String[] {"unused", "Demo", manifest.getPath(), jar.getPath(), output.getPath()});
        // Reading into a set makes the check ignore line order, but duplicate lines would collapse
        // into one.
        return new HashSet<String>(Files.readAllLines(output.toPath()));
    }

    private static Set<String> lines(String... lines) {
        return new HashSet<String>(Arrays.asList(lines));
    }

    @Test
    public void writesOneTrimmedLinePerInterface() throws Exception {
        assertEquals(lines("com.mediatek.IFoo | com.mediatek.demo | com.mediatek.main.MainTest.Base | Demo.apk",
                "com.mediatek.IBar | com.mediatek.demo | com.mediatek.main.MainTest.Bar | Demo.apk"),
                run("<manifest package=\" com.mediatek.demo \"/>", Base.class, Bar.class));
    }

    @Test
    public void laterSubclassReplacesButLaterUnrelatedClassDoesNot() throws Exception {
        assertEquals(lines("com.mediatek.IFoo | p | com.mediatek.main.MainTest.Sub | Demo.apk"),
                run("<manifest package=\"p\"/>", Base.class, Sub.class));
        assertEquals(lines("com.mediatek.IFoo | p | com.mediatek.main.MainTest.Base | Demo.apk"),
                run("<manifest package=\"p\"/>", Base.class, Other.class));
    }

    @Test
    public void skipsClassesOutsideComMediatekAndNonClassEntries() throws Exception {
        assertEquals(lines("com.mediatek.IFoo | p | com.mediatek.main.MainTest.Other | Demo.apk"),
                run("<manifest package=\"p\"/>", outside.OutsidePlugin.class,
                        "com/mediatek/main/notes.txt", Other.class));
    }

    @Test
    public void truncatedJarStopsTheRunWithItsCause() throws Exception {
        // This first run only leaves a valid plugins.jar behind to be cut short.
        run("<manifest/>", Bar.class);
        File jar = new File(tmp.getRoot(), "plugins.jar");
        // Keeping only the first 100 bytes makes the archive end early, and the test expects an
        // EOFException wrapped in a RuntimeException.
        Files.write(jar.toPath(), Arrays.copyOf(Files.readAllBytes(jar.toPath()), 100));
        File manifest = tmp.newFile();
        Files.write(manifest.toPath(), "<manifest/>".getBytes(StandardCharsets.UTF_8));
        String[] args = {"unused", "Demo", manifest.getPath(), jar.getPath(), new File(tmp.getRoot(), "out.txt").getPath()};
        assertTrue(assertThrows(RuntimeException.class, () -> Main.main(args)).getCause() instanceof EOFException);
    }

    @Test
    public void missingPackageAttributeGivesEmptyField() throws Exception {
        // With no package attribute the field is empty, which leaves two spaces between the
        // separators.
        assertEquals(lines("com.mediatek.IBar |  | com.mediatek.main.MainTest.Bar | Demo.apk"),
                run("<manifest/>", Bar.class));
    }
}
