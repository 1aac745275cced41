/*
 * Plain JUnit, no Robolectric: it checks encryptMd5 on two strings against known digests, and
 * checks that md5File on a file holding the same bytes gives the same digest.
 */
package com.alterel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The digests login/sign-up send as passwd and the upload sends for a file: 32 lower-case hex digits. */
public class MD5HelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void knownDigests() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Helper.encryptMd5("123456"));
        // A digest with leading zero bytes keeps its zeros.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Helper.encryptMd5("a"));
        File f = tmp.newFile();
        // The file holds the UTF-8 bytes of "123456" and must hash to the string's digest.
        Files.write(f.toPath(), "123456".getBytes(StandardCharsets.UTF_8));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Helper.md5File(f.getPath()));
    }
}
