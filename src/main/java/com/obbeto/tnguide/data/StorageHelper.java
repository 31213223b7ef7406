package com.obbeto.tnguide.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.obbeto.tnguide.helpers.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Resolves per-package storage paths under the app's external files dir and reads and writes the
 * offline package's version file. Every directory lookup first checks that external storage is
 * mounted and writable, and returns null when it is not.
 */
public class StorageHelper
{
	
	private static final String TAG = StorageHelper.class.getName();

	private Context context;
	private long internalId;

	/**
	 * This field holds only the most recent receiver, so each start call replaces it and stop
	 * unregisters just that one.
	 */
	BroadcastReceiver mExternalStorageReceiver;

	boolean mExternalStorageAvailable = false;

	boolean mExternalStorageWriteable = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The Android context, a class with Android capabilities like an
	 *            Activity.
	 */
	public StorageHelper(Context context)
	{
		this.context = context;
		// The default id 1 places this helper's files in "offline/1".
		this.internalId = 1;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The Android context, a class with Android capabilities like an
	 *            Activity.
	 * @param internalId
	 *            The InternalId of the package to be used.
	 */
	public StorageHelper(Context context, long internalId)
	{
		this.context = context;
		this.internalId = internalId;
	}

	void updateExternalStorageState()
	{
		String state = Environment.getExternalStorageState();
		mExternalStorageAvailable = mExternalStorageWriteable = true;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else
		{
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		handleExternalStorageState(mExternalStorageAvailable,
				mExternalStorageWriteable);
	}

	void startWatchingExternalStorage(Context context)
	{
		mExternalStorageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.i(TAG, "Storage: " + intent.getData());
				updateExternalStorageState();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		context.registerReceiver(mExternalStorageReceiver, filter);
		// This runs after registering so the flags are set before the caller reads them; waiting
		// for a broadcast would leave them stale.
		updateExternalStorageState();
	}

	public void stopWatchingExternalStorage()
	{
		try {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; this logs it instead of propagating.
		context.unregisterReceiver(mExternalStorageReceiver);
		}
		catch(IllegalArgumentException e)
		{
			Log.e(TAG, "stopWatchingExternalStorage error: " + e.getMessage());
		}
	}

	/**
	 * Handles whatever you need to do with the state of external storage.
	 * 
	 * @param externalStorageAvailable
	 *            Whether or not you can access external storage at all.
	 * @param externalStorageWriteable
	 *            Whether or not you can write to external storage.
	 */
	private void handleExternalStorageState(boolean externalStorageAvailable,
			boolean externalStorageWriteable)
	{
		Log.d(TAG, "Status of external storage changed to available="
				+ externalStorageAvailable + ",writeable="
				+ externalStorageWriteable);
	}

	/**
	 * Get the directory to store download packages.
	 * 
	 * @return The directory as a {@code File}.
	 */
	public File getDownloadDir()
	{
		File file = null;
		// This registers the receiver and refreshes the flags synchronously, so the check below
		// sees the current mount state.
		startWatchingExternalStorage(context);
		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			file = context
					.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		} else
		{
			Log.e(TAG,
					"External Storage is not present. Can't use Download dir.");
		}
		stopWatchingExternalStorage();
		return file;
	}

	/**
	 * Gets the directory of the current offline package.
	 * 
	 * @return The directory as a {@code File}.
	 */
	public File getOfflineDir()
	{
		return getOfflineDir(null);
	}

	/**
	 * Gets the offline dir for a specific package specified by its InternalId.
	 * 
	 * @param internalId
	 *            The InternalId of the package to be used. If it is omitted the
	 *            InternalId of this helper is used.
	 * @return The offline dir as a {@code File}.
	 */
	public File getOfflineDir(Long internalId)
	{
		File file = null;
		if (internalId == null)
		{
			internalId = this.internalId;
		}

		startWatchingExternalStorage(context);
		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			String path = "offline";

			// For multiple Downloads a subfolder gets needed
			if (internalId > 0)
			{
				path += File.separator + internalId;
			}

			file = new File(context.getExternalFilesDir(null), path);

			// The directory is created as a side effect of the lookup, so a non-null result does
			// not mean a package was downloaded. The .nomedia marker is added only when this call
			// created it.
			if (!file.exists())
			{
				if (file.mkdirs())
				{
					hideFromScanner(file);
				}
			}

			Log.d(TAG, "Using offline dir: " + file);
		} else
		{
			Log.e(TAG,
					"External Storage is not present. Can't use Download dir.");
		}
		stopWatchingExternalStorage();
		return file;
	}

