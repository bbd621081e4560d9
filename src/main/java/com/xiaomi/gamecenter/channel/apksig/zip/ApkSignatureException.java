/*
 * Checked exception carrying only a message; EocdLocator throws it for files that are too small or
 * are not ZIP files.
 */
package com.xiaomi.gamecenter.channel.apksig.zip;

/**
 * The APK's ZIP structure or signing block can't be read.
 */
public class ApkSignatureException extends Exception {
    public ApkSignatureException(String message) {
        super(message);
    }
}
