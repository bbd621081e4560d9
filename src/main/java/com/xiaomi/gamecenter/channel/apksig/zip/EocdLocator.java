/*
 * Reads at most the last 65557 bytes of the file (22 plus 65535) and scans them from the end for
 * an EOCD signature whose comment-length field exactly matches the bytes that follow the record.
 * It returns that record, comment included, and its absolute file offset. The length check rejects
 * a signature that only happens to appear inside a comment.
 */
package com.xiaomi.gamecenter.channel.apksig.zip;

import com.xiaomi.gamecenter.channel.apksig.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Finds the ZIP End of Central Directory record, which ends the file after a comment of at most
 * 65535 bytes.
 */
public class EocdLocator {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    /**
     * The record, comment included, in a little-endian buffer, and its offset in the file.
     */
    public static Pair<ByteBuffer, Long> locate(RandomAccessFile f) throws IOException, ApkSignatureException {
        long fileSize = f.length();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new ApkSignatureException("File too small for a ZIP End of Central Directory: " + fileSize);
        }
        // A 1000-byte file is read whole, while a larger file is read only over its last 65557
        // bytes, because a comment can push the record back no further than that.
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = ByteBuffer.allocate(tailSize).order(ByteOrder.LITTLE_ENDIAN);
        long tailOffset = fileSize - tailSize;
        f.seek(tailOffset);
        f.readFully(tail.array(), tail.arrayOffset(), tailSize);
        // The last record whose comment length reaches exactly to the end of the file.
        for (int pos = tailSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (tail.getInt(pos) == EOCD_SIGNATURE
                    && (tail.getShort(pos + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - pos) {
                // The slice runs from the signature to the end of the comment, and tailOffset +
                // pos turns the tail index into a file offset.
                return Pair.of(ByteBufferSlicer.slice(tail, pos, tailSize), tailOffset + pos);
            }
        }
        throw new ApkSignatureException("Not a ZIP file: no End of Central Directory record");
    }
}
