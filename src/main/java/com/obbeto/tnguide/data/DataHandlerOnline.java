/*
 * Talks to the backend over HttpURLConnections opened through OkHttp. It builds product-query
 * URIs, fetches raw streams or readers whose Cache-Control headers depend on the HTTP method and
 * on connectivity, and parses the JSON replies with Gson or org.json. Offline content packages are
 * downloaded into a fixed zip file (partial files resume through Range requests), unpacked into
 * the offline directory and recorded with their version through StorageHelper; incremental updates
 * apply a deleted.json list first and then unpack the rest. Download progress and cancellation
 * travel as EventBus events, and images and files are cached on disk until they are older than
 * MAX_STALE_TIME.
 */
package com.obbeto.tnguide.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;
import com.obbeto.tnguide.R;
import com.obbeto.tnguide.entities.AppDataPackage;
import com.obbeto.tnguide.entities.AppUpdateInfo;
import com.obbeto.tnguide.entities.FreeAppsInternalIDsList;
import com.obbeto.tnguide.entities.ProductList;
import com.obbeto.tnguide.events.InstallCancellationEvent;
import com.obbeto.tnguide.events.InstallCancelledEvent;
import com.obbeto.tnguide.events.InstallProgressEvent;
import com.obbeto.tnguide.helpers.Constants;
import com.obbeto.tnguide.helpers.Decompress;
import com.obbeto.tnguide.helpers.Installation;
import com.obbeto.tnguide.helpers.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the context, the base URL and the app identifier. Every request creates a
 * new OkHttpClient, so no connection state is shared between calls.
 */
public class DataHandlerOnline {

    protected final static String TAG = DataHandlerOnline.class.getName();

    /**
     * Used for connectivity checks, string resources and StorageHelper. If it is null,
     * hasNetworkConnection assumes a connection, and the configure call in the constructor fails,
     * which the constructor only logs.
     */
    protected final Context context;

    /**
     * Max time data has to be cached to be used. In case of a update, this means the time between start of
     * download and parsing the new data. In seconds, default: 24 h
     */
    protected static final int MAX_STALE_TIME = 60 * 60 * 24;// 24H
    /**
     * Milliseconds, passed to setConnectTimeout. Offline package downloads use 30000 instead, and
     * downloadJSONObject uses 9000 when extended delays are requested.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 3000; // 3 Seconds
    /**
     * Milliseconds, passed to setReadTimeout. Long downloads use 50000 instead, and
     * downloadJSONObject uses 15000 when extended delays are requested.
     */
    private static final int DEFAULT_READ_TIMEOUT = 5000; // 5 Seconds

    /**
     * URL to the REST API
     */

    private String baseURL;
    /**
     * Read from R.string.internal_id in configure. It is the key in the bracketed query
     * parameters, the value used to pick this app out of the product list, and the first part of
     * the version-zip folder name.
     */
    private String appIdentifier;

    /**
     * @param context
     */
    public DataHandlerOnline(final Context context) {
        // Must be assigned before configure runs, because configure reads a string resource
        // through it.
        this.context = context;

        try {
            // Any failure, such as a missing configuration entry, is only logged. baseURL and
            // appIdentifier then stay null, and later URL building fails inside the request
            // methods, which turn such failures into null results.
            configure(Configuration.get(Configuration.KEY_DATAURI));
        } catch (final Exception e) {
            Log.e(TAG, "Could not configure datahandler with default config.", e);
        }
    }

    /**
     * Configures the APIUrl.
     *
     * @param baseURI the top level uri from which the api can be reached.
     */
    public void configure(final String baseURI) {
        // Used both as a parsed URL in buildEntityURL and by plain string concatenation elsewhere,
        // so its path must end with "/". For example, a path of "/api/" plus "products_by_id.json"
        // gives "/api/products_by_id.json".
        this.baseURL = baseURI;
        // Calling configure again also re-reads the identifier.
        this.appIdentifier = context.getString(R.string.internal_id);
    }

