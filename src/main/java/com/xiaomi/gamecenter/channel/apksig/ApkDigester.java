/*
 * Computes a hex digest of an APK file as it would read if the entry with id 1296648281 were
 * removed from its APK Signing Block. computeApkDigest locates the End of Central Directory and
 * checks that the Central Directory ends exactly where the EOCD starts. It then reads the signing
 * block through the footer just before the Central Directory, splits it with parseIdValuePairs and
 * rebuilds a smaller block with buildSigningBlock. Finally it streams the file through a
 * MessageDigest, swapping in the rebuilt block and patching the EOCD's Central Directory offset so
 * the hashed bytes match that rearranged file. It returns null when the file is missing or the
 * entry is absent.
 */
package com.xiaomi.gamecenter.channel.apksig;

import com.xiaomi.gamecenter.channel.apksig.util.HexEncoder;
import com.xiaomi.gamecenter.channel.apksig.zip.ApkSignatureException;
import com.xiaomi.gamecenter.channel.apksig.zip.ByteBufferSlicer;
import com.xiaomi.gamecenter.channel.apksig.zip.EocdLocator;
import com.xiaomi.gamecenter.channel.apksig.zip.ZipStructures;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApkDigester {
    /**
     * Whole-file buffer, offsets of the signing block, Central Directory and EOCD, and the EOCD
     * bytes, exactly as passed to the constructor.
     */
    private final ByteBuffer zipAll;
    private final long signingBlockOffset;
    private final long centralDirOffset;
    private final long eocdOffset;
    private final ByteBuffer eocd;

    public ApkDigester(ByteBuffer zipAll, long signingBlockOffset, long centralDirOffset, long eocdOffset, ByteBuffer eocd) {
        this.zipAll = zipAll;
        this.signingBlockOffset = signingBlockOffset;
        this.centralDirOffset = centralDirOffset;
        this.eocdOffset = eocdOffset;
        this.eocd = eocd;
    }

    /**
     * alg is any MessageDigest algorithm name; an unknown one throws NoSuchAlgorithmException. A
     * missing file returns null rather than throwing.
     */
    public static String computeApkDigest(String apkFile, String alg) throws ApkSignatureException, IOException, NoSuchAlgorithmException {
        File file = new File(apkFile);
        if (file.exists()) {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try {
                Pair<ByteBuffer, Long> eocdAndOffsetInFile = EocdLocator.locate(f);
                ByteBuffer eocd = eocdAndOffsetInFile.first();
                long eocdOffset = eocdAndOffsetInFile.second();
                // ZIP64 archives are rejected, so every offset below comes from the classic 32-bit
                // EOCD fields.
                if (!ZipStructures.isZip64(f, eocdOffset)) {
                    long centralDirOffset = ZipStructures.centralDirOffset(eocd);
                    // The Central Directory must start before the EOCD and end exactly where it
                    // begins. Its offset must be at least 32 because the smallest possible signing
                    // block is an 8-byte leading size plus the 24-byte footer.
                    if (centralDirOffset > eocdOffset) {
                        throw new ApkSignatureException("ZIP Central Directory offset out of range: " + centralDirOffset + ". ZIP End of Central Directory offset: " + eocdOffset);
                    } else if (ZipStructures.centralDirSize(eocd) + centralDirOffset != eocdOffset) {
                        throw new ApkSignatureException("ZIP Central Directory is not immediately followed by End of Central Directory");
                    } else if (centralDirOffset < 32) {
                        throw new ApkSignatureException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
                    } else {
                        // The footer is read in little-endian order: an 8-byte block size followed
                        // by two fixed 8-byte constants, sitting directly before the Central
                        // Directory.
                        ByteBuffer footer = ByteBuffer.allocate(24);
                        footer.order(ByteOrder.LITTLE_ENDIAN);
                        f.seek(centralDirOffset - footer.capacity());
                        f.readFully(footer.array(), footer.arrayOffset(), footer.capacity());
                        if (footer.getLong(8) == 2334950737559900225L && footer.getLong(16) == 3617552046287187010L) {
                            long apkSigBlockSizeInFooter = footer.getLong(0);
                            // The size counts everything after the leading size field, so it can
                            // never be below the 24-byte footer; the upper bound keeps 8 + size
                            // within int range, since 2147483639 + 8 = Integer.MAX_VALUE.
                            if (apkSigBlockSizeInFooter < footer.capacity() || apkSigBlockSizeInFooter > 2147483639) {
                                throw new ApkSignatureException("APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
                            }
                            // Example: a footer size of 4096 with the Central Directory at 100000
                            // gives a total of 4104 and a block offset of 100000 - 4104 = 95896.
                            int totalSize = (int) (8 + apkSigBlockSizeInFooter);
                            long apkSigBlockOffset = centralDirOffset - totalSize;
                            if (apkSigBlockOffset < 0) {
                                throw new ApkSignatureException("APK Signing Block offset out of range: " + apkSigBlockOffset);
                            }
                            ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
                            apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
                            f.seek(apkSigBlockOffset);
                            f.readFully(apkSigBlock.array(), apkSigBlock.arrayOffset(), apkSigBlock.capacity());
                            // The copy of the size at the block's start must match the footer's
                            // copy, which confirms the computed offset really points at the block
                            // start.
                            long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
                            if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
                                throw new ApkSignatureException("APK Signing Block sizes in header and footer do not match: " + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
                            }
                            Pair<ByteBuffer, Long> result = Pair.of(apkSigBlock, apkSigBlockOffset);
                            Pair<ByteBuffer, Long> cd = Pair.of(readFileSection(f, centralDirOffset, (int) (eocdOffset - centralDirOffset)), centralDirOffset);
                            // Bytes 0 up to the signing block; only this buffer's length is used
                            // later, as the point where the streamed copy switches to the rebuilt
                            // block.
                            Pair<ByteBuffer, Long> zipAllBuffer = Pair.of(readFileSection(f, 0, result.second().intValue()), 0L);
                            SectionHolder holder = new SectionHolder();
                            holder.beforeSigningBlock = zipAllBuffer;
                            holder.signingBlock = result;
                            holder.centralDir = cd;
                            holder.eocd = eocdAndOffsetInFile;
                            // Entries are kept in file order because parseIdValuePairs uses a
                            // LinkedHashMap, and buildSigningBlock writes them back in that same
                            // order.
                            Map<Integer, ByteBuffer> pairs = parseIdValuePairs(holder.signingBlock.first());
                            // The exception message identifies id -262969152 as the V3 Signature
                            // Scheme block; it is required, and its absence is an error.
                            if (!pairs.containsKey(-262969152)) {
                                throw new ApkSignatureException("No APK V3 Signature Scheme block in APK Signing Block");
                            } else if (!pairs.containsKey(1296648281)) {
                                // With no 1296648281 entry there is nothing to strip, so null is
                                // returned and no digest is computed.
                                return null;
                            } else {
                                pairs.remove(1296648281);
                                // The rebuilt block is shorter than the original by exactly the
                                // removed value's length plus 12 bytes of entry header.
                                ByteBuffer newSigningBlock = buildSigningBlock(pairs);
                                byte[] newSigningBlockBytes = newSigningBlock.array();
                                int beforeSigningBlockSize = holder.beforeSigningBlock.first().remaining();
                                long apkSigBlockSize = holder.signingBlock.first().remaining();
                                long centralDirOffset2 = holder.centralDir.second();
                                // Offset 16 in a ZIP EOCD record is the 4-byte Central Directory
                                // start offset; hashing stops there so that field can be replaced.
                                int restOffset = holder.eocd.second().intValue() + 16;
                                RandomAccessFile raf = new RandomAccessFile(apkFile, "r");
                                try {
                                    byte[] chunk = new byte[8192];
                                    long length = raf.length();
                                    MessageDigest messageDigest = MessageDigest.getInstance(alg);
                                    int offset = 0;
                                    // These flags form a one-way sequence. Reaching the block
                                    // start arms the swap; the next pass hashes the rebuilt block
                                    // and seeks to the Central Directory. Reaching restOffset arms
                                    // the patch; the next pass hashes the new offset and skips the
                                    // original four bytes.
                                    boolean handleBeforeSigningBlock = false;
                                    boolean needHandleCentralDirOffset = false;
                                    boolean needHandleEocdOffset = false;
                                    boolean needMoveForOriginalSigningExist = false;
                                    while (offset < length) {
                                        // offset keeps tracking positions in the original file, so
                                        // after the seek it jumps by the full original block size
                                        // even though fewer bytes were hashed.
                                        if (needMoveForOriginalSigningExist && !handleBeforeSigningBlock) {
                                            messageDigest.update(newSigningBlockBytes);
                                            raf.seek(centralDirOffset2);
                                            handleBeforeSigningBlock = true;
                                            offset = (int) (offset + apkSigBlockSize);
                                        }
                                        if (needHandleCentralDirOffset && !needHandleEocdOffset) {
                                            // New offset = old offset minus bytes saved. Example:
                                            // Central Directory at 100000, original block 4104
                                            // bytes, rebuilt block 3000 bytes, so 100000 - 1104 =
                                            // 98896, hashed as four little-endian bytes.
                                            int value = (int) (holder.centralDir.second() - (apkSigBlockSize - newSigningBlock.remaining()));
                                            messageDigest.update(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >>> 24)});
                                            raf.skipBytes(4);
                                            offset += 4;
                                            needHandleEocdOffset = true;
                                        }
                                        int chunkLength = 8192;
                                        // Chunks are clipped so one read ends exactly at the block
                                        // start and a later one exactly at the EOCD offset field;
                                        // otherwise a read is limited to 8192 bytes or to what
                                        // remains of the file.
                                        if (!needMoveForOriginalSigningExist && offset + 8192 > beforeSigningBlockSize) {
                                            chunkLength = beforeSigningBlockSize - offset;
                                            needMoveForOriginalSigningExist = true;
                                        } else if (!needHandleCentralDirOffset && offset + 8192 > restOffset) {
                                            chunkLength = restOffset - offset;
                                            needHandleCentralDirOffset = true;
                                        } else if (chunkLength > length - offset) {
                                            chunkLength = (int) (length - offset);
                                        }
                                        int bytesRead = raf.read(chunk, 0, chunkLength);
                                        // -1 means end of file and stops the loop before a
                                        // negative count could be added to offset.
                                        if (bytesRead == -1) {
                                            break;
                                        }
                                        offset += bytesRead;
                                        messageDigest.update(chunk, 0, bytesRead);
                                    }
                                    // The hex encoding is done by HexEncoder over the raw digest
                                    // bytes.
                                    return HexEncoder.encode(messageDigest.digest());
                                } finally {
                                    raf.close();
                                }
                            }
                        } else {
                            throw new ApkSignatureException("No APK Signing Block before ZIP Central Directory");
                        }
                    }
                } else {
                    throw new ApkSignatureException("ZIP64 APK not supported");
                }
            } finally {
                f.close();
            }
        } else {
            return null;
        }
    }

    /**
     * Reads exactly size bytes at offset into a new little-endian buffer; readFully throws
     * EOFException if the file is shorter.
     */
    private static ByteBuffer readFileSection(RandomAccessFile f, long offset, int size) throws IOException {
        ByteBuffer result = ByteBuffer.allocate(size);
        result.order(ByteOrder.LITTLE_ENDIAN);
        f.seek(offset);
        f.readFully(result.array(), result.arrayOffset(), result.capacity());
        return result;
    }

    /**
     * Layout: the total size, then for each pair an 8-byte length (value bytes + 4), the 4-byte id
     * and the value, then the size again and the two footer constants. An empty map is refused
     * because the block would carry no entries.
     */
    private static ByteBuffer buildSigningBlock(Map<Integer, ByteBuffer> idValuePairs) {
        if (idValuePairs == null || idValuePairs.isEmpty()) {
            throw new RuntimeException("getNewApkV2SchemeBlock , id value pair is empty");
        }
        // resultSize excludes only the leading size field: 24 footer bytes plus 12 header bytes
        // and the value bytes per pair. Example: one 100-byte value gives 136, so the buffer is
        // 144 bytes.
        long resultSize = 24;
        for (Map.Entry<Integer, ByteBuffer> entry : idValuePairs.entrySet()) {
            resultSize += entry.getValue().remaining() + 12;
        }
        ByteBuffer result = ByteBuffer.allocate((int) (resultSize + 8));
        result.order(ByteOrder.LITTLE_ENDIAN);
        result.putLong(resultSize);
        for (Map.Entry<Integer, ByteBuffer> entry : idValuePairs.entrySet()) {
            ByteBuffer value = entry.getValue();
            result.putLong(value.remaining() + 4);
            result.putInt(entry.getKey());
            // Copies the value's remaining bytes through its backing array, leaving the source
            // buffer's position unchanged.
            result.put(value.array(), value.arrayOffset() + value.position(), value.remaining());
        }
        result.putLong(resultSize);
        result.putLong(2334950737559900225L);
        result.putLong(3617552046287187010L);
        // The buffer should now be exactly full; flipping sets position 0 and the limit to the
        // written length, which the caller reads through remaining().
        if (result.remaining() <= 0) {
            ((Buffer) result).flip();
            return result;
        }
        throw new RuntimeException("generateNewApkV2SchemeBlock error");
    }

    /**
     * Expects the whole block as read by computeApkDigest, including its leading size field and
     * 24-byte footer; a big-endian buffer is rejected.
     */
    private static Map<Integer, ByteBuffer> parseIdValuePairs(ByteBuffer apkSigningBlock) throws ApkSignatureException {
        if (apkSigningBlock.order() == ByteOrder.LITTLE_ENDIAN) {
            // Skips the 8-byte leading size and the 24-byte footer so that only the entries are
            // iterated.
            ByteBuffer pairs = ByteBufferSlicer.slice(apkSigningBlock, 8, apkSigningBlock.capacity() - 24);
            Map<Integer, ByteBuffer> pairsByAlg = new LinkedHashMap<>();
            int pairNumber = 0;
            while (pairs.hasRemaining()) {
                pairNumber++;
                if (pairs.remaining() >= 8) {
                    long length = pairs.getLong();
                    // A length below 4 cannot hold the 4-byte id; the int cast below is only valid
                    // because larger values are rejected here.
                    if (length < 4 || length > Integer.MAX_VALUE) {
                        throw new ApkSignatureException("APK Signing Block entry #" + pairNumber + " size out of range: " + length);
                    }
                    // The next entry's position is computed before reading the id, so the position
                    // can be set explicitly after slicing whatever the slice does to it.
                    int nextEntryPos = pairs.position() + ((int) length);
                    if (((int) length) > pairs.remaining()) {
                        throw new ApkSignatureException("APK Signing Block entry #" + pairNumber + " size out of range: " + ((int) length) + ", available: " + pairs.remaining());
                    }
                    // Java evaluates arguments left to right, so getInt consumes the id first and
                    // the slice then covers the remaining length - 4 value bytes. A repeated id
                    // replaces the earlier value but keeps its original place in the map.
                    pairsByAlg.put(pairs.getInt(), ByteBufferSlicer.slice(pairs, ((int) length) - 4));
                    ((Buffer) pairs).position(nextEntryPos);
                } else {
                    throw new ApkSignatureException("Insufficient data to read size of APK Signing Block entry #" + pairNumber);
                }
            }
            // A block with no entries is an error, so callers always receive at least one pair.
            if (!pairsByAlg.isEmpty()) {
                return pairsByAlg;
            }
            throw new ApkSignatureException("not have Id-Value Pair in APK Signing Block entry #" + pairNumber);
        }
        throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
    }
}
