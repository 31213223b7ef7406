/*
 * Gives each install a stable id. The first call writes a random UUID to a file in the app's
 * private files folder, every call that finds no cached value reads it back, and the value is then
 * kept in a static field. The id lasts as long as that file does.
 */
package com.obbeto.tnguide.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Id of this installation: a random UUID written once to a file in the app's files dir and read
 * back on every later call.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Caches the id for the life of the process; null until the first call to id.
     */
    private static String sID = null;

    /**
     * synchronized so that two threads cannot both see no file and write different UUIDs.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (IOException e) {
                // File errors are rethrown unchecked, so callers get an exception instead of a
                // missing id.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file, which as written holds the 36-character UUID string.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
        out.close();
    }
}
