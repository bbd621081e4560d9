/*
 * Two helpers. One writes AppConfig.userMap as a JSON array to a file on external storage. The
 * other reads a stream to its end as UTF-8 text, which WebApi and ConfigUtils use for response
 * bodies and the config asset.
 */
package com.fenletix.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenletix.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class Utils {
    /**
     * Where the signed-in accounts are kept on external storage.
     */
    public static final String USER_FILE = "fenletix/users.json";

    /**
     * Writes the accounts kept in AppConfig to external storage. A failure is only logged.
     */
    public static void saveUserToSd(Context context) {
        try {
            JSONArray users = new JSONArray();
            // Entries keep userMap's insertion order; each becomes an object whose name comes from
            // the key and whose pwd and token come from the array's two slots.
            for (Map.Entry<String, String[]> entry : AppConfig.userMap.entrySet()) {
                JSONObject user = new JSONObject();
                user.put("name", entry.getKey());
                user.put("pwd", entry.getValue()[0]);
                user.put("token", entry.getValue()[1]);
                users.put(user);
            }
            // FileOutputStream truncates the file, so each save rewrites it to hold exactly the
            // current map, and an empty map writes [].
            File file = new File(Environment.getExternalStorageDirectory(), USER_FILE);
            // The result of mkdirs is ignored; if the directory cannot be made, opening the file
            // throws and the failure is only logged below.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(users.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.e("kk", "saveUserToSd failed", e);
        }
    }

    /**
     * All that is left in the stream, as UTF-8 text.
     */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until read returns -1. The stream is not closed here, so closing it
        // stays with the caller.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded once, after all chunks are read, so a multi-byte character split
        // across two chunks is still decoded correctly.
        return out.toString("UTF-8");
    }
}