    /**
     * Tries to find out if a network connection is established. Pings
     * google.com with http.
     *
     * @return <code>true</code>, if the device is connected to the
     * internet, <code>false</code> if a connection not established.
     */
    private boolean hasNetworkConnection() {
        // Starts as true so that a missing context counts as connected. Every branch below that
        // detects a problem sets it to false.
        boolean isConnected = true;

        if (context != null) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active; that case is handled by
            // the else branch below.
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();

            // An active network does not prove internet access, so a real HTTP request to a fixed
            // public host follows.
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    // Ping globally with http:
                    OkHttpClient okHttpClient = new OkHttpClient();
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = okHttpClient.open(url);
                    urlc.setRequestProperty("User-Agent", "Test");
                    urlc.setRequestProperty("Connection", "close");
                    // A 1500 ms connect timeout keeps the check short, since it runs before every
                    // request made through the Reader variant of retrieveStream.
                    urlc.setConnectTimeout(1500);
                    urlc.connect();
                    // Only a 200 status counts as connected; any other status, for example 503,
                    // yields false.
                    isConnected = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                    urlc.disconnect();

                } catch (IOException e) {
                    Log.e(TAG, "Error checking internet connection", e);
                    // Unreachable hosts and timeouts are treated as offline, which makes GET
                    // requests answer from the cache only.
                    isConnected = false;
                }

            } else {
                isConnected = false;
            }
        } else {
            // isConnected keeps its initial value of true on this path.
            Log.w(TAG, "Context not set. Can't determine network connection. Assuming YES.");
        }

        return isConnected;
    }

    /**
     * Retrieve a inputstream for a uri.
     *
     * @param uri The uri to connect to.
     * @return A inputstream
     */
    protected InputStream retrieveStream(final URI uri) {
        // Sends no cache header, no Range header and uses the default timeouts.
        // requestFreeAppsInternalIDs relies on this variant.
        return retrieveStream(uri, false, 0);
    }

    /**
     * Retrieve a inputstream for a uri.
     *
     * @param uri       The uri to connect to.
     * @param useCache  Should the network call use the 'cache'?
     * @param useOffset For partial downloads, set the offset here. If none, pass 0.
     * @return A inputstream
     */
    protected InputStream retrieveStream(final URI uri, final boolean useCache, final long useOffset) {
        // Fills in DEFAULT_CONNECT_TIMEOUT and DEFAULT_READ_TIMEOUT for callers that need caching
        // or resuming but not custom timeouts.
        return retrieveStream(uri, useCache, useOffset, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * Retrieve a inputstream for a uri.
     *
     * @param uri            The uri to connect to.
     * @param useCache       Should the network call use the 'cache'?
     * @param partialOffset  For partial downloads, set the offset here. If none, pass 0.
     * @param connectTimeout Timeout when attempting to connect.
     * @param readTimeout    Timeout when attempting to read from stream ( server!)
     * @return A inputstream
     */
    protected InputStream retrieveStream(final URI uri, final boolean useCache, final long partialOffset, final int connectTimeout, final int readTimeout) {
        // Unlike the Reader variant, this path never checks connectivity and never forces a
        // cache-only response. Every failure ends in a null return, so callers must test for null.
        try {
            final OkHttpClient okHttpClient = new OkHttpClient();
            final HttpURLConnection httpURLConnection = okHttpClient.open(uri.toURL());

            httpURLConnection.setUseCaches(useCache);
            if (useCache) {
                Log.d(TAG, "Setting request to cache max-stale=" + MAX_STALE_TIME);
                // max-stale lets a cached response be used for up to 86400 seconds after it has
                // expired.
                httpURLConnection.addRequestProperty("Cache-Control", "max-stale=" + MAX_STALE_TIME);
            }

            // Partial download.
            if (partialOffset != 0) {
                // An offset of 0 means a full download. An offset of 5000 sends "Range:
                // bytes=5000-", which asks for everything from byte 5000 to the end.
                // downloadOfflinePackage appends that body to its partial file.
                Log.d(TAG, "Resuming download at start range " + partialOffset);
                httpURLConnection.setRequestProperty("Range", "bytes=" + partialOffset + "-");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(false);
            }

            // default timeouts are in milliseconds:
            httpURLConnection.setConnectTimeout(connectTimeout);
            httpURLConnection.setReadTimeout(readTimeout);
            Log.d(TAG, "Trying to receive data for URI: " + uri);

            // Connection failures surface here and go to the outer catch blocks.
            httpURLConnection.connect();

            try {
                // The caller owns the returned stream and must close it. The connection object
                // itself is not kept.
                return new BufferedInputStream(httpURLConnection.getInputStream());
            } catch (final FileNotFoundException e) {
                // getInputStream throws FileNotFoundException when the server answers with an
                // error status such as 404.
                Log.e(TAG, "File not found. Wrong URL? '" + e + "'");
                return null;
            }

        } catch (final SocketTimeoutException e) {
            // Timeouts are logged as errors and other I/O failures as warnings. Both fall through
            // to the null return.
            Log.e(TAG, "Error for URL " + uri, e);
        } catch (final IOException e) {
            Log.w(TAG, "Error for URL " + uri, e);

        }
        return null;
    }

    /**
     * Retrieve a reader for a uri. Uses a request to the 'cache' with
     * default cache expiration time.
     *
     * @param uri The uri to connect to.
     * @return A streamreader
     */
    public Reader retrieveStream(final URI uri, final Constants.HTTP_METHOD method, final Properties postParams) {
        // Cached GETs may be up to MAX_STALE_TIME (86400 s) past expiry, and the default 3 s and 5
        // s timeouts apply.
        return retrieveStream(uri, method, postParams, MAX_STALE_TIME, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * Retrieve a reader for a uri. If no network connection is available,
     * GET requests are answered from the 'cache' only.
     *
     * @param uri                  The uri to connect to.
     * @param method               Use POST, DELETE or GET? Only GET can be cached.
     * @param postParams           Nullable list of parameters to add as POST parameters
     *                             (<b>do not</b> pass this along with the uri as GET parameters)
     * @param cacheExpirationTime  For GETs, how fresh does the cache have to be to be used?
     *                             In seconds.
     * @param customConnectTimeout Timeout when attempting to connect.
     * @param customReadTimeout    Timeout when attempting to read from stream ( server!)
     * @return A streamreader
     */
    public Reader retrieveStream(final URI uri, final Constants.HTTP_METHOD method, final Properties postParams, final int cacheExpirationTime, final int customConnectTimeout, final int customReadTimeout) {
        // Checked before every request, including POST and DELETE, although only the GET branch
        // uses the result.
        final boolean isConnected = hasNetworkConnection();

        try {
            /*
             * Only use cache, if no connection is available
             */
            final boolean onlyUseCache;
            // onlyUseCache is simply the negation of isConnected.
            if (!isConnected) {
                onlyUseCache = true;
            } else {
                onlyUseCache = false;
            }

            final OkHttpClient okHttpClient = new OkHttpClient();
            final HttpURLConnection httpURLConnection = okHttpClient.open(uri.toURL());

            // POST and DELETE bypass the cache. Any other value, including a null method, falls
            // through to the GET branch, because equals(null) is false.
            if (Constants.HTTP_METHOD.POST.equals(method)) {
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                // setDoOutput(true) is required before the body can be written to getOutputStream.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                if (postParams != null && !postParams.isEmpty()) {
                    // Produces a form-encoded body such as "a=1&q=x+y"; see preparePOSTData.
                    byte[] postData = preparePOSTData(postParams);

                    // Streaming mode must be set before the output stream is obtained. With the
                    // chunk length equal to the body size, the body goes out as a single chunk
                    // instead of being buffered first.
                    httpURLConnection.setChunkedStreamingMode(postData.length);

                    httpURLConnection.getOutputStream().write(postData);
                    Log.d(TAG, "Using DELETE request with cache=false and parameters: " + postParams.toString());
                } else {
                    Log.d(TAG, "Using POST request with cache=false and no parameters");
                }

            } else if (Constants.HTTP_METHOD.DELETE.equals(method)) {
                // DELETE carries no body, so output is disabled.
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("DELETE");
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setDoInput(true);
                Log.d(TAG, "Using DELETE request with cache=false");

            } else { // GET
                // GET is the only method that may be answered from the HTTP cache.
                httpURLConnection.setUseCaches(true);
                Log.d(TAG, "Using GET request with cache=true");
                if (onlyUseCache) {
                    Log.d(TAG, "Forcing response from cache. (only-if-cached)");
                    // Offline, only stored responses may answer. If nothing is cached,
                    // getInputStream throws FileNotFoundException, and the catch below reports it
                    // as a cache miss.
                    httpURLConnection.addRequestProperty("Cache-Control", "only-if-cached");
                } else {
                    Log.d(TAG, "Setting request to cache max-stale=" + cacheExpirationTime);
                    // Online, a cached response may still be reused for up to cacheExpirationTime
                    // seconds after it has expired; for example, 86400 through the short overload.
                    httpURLConnection.addRequestProperty("Cache-Control", "max-stale=" + cacheExpirationTime);
                }
            }

            // default timeouts are in milliseconds:
            httpURLConnection.setConnectTimeout(customConnectTimeout);
            httpURLConnection.setReadTimeout(customReadTimeout);
            Log.d(TAG, "Setting CONNECT_TIMEOUT=" + customConnectTimeout + " and READ_TIMEOUT=" + customReadTimeout);
            Log.d(TAG, "Trying to receive data for URI: " + uri);

            httpURLConnection.connect();
            // Stays null when the body is empty (EOFException), so callers get null for an empty
            // response as well as for a failure.
            BufferedReader reader = null;
            try {
                // The InputStreamReader uses the platform default charset, because none is given.
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            } catch (final FileNotFoundException e) {
                // The same exception means a cache miss when offline and a bad URL or an error
                // status when online. Only the online case is logged as an error.
                if (onlyUseCache) {
                    // nothing found in cache.
                    Log.d(TAG, "Could not load cached data.");
                } else {
                    Log.e(TAG, "File not found. Wrong URL?", e);
                }
                return null;
            } catch (final EOFException eof) {
                // Response without content, reader stays null
            }

            // getContentLength reports -1 when the server sends no length.
            Log.i(TAG, "Received content [type=" + httpURLConnection.getContentType() + " | size=" + httpURLConnection.getContentLength() + "]");

            // The caller owns the reader. It is always a BufferedReader or null, and
            // downloadJSONObject relies on that when it casts.
            return (reader);

        } catch (final SocketTimeoutException e) {
            Log.e(TAG, "Error for URL " + uri, e);
        } catch (final IOException e) {
            Log.w(TAG, "Error for URL " + uri, e);

        }
        return null;
    }

    /**
     * Builds a form-encoded body. Names are appended raw and values are URL-encoded as UTF-8. For
     * example, a=1 and q="x y" give "a=1&q=x+y", in the order that propertyNames returns, which
     * need not be insertion order.
     */
    private byte[] preparePOSTData(Properties postParams) {
        StringBuilder postDataString = new StringBuilder();
        // propertyNames also includes keys from the Properties defaults. The cast assumes every
        // key is a String.
        Enumeration<String> paramNames = (Enumeration<String>) postParams.propertyNames();

        while (paramNames.hasMoreElements()) {
            String paramName = paramNames.nextElement();
            // Every pair except the first is preceded by "&".
            if (postDataString.length() > 0) {
                postDataString.append("&");
            }
            try {
                postDataString.append(paramName)
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(postParams.get(paramName)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this branch is not expected to run.
                Log.e(TAG, "Could not encode parameter '" + paramName + "' for POST call", e);
            }
        }

        // getBytes uses the default charset. The encoded values are ASCII, so only non-ASCII
        // parameter names depend on it.
        return postDataString.toString().getBytes();
    }

    /**
     * Builds an URI for the supplied object.
     *
     * @param clazz     The class represented by the URI
     * @param arguments The arguments for the URI. Will be appended.
     * @return The complete URI for the given class and arguments.
     * @throws IllegalArgumentException
     * @throws MalformedURLException
     */
    @SuppressWarnings("rawtypes")
    protected URI buildEntityURL(final Class clazz, final String[] arguments) throws IllegalArgumentException, MalformedURLException {
        String scheme;
        String host;
        String path;
        final StringBuilder uriPath = new StringBuilder();
        final URI uri;

        // A null or malformed baseURL throws MalformedURLException to the caller. Only its
        // protocol, host and path are kept for the new URI.
        final URL base = new URL(this.baseURL);
        scheme = base.getProtocol();
        host = base.getHost();
        // The entity path is appended directly below, so the base path must end with "/".
        uriPath.append(base.getPath());

        final ArrayList<String> query = new ArrayList<String>();

        // arguments are need to store product versions or push notification related info
        if (AppUpdateInfo.class.equals(clazz)) {
            // Expected argument layout: [1] from-version, [2] product type, [3] uid, [4] gcm flag,
            // [5] online. Index 0 is not read here.
            path = "products_by_id.json";
            query.add("internal_app_id=" + appIdentifier);

            // getParam returns null for a missing argument, a null element or the text "null".
            // Combined with the empty-string check, this leaves out the version parameter;
            // otherwise it adds "from_version[<id>]=<version>".
            String version_name = getParam(arguments, 1);
            if (version_name != null && !"".equalsIgnoreCase(version_name)) {
                query.add("from_version[" + appIdentifier + "]=" + version_name);
            }

            // free or premium app
            query.add("product_type[" + appIdentifier + "]=" + getParam(arguments, 2));

            // add device and gcm id, if set
            String uid = getParam(arguments, 3);
            // The same value goes out as both uid and token. downloadAppUpdateInfo fills it with
            // either the GCM id or the installation id.
            if (uid != null) {
                query.add("uid=" + uid);
                query.add("token=" + uid);
            }

            query.add("platform=android");
            // A missing argument is concatenated as the literal text "null". downloadAppUpdateInfo
            // always passes all six entries, so this does not happen on that path.
            query.add("gcm=" + getParam(arguments, 4));

            query.add("dev=0");

            // Receives "true" or "false" from downloadAppUpdateInfo.
            query.add("online=" + getParam(arguments, 5));

        } else {
            // AppUpdateInfo is the only class that maps to a URL; any other class throws
            // IllegalArgumentException.
            final String errorText = "The given class " + clazz.getName() + " could not be mapped to any known URL.";
            Log.e(TAG, errorText);
            throw new IllegalArgumentException(errorText);
        }

        uriPath.append(path);

        try {
            Log.d(TAG, "Built scheme: " + scheme);
            Log.d(TAG, "Built host: " + host);
            Log.d(TAG, "Built path: " + uriPath.toString());
            Log.d(TAG, "Built queryParams: " + StringUtils.join(query, "&"));

            // The multi-argument URI constructor percent-encodes characters that are not legal in
            // a URI, such as spaces. The "&" and "=" separators stay unchanged.
            uri = new URI(
                    scheme,
                    host,
                    uriPath.toString(),
                    StringUtils.join(query, "&"),
                    null);

        } catch (final URISyntaxException e) {
            Log.e(TAG, "URI could not be build", e);
            // Returns null instead of throwing. downloadAppUpdateInfo then fails on
            // uri.toString(), and its NullPointerException handler turns that into a null result.
            return null;
        }
        return uri;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. An entry like "../x"
     * therefore resolves outside the directory and is rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            // The trailing separator stops sibling directories from matching by prefix. For
            // example, "/data/off/" is not a prefix of "/data/offline2/x".
            dirPath = dirPath + File.separator;
        }
        // The directory itself does not count as inside, because its canonical path lacks the
        // trailing separator.
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private String getParam(String[] arguments, int argumentNumberNeeded) {
        String paramR = null;

        // The array must have at least argumentNumberNeeded + 1 entries. For {"5", "null"}, index
        // 1 gives null because of the "null" text, and index 2 gives null because the array is too
        // short.
        if (arguments != null && arguments.length >= (argumentNumberNeeded + 1)
                && arguments[argumentNumberNeeded] != null && !arguments[argumentNumberNeeded].equals("null"))
            paramR = arguments[argumentNumberNeeded];

        return paramR;
    }

    /**
     * Decompress the package to use as offline content.
     * Deletes any existing offline content before installing.
     *
     * @param cityId
     * @param appInfo
     * @param isPremium
     * @return
     */
    public boolean installOfflinePackage(final long cityId, final AppUpdateInfo appInfo, final boolean isPremium) {
        File downloadedFile = null;
        boolean success = false;

        // A cityId of 0 means no city is selected. The same check appears in updateOfflinePackage.
        if (cityId == 0) {
            Log.e(TAG, "City not set. Aborting installation of offline package.");
            return (false);
        }

        // The first argument is false here and true in updateOfflinePackage. A null result aborts.
        // An empty vector passes this check but returns false, because success is never set.
        Vector<AppDataPackage> appDataPackages = appInfo.getFilePackagesFiltered(false, isPremium);
        if (appDataPackages == null) {
            Log.w(TAG, "AppUpdateInfo did not contain any install files. Aborting.");
            return (false);
        }

        final StorageHelper sh = new StorageHelper(context);
        final File offlineRootDir = sh.getOfflineDir();

        try {
            // Existing offline content is wiped before anything is downloaded. A later download
            // failure therefore leaves no offline content at all.
            StorageHelper.deleteRecursive(offlineRootDir);
        } catch (IOException e) {
            Log.w(TAG, "Could not delete offline directory. message=" + e.getMessage());
        }

        // Packages are unpacked one after another into the same root, so later packages overwrite
        // files from earlier ones.
        for (AppDataPackage appDataPackage : appDataPackages) {
            downloadedFile = downloadOfflinePackage(cityId, appDataPackage);

            // Stops at the first failed download. Packages already unpacked stay in place with
            // their version saved.
            if (downloadedFile == null) {
                return (false);
            }

            Decompress d = new Decompress(cityId, downloadedFile, offlineRootDir);

            // Unpack
            if (d.unzip()) {
                Log.d(TAG, "OfflinePackage: Unzip successful to " + offlineRootDir);
                // The zip must be removed because downloadOfflinePackage resumes whenever a
                // non-empty contentpackage.zip exists. A leftover file would be taken as the
                // partial start of the next package.
                if (!downloadedFile.delete()) {
                    Log.e(TAG, "OfflineFile could not be deleted after unzip.");
                }
                // Overwritten on each pass, so the result reflects only the last package's version
                // save.
                success = sh.saveOfflineVersion(appDataPackage.versionId, appDataPackage.versionName);
            } else {
                Log.e(TAG, "OfflinePackage: Could not unzip package. Aborting");
                try {
                    // A failed unzip wipes the offline directory again, so no half-unpacked
                    // content is left behind.
                    StorageHelper.deleteRecursive(offlineRootDir);
                } catch (IOException e) {
                    Log.e(TAG, "Could not delete offline directory.", e);
                }
                return (false);
            }
        }

        return (success);
    }

    /**
     * Applies incremental packages on top of the existing offline content and falls back to a full
     * install when there is none. Returns true when there is nothing to update, and false on the
     * first failed download or unzip; packages applied before a failure stay applied.
     */
    public boolean updateOfflinePackage(final long cityId, final AppUpdateInfo appInfo, final boolean isPremium) {
        boolean success = false;
        File downloadedFile = null;
        JSONArray deleteFileArray;

        if (cityId == 0) {
            Log.e(TAG, "City not set. Aborting installation of offline package.");
            return (false);
        }

        // Unlike installOfflinePackage, a null package list counts as success here.
        Vector<AppDataPackage> appDataPackages = appInfo.getFilePackagesFiltered(true, isPremium);
        if (appDataPackages == null) {
            // only update, if set like so.
            Log.w(TAG, "AppUpdateInfo did not contain any updates. Aborting.");
            return (true);
        }

        final StorageHelper sh = new StorageHelper(context);
        final File offlineRootDir = sh.getOfflineDir();
        // listFiles returns null when the directory is missing or cannot be listed, so both cases
        // lead to a full install.
        final File[] offlineFiles = offlineRootDir == null ? null : offlineRootDir.listFiles();

        // For incremental installation, there need to be files to start from
        if (offlineFiles == null || offlineFiles.length == 0) {
            Log.w(TAG, "Offline dir does not exist or is empty. Will perform full install instead.");
            success = installOfflinePackage(cityId, appInfo, isPremium);
        } else {
            // The download directory also serves as scratch space for the extracted deleted.json.
            final File downloadRootDir = sh.getDownloadDir();

            for (AppDataPackage appDataPackage : appDataPackages) {
                downloadedFile = downloadOfflinePackage(cityId, appDataPackage);

                if (downloadedFile == null) {
                    return (false);
                }

                // Unpack delete information. If none is found, don't treat this as an error.
                Decompress d = new Decompress(cityId, downloadedFile, downloadRootDir);
                Log.d(TAG, "Unzipping delete info.");
                // unzip with a single name extracts only that entry. canRead then confirms that
                // the file actually arrived.
                File deleteFile = new File(downloadRootDir, "deleted.json");
                if (d.unzip("deleted.json") && deleteFile.canRead()) {
                    Log.d(TAG, "OfflinePackage: Unzip successful to " + downloadRootDir);
                } else {
                    Log.d(TAG, "OfflinePackage: Could not unzip delete info. Ignoring this.");
                }

                if (deleteFile.canRead()) {
                    try {
                        // Expected to be a JSON array of paths relative to the offline root, for
                        // example ["img/a.png"].
                        deleteFileArray = new JSONArray(sh.getFileContent(deleteFile));
                    } catch (JSONException e) {
                        Log.w(TAG, "Could not read list of files delete to delete. Not deleting any files but going on.");
                        // An unparsable list becomes an empty array, so the update continues
                        // without deleting anything.
                        deleteFileArray = new JSONArray();
                    }

                    for (int i = 0; i < deleteFileArray.length(); i++) {
                        try {
                            // Each entry is resolved against the offline root before the
                            // containment check.
                            File offlineFile = new File(offlineRootDir, (String) deleteFileArray.get(i));
                            // Entries that resolve outside the offline root, for example through
                            // "..", are skipped instead of deleted.
                            if (!isInsideDirectory(offlineRootDir, offlineFile)) {
                                Log.w(TAG, "Skipping file outside of offline directory: " + deleteFileArray.get(i));
                            } else if (offlineFile.delete()) {
                                Log.d(TAG, "Successfully deleted file " + offlineFile.getName());
                            } else {
                                Log.w(TAG, "Failed deleting file " + offlineFile.getName());
                            }
                        } catch (JSONException e) {
                            Log.w(TAG, "Unexpected error when deleting files during update.");
                        } catch (IOException e) {
                            Log.w(TAG, "Could not resolve path of file to delete during update.");
                        }
                    }
                    deleteFile.delete(); // a later package without delete info must not apply this list again
                }
                // A second pass over the same archive, this time into the offline root. Deletions
                // run first, so a file that is both listed and shipped in the package ends up
                // present.
                d = new Decompress(cityId, downloadedFile, offlineRootDir);
                Log.d(TAG, "Unzipping updated content files.");
                if (d.unzip(null, "deleted.json")) {  // unpack all but deleted.json
                    Log.d(TAG, "OfflinePackage: Unzip successful to " + offlineRootDir);
                    // Removing the zip prevents the next package's download from resuming on top
                    // of it.
                    if (!downloadedFile.delete()) {
                        Log.e(TAG, "OfflineFile could not be deleted after unzip.");
                    }
                    success = sh.saveOfflineVersion(appDataPackage.versionId, appDataPackage.versionName);
                } else {
                    Log.e(TAG, "OfflinePackage: Could not unzip offline data. Aborting");
                    // Returns without rolling back. Earlier packages in this loop are already
                    // applied and their versions saved.
                    return (false);
                }

            }
        }


        // Holds either the full-install result or the last package's saveOfflineVersion result.
        return success;
    }

    /**
     * Requests the product list from the API and returns the update info for this app.
     *
     * @return The AppUpdateInfo of this app, or null if it could not be loaded.
     */
    public AppUpdateInfo downloadAppUpdateInfo(final Long appId, boolean isPremium, boolean online, final String lastRealMediaVersion, String gcmRegId, boolean useExtendedTimeout) {
        BufferedReader buffreader;
        Gson gson;
        InputStream in;
        URI uri;
        String feedType;


        // A single Gson instance parses the ProductList below.
        gson = new Gson();

        try {
            feedType = isPremium ? "premium" : "free";

            // we request with uid OR gcm token
            String uid = null;
            String usesGcm = "0";
            // A non-empty GCM registration id is preferred and sets the gcm flag to "1". Otherwise
            // the installation id is sent and the flag stays "0".
            if (gcmRegId != null && !"".equalsIgnoreCase(gcmRegId)) {
                uid = gcmRegId;
                usesGcm = "1";
            } else {
                uid = Installation.id(context);  // usesGcm is "0"
            }

            // The array order must match the getParam indexes in buildEntityURL. A null
            // lastRealMediaVersion leaves out the from_version parameter.
            uri = buildEntityURL(AppUpdateInfo.class, new String[]{
                    Long.toString(appId),
                    lastRealMediaVersion,
                    feedType,
                    uid,
                    usesGcm,
                    online ? "true" : "false"
            });
            // A null uri from buildEntityURL throws NullPointerException here, which the handler
            // below catches.
            Log.i(TAG, "Querying product data from API with url: " + uri.toString());

            // Use extended timeouts if requested
            int connectTimeout = useExtendedTimeout ? 30000 : DEFAULT_CONNECT_TIMEOUT;
            // Extended timeouts are 30 s to connect and 50 s to read, against the 3 s and 5 s
            // defaults.
            int readTimeout = useExtendedTimeout ? 50000 : DEFAULT_READ_TIMEOUT;
            in = retrieveStream(uri, false, 0, connectTimeout, readTimeout);
            // retrieveStream returns null on failure. InputStreamReader then throws
            // NullPointerException, which the catch block below turns into a null result.
            buffreader = new BufferedReader(new InputStreamReader(in));

            ProductList productList = gson.fromJson(buffreader, ProductList.class);

            if (productList != null && productList.products != null) {

                // The first product whose internalId equals appIdentifier is returned; null
                // entries are skipped.
                for (AppUpdateInfo appInfo : productList.products) {
                    if (appInfo != null && appIdentifier.equals(appInfo.internalId)) {

                        Log.d(TAG, "Received DownloadInfo " + appInfo.toString());
                        return appInfo;
                    }
                }
                Log.i(TAG, "Received product list from server, but it contained no app update info for '" + appIdentifier + "' \u2013 maybe internal ids in app_config.xml and json response are not equal?");
            } else {
                Log.e(TAG, "List of AppUpdateInfo could not be retrieved.");
            }

            Log.e(TAG, "Could not find AppUpdateInfo for app with id " + appIdentifier);
            // Returned both when the list was missing and when no product matched.
            return (null);

        } catch (final NumberFormatException e) {
            // Every handled failure below ends in the null return at the end of the method.
            Log.e(TAG, "Illegal value in JSON. Message: " + e.getMessage());
        } catch (final MalformedURLException e) {
            Log.e(TAG, "Could not generate download url. Aborting.", e);
        } catch (final JsonSyntaxException e) {
            Log.e(TAG, "Malformed JSON, could not load data.", e);
        } catch (final IllegalStateException e) {
            Log.e(TAG, "Could not parse JSON ", e);
        } catch (final NullPointerException e) {
            Log.e(TAG, "Error while handling stream", e);
        }
        return (null);
    }

    public FreeAppsInternalIDsList requestFreeAppsInternalIDs() {

        try {
            // Plain concatenation, so baseURL must end with "/".
            final String urlString = this.baseURL + "free_products_internal_ids.json";

            Log.i(TAG, "Querying free apps from API with url: " + urlString);

            // A null stream makes InputStreamReader throw NullPointerException, which is logged
            // below and gives a null result.
            Reader reader = new BufferedReader(new InputStreamReader(retrieveStream(new URI(urlString))));
            final Gson gson = new Gson();

            FreeAppsInternalIDsList freeAppsInternalIDsList = gson.fromJson(reader,
                    FreeAppsInternalIDsList.class);

            // Gson returns null for an empty document, which also leads to the null return.
            if (freeAppsInternalIDsList != null)
                return freeAppsInternalIDsList;
            else
                Log.e(TAG, "List of free apps could not be retrieved.");

        } catch (final NumberFormatException e) {
            // ignored
        } catch (final JsonSyntaxException e) {
            // ignored
        } catch (final IllegalStateException e) {
            // ignored
        } catch (final NullPointerException e) {
            // Only stream and URI failures are logged; JSON and number errors are ignored without
            // a log entry. Every case returns null.
            Log.e(TAG, "Error while handling stream", e);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Malformed URI. Message=" + e.getMessage());
        }
        return (null);
    }


    /**
     * Downloads the file of an offline package, resuming a partial download if possible.
     *
     * @param appDataPackage The package to download
     */
    private File downloadOfflinePackage(final Long appId, final AppDataPackage appDataPackage) {
        File offlineFile = null;
        // The StorageHelper built with appId selects the download directory. The callers pass the
        // city id here.
        StorageHelper sh = new StorageHelper(context, appId);
        File downloadFolder = sh.getDownloadDir();

        // Without a folder, nothing is downloaded and null is returned.
        if (downloadFolder == null) {
            Log.e(TAG, "Download folder could not be get. Aborting download.");
        } else {
            if (!downloadFolder.exists()) {
                // A failed mkdirs is only logged. The FileOutputStream below then throws
                // FileNotFoundException, which is caught and gives null.
                if (!downloadFolder.mkdirs()) {
                    Log.e(TAG, "error creating download folder!");
                }
            }
            // The fixed file name means each download directory holds a single package download at
            // a time. The install methods delete it after unzipping.
            offlineFile = new File(downloadFolder, "contentpackage.zip");

            // If partial download is present already, try to continue
            long offset = 0;
            if (offlineFile.exists()) {
                // A non-empty file becomes the resume offset. A zero-length file is deleted and
                // the download starts from 0.
                offset = offlineFile.length();
                if (offset != 0) {
                    Log.d(TAG, "OfflineFile exists - previously downloaded " + StringUtils.humanReadableByteCount(offset, false) + ". Trying to resume download.");
                } else if (!offlineFile.delete()) {
                    Log.e(TAG, "Corrupt OfflineFile could not be deleted!");
                }

            }
            Log.d(TAG, "Using download file " + offlineFile);

            URI uri;
            try {
                uri = new URI(appDataPackage.url);
            } catch (URISyntaxException e) {
                Log.e(TAG, "Could not generate download url. Aborting.", e);
                return (null);
            }
            try {

                // First try to establish what the filesize is. If the server reports -1,
                // replace total byte count with the filesize we have from the AppUpdateInfo.

                OkHttpClient okHttpClient = new OkHttpClient();
                // A separate request reads only Content-Length; getContentLength connects
                // implicitly and returns -1 when the length is unknown.
                HttpURLConnection httpURLConnection = okHttpClient.open(uri.toURL());
                long contentLength = httpURLConnection.getContentLength();
                httpURLConnection.disconnect();

                long totalBytes = contentLength;
                if (contentLength == -1) {
                    // With the fallback size, neither the partial offset is checked nor the stored
                    // attempt size updated.
                    totalBytes = appDataPackage.filesize;
                    Log.d(TAG, "Could not retrieve filesize from server, falling back on AppUpdateInfo. [size=" + totalBytes + "]");
                } else {
                    Log.d(TAG, "Got filesize from server [size=" + totalBytes + "]");

                    // The partial file is discarded when it is already at least as large as the
                    // total, or when the server size differs from the size recorded at the last
                    // attempt. For example, if 10 MB was recorded, 4 MB is on disk and the server
                    // now reports 12 MB, the download restarts from 0.
                    if (offset != 0 && (offset >= totalBytes || totalBytes != PersistentStorageHandler.getLastDownloadAttemptFileSize(context))) {
                        // file has been changed since a download was partially aborted or is corrupt for some other reason.

                        offset = 0;
                        if (!offlineFile.delete()) {
                            Log.e(TAG, "Corrupt OfflineFile could not be deleted!");
                        }
                    }

                    // save filesize;
                    PersistentStorageHandler.saveLastDownloadAttemptFileSize(context, totalBytes);
                }


                // Nanoseconds; 1,000,000,000 ns limits progress events to one per second.
                final int INTERVAL = 1000000000; // 1s
                final byte data[] = new byte[1024];
                int count;
                int displayDownloadedBytes;
                InputStream input;
                long displayLastInterval = System.nanoTime();

                // Opens in append mode only when resuming; otherwise the file is truncated.
                FileOutputStream fos = new FileOutputStream(offlineFile, (offset > 0));
                // Requests the remaining bytes from the offset with long timeouts of 30 s and 50
                // s. A null stream makes input.read throw NullPointerException, which the generic
                // catch turns into null.
                input = retrieveStream(uri, false, offset, 30000, 50000);

                // Progress starts at the bytes already on disk. The int cast wraps for offsets
                // above Integer.MAX_VALUE bytes.
                displayDownloadedBytes = (int) offset;

                count = input.read(data);
                while (count != -1) {

                    // Check if download has been aborted by user
                    if (EventBus.getDefault().getStickyEvent(InstallCancellationEvent.class) != null) {
                        Log.i(TAG, "InstallCancellationEvent received, aborting download");
                        EventBus.getDefault().removeStickyEvent(InstallCancellationEvent.class);
                        EventBus.getDefault().postSticky(new InstallCancelledEvent());
                        input.close();
                        fos.close();
                        return null;
                    }

                    // Adds the buffer size rather than count, so the reported figure can exceed
                    // the bytes actually written.
                    displayDownloadedBytes += 1024;

                    if ((System.nanoTime() - displayLastInterval) >= INTERVAL) {  // display  each second
                        EventBus.getDefault().post(new InstallProgressEvent(appId, displayDownloadedBytes, totalBytes, "Downloading"));
                        displayLastInterval = System.nanoTime();
                    }

                    fos.write(data, 0, count);
                    count = input.read(data);
                }
                input.close();
                fos.close();

                if (offlineFile.exists()) {
                    Log.d(TAG, "OfflineFile downloaded successfully with " + StringUtils.humanReadableByteCount(offlineFile.length(), false) + " to " + offlineFile.getAbsolutePath());
                } else {
                    Log.e(TAG, "OfflineFile was downloaded but could not be found.");
                    offlineFile = null;
                }

            } catch (FileNotFoundException e) {
                // Raised, for example, when the download folder could not be created.
                Log.e(TAG, "File " + offlineFile.toString() + " not found");
                return (null);
            } catch (IOException e) {
                Log.e(TAG, "IOException while writing download file.", e);
                return (null);
            } catch (Exception e) {
                Log.e(TAG, "Exception occured on download.", e);
                return (null);
            }
        }
        // Null when no download folder was available or the file vanished after writing.
        return (offlineFile);
    }

    public JSONObject downloadJSONObject(String urlString, boolean useExtendedTimeout) {
        // Uses MAX_STALE_TIME, so cached responses up to 86400 s past expiry are accepted.
        return downloadJSONObject(urlString, MAX_STALE_TIME, useExtendedTimeout);
    }

    /**
     * Downloads the content of the provided url to a JSONObject.
     * If no data could be loaded or parsed, null is returned.
     *
     * @param urlString        The url to load from
     * @param cacheExpiration  For GETs, how fresh does the cache have to be to be used?
     *                         In seconds.
     * @param useExtendedDelay When dealing with potentially huge data downloads, increase timeout values
     * @return The downloaded JSONObject, or null on failure.
     */
    public JSONObject downloadJSONObject(String urlString, int cacheExpiration, boolean useExtendedDelay) {
        BufferedReader bufferedReader;
        Reader streamReader;

        try {
            // A GET through the Reader variant, so it is answered from the cache only when
            // offline. Extended delays are 9 s to connect and 15 s to read.
            streamReader = retrieveStream(new URI(urlString), Constants.HTTP_METHOD.GET, null, cacheExpiration, useExtendedDelay ? 9000 : DEFAULT_CONNECT_TIMEOUT, useExtendedDelay ? 15000 : DEFAULT_READ_TIMEOUT);
            // The Reader variant returns only a BufferedReader or null, so the cast holds. The
            // ClassCastException handler covers any other reader.
            bufferedReader = (BufferedReader) streamReader;
            final StringBuilder downloadBuilder = new StringBuilder();
            String inputStr;
            if (bufferedReader == null) {
                /*
                 * No data available - cache is empty, network is not available, etc.
                 */
                Log.e(TAG, "JSON object could not be loaded for url '" + urlString + "'");
                return (null);
            } else {

                // Each line is re-joined with "\n", so the original line terminators are not
                // preserved.
                while ((inputStr = bufferedReader.readLine()) != null) {
                    downloadBuilder.append(inputStr).append("\n");
                }
                Log.d(TAG, "Download completed " + downloadBuilder.toString());

                // The top level must be a JSON object; an array or other text throws JSONException
                // and the method returns null.
                return new JSONObject(downloadBuilder.toString());
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "Download url wrong. Message=" + e.getMessage());
        } catch (ClassCastException e) {
            Log.e(TAG, "Ooops.", e);
        } catch (IOException e) {
            Log.e(TAG, "Error converting result " + e.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
        }

        return (null);
    }


    // store a file to offline-storage.
    // an existing file is overwritten once it is older than MAX_STALE_TIME.
    public boolean getOnlineFileAndSave(String urlString, File targetFile) {

        String localVersion = null;
        try {

            // get local version
            StorageHelper sh = new StorageHelper(context);
            // The version name is read for the fixed id 1L. For example, with base ".../api/",
            // identifier <id>, version <v> and name "a.png", the next line builds
            // ".../system/version_zips/<id>_<v>/android/a.png".
            localVersion = sh.getOfflineVersionName(1L);

            // PATH: [api.url]/system/version_zips/[Cityname]_[Datum]/android/[imagefilename]
            // we have [api.url] in baseURL [Cityname]_[Datum] = internalappIdentifier_offlineapplvlversionlocal [imagefilename] yep
            urlString = baseURL.replace("/api/", "/system/version_zips/") + appIdentifier + "_" + localVersion + "/android/" + urlString;

            boolean fileExists = targetFile.exists();
            boolean fileIsExpired = false;

            // 1000 * MAX_STALE_TIME is 86,400,000 ms, which fits in an int. Files older than that
            // are downloaded again.
            if (fileExists && ((System.currentTimeMillis() - targetFile.lastModified()) > (1000 * MAX_STALE_TIME)))
                fileIsExpired = true;


            final URI uri;
            // When the file exists and is still fresh, nothing is downloaded and the method
            // returns false.
            if (!fileExists || fileIsExpired) {
                uri = new URI(urlString);
                // Goes through the HTTP cache with max-stale. A null stream makes
                // writeStreamToFile return false without touching the file.
                final InputStream in = retrieveStream(uri, true, 0);

                // create directories if not exists
                targetFile.getParentFile().mkdirs();  //mkDirs does not crash if dir exists

                boolean saved = writeStreamToFile(in, targetFile);

                // Success in the log is judged by file length, while the return value comes from
                // writeStreamToFile.
                Log.d(TAG, "caching image " + ((targetFile.length() > 0) ? "SUCCESS" : "FAIL") + ": " + urlString);
                return saved;
            }

        } catch (final URISyntaxException e) {
            Log.e(TAG, "getOnlineImage URISyntaxException: " + e.getMessage());
        } catch (NullPointerException e) {
            // Raised, for example, when targetFile has no parent directory.
            Log.e(TAG, "getOnlineImage NullPointerException: " + e.getMessage());
        }

        return false;
    }

    /**
     * Grabs an image from the API and stores it to the app cache. If it is
     * already in the cache, it is loaded from there.
     */
    public Bitmap getOnlineImage(String urlString, boolean cacheOnly) {

        try {
            // The cache file name is the escaped URL, so each URL maps to exactly one file.
            final File cacheFolder = new StorageHelper(context).getResponseCacheDir();
            File targetFile = new File(cacheFolder, escapedUrl(urlString));
            boolean fileExists = targetFile.exists();
            boolean fileIsExpired = false;

            if (fileExists && ((System.currentTimeMillis() - targetFile.lastModified()) > (1000 * MAX_STALE_TIME)))
                fileIsExpired = true;
            if (fileExists)
                Log.d(TAG, "image in cache" + ((fileIsExpired) ? " but expired" : "") + ": " + urlString);

            final URI uri;
            // With cacheOnly set, the network is skipped even for an expired or missing file.
            if ((!fileExists || fileIsExpired) && !cacheOnly) {
                uri = new URI(urlString);
                final InputStream in = retrieveStream(uri, true, 0);

                // If no stream arrives, the existing file is left untouched and its expired copy
                // is still decoded below.
                writeStreamToFile(in, targetFile);
                Log.d(TAG, "caching image " + ((targetFile.length() > 0) ? "SUCCESS" : "FAIL") + ": " + urlString);
            }
            // decodeFile returns null when the file is missing or not a decodable image.
            return BitmapFactory.decodeFile(targetFile.getAbsolutePath());

        } catch (final URISyntaxException e) {
            Log.e(TAG, "getOnlineImage URISyntaxException: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "getOnlineImage NullPointerException: " + e.getMessage());
        }
        return null;
    }

    /**
     * Write an input stream to a file.
     *
     * @param in         The inputstream to read. Stream is closed afterwards. If null, the target file is left as it is.
     * @param targetFile The target file, will be created or overwritten
     * @return <code>true</code> if the whole stream was written to the file.
     */
    private static boolean writeStreamToFile(InputStream in, File targetFile) {
        // A null stream returns false before the target file is opened, so existing content
        // survives.
        if (in == null)
            return false;
        OutputStream out = null;
        try {
            // Truncates any existing file, so a failure midway leaves a partial file.
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;

            while ((length = in.read(buffer)) != -1)
                out.write(buffer, 0, length);
            out.flush();
            return true;

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Both streams are closed whatever the outcome, once the input stream is known to be
            // non-null.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * escape the url to be used as a local file name
     *
     * @param urlString The url to create a file-name from
     * @return A string that is usable a local file name for this file.
     */
    private static String escapedUrl(String urlString) {
        return (urlString.replace("/", "-").replace(".", "-").replace(":", "-"));
    }

    /**
     * Returns the locale for this device. Only "de" or "en" for the backend.
     *
     * @return de or en for the api.
     */
    public static String getLocale() {
        String lang;
        final Locale current = Locale.getDefault();
        // Decides by the device's country rather than its language: German set in Austria gives
        // "en", and English set in Germany gives "de".
        if (current.getISO3Country().equals("DEU")) {
            lang = "de";
        } else {
            lang = "en";
        }
        return lang;
    }


}
