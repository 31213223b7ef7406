/*
 * Extracts a zip archive into a target folder: the whole archive, one named entry, or everything
 * but one entry. The three unzip overloads all end in the two-argument form. That form walks the
 * entries once, writes files and folders under the target, and posts a progress event after each
 * written entry. cityId is only copied into those events.
 */
package com.obbeto.tnguide.helpers;

import android.util.Log;

import com.obbeto.tnguide.events.InstallProgressEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import de.greenrobot.event.EventBus;

/**
 * Unpacks a downloaded content zip into a folder, keeping the relative paths of its entries.
 * Progress is posted as InstallProgressEvent with part "Unzip" (entries done of all entries).
 */
public class Decompress {

    private static final String TAG = Decompress.class.getName();

    /**
     * Used only to tag progress events with their city.
     */
    private final long cityId;
    private final File zipFile;
    private final File location;

    public Decompress(long cityId, File zipFile, File location) {
        this.cityId = cityId;
        this.zipFile = zipFile;
        this.location = location;
    }

    /** Unpacks all entries. */
    public boolean unzip() {
        return unzip(null, null);
    }

    /** Unpacks only the entry of the given name. */
    public boolean unzip(String onlyEntry) {
        return unzip(onlyEntry, null);
    }

    /**
     * Unpacks the entry onlyEntry (all entries if null), leaving out the entry excludedEntry.
     * Entries that would land outside the target folder are skipped.
     *
     * @return true if the zip could be read and the wanted entries were written
     */
    public boolean unzip(String onlyEntry, String excludedEntry) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            // The trailing separator stops a sibling folder from passing the prefix test: for
            // /data/city, the entry "../city2/a" resolves to /data/city2/a, which does not start
            // with "/data/city/".
            String targetPath = location.getCanonicalPath() + File.separator;
            int max = zip.size();
            int current = 0;
            // With no entry filter the result is true even for an empty zip; with a filter it
            // turns true only when that entry is written.
            boolean found = onlyEntry == null;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Counted before filtering, so progress reflects the entry's place in the archive:
                // unpacking just the 4th of 10 entries posts one event with 4 of 10.
                current++;
                String name = entry.getName();
                // excludedEntry matches by exact name only, so files beneath an excluded folder
                // entry are still unpacked.
                if ((onlyEntry != null && !onlyEntry.equals(name)) || name.equals(excludedEntry)) {
                    continue;
                }
                File target = new File(location, name);
                if (!target.getCanonicalPath().startsWith(targetPath)) {
                    Log.w(TAG, "Skipping zip entry outside of target folder: " + name);
                    continue;
                }
                found = true;
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Entries may come without their folder entries, so parent folders are created
                    // first.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    in.close();
                }
                // Posted only for written entries; skipped ones send nothing.
                EventBus.getDefault().post(new InstallProgressEvent(cityId, current, max, "Unzip"));
            }
            return found;
        } catch (IOException e) {
            Log.e(TAG, "Could not unzip " + zipFile, e);
            return false;
        } finally {
            // Closes the archive on success and on failure alike.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    Log.w(TAG, "Could not close " + zipFile);
                }
            }
        }
    }
}
