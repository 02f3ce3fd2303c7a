/*
 * Checks that GetDriver can start a chromedriver that it finds only inside a jar on the context
 * class loader.
 */
package com.zenletor.deploy.util

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.Files
import java.nio.file.Path
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream

class GetDriverTest {

    @Test
    void startsTheDriverBundledInsideAJar(@TempDir Path dir) {
        // Removes any Driver/chromedriver from earlier runs, so the driver has to come from the
        // jar.
        new File("Driver", "chromedriver").delete()
        Path jar = dir.resolve("app.jar")
        new JarOutputStream(Files.newOutputStream(jar)).withCloseable { out ->
            out.putNextEntry(new JarEntry("chromedriver"))
            out << getClass().getClassLoader().getResourceAsStream("chromedriver")
        }
        Thread thread = Thread.currentThread()
        ClassLoader loader = thread.contextClassLoader
        // A null parent means lookups fall back only to the bootstrap loader, so the test
        // classpath copy of chromedriver is hidden.
        thread.contextClassLoader = new URLClassLoader([jar.toUri().toURL()] as URL[], (ClassLoader) null)
        try {
            new GetDriver().get_driver().quit()
        } finally {
            // Restores the original loader so later tests in the same thread are unaffected.
            thread.contextClassLoader = loader
        }
    }
}