	/**
	 * Get the download cache dir to store the http cache responses in.
	 * 
	 * @return The cache directory as a {@code File}.
	 */
	public File getResponseCacheDir()
	{
		File cacheDir = null;
		File offlineDir = getOfflineDir();
		
		if (offlineDir == null)
		{
			Log.w(TAG, "Could not get offlineDir for getCacheDir");
		} else
		{
			// Konstruktor (abstract pathName, String child)
			cacheDir = new File(offlineDir, "response_cache");

			if (!cacheDir.exists())
			{
				startWatchingExternalStorage(context);
				if (cacheDir.mkdirs())
				{
					hideFromScanner(cacheDir);
				}
				stopWatchingExternalStorage();
			}
		}
		return cacheDir;
	}

	/**
	 * This hides files from the Android media scanner by adding a .nomediafile.
	 * 
	 * @param directory
	 *            The directory to add this .nomedia file to.
	 */
	private void hideFromScanner(File directory)
	{
		if (directory.isDirectory())
		{
			File hideFile = new File(directory, ".nomedia");
			try
			{
				if (!hideFile.createNewFile())
				{
					Log.e(TAG, "Could not hide files from Media scanner.");
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "Could not hide files from Media scanner.");
			}
		}
	}

	/**
	 * Gets the file of an image asset y the filename. If not available it will
	 * return the file.
	 * 
	 * @param itemPath
	 *            The filename of the image asset to present.
	 * @return The {@code File} of the image asset.
	 */
	public File getImageAsset(String itemPath)
	{
		File offlineDir = getOfflineDir();
		File imageFile = null;

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get assetsDir for getImageAsset");
		} else
		{
			File imgDir = null;

			// Get the density of current device and decide if hdpi-images shall
			// be used.
			try
			{
				float density = context.getResources().getDisplayMetrics().density;
				// A density of 1.5 is the Android hdpi bucket. Tablets take the hdpi folder
				// regardless of density.
				boolean useHdpi = density >= 1.5 ? true : false;

				boolean isTablet = AndroidUtils.isTabletDevice(context);

				if (useHdpi || isTablet)
				{
					File hdpiDir = new File(offlineDir, "imgs-hdpi");

					// This only checks that the hdpi folder is readable. A file missing from it
					// falls back to "imgs" below.
					if (hdpiDir.canRead())
					{
						imgDir = new File(offlineDir, "imgs-hdpi");
					}
				}

			} catch (ClassCastException e)
			{
				Log.w(TAG, "Context was not an activity. Defaulting to standard subfolder. [message="
						+ e.getMessage() + "]");
			}

			// If no specific folder was set
			if (imgDir == null)
			{
				imgDir = new File(offlineDir, "imgs");
			}

			// First try to use the new directory structure
			imageFile = new File(imgDir, itemPath);

			// If not readable, use the old directory structure
			if (!imageFile.canRead())
			{
				imageFile = new File(offlineDir, "imgs" + File.separator
						+ itemPath);
			}

			Log.d(TAG, "Built image asset path: " + imageFile.getPath());
		}

