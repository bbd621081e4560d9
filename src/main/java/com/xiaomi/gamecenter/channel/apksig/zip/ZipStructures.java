/*
 * Reads central directory fields from an EOCD buffer and checks the file for a ZIP64 locator. The
 * buffer must be little-endian and start at the signature, as EocdLocator returns it.
 */
package com.xiaomi.gamecenter.channel.apksig.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fields of the ZIP End of Central Directory record, little-endian.
 */
public class ZipStructures {
    private static final int ZIP64_LOCATOR_SIGNATURE = 0x07064b50;
    private static final int ZIP64_LOCATOR_SIZE = 20;

    /**
     * Whether a ZIP64 End of Central Directory locator stands right before the record.
     */
    public static boolean isZip64(RandomAccessFile f, long eocdOffset) throws IOException {
        // An EOCD within 20 bytes of the start of the file leaves no room for the 20-byte locator.
        if (eocdOffset < ZIP64_LOCATOR_SIZE) {
            return false;
        }
        ByteBuffer signature = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        f.seek(eocdOffset - ZIP64_LOCATOR_SIZE);
        // Only the locator's 4-byte signature is read and compared; the rest of the locator is not
        // checked.
        f.readFully(signature.array());
        return signature.getInt(0) == ZIP64_LOCATOR_SIGNATURE;
    }

    public static long centralDirOffset(ByteBuffer eocd) {
        // Offset 16 holds the central directory offset as an unsigned 32-bit value. The mask keeps
        // values of 2^31 and above positive, so 0xFFFFFFFF gives 4294967295, not -1.
        return eocd.getInt(16) & 0xffffffffL;
    }

    public static long centralDirSize(ByteBuffer eocd) {
        // Offset 12 holds the central directory size, which is also unsigned.
        return eocd.getInt(12) & 0xffffffffL;
    }
}
