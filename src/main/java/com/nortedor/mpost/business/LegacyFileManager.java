/*
 * Keeps two external-storage folders stocked with files named after the last segment of a URI: a
 * work folder, and a SiteData folder inside it. Missing files are downloaded over HTTP from the
 * configured server or from an S3 bucket. Files already present get a fresh modification time, so
 * the two-day age cleanups pass them over. Mandatory site files are the distinct image URLs read
 * from three database tables, and the configured logo URL is added to them as "useful".
 * cleanSiteDirectory keeps files whose names appear in that useful list, whatever their age.
 */
package com.nortedor.mpost.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.nortedor.mpost.aws.AWSManager;
import com.nortedor.mpost.aws.AWSToken;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mview.business.Application;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LegacyFileManager {

	// ********************************************************************************************
	// Pseudo-public methods
	// ********************************************************************************************

	public static boolean ensureAndPokeSiteFile(String uri){
		return LegacyFileManager.ensureAndPokeFile(uri, LegacyFileManager.getSiteDirectory());
	}

	public static boolean ensureAndPokeWorkFile(String uri){
		return LegacyFileManager.ensureAndPokeFile(uri, LegacyFileManager.getWorkDirectory());
	}//ensureAndPokeWorkFile

	/**
	 * Unlike the HTTP variants, the whole uri is used as the S3 object key; only its filename
	 * segment names the local copy.
	 */
	public static boolean ensureAndPokeAwsWorkFile(String uri){
		return LegacyFileManager.ensureAndPokeAwsFile(uri, LegacyFileManager.getWorkDirectory());
	}//ensureAndPokeAwsWorkFile




	/**
	 * Deletes every plain file in the site folder, regardless of age or usefulness, unlike
	 * cleanSiteDirectory.
	 */
	public static void clearSiteFiles(){

		File[] files = null;

		File dir = LegacyFileManager.getSiteDirectory();
		if (dir != null) files = dir.listFiles();
		if (files == null) return;
		for (File file : files) if (file.isFile()) file.delete();

	}//clearSiteFiles



	public static void cleanSiteDirectory(){

		File[] files = null;

		File dir = LegacyFileManager.getSiteDirectory();
		if (dir != null) files = dir.listFiles();
		if (files == null) return;

		// 2*24*60*60*1000 = 172,800,000 ms, which still fits in int arithmetic, so the subtraction
		// does not overflow.
		long threshold = System.currentTimeMillis() - (2 * 24 * 60 * 60 * 1000); //Older than 2 days -> Wipe.

		List<String> usefulFiles = getSiteUsefulFileNames();
		for (File file : files) {
			if (file.isFile() == false) continue;
			// Any file poked through ensureAndPokeFile in the last two days has a recent
			// modification time and survives here.
			if (file.lastModified() >= threshold) continue;
			// Compared by bare file name, the same name ensureAndPokeFile stores each URI under.
			if (usefulFiles.contains(file.getName())) continue;
			file.delete();
		}

	}//cleanSiteDirectory




	public static boolean ensureMandatorySiteFiles(){

		boolean brc = true;

		List<String> urIs = getSiteMandatoryFileURLs();
		for (String uri : urIs){
			// Stops at the first failed URL, so the URLs after it are not fetched on this pass.
			if (LegacyFileManager.ensureAndPokeSiteFile(uri) == false){ brc = false; break; } //Not user interactive -> Fail silent.
		}//for uri

		return brc;
	}//ensureMandatorySiteFiles




	public static void cleanWorkDirectory(){

		File[] files = null;

		File dir = LegacyFileManager.getWorkDirectory();
		if (dir != null) files = dir.listFiles();
		// SiteData sits inside this folder, but isFile skips it, so site files are only cleaned by
		// cleanSiteDirectory.
		if (files != null) {

			long threshold = System.currentTimeMillis() - (2 * 24 * 60 * 60 * 1000); //Older than 2 days -> Wipe.

			for (File file : files) {
				if (file.isFile() == false) continue;
				if (file.lastModified() >= threshold) continue;
				file.delete();
			}
		}

		// Runs even when the work folder is unavailable.
		Application.cleanWorkDirectory(ApplicationServer.getApplicationContext());

	}//cleanWorkDirectory




	/**
	 * A null content or empty name is ignored; an existing file of the same name is replaced.
	 */
	public static void saveWorkFile(String name, byte[] content){
		if (content == null) return;
		if (Tools.Strings.isEmpty(name)) return;

		File dir = LegacyFileManager.getWorkDirectory();
		File file = new File(dir, name);
		if (file.exists()) file.delete();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(content, 0, content.length);
			// Write or close failures are swallowed; the finally call still closes the stream when
			// write throws.
			fos.close();
		} catch (Exception exc){ /* Silent. */} finally { closeQuietly(fos); }

	}//saveWorkFile




	public static Bitmap getSitePicture(String uri){
		return LegacyFileManager.getLocalPicture(uri, LegacyFileManager.getSiteDirectory());
	}//getSitePicture

	public static File getSiteFile(String uri){
		return LegacyFileManager.getLocalFile(uri, LegacyFileManager.getSiteDirectory());
	}//getSiteFile




	public static Bitmap getWorkPicture(String uri){
		return LegacyFileManager.getLocalPicture(uri, LegacyFileManager.getWorkDirectory());
	}//getWorkPicture




	public static File getWorkDirectory(){ return getDirectory("mPost"); }




	public static File getSiteDirectory(){ return getDirectory("mPost/SiteData"); }




	/**
	 * Deletes camera files modified within the last five seconds, and only when the
	 * CLEAR_PICTURE_AFTER_CAPTURE setting is true.
	 */
	public static void clearPictureAfterCapture(Context context){

		boolean shouldClear = Repository.getConfigurationManager()
				.getBoolean(context, "CLEAR_PICTURE_AFTER_CAPTURE");

		if (shouldClear == false) return;

		File[] files = null;

		File dir = getPictureDirectory();
		if (dir != null) files = dir.listFiles();
		if (files == null) return;

		long threshold = System.currentTimeMillis() - 5000; //Newer than 5 seconds -> Wipe.

		for (File file : files) {
			if (file.isFile() == false) continue;
			// With "now" at 10,000 ms the threshold is 5,000: a file stamped 7,000 is deleted, and
			// one stamped 5,000 is kept.
			if (file.lastModified() <= threshold) continue;
			file.delete();
		}

	}//clearPictureAfterCapture




	/**
	 * Only the logo is facultative, and a failure to fetch it is ignored.
	 */
	public static void pokeFacultativeSiteFiles(){ pokeLogo(); }





	// ********************************************************************************************
	// Implementation
	// ********************************************************************************************

	private static File getPictureDirectory(){

		// Unlike getDirectory, this never creates the folder; a missing DCIM/Camera folder yields
		// null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) return null;
		String path = Tools.Strings.combine(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), "Camera", "/");
		File dir = new File(path);
		if (dir.exists() == false || dir.isDirectory() == false) return null;
		return dir;
	}//getPictureDirectory




	private static List<String> getSiteUsefulFileNames(){

		List<String> files = new ArrayList<String>();

		List<String> urIs = getSiteUsefulFileURLs();
		for (String uri : urIs){
			// Reduces each URL to the file name it is cached under; empty names and repeats are
			// dropped.
			uri = Tools.URLs.getUriFilename(uri);
			if (Tools.Strings.isEmpty(uri)) continue;
			if (files.contains(uri)) continue;
			files.add(uri);
		}//for uri

		return files;
	}//getSiteUsefulFileNames




	/**
	 * Merges the three query results in order, skipping empty values and duplicates across tables.
	 */
	private static List<String> getSiteMandatoryFileURLs(){

		Context context = ApplicationServer.getApplicationContext();

		List<String> urIs = new ArrayList<String>();
		List<String> values = null;
		Iterator<String> it = null;
		String value = null;

		values = DataContext.getStringsBySql(context, "SELECT DISTINCT Data FROM EventField WHERE FieldType='ImageCanvas'");
		it = values.iterator();
		while (it.hasNext()){
			value = it.next();
			if (Tools.Strings.isEmpty(value)) continue;
			if (urIs.contains(value)) continue;
			urIs.add(value);
		}//while

		values = DataContext.getStringsBySql(context, "SELECT DISTINCT ImageCanvasUrl FROM VisitCustomField");
		it = values.iterator();
		while (it.hasNext()){
			value = it.next();
			if (Tools.Strings.isEmpty(value)) continue;
			if (urIs.contains(value)) continue;
			urIs.add(value);
		}//while

		values = DataContext.getStringsBySql(context, "SELECT DISTINCT ImageUrl FROM Map");
		it = values.iterator();
		while (it.hasNext()){
			value = it.next();
			if (Tools.Strings.isEmpty(value)) continue;
			if (urIs.contains(value)) continue;
			urIs.add(value);
		}//while

		return urIs;
	}//getSiteMandatoryFileURLs




	private static List<String> getSiteUsefulFileURLs(){

		// The mandatory list is freshly built on each call, so appending the logo here leaves
		// later calls untouched.
		List<String> urIs = getSiteMandatoryFileURLs();

		Context context = ApplicationServer.getApplicationContext();

		String value = null;

		value = Repository.getConfigurationManager().getString(context, "LOGO_URL");
		if (Tools.Strings.isEmpty(value) == false) if (urIs.contains(value) == false) urIs.add(value);

		return urIs;
	}//getSiteUsefulFileURLs




	/**
	 * Builds the path from the external storage root plus name plus "/". A plain file sitting at
	 * that path is deleted and replaced by a directory. Returns null when storage is unmounted,
	 * the delete or mkdirs fails, or the folder is not writable.
	 */
	private static File getDirectory(String name){

		File components = null;

		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status) == false) return null;

		String path = Tools.Strings.combine(Environment.getExternalStorageDirectory().getPath(), name, "/");
		components = new File(path);
		if (components.exists() && components.isDirectory() == false){
			if (components.delete() == false) return null;
			components = new File(path);
		}
		if (components.exists() == false && components.mkdirs() == false) return null;

		if (components.canWrite() == false) return null;

		return components;
	}//getDirectory




	/**
	 * Looks only in the local cache and never downloads; returns null when the file is absent.
	 */
	private static File getLocalFile(String uri, File dir){
		String filename = Tools.URLs.getUriFilename(uri);
		if (Tools.Strings.isEmpty(filename) || dir == null) return null;
		File file = new File(dir, filename);
		if (file.exists()) return file;
		return null;
	}//getLocalFile




	private static Bitmap getLocalPicture(String uri, File dir){

		Bitmap picture = null;

		String filename = Tools.URLs.getUriFilename(uri);
		if (Tools.Strings.isEmpty(filename) || dir == null) return picture;
		File file = new File(dir, filename);
		if (file.exists()){
			// On OutOfMemoryError, runs a GC and retries the decode once; a second
			// OutOfMemoryError propagates to the caller.
			try{
				picture = BitmapFactory.decodeFile(file.getPath());
			}catch (OutOfMemoryError oom){
				System.gc();
				picture = BitmapFactory.decodeFile(file.getPath());
			}
			// A file that cannot be decoded is deleted, so the next ensureAndPoke call downloads
			// it afresh.
			if (picture == null) file.delete();
		}//file.exists

		return picture;
	}//getLocalPicture




	/**
	 * Returns true for a file already present, otherwise the download result; a failed download
	 * returns false.
	 */
	private static boolean ensureAndPokeFile(String uri, File dir){

		boolean brc = false;

		String filename = Tools.URLs.getUriFilename(uri);
		if (Tools.Strings.isEmpty(filename) || dir == null) return brc;
		File file = new File(dir, filename);
		if (file.exists()){ //File present -> Dusty, not necessarily useful.
			// Marks the file as recently used so the two-day cleanups keep it.
			file.setLastModified(System.currentTimeMillis()); //Anti-clean-up logic.
			brc = true;
		} else {
			String absoluteURL = getAbsoluteUrl(uri);

			String message = "Loading " + Tools.Strings.emptyIfNull(absoluteURL);
			Repository.getMobileGuardManager().trace(message);

			brc = Tools.URLs.downloadFile(absoluteURL, file);
		}

		return brc;
	}//ensureAndPokeFile




	/**
	 * Passes the path through getRelativePath for "Report", "Legacy", "Beta" and the configured
	 * ServerBase, in that order. The result is then joined with ServerHost and ServerBase by
	 * getAbsolutePath.
	 */
	private static String getAbsoluteUrl(String relativePath) {
		Context context = ApplicationServer.getApplicationContext();
		ConfigurationManager configurationManager = Repository.getConfigurationManager();

		String serverHost = configurationManager.getString(context, "ServerHost");
		String serverBase = configurationManager.getString(context, "ServerBase");

		String absoluteUrl = relativePath;
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, "Report");
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, "Legacy");
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, "Beta");
		absoluteUrl = Tools.URLs.getRelativePath(absoluteUrl, serverBase);

        return Tools.URLs.getAbsolutePath(absoluteUrl, serverHost, serverBase);
	}




	private static boolean ensureAndPokeAwsFile(String uri, File dir){

		boolean brc = false;

		String filename = Tools.URLs.getUriFilename(uri);
		if (Tools.Strings.isEmpty(filename) || dir == null) return brc;
		File file = new File(dir, filename);
		if (file.exists()){ //File present -> Dusty, not necessarily useful.
			file.setLastModified(System.currentTimeMillis()); //Anti-clean-up logic.
			brc = true;
		} else {
			String message = "Loading from AWS " + Tools.Strings.emptyIfNull(uri);

			Repository.getMobileGuardManager().trace(message);

			AWSToken token = null;
			FileOutputStream fileOutputStream = null;
			S3ObjectInputStream s3is = null;
			try {
				Context context = ApplicationServer.getApplicationContext();

				token = AWSManager.getToken();
				// Without a token or context nothing is created locally and the finally block has
				// nothing to close.
				if (token == null || context == null) return false;

				// The local file is opened before the S3 request, so a failure at any later step
				// leaves a partial file that the catch block removes.
				fileOutputStream = new FileOutputStream(file);
				ConfigurationManager configurationManager = Repository.getConfigurationManager();
				String bucketName = configurationManager.getString(context, "AWSVideoBucket");
				Region regionNortedorS3 = Region.getRegion(configurationManager.getString(context, "AwsRegion"));

				BasicAWSCredentials credentials = new BasicAWSCredentials(token.getAccessKeyID(), token.getSecretKey());
				// Falls back to US_EAST_1 when the AwsRegion setting yields no region.
				AmazonS3Client s3Client = new AmazonS3Client(credentials, ((regionNortedorS3 == null) ? Region.getRegion(Regions.US_EAST_1) : regionNortedorS3));

				S3Object o = s3Client.getObject(bucketName, uri);
				s3is = o.getObjectContent();

				// Copies in 4 KB chunks until read returns 0 or -1.
				byte[] read_buf = new byte[1024*4];
				int read_len = 0;
				while ((read_len = s3is.read(read_buf)) > 0) fileOutputStream.write(read_buf, 0, read_len);
				fileOutputStream.flush();

				fileOutputStream.close();

				brc = true;
			}catch (Exception exc){
				// brc is set only after a successful close, so any exception here deletes the
				// partial file and a later call retries instead of treating it as present.
				if (brc == false){
					closeQuietly(fileOutputStream);
					file.delete(); //Clean fail.
				}
			} finally {
				// Also runs after a successful close; closing again is harmless and any error is
				// swallowed.
				closeQuietly(fileOutputStream);
				closeQuietly(s3is);
			}
		}

		return brc;
	}//ensureAndPokeAwsFile

	/**
	 * Null-tolerant close that swallows exceptions, so it can run in finally blocks after an
	 * earlier close.
	 */
	private static void closeQuietly(Closeable c){
		if (c == null) return;
		try { c.close(); } catch (Exception exc){ /* Silent. */ }
	}//closeQuietly




	private static void pokeLogo(){
		Context context = ApplicationServer.getApplicationContext();
		String uri = Repository.getConfigurationManager().getString(context, "LOGO_URL");
		if (Tools.Strings.isEmpty(uri) == true) return; //Not appropriate value -> Do nothing.
		ensureAndPokeSiteFile(uri); //Not user interactive -> Fail silent.
	}//pokeLogo




	/**
	 * Static-only class; the constructor is private so instances cannot be made.
	 */
	private LegacyFileManager(){}

}//LegacyFileManager
