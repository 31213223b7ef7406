/*
 * Plain data holder filled by GSON from one package entry of the update JSON; snake_case keys are
 * mapped through SerializedName, the others by field name.
 */
package com.obbeto.tnguide.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One downloadable content package of an AppUpdateInfo ("files" or "updates" list).
 * Is used by GSON to parse the package information from JSON string.
 */
public class AppDataPackage {
    public String url;
    /**
     * Boxed types stay null when the JSON leaves a key out.
     */
    public Long filesize;
    @SerializedName("version_id")
    public Long versionId;
    @SerializedName("version_name")
    public String versionName;
    /** "free" or "premium" */
    @SerializedName("product_type")
    public String productType;

    @Override
    public String toString() {
        // Lists every field, for logging.
        return "AppDataPackage{url='" + url + "', filesize=" + filesize + ", versionId=" + versionId
                + ", versionName='" + versionName + "', productType='" + productType + "'}";
    }
}
