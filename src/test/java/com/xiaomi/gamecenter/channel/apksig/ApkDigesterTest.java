/*
 * Tests ApkDigester.computeApkDigest on files built here: a ZIP with an APK Signing Block of
 * chosen pair ids inserted before its central directory. The digest of a file whose block holds a
 * MIHY pair must equal the plain hash of the same file built without that pair. A missing file or
 * a block without that pair gives null, and a block without V3, or no block at all, throws. held
 * checks afterwards that none of the files is left open.
 */
package com.xiaomi.gamecenter.channel.apksig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.xiaomi.gamecenter.channel.apksig.util.HexEncoder;
import com.xiaomi.gamecenter.channel.apksig.zip.ApkSignatureException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApkDigesterTest {
    private static final int V3 = 0xf05368c0;
    private static final int MIHY = 0x4d494859;
    private static final int PADDING = 0x42726577;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A ZIP of random content, bigger than the digester's 8 KiB reads. */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] content = new byte[20000];
        // A fixed seed makes every call produce the same content, so two built files differ in
        // their blocks.
        new Random(7).nextBytes(content);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest/>".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /** The ZIP with an APK Signing Block of the given ids before its central directory. */
    private File apk(String name, int... ids) throws Exception {
        byte[] zip = zip();
        // Reads the end-of-central-directory record from the last 22 bytes, which assumes no ZIP
        // comment; offset 16 holds the central directory's start. The slice shares zip's array, so
        // the later putInt writes into zip itself.
        ByteBuffer eocd = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int cdOffset = eocd.getInt(16);
        // Layout: an 8-byte size, then 20 bytes per pair (8-byte length 12, 4-byte id, 8-byte
        // value), then the size again and 16 fixed bytes. Three ids give 92 bytes with a size
        // field of 84, which leaves out the first size field.
        ByteBuffer block = ByteBuffer.allocate(32 + ids.length * 20).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(block.capacity() - 8);
        for (int id : ids) {
            block.putLong(12).putInt(id).putLong(id * 31L);
        }
        block.putLong(block.capacity() - 8).putLong(2334950737559900225L).putLong(3617552046287187010L);
        // The central directory now starts after the inserted block, so its offset grows by the
        // block's length.
        eocd.putInt(16, cdOffset + block.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(zip, 0, cdOffset);
        out.write(block.array());
        out.write(zip, cdOffset, zip.length - cdOffset);
        File file = folder.newFile(name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void digestIsThatOfTheApkWithoutTheEntry() throws Exception {
        File signed = apk("signed.apk", V3, MIHY, PADDING);
        File plain = apk("plain.apk", V3, PADDING);
        String expected = HexEncoder.encode(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(plain.toPath())));
        assertEquals(expected, ApkDigester.computeApkDigest(signed.getPath(), "SHA-256"));
        assertFalse(held(signed));
    }

    @Test
    public void missingFileOrEntryGivesNullAndBadBlocksThrow() throws Exception {
        assertNull(ApkDigester.computeApkDigest(new File(folder.getRoot(), "none.apk").getPath(), "SHA-256"));
        File v3 = apk("v3.apk", V3);
        assertNull(ApkDigester.computeApkDigest(v3.getPath(), "SHA-256"));
        File noV3 = apk("nov3.apk", MIHY);
        assertThrows(ApkSignatureException.class, () -> ApkDigester.computeApkDigest(noV3.getPath(), "SHA-256"));
        File zip = folder.newFile("plain.zip");
        Files.write(zip.toPath(), zip());
        assertThrows(ApkSignatureException.class, () -> ApkDigester.computeApkDigest(zip.getPath(), "SHA-256"));
        assertFalse(held(v3) || held(noV3) || held(zip));
    }

    /** Whether this process still holds the file open (Linux). */
    private static boolean held(File file) throws Exception {
        // Each entry under /proc/self/fd links to a file the process holds open, and
        // getCanonicalPath follows that link.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }
}
