/*
 * Keeps two folders under the app's private files area, a work folder and a site folder nested
 * inside it, and manages the files downloaded into them. The ensure methods download a file only
 * when no local copy with its name exists; otherwise they refresh its modified time. The clean
 * methods delete files untouched for two days, so refreshing keeps files in use alive. Site and
 * work files come from the configured server, while the AWS variant reads work files from an S3
 * bucket. Pictures are decoded from the local copies, and files in a legacy external-storage
 * folder can be copied in and removed.
 */
package com.nortedor.mpost.business;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.nortedor.mpost.aws.AWSManager;
import com.nortedor.mpost.aws.AWSToken;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileManager {

	public static boolean ensureAndPokeSiteFile(Context context, String relativeUrl){
		return ensureAndPokeFile(context, relativeUrl, FileManager.getSiteDirectory(context));
	}

	public static boolean ensureAndPokeWorkFile(Context context, String relativeUrl){
		return ensureAndPokeFile(context, relativeUrl, FileManager.getWorkDirectory(context));
	}

	/**
	 * Unlike the site and work variants, this reads from the S3 bucket rather than the server, and
	 * it ignores the DISABLE_FILE_CHECK setting.
	 */
	public static boolean ensureAndPokeAwsWorkFile(Context context, String relativeUrl){
		return ensureAndPokeAwsFile(context, relativeUrl, FileManager.getWorkDirectory(context));
	}

	/**
	 * Deletes every plain file in the site folder, whatever its age and whether or not it is still
	 * referenced; subfolders are left in place.
	 */
	public static void clearSiteFiles(Context context){
		File dir = FileManager.getSiteDirectory(context);
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null){
			for (File file : files)
				if (file.isFile())
					file.delete();
		}
	}

	public static void cleanSiteDirectory(Context context){
		File dir = FileManager.getSiteDirectory(context);
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null){
			// Two days in milliseconds: 2 * 24 * 3600 * 1000 = 172,800,000, which fits in an int.
			// A file is deleted only when it is older than this and its name is not among those
			// the database or the logo setting still refer to.
			long timeLimit = (new Date()).getTime() - 2 * 24 * 3600 * 1000;
			List<String> usefulFiles = FileManager.getSiteUsefulFileNames(context);
			for (File file : files)
				if (file.isFile() && file.lastModified() < timeLimit && !usefulFiles.contains(file.getName()))
					file.delete();
		}
	}

	/**
	 * Fetches or refreshes each URL the database references and returns false at the first
	 * failure, leaving the remaining URLs unfetched. The visiting order comes from a HashSet and
	 * is not fixed.
	 */
	public static boolean ensureMandatorySiteFiles(Context context){
		boolean success = true;
		for(String url : FileManager.getSiteMandatoryFileURLs(context)){
			if(!FileManager.ensureAndPokeSiteFile(context, url)){
				Log.d("FileManager", "ensureMandatorySiteFiles: " + url);
				success = false;
				break;
			}
		}
		return success;
	}

	public static void cleanWorkDirectory(Context context){
		File dir = FileManager.getWorkDirectory(context);
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null){
			// Same two-day rule as the site clean, but with no exception for useful names. Only
			// top-level files are deleted, so the SiteData subfolder inside the work folder is not
			// touched.
			long timeLimit = (new Date()).getTime() - 2 * 24 * 3600 * 1000;
			for (File file : files)
				if (file.isFile() && file.lastModified() < timeLimit)
					file.delete();
		}
	}

	@SuppressWarnings("deprecation")
	public static void copyFromLegacyWorkDirectory(Context context){
		// Copies the old external mPost folder into the private work folder, and only when read
		// permission is granted.
		File legacyDir = FileManager.getLegacyWorkDirectory();
		if (legacyDir != null){
			if (Tools.Android.Permission.check(context, Manifest.permission.READ_EXTERNAL_STORAGE))
				Tools.Files.recursiveCopyDirectoryFiles(legacyDir, FileManager.getWorkDirectory(context));
		}
	}

	@SuppressWarnings("deprecation")
	public static void removeLegacyWorkDirectory(Context context){
		// Does nothing without write permission, and any error while deleting is swallowed.
		File legacyDir = FileManager.getLegacyWorkDirectory();
		if (legacyDir != null){
			if (Tools.Android.Permission.check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				try { Tools.Files.recursiveDeleteDirectory(legacyDir); }
				catch(Exception ex){ /* */ }
		}
	}

	@SuppressWarnings("deprecation")
	private static File getLegacyWorkDirectory(){
		// Returns the external mPost path whenever the volume is mounted, without checking that
		// the folder exists. Returns null when the volume is not mounted or building the path
		// throws.
		File directory = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			try{
				File root = Environment.getExternalStorageDirectory();
				String path = Tools.Strings.combine(root.getPath(), "mPost", "/");
				directory = new File(path);
			}
			catch(Exception ignore){ /* */ }
		}
		return directory;
	}

	public static void saveWorkFile(Context context, String name, byte[] data){
		// Does nothing for null data or an empty name. An existing file with that name is deleted
		// first, and write errors are swallowed, so callers get no failure signal.
		if (data != null && !Tools.Strings.isEmpty(name)){
			File dir = FileManager.getWorkDirectory(context);
			File file = new File(dir, name);
			if (file.exists())
				file.delete();
			FileOutputStream stream = null;
			try{
				stream = new FileOutputStream(file);
				stream.write(data, 0, data.length);
				stream.close();
			}
			catch (Exception ignore){
				try{ if (stream != null) stream.close(); }
				catch (Exception ignored){ /* */ }
			}
		}
	}

	public static void deleteWorkFile(Context context, String filename){
		if (!Tools.Strings.isEmpty(filename)){
			File dir = FileManager.getWorkDirectory(context);
			File file = new File(dir, filename);
			if (file.exists())
				file.delete();
		}
	}

	public static Bitmap getSitePicture(Context context, String relativeUrl){
		// 2000 by 2000 are the bounds passed on to the bitmap decoder.
		int width = 2000;  // 2K
		int height = 2000; // idem
		return FileManager.getSitePicture(context, relativeUrl, width, height);
	}

	public static Bitmap getSitePicture(Context context, String relativeUrl, int width, int height){
		File dir = FileManager.getSiteDirectory(context);
		return FileManager.getLocalPicture(relativeUrl, dir, width, height);
	}

	public static File getSiteFile(Context context, String relativeUrl){
		File dir = FileManager.getSiteDirectory(context);
		return FileManager.getLocalFile(relativeUrl, dir);
	}

	public static Bitmap getWorkPicture(Context context, String relativeUrl){
		File dir = FileManager.getWorkDirectory(context);
		int width = 2000;  // 2K
		int height = 2000; // idem
		return FileManager.getLocalPicture(relativeUrl, dir, width, height);
	}

	public static File getWorkDirectory(Context context){
		return FileManager.getDirectory(context, "mPost");
	}

	public static File getSiteDirectory(Context context){
		// The site folder lies inside the work folder, at files dir + mPost/SiteData.
		return FileManager.getDirectory(context, "mPost/SiteData");
	}

	@SuppressWarnings("deprecation")
	public static void clearPictureAfterCapture(Context context){
		// Acts only on Android 9 (API 28) and older, and only when the CLEAR_PICTURE_AFTER_CAPTURE
		// setting is on and write permission is granted.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
			if(Repository.getConfigurationManager().getBoolean(context, "CLEAR_PICTURE_AFTER_CAPTURE"))
				if(Tools.Android.Permission.check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					File directory = FileManager.getPictureDirectory();
					File[] files = directory != null ? directory.listFiles() : null;
					if(files != null){
						// Deletes files in DCIM/Camera modified within the last 5,000 ms. For
						// example, a file stamped 3 s ago is removed and one stamped 6 s ago is
						// kept.
						long timeLimit = (new Date()).getTime() - 5 * 1000;
						for(File file : files)
							if(file.isFile() && file.lastModified() > timeLimit)
								file.delete();
					}
				}
	}

	public static void pokeFacultativeSiteFiles(Context context){
		// The logo is optional, so its download result is not checked.
		FileManager.pokeLogo(context);
	}

	@SuppressWarnings("deprecation")
	private static File getPictureDirectory(){
		File directory = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
			path = Tools.Strings.combine(path, "Camera", "/");
			directory = new File(path);
			// Returns null unless DCIM/Camera exists as a folder.
			if(!directory.exists() || !directory.isDirectory())
				directory = null;
		}
		return directory;
	}

	private static List<String> getSiteUsefulFileNames(Context context){
		// Reduces the useful URLs to distinct, non-empty file names, the form in which files are
		// stored locally and compared by cleanSiteDirectory.
		List<String> names = new ArrayList<String>();
		for(String url : FileManager.getSiteUsefulFileURLs(context)){
			String name = Tools.URLs.getUriFilename(url);
			if(!Tools.Strings.isEmpty(name) && !names.contains(name))
				names.add(name);
		}
		return names;
	}

	private static List<String> getSiteMandatoryFileURLs(Context context){
		Set<String> set = new HashSet<String>();
		// Gathers image URLs from six tables. The HashSet drops duplicates and empty values are
		// skipped; a new ArrayList is returned so callers may add to it.
		final String[] mandatoryUrlQueries = new String[]{
			"SELECT DISTINCT Data FROM EventField WHERE FieldType='ImageCanvas'",
			"SELECT DISTINCT ImageCanvasUrl FROM VisitCustomField",
			"SELECT DISTINCT ImageUrl FROM Map",
			"SELECT DISTINCT PictureUrl FROM CampaignIcon",
			"SELECT DISTINCT ImageUrl FROM CampaignMap",
			"SELECT DISTINCT PhotoUrl FROM CampaignElement"
		};
		for(String sql : mandatoryUrlQueries)
			for(String url : DataContext.getStringsBySql(context, sql))
				if(!Tools.Strings.isEmpty(url))
					set.add(url);
		return new ArrayList<String>(set);
	}

	private static List<String> getSiteUsefulFileURLs(Context context){
		// Adds the configured logo URL to the mandatory URLs, at most once.
		List<String> urls = FileManager.getSiteMandatoryFileURLs(context);
		String url = Repository.getConfigurationManager().getString(context, "LOGO_URL");
		if(!Tools.Strings.isEmpty(url) && !urls.contains(url))
			urls.add(url);
		return urls;
	}

	private static File getDirectory(Context context, String path){
		if (context == null)
			return null;
		File ret = null;
		// Builds files dir + path. A plain file in the way is deleted and replaced by a folder,
		// missing folders are created, and the folder is returned only if writable. Returns null
		// when the context is null or any step fails.
		String full = Tools.Strings.combine(context.getFilesDir().getPath(), path, "/");
		File localDir = new File(full);
		if (localDir.exists() && !localDir.isDirectory()){
			if (!localDir.delete())
				return null;
			localDir = new File(full);
		}
		if(!localDir.exists())
			if (!localDir.mkdirs())
				return null;
		if (localDir.canWrite())
			ret = localDir;
		return ret;
	}

	private static File getLocalFile(String url, File directory){
		// Files are keyed only by the name getUriFilename returns, so two URLs giving the same
		// name share one local file.
		String filename = Tools.URLs.getUriFilename(url);
		File file = !Tools.Strings.isEmpty(filename) && directory != null ? new File(directory, filename) : null;
		return file != null && file.exists() ? file : null;
	}

	private static Bitmap getLocalPicture(String url, File directory, int width, int height){
		String filename = Tools.URLs.getUriFilename(url);
		File file = !Tools.Strings.isEmpty(filename) && directory != null ? new File(directory, filename) : null;
		Bitmap bitmap = null;
		if (file != null && file.exists()){
			// On OutOfMemoryError the heap is collected and decoding is retried once; a second
			// error propagates to the caller.
			try{ bitmap = Tools.Bitmaps.decodeFile(file, width, height); }
			catch (OutOfMemoryError ignore){
				System.gc();
				bitmap = Tools.Bitmaps.decodeFile(file, width, height);
			}
			// A file that cannot be decoded is deleted, so the next ensure call downloads it
			// again.
			if (bitmap == null)
				file.delete();
		}
		return bitmap;
	}

	private static boolean ensureAndPokeFile(Context context, String relativeUrl, File directory){
		String name = Tools.URLs.getUriFilename(relativeUrl);
		if (!Tools.Strings.isEmpty(name) && directory != null){
			boolean ready = false;
			File file = new File(directory, name);
			if (file.exists()){
				// Refreshing the modified time keeps the file past the two-day clean-up.
				file.setLastModified(System.currentTimeMillis());
				ready = true;
			}
			else{
				String absoluteUrl = FileManager.getAbsoluteUrl(context, relativeUrl);
				String trace = "Loading " + Tools.Strings.emptyIfNull(absoluteUrl);
				Repository.getMobileGuardManager().trace(trace);
				ready = Tools.URLs.downloadFile(absoluteUrl, file);
			}
			// With DISABLE_FILE_CHECK set, this reports success even when the file is missing or
			// its download failed.
			ready = ready || SettingsManager.is(context, "DISABLE_FILE_CHECK");
			return ready;
		}
		return false;
	}

	private static String getAbsoluteUrl(Context context, String relativeUrl){
		ConfigurationManager configurationManager = Repository.getConfigurationManager();
		String serverHost = configurationManager.getString(context, "ServerHost");
		String serverBase = configurationManager.getString(context, "ServerBase");
		String absoluteUrl = relativeUrl;
		// Passes the URL through getRelativePath with Report, Legacy, Beta and the server base in
		// turn, then joins the result to the configured host and base.
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, "Report");
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, "Legacy");
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, "Beta");
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, serverBase);
		absoluteUrl = Tools.URLs.getAbsolutePath(absoluteUrl, serverHost, serverBase);
		return absoluteUrl;
	}

	private static boolean ensureAndPokeAwsFile(Context context, String relativeUrl, File directory){
		String name = Tools.URLs.getUriFilename(relativeUrl);
		if (!Tools.Strings.isEmpty(name) && directory != null){
			boolean ready = false;
			File file = new File(directory, name);

			if (!file.exists()){
				String trace = "Loading from AWS " + Tools.Strings.emptyIfNull(relativeUrl);
				Repository.getMobileGuardManager().trace(trace);
				FileOutputStream oStream = null;
				S3ObjectInputStream is = null;
				try {
					AWSToken token = AWSManager.getToken();
					// Returns false before the output file is created, so no empty file is left
					// behind when there is no token or context.
					if (token == null || context == null)
						return ready;

					oStream = new FileOutputStream(file);
					ConfigurationManager configurationManager = Repository.getConfigurationManager();
					String bucketName = configurationManager.getString(context, "AWSVideoBucket");
					String regionName = configurationManager.getString(context, "AwsRegion");
					Region region = Region.getRegion(regionName);
					AWSCredentials session = new BasicAWSCredentials(token.getAccessKeyID(), token.getSecretKey());
					// Falls back to US_EAST_1 when the configured region name yields no Region. A
					// configured endpoint then overrides the client's default.
					AmazonS3 amazonS3 = new AmazonS3Client(session, region != null ? region : Region.getRegion(Regions.US_EAST_1));
					String endpoint = configurationManager.getString(context, "AwsS3Endpoint");
					if (!Tools.Strings.isEmpty(endpoint)) amazonS3.setEndpoint(endpoint);
					// The relative URL is used as the object key in the configured bucket.
					S3Object object = amazonS3.getObject(bucketName, relativeUrl);
					is = object.getObjectContent();
					byte[] buffer = new byte [4096];
					int iread;
					// Copies in 4,096-byte chunks until read returns 0 or -1.
					while ((iread = is.read(buffer)) > 0){
						oStream.write(buffer, 0, iread);
					}
					oStream.flush();
					oStream.close();
					ready = true;
				}
				catch (Exception exc){
					ready = false;
					// The partial file is deleted on any failure, so a later call retries the
					// download instead of treating the file as present.
					file.delete();
				}
				finally {
					// Closing here releases both streams on every path, including the early return
					// and exceptions.
					try { if (is != null) is.close(); } catch (Exception ignore){ /* */ }
					try { if (oStream != null) oStream.close(); } catch (Exception ignore){ /* */ }
				}
			}
			else {
				file.setLastModified(System.currentTimeMillis());
				ready = true;
			}

			return ready;
		}
		return false;
	}

	private static void pokeLogo(Context context){
		String logoUrl = Repository.getConfigurationManager().getString(context, "LOGO_URL");
		if(!Tools.Strings.isEmpty(logoUrl))
			FileManager.ensureAndPokeSiteFile(context, logoUrl);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// DUMMY CONSTRUCTOR
	////////////////////////////////////////////////////////////////////////////////////////////////////

	private FileManager() { /* dummy constructor */ }

}
