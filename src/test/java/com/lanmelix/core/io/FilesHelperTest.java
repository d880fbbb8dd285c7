/*
 * Exercises FilesHelper's static file calls on a JUnit TemporaryFolder. The first test writes text
 * and bytes into a directory that does not exist yet, then reads, sizes, copies, lists in sorted
 * order and deletes. The second test checks the results for a directory that is missing.
 */
package com.lanmelix.core.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

// J7 File I/O: FilesHelper is the part of it that runs (the other file classes create a Logger, whose
// static initialiser decodes a hidden string and throws). Plain java.io: no Android host needed.
public class FilesHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesReadsCopiesAndListsFiles() throws Exception {
        String dir = new File(tmp.getRoot(), "sub").getPath();
        // The sub directory is not created beforehand, so a true status here means the write
        // created it.
        assertTrue(FilesHelper.writeToFileWithStatus(dir, "b.txt", "hello"));
        assertTrue(FilesHelper.writeToFileWithStatus(dir, "a.bin", new byte[]{1, 2, 3}));
        assertEquals("hello", FilesHelper.readFromFile(dir, "b.txt"));
        // Size is the byte count: 3 for the three bytes written.
        assertEquals(3, FilesHelper.getFileSize(dir, "a.bin"));

        FilesHelper.copyFile(new File(dir, "b.txt"), new File(dir, "c.txt"));
        assertEquals("hello", FilesHelper.readFromFile(dir, "c.txt"));
        // Names come back in alphabetical order, not in the order they were created (b, a, c).
        assertArrayEquals(new String[]{"a.bin", "b.txt", "c.txt"}, FilesHelper.getSortedDirectoryContents(dir).toArray());

        assertTrue(FilesHelper.deleteFile(dir, "c.txt"));
        assertFalse(FilesHelper.exists(new File(dir, "c.txt").getPath()));
        // Deleting again reports false because the file is already gone.
        assertFalse(FilesHelper.deleteFile(dir, "c.txt"));
    }

    @Test
    public void missingFilesGiveNullOrZero() {
        String missing = new File(tmp.getRoot(), "none").getPath();
        assertNull(FilesHelper.readFromFile(missing, "x"));
        assertNull(FilesHelper.getSortedDirectoryContents(missing));
        // 0 matches what java.io.File gives from length and lastModified for a file that does not
        // exist.
        assertEquals(0, FilesHelper.getFileSize(missing, "x"));
        assertEquals(0, FilesHelper.lastModified(missing, "x"));
    }
}
