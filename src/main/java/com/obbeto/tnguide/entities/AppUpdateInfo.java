/*
 * Gson-parsed description of an app release, with install and update file packages and a product
 * color string. Every file query (size sum, last version id, last version name) goes through
 * getFilePackagesFiltered, which picks one list and keeps only packages whose productType is
 * "premium" or "free" as asked. That method can overwrite updateFiles with installFiles, so
 * calling it changes the object for all later calls. The color scheme is parsed on first request
 * and cached.
 */
package com.obbeto.tnguide.entities;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Vector;

/**
 * Entity that represents AppUpdate information.
 * Is used by GSON to parse AppUpdate information from JSON string.
 *
 */
public class AppUpdateInfo {
    private final static String TAG = AppUpdateInfo.class.getName();

    public String name;
    public String description;
    @SerializedName("internal_id")
    public String internalId;
    @SerializedName("app_id")
    public Long appId;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("product_id")
    public Long productId;
    @SerializedName("unique_product_color")
    public String productColorRGB;
    /**
     * Marked transient, so Gson neither reads nor writes it; it stays null until getColorScheme
     * parses productColorRGB.
     */
    private transient ColorScheme colorScheme;
    @SerializedName("available_version")
    public String availableVersion;
    @SerializedName("files")
    public Vector<AppDataPackage> installFiles;
    @SerializedName("updates")
    public Vector<AppDataPackage> updateFiles;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AppUpdateInfo{");
        sb.append("name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", internalId=").append(internalId);
        sb.append(", appId=").append(appId);
        sb.append(", appName='").append(appName).append('\'');
        sb.append(", productId=").append(productId);
        sb.append(", productColorRGB='").append(productColorRGB).append('\'');
        sb.append(", colorScheme=").append(colorScheme);
        sb.append(", availableVersion=").append(availableVersion);
        sb.append(", installFiles=").append(installFiles);
        sb.append(", updateFiles=").append(updateFiles);
        sb.append('}');
        return sb.toString();
    }

    public ColorScheme getColorScheme() {
        if (colorScheme != null)
            return colorScheme;
        else {
            try {
                // Only a successful parse is cached; after a failure the field stays null, so each
                // later call parses and logs again.
                colorScheme = new ColorScheme(productColorRGB);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Product color value could not be parsed.");
                return null;
            }

            return colorScheme;
        }
    }

    /**
     * Adds up filesize over the filtered packages and skips null sizes, e.g. sizes 100, null and
     * 250 give 350; when no package matches, the result is null rather than 0.
     */
    public Long getPackagesFilesizeSum(boolean isUpdate, boolean isPremium) {
        Long filesize = new Long(0);

        Vector<AppDataPackage> appDataPackages = this.getFilePackagesFiltered(isUpdate, isPremium);
        if (appDataPackages != null && !appDataPackages.isEmpty()) {
            for (AppDataPackage appDataPackage : appDataPackages) {
                if (appDataPackage.filesize != null )
                    filesize += appDataPackage.filesize;
            }
        } else filesize = null;

        return filesize;
    }

    public Long getLastVersionId(boolean isUpdate, boolean isPremium) {
        Long returnVal = null;
        Vector<AppDataPackage> files = this.getFilePackagesFiltered(isUpdate, isPremium);
        if (files != null && !files.isEmpty()) {
            // The last package in list order is taken as the newest; no sorting by versionId is
            // done, so this depends on the order in the parsed JSON.
            AppDataPackage lastPackageInfo = files.get(files.size()-1);
            returnVal = lastPackageInfo.versionId;
        }
        return returnVal;
    }

    public Float getLastVersionName(boolean isUpdate, boolean isPremium) {

        Float returnVal = null;
        Vector<AppDataPackage> files = this.getFilePackagesFiltered(isUpdate, isPremium);
        if (files != null && !files.isEmpty()) {
            AppDataPackage lastPackageInfo = files.get(files.size()-1);
            // Same selection as getLastVersionId, with the last package's versionName converted
            // through Float.valueOf.
            returnVal = Float.valueOf(lastPackageInfo.versionName);
        }
        return returnVal;
    }


    /**
     * Returns a filtered Vector of this instance's install-/updatefiles based on the given criteria.
     *
     * Parameters:
     * @param isUpdate  if true, returned vector contains only files for update category,
     *                  if false only files for installation.
     * @param isPremium if <code>true</code> returned vector will only contain results for
     *                  AppUpdate category 'premium', if <code>false</code> only files for
     *                  AppUpdate category 'free'.
     * @return a filtered Vector of this instance's install-/updatefiles. If the requested collection
     *          or the resulting filtered list would be empty, <code>null</code> is returned.
     */
    public Vector<AppDataPackage> getFilePackagesFiltered(boolean isUpdate, boolean isPremium) {
        // Install files are the default; the update list is chosen only for an update request when
        // that list is non-null.
        Vector<AppDataPackage> fileInfoCollection = (isUpdate && this.updateFiles != null)
                ? this.updateFiles : this.installFiles; // default

        // for updates, non-empty installFiles replace the updateFiles
        if (isUpdate && this.installFiles != null && this.installFiles.size() > 0) {
            // This assignment persists: after one update request with non-empty installFiles, the
            // parsed update list is gone for every later call.
            this.updateFiles = this.installFiles;
            fileInfoCollection = this.installFiles;
        }

        final String productType = (isPremium) ? "premium" : "free";

        if (fileInfoCollection == null) {
            Log.w(TAG, "getFilePackagesFiltered [isUpdate=" + isUpdate + "] requested list which is NULL.");
        } else {
            Vector<AppDataPackage> fileInfoFiltered = new Vector<>();
            for (AppDataPackage appupdateFile : fileInfoCollection) {
                // The constant is the receiver, so a package with a null productType simply
                // doesn't match; the case is ignored, so "Premium" matches "premium".
                if (productType.equalsIgnoreCase(appupdateFile.productType)) {
                    fileInfoFiltered.add(appupdateFile);
                }
            }
            Log.d(TAG, "getFilePackagesFiltered [isUpdate=" + isUpdate + ",isPremium=" + isPremium + "] returned " + fileInfoFiltered.size() + " items");

            // An empty result is turned into null, so this method never returns an empty Vector.
            if (fileInfoFiltered.size() == 0)
                fileInfoFiltered = null;

            return fileInfoFiltered;
        }
        return null;
    }
}
