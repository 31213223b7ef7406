/*
 * Checks the rules the download and install code keeps, calling the helpers directly rather than
 * through the screens. It covers when an installed version counts as outdated, how update packages
 * are filtered by product type, and how a broken-off download is resumed. It also checks that
 * storage lookups unregister their receiver, what counts as installed, and which entries
 * Decompress extracts. Each test relies on GuideTestBase's running server, mounted storage and
 * online network.
 */
package com.obbeto.tnguide;

import android.os.Environment;

import com.google.gson.Gson;
import com.obbeto.tnguide.data.Configuration;
import com.obbeto.tnguide.data.DataHandlerOnline;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.data.StorageHelper;
import com.obbeto.tnguide.entities.AppUpdateInfo;
import com.obbeto.tnguide.helpers.Decompress;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the install and update rest on. */
public class InstallRulesTest extends GuideTestBase {

    @Test
    public void offlineVersionIsOutdatedOnlyByANewerVersionName() {
        StorageHelper storage = new StorageHelper(app);
        assertFalse(storage.isOfflineVersionOutdated(1L, 2.0f)); // nothing installed
        storage.saveOfflineVersion(1L, "1.0");
        // Outdated only when the offered name is strictly greater: 2.0 over a saved 1.0 is true,
        // an equal 1.0 and a lower 0.9 are not, and a null offer never is.
        assertTrue(storage.isOfflineVersionOutdated(1L, 2.0f));
        assertFalse(storage.isOfflineVersionOutdated(1L, 1.0f));
        assertFalse(storage.isOfflineVersionOutdated(1L, 0.9f));
        assertFalse(storage.isOfflineVersionOutdated(1L, null));
        storage.saveOfflineVersion(7L, "1.10"); // names compare as decimals: 1.10 is older than 1.9
        assertTrue(storage.isOfflineVersionOutdated(1L, 1.9f));
        // Saving again under key 1 replaced the stored id as well as the name.
        assertEquals(Long.valueOf(7), storage.getOfflineVersionId(1L));
        storage.saveOfflineVersion(8L, "1.2.3"); // a name that is no number: as unknown as none
        assertFalse(storage.isOfflineVersionOutdated(1L, 2.0f));
    }

    @Test
    public void packagesAreFilteredByProductType() {
        Gson gson = new Gson();
        // The first flag picks updates over install files and the second premium over free: the
        // free updates sum to 10 + 20 = 30 bytes with last version 2.0, while the premium choice
        // yields 2.1.
        AppUpdateInfo update = gson.fromJson("{\"files\":[],\"updates\":["
                + "{\"product_type\":\"free\",\"filesize\":10,\"version_name\":\"1.5\"},"
                + "{\"product_type\":\"free\",\"filesize\":20,\"version_name\":\"2.0\"},"
                + "{\"product_type\":\"PREMIUM\",\"filesize\":30,\"version_name\":\"2.1\"}]}", AppUpdateInfo.class);
        assertEquals(2, update.getFilePackagesFiltered(true, false).size());
        assertEquals(Long.valueOf(30), update.getPackagesFilesizeSum(true, false));
        assertEquals(Float.valueOf(2.0f), update.getLastVersionName(true, false));
        assertEquals(Float.valueOf(2.1f), update.getLastVersionName(true, true));
        assertNull(update.getFilePackagesFiltered(false, false)); // no install files
        // A missing list gives null, not zero or an empty list, for the size sum as well.
        assertNull(update.getPackagesFilesizeSum(false, true));

        // a list of install files stands for the update too
        AppUpdateInfo install = gson.fromJson("{\"files\":[{\"product_type\":\"free\",\"filesize\":100,\"version_name\":\"1.0\"}],"
                + "\"updates\":[{\"product_type\":\"free\",\"filesize\":20,\"version_name\":\"2.0\"}]}", AppUpdateInfo.class);
        // The 2.0 update in this JSON is never read: after parsing, updateFiles is the very
        // installFiles list, so the last free version is 1.0 and, with no premium entry there, the
        // premium query gives null.
        assertEquals(Float.valueOf(1.0f), install.getLastVersionName(true, false));
        assertSame(install.installFiles, install.updateFiles);
        assertNull(install.getLastVersionName(true, true));
    }

