/*
 * Checks that FileUtils.readText returns UTF-8 text intact when multi-byte characters fall across
 * its read boundaries.
 */
package com.galriro.maitexi.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void readTextKeepsCharactersThatCrossTheReadChunks() throws Exception {
        // Each character takes three bytes in UTF-8, so 800 characters make 2400 bytes, and any
        // chunk size that is not a multiple of three splits a character.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("深圳");
        }
        File file = File.createTempFile("text", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(text.toString(), FileUtils.readText(file.getPath()));
    }
}
