/*
 * Command-line example that passes the APK path and an optional algorithm (SHA-256 when omitted)
 * to ApkDigester.computeApkDigest and prints the result, or a notice when the result is null.
 */
import com.xiaomi.gamecenter.channel.apksig.ApkDigester;

/**
 * Prints the digest of an APK as it would be without its 0x4d494859 signing block entry:
 * java -cp target/classes examples/PrintApkDigest.java app.apk [SHA-256]
 */
public class PrintApkDigest {
    public static void main(String[] args) throws Exception {
        String digest = ApkDigester.computeApkDigest(args[0], args.length > 1 ? args[1] : "SHA-256");
        System.out.println(digest == null ? "no such file, or no 0x4d494859 entry" : digest);
    }
}