		return imageFile;
	}

	/**
	 * Gets the file of a video asset by its filename.
	 * 
	 * @param itemPath
	 *            The filename of the video to be returned.
	 * @return The {@code File} of the video asset.
	 */
	public File getVideoAsset(String itemPath)
	{
		File offlineDir = getOfflineDir();
		File videoFile = null;

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get assetsDir for getVideoAsset");
		} else
		{
			File videoDir = new File(offlineDir, "videos");
			// The path is built without checking that the file exists.
			videoFile = new File(videoDir, itemPath);
			Log.d(TAG, "Built video asset path: " + videoFile.getPath());
		}

		return videoFile;
	}

	/**
	 * Gets the file of a audio asset by its filename.
	 * 
	 * @param itemPath
	 *            The filename of the audio file to be returned.
	 * @return The {@code File} of the audio asset.
	 */
	public File getAudioAsset(String itemPath)
	{
		File offlineDir = getOfflineDir();
		File audioFile = null;

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get assetsDir for getAudioAsset");
		} else
		{
			File audioDir = new File(offlineDir, "audio");

			audioFile = new File(audioDir, itemPath);

			Log.d(TAG, "Built audio asset path: " + audioFile.getPath());
		}

		return audioFile;
	}
	
	/**
	 * Checks whether a file is listed in the files.json of the offline dir.
	 * 
	 * @param fileRelativePath
	 *            The relative path of the file to look up.
	 * @return TRUE if files.json contains the path.
	 */
	public boolean checkFileExistsInData(String fileRelativePath) {
		File offlineDir = getOfflineDir();
		File file = new File(offlineDir,"files.json");
		if(file.exists())
		{
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(in);
				StringBuilder sb = new StringBuilder();
				char[] inputBuffer = new char[2048];
				int count;
				while((count = isr.read(inputBuffer)) != -1)
				{
					// Append the chars read so far to the builder
				    sb.append(inputBuffer, 0, count);
				}
			    
			    String readString = sb.toString();
				JSONObject files = new JSONObject(readString);
				Log.d("FILEEXISTS",files.has(fileRelativePath) + "");
				// Only top-level keys of files.json count. A missing file, a read error or invalid
				// JSON all give false.
				return files.has(fileRelativePath);
			} catch (Exception e) {
				
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
			
		}
		return false;
	}

	/**
	 * Gets the file of a file asset by its filename.
	 * 
	 * @param itemPath
	 *            The filename of the file to be returned.
	 * @return The {@code File} of the file asset.
	 */
	public File getFileAsset(String itemPath) {
		File offlineDir = getOfflineDir();
		File rawFile = null;

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get assetsDir for getFileAsset");
		} else
		{
			// itemPath is resolved directly under the package folder, with no type-specific
			// subfolder.
			rawFile = new File(offlineDir, itemPath);
			Log.d(TAG, "Built file asset path: " + rawFile.getPath());
		}

		return rawFile;
	}


	/**
	 * Saves a version id and its public version name to a file in the offline dir.
	 * 
	 * @param version
	 *            The version id to save as a {@code Long}.
	 * @param publicVersion
	 *            The version name to save as a {@code String}.
	 * @return TRUE when the version was saved successfully.
	 */
	public boolean saveOfflineVersion(Long version, String publicVersion)
	{
		boolean success = false;
		File offlineDir = getOfflineDir();

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get offlineDir for saveOfflineVersion");
		} else
		{
			File vFile = new File(offlineDir, ".version");

			FileWriter vWriter = null;
			try
			{
				vWriter = new FileWriter(vFile);
				// File format is "<id> ### <name>", or just "<id>" when the name is null or empty;
				// loadVersionInfo splits on the same separator.
				vWriter.write(version.toString());

				if (publicVersion != null && !"".equals(publicVersion))
				{
					vWriter.write(" ### ");
					vWriter.write(publicVersion);
				}
				success = true;
			} catch (FileNotFoundException e)
			{
				Log.e(TAG, "VersionFile not found.");
			} catch (IOException e)
			{
				Log.e(TAG, "VersionFile could not be read.");
			} finally
			{
				if (vWriter != null)
				{
					try
					{
						// FileWriter buffers, so the data is only on disk once close succeeds. The
						// return inside finally overrides success.
						vWriter.close();
					} catch (IOException ingore)
					{
						// A failed close means the version was not saved
						return false;
					}
				}
			}

			if (success)
			{
				Log.d(TAG, "Wrote version '" + version + "' to file.");
			}
		}
		return success;
	}

	/**
	 * Reads the version id from the version file in the offline dir.
	 * 
	 * @param internalId
	 *            The InternalId of the package to be used. If it is omitted the
	 *            InternalId of this helper is used.
	 * @return The version id as a {@code Long} or NULL if no offline version
	 *         could be identified.
	 */
	public Long getOfflineVersionId(Long internalId)
	{
		if(internalId == null)
		{
			internalId = this.internalId;
		}
		String id = loadVersionInfo(internalId, true);

		Long longId = null;
		try
		{
			// An absent file or non-numeric text leaves the result null.
			longId = Long.valueOf(id);
		} catch (NumberFormatException e)
		{
		} catch (NullPointerException e)
		{
			// Leave NULL
		}

		return longId;
	}

	/**
	 * Reads the public version name from the version file in the offline dir.
	 * 
	 * @param internalId
	 *            The InternalId of the package to be used. If it is omitted the
	 *            InternalId of this helper is used.
	 * @return The version name as a {@code String} or NULL if no offline
	 *         version could be identified.
	 */
	public String getOfflineVersionName(Long internalId)
	{
		if(internalId == null)
		{
			internalId = this.internalId;
		}
		return loadVersionInfo(internalId, false);
	}

	/**
	 * Loads the version id or the public version name from the version file in
	 * the offline dir.
	 * 
	 * @param returnFirstParam
	 *            FALSE to return the public version name. TRUE to load the
	 *            version id.
	 * @return The version id or the version name as a {@code String}, or NULL
	 *         if no offline version could be identified.
	 */
	private String loadVersionInfo(Long internalId, boolean returnFirstParam)
	{
		String returnParam = null;
		File offlineDir = getOfflineDir(internalId);

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get offlineDir for getOfflineVersion");
		} else
		{
			File vFile = new File(offlineDir, ".version");

			BufferedReader vReader = null;
			try
			{
				vReader = new BufferedReader(new FileReader(vFile));
				// Only the first line of the file is read.
				String version = vReader.readLine();

				if (version != null && !"".equals(version))
				{
					Log.d(TAG, "Read version from file :" + version);

					String versionName = null;

					if (version.contains(" ### "))
					{
						// A limit of 2 keeps a name that itself contains " ### " intact, e.g. "12
						// ### a ### b" gives id "12" and name "a ### b".
						String[] versions = version.split(" ### ", 2);
						version = versions[0];
						versionName = versions[1];
					}

					if (returnFirstParam)
					{
						returnParam = version;
					} else
					{
						returnParam = versionName;
					}
				}
			} catch (FileNotFoundException e)
			{
				Log.i(TAG, "VersionFile not found.");
			} catch (IOException e)
			{
				Log.e(TAG, "VersionFile could not be read.");
			} finally
			{
				if (vReader != null)
				{
					try
					{
						vReader.close();
					} catch (IOException e)
					{
						Log.e(TAG,
								"Could not close filehandler on version file. [message="
										+ e.getMessage() + "]");
					}
				}
			}
		}
		return returnParam;
	}

	/**
	 * Checks whether the offline package has been installed and seems valid.
	 * 
	 * @return TRUE if the package could be identified as good.
	 */
	public boolean isOfflineInstalled()
	{

		return isOfflineInstalled(null);

	}

	/**
	 * Checks whether a specific offline package (identified by its InternalId)
	 * has been installed and seems valid.
	 * 
	 * @return TRUE if the package could be identified as good.
	 */
	public boolean isOfflineInstalled(Long internalId)
	{
		boolean shallUseOfflineVerion = true;
		File offlineDir = getOfflineDir(internalId);

		// Determine if the offline package has been downloaded and extracted.

		boolean offlineVersionIdExists = false;
		boolean offlineDirExists = false;
		boolean offlineDirHasContent = false;

		// The version file must parse to a numeric id, not merely exist.
		if (getOfflineVersionId(internalId) != null)
		{
			offlineVersionIdExists = true;
		}

		if (offlineDir != null)
		{
			offlineDirExists = true;
		}

		// A freshly created dir already holds the .nomedia marker, so at least two entries are
		// needed to count as content. A dir with only .nomedia is treated as not installed.
		if (offlineDirExists && offlineDir.listFiles().length > 1)
		{
			offlineDirHasContent = true;
		}

		// The offline package is only good if all conditions are met.
		if (!offlineVersionIdExists || !offlineDirExists || !offlineDirHasContent)
		{
			shallUseOfflineVerion = false;	
		}

		// Log outcome for debugging.
		Log.d(TAG,
				"offlineVersionIdExists=" + offlineVersionIdExists
						+ " offlineDirExists=" + offlineDirExists
						+ " offlineDirHasContent=" + offlineDirHasContent);

		return shallUseOfflineVerion;
	}

	/**
	 * Compares two versions to identify whether the new version is newer than
	 * the saved in the offline file.
	 * 
	 * @param webVersion
	 *            The current version as read from web.
	 * @return TRUE if the web version is newer.
	 */
	public boolean isOfflineVersionOutdated(long internalId, Float webVersion)
	{
		boolean outdated = false;
		// This compares the public version name (the part after " ### "), not the version id. The
		// name is parsed as a float; a name that is not a number counts as unknown, as a missing one.
		String offlineVersionName = getOfflineVersionName(internalId);
		Float currentOfflineVersion = null;
		try
		{
			currentOfflineVersion = offlineVersionName != null ? Float.valueOf(offlineVersionName) : null;
		} catch (NumberFormatException e)
		{
			// Leave NULL
		}

		if (currentOfflineVersion != null && webVersion != null)
		{
			Log.v(TAG, "isOfflineVersionOutdated: "
					+ webVersion + ">"
					+ currentOfflineVersion + " = "
					+ (webVersion.compareTo(currentOfflineVersion)));

			// Decimal comparison means "1.10" reads as 1.1, so a web version of 1.9 counts as
			// newer.
			if (webVersion.compareTo(currentOfflineVersion) > 0)
			{
				outdated = true;
			}
		}

		return outdated;
	}

	/**
	 * Deletes the offline package with a specific InternalId.
	 * 
	 * @param internalId
	 *            The InternalId of the package to be used. If it is omitted the
	 *            InternalId of this helper is used.
	 * @return TRUE when the package was deleted.
	 */
	public boolean deleteOfflinePackage(Long internalId)
	{
		boolean deleted = false;

		// With an id of zero or below this resolves to the shared "offline" folder, so every
		// numbered package under it is deleted too.
		File offlineDir = getOfflineDir(internalId);

		if (offlineDir == null)
		{
			Log.d(TAG, "Could not get offlineDir for deleteOfflinePackage");
		} else
		{
			try
			{
				StorageHelper.deleteRecursive(offlineDir);
				deleted = true;
			} catch (IOException e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
		return deleted;
	}

	/**
	 * Deletes a file or a directory with all its content.
	 * 
	 * @param f
	 * @throws IOException
	 */
	public static void deleteRecursive(File f) throws IOException
	{
		if (f == null)
		{
			Log.d(TAG, "deleteRecursive: File = null, can't be deleted.");
		} else if (!f.exists())
		{
			Log.d(TAG, "deleteRecursive: File does not exist, can't be deleted.");
		} else
		{
			// Children are removed first because File.delete fails on a non-empty directory.
			if (f.isDirectory())
			{
				for (File c : f.listFiles())
					deleteRecursive(c);
			}
			// The first failed delete throws, leaving the rest of the tree in place. A null or
			// missing file is only logged, not treated as an error.
			if (!f.delete())
				throw new IOException("Failed to deleteRecursive file: " + f);
		}
	}
	
	public String getFileContent(File file)
	{
		String toReturn = null;
		StringBuilder buffer = new StringBuilder();

		BufferedReader vReader = null;
		try
		{
			vReader = new BufferedReader(new FileReader(file));
			String line = vReader.readLine();
			while (line != null)
			{
				// readLine strips line terminators, so lines are joined with no separator. An
				// empty file gives "" rather than null.
				buffer.append(line);
				line = vReader.readLine();
			}
			toReturn = buffer.toString();

			
		} catch (FileNotFoundException e)
		{
			Log.e(TAG, "File not found. Path=" + file.getAbsolutePath());
			toReturn = null;
		} catch (IOException e)
		{
			Log.e(TAG, "Could not read file. Path=" + file.getAbsolutePath());
			toReturn = null;
		} finally
		{
			if (vReader != null)
			{
				try
				{
					vReader.close();
				} catch (IOException e)
				{
					Log.e(TAG,
							"Could not close filehandler on file. [message="
									+ e.getMessage() + "]");
				}
			}
		}
		
		return toReturn;
	}

}
