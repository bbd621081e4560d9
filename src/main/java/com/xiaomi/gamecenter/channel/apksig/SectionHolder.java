/*
 * Mutable record of four APK sections, each a buffer paired with its file offset; every field is
 * null until it is assigned.
 */
package com.xiaomi.gamecenter.channel.apksig;

import java.nio.ByteBuffer;

/**
 * The sections of an APK, each with its offset in the file.
 */
public class SectionHolder {
    public Pair<ByteBuffer, Long> beforeSigningBlock;
    public Pair<ByteBuffer, Long> signingBlock;
    public Pair<ByteBuffer, Long> centralDir;
    public Pair<ByteBuffer, Long> eocd;
}