    @Test
    public void aPartialDownloadIsResumedWithTheTailOnlyUnlessTheFileChanged() throws Exception {
        Configuration.setupDefaults(app);
        DataHandlerOnline online = new DataHandlerOnline(app);
        // Update info for id 1 comes from the running server; its first install file is then read
        // whole so the exact package bytes are known.
        AppUpdateInfo info = online.downloadAppUpdateInfo(1L, false, false, null, null, true);
        byte[] zip = read(new URL(info.installFiles.get(0).url).openStream());
        File partial = new File(new StorageHelper(app).getDownloadDir(), "contentpackage.zip");

        // 1000 bytes are there (zeros here, so the result shows what was fetched); the rest is
        // asked for with a GET, the one method the server serves a package to
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), new byte[1000]);
        PersistentStorageHandler.saveLastDownloadAttemptFileSize(app, (long) zip.length);
        assertFalse(online.installOfflinePackage(1L, info, false)); // the zeros do not unzip
        byte[] assembled = Files.readAllBytes(partial.toPath());
        // The first 1000 bytes are still the zeros and the rest equals the package from offset
        // 1000 on, so only the tail was requested and appended.
        assertArrayEquals(new byte[1000], Arrays.copyOf(assembled, 1000));
        assertArrayEquals(Arrays.copyOfRange(zip, 1000, zip.length), Arrays.copyOfRange(assembled, 1000, assembled.length));
        // A package that fails to unzip leaves nothing installed.
        assertFalse(app.checkInstall());

        // the package on the server is not the one of the last attempt: the whole file is fetched
        Files.write(partial.toPath(), new byte[1000]);
        PersistentStorageHandler.saveLastDownloadAttemptFileSize(app, 1000L);
        assertTrue(online.installOfflinePackage(1L, info, false));
        // After a good install the downloaded zip is deleted, the content checks as installed and
        // the install file's version name 1.0 is saved.
        assertFalse(partial.exists());
        assertTrue(app.checkInstall());
        assertEquals("1.0", new StorageHelper(app).getOfflineVersionName(1L));
    }

    @Test
    public void storageLookupsLeaveNoReceiverRegisteredAlsoWithoutWritableStorage() {
        StorageHelper storage = new StorageHelper(app);
        // With mounted storage the download directory exists and the receiver used during the
        // lookup is unregistered again.
        assertNotNull(storage.getDownloadDir());
        assertFalse(stillRegistered(storage));
        // Read-only storage makes both lookups return null, and the receiver must be gone on that
        // early path too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertNull(storage.getDownloadDir());
        assertFalse(stillRegistered(storage));
        assertNull(storage.getOfflineDir());
        assertFalse(stillRegistered(storage));
    }

    /** Whether the receiver of the helper's last lookup is registered; the application's own setup looks up the storage on a bus thread meanwhile. */
    private boolean stillRegistered(StorageHelper storage) {
        // The field holds the receiver of the helper's most recent lookup, so each check covers
        // only that lookup.
        Object receiver = ReflectionHelpers.getField(storage, "mExternalStorageReceiver");
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            // Compared by identity, so another helper's receiver of the same class doesn't count.
            if (registered.broadcastReceiver == receiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void installNeedsContentAndAVersion() {
        StorageHelper storage = new StorageHelper(app);
        assertFalse(app.checkInstall());
        assertTrue(new File(storage.getOfflineDir(), "xmls").mkdirs());
        assertFalse(app.checkInstall()); // content without a version
        storage.saveOfflineVersion(1L, "1.0");
        // Content plus a saved version makes id 1 installed; deleting the package reports success
        // and checkInstall turns false again.
        assertTrue(storage.isOfflineInstalled(1L));
        assertTrue(storage.deleteOfflinePackage(1L));
        assertFalse(app.checkInstall());
    }

    @Test
    public void decompressUnpacksAllOneOrAllButOneEntryAndNothingOutsideItsFolder() throws Exception {
        File base = new File(app.getFilesDir(), "unzip");
        File zip = new File(app.getFilesDir(), "package.zip");
        // One nested entry, one top-level file and one name that climbs out of the target folder;
        // each entry holds its own name as content, so a read shows which entry landed where.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[]{"xmls/pois.xml", "deleted.json", "../evil.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();

        File all = new File(base, "all");
        // With no argument every entry is extracted, sub-folders included.
        assertTrue(new Decompress(1L, zip, all).unzip());
        assertEquals("xmls/pois.xml", new String(Files.readAllBytes(new File(all, "xmls/pois.xml").toPath()), "UTF-8"));
        assertTrue(new File(all, "deleted.json").exists());

        File one = new File(base, "one");
        // With one name only that entry is extracted; a name absent from the zip returns false.
        assertTrue(new Decompress(1L, zip, one).unzip("deleted.json"));
        assertEquals(Arrays.asList("deleted.json"), Arrays.asList(one.list()));
        assertFalse(new Decompress(1L, zip, new File(base, "none")).unzip("missing.json"));

        File rest = new File(base, "rest");
        // A null first argument with a name to skip extracts all but that entry; only xmls
        // remains, since the climbing entry is never written.
        assertTrue(new Decompress(1L, zip, rest).unzip(null, "deleted.json"));
        assertEquals(Arrays.asList("xmls"), Arrays.asList(rest.list()));

        // Every target lies one level below base, so base/evil.txt is where a ../ entry would have
        // landed from any of them.
        assertFalse(new File(base, "evil.txt").exists());
    }

    private static byte[] read(InputStream in) throws Exception {
        // Reads to the end of the stream in 8 KB chunks and closes it; read returns -1 only at the
        // end.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }
}
