/*
 * Creates views of part of a buffer by duplicating it, so the source's position and limit stay as
 * they were, except that the two-argument slice advances the position on purpose. Each view shares
 * the source's bytes and reads them little-endian.
 */
package com.xiaomi.gamecenter.channel.apksig.zip;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Little-endian views of part of a buffer, sharing its content.
 */
public class ByteBufferSlicer {

    /**
     * The bytes from start up to end of source, whatever its position; source is left as it was.
     */
    public static ByteBuffer slice(ByteBuffer source, int start, int end) {
        // duplicate gives a position and limit of its own over the same bytes. The limit is set
        // before the position so that start is checked against the new end. A start greater than
        // end, or an end past the capacity, throws IllegalArgumentException.
        ByteBuffer copy = source.duplicate();
        ((Buffer) copy).limit(end);
        ((Buffer) copy).position(start);
        // slice renumbers from zero, so index 0 of the result is index start of the source. For
        // example, slice(buf, 10, 30) has 20 bytes, and its byte 0 is byte 10 of buf.
        return copy.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The next size bytes of source from its position, which moves past them.
     */
    public static ByteBuffer slice(ByteBuffer source, int size) {
        // For example, position 4 and size 8 return source bytes 4 to 11 and leave the position at
        // 12.
        ByteBuffer result = slice(source, source.position(), source.position() + size);
        ((Buffer) source).position(source.position() + size);
        return result;
    }
}
