/*
 * Keeps a local file cache under the app's internal files directory, in mPost and its subfolder
 * mPost/SiteData. Files are downloaded only when absent; an existing file is instead touched so
 * its modification time is refreshed. The prune methods delete files untouched for over two days,
 * except that SiteData keeps any file whose name matches an image URL stored in the database or
 * the configured logo URL. Downloading, pruning and lookups all match cached files to URLs by the
 * URL's file-name segment alone, so two URLs with the same last segment share one cached file. The
 * remaining methods decode cached files into bitmaps and save raw data under mPost.
 */
package app.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import app.db.DatabaseManager;
import app.util.BitmapUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public final class FileCache {

    // region FileOperations

    /**
     * Pobiera listę URLi zdjęć/ikon/map z bazy danych aby zweryfikować, które pliki należy zachować.
     */
    public static ArrayList getImageUrls(Context context) {
        // URLs are unioned across six tables and blanks are dropped. The returned list has no
        // defined order.
        HashSet uniqueUrls = new HashSet();
        
        // Lista zapytań SQL pobierających URL-e z różnych tabel
        String[] queries = {
            "SELECT DISTINCT Data FROM EventField WHERE FieldType='ImageCanvas'",
            "SELECT DISTINCT ImageCanvasUrl FROM VisitCustomField",
            "SELECT DISTINCT ImageUrl FROM Map",
            "SELECT DISTINCT PictureUrl FROM CampaignIcon",
            "SELECT DISTINCT ImageUrl FROM CampaignMap",
            "SELECT DISTINCT PhotoUrl FROM CampaignElement"
        };

        for (String sql : queries) {
            ArrayList list = DatabaseManager.queryStrings(context, sql, null);
            for (Object urlObj : list) {
                String url = (String) urlObj;
                if (!StringUtils.isEmpty(url)) {
                    uniqueUrls.add(url);
                }
            }
        }
        return new ArrayList(uniqueUrls);
    }

    /**
     * Usuwa stare pliki z katalogu mPost (starsze niż 2 dni).
     */
    public static void deletePostFiles(Context context) {
        File dir = getOrCreateDirectory(context, "mPost");
        File[] files = (dir != null) ? dir.listFiles() : null;
        if (files != null) {
            // The cutoff is now minus 2 × 24 × 3,600,000 ms. A file last modified 49 hours ago is
            // older than the cutoff and is deleted, while one modified 47 hours ago is kept.
            long oneHour = 3600000L;
            long twoDays = 24 * oneHour * 2; // 172 800 000 ms
            long cutoff = new Date().getTime() - twoDays;

            for (File file : files) {
                // isFile skips subdirectories, so the SiteData folder inside mPost survives this
                // sweep.
                if (file.isFile() && file.lastModified() < cutoff) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Usuwa stare pliki z katalogu SiteData (starsze niż 2 dni), ale zachowuje używane w bazie.
     */
    public static void deleteMfwFiles(Context context) {
        File dir = getOrCreateDirectory(context, "mPost/SiteData");
        File[] files = (dir != null) ? dir.listFiles() : null;

        if (files != null) {
            long oneHour = 3600000L;
            long twoDays = 24 * oneHour * 2; // 172 800 000 ms
            long cutoff = new Date().getTime() - twoDays;

            ArrayList allowedFileNames = new ArrayList();
            // Pobierz wszystkie URL-e używane w bazie
            ArrayList urls = getImageUrls(context);
            
            // Dodaj LOGO_URL jeśli istnieje, to ją też zachowaj
            String logoUrl = ServiceLocator.persistentConfig.readString(context, "LOGO_URL");
            if (!StringUtils.isEmpty(logoUrl)) {
                if (!urls.contains(logoUrl)) {
                    urls.add(logoUrl);
                }
            }

            for (Object urlObj : urls) {
                String url = (String) urlObj;
                String fileName = StringUtils.fileNameOf(url);
                if (!StringUtils.isEmpty(fileName) && !allowedFileNames.contains(fileName)) {
                    allowedFileNames.add(fileName);
                }
            }

            for (File file : files) {
                // A file is deleted only when it is both older than the cutoff and unreferenced.
                // Recently touched files survive even when no URL refers to them.
                if (file.isFile() && 
                    file.lastModified() < cutoff && 
                    !allowedFileNames.contains(file.getName())) 
                {
                    file.delete();
                }
            }
        }
    }

    /**
     * Pobiera plik z sieci (jeśli nie istnieje lokalnie) i aktualizuje datę modyfikacji (touch).
     */
    public static boolean downloadFileIfMissing(Context context, String url, File directory) {
        String fileName = StringUtils.fileNameOf(url);
        // An unusable URL or a missing directory reports failure without touching the network.
        if (StringUtils.isEmpty(fileName) || directory == null) {
            return false;
        }

        File file = new File(directory, fileName);

        // Touching an existing file refreshes its age, so the two-day prune in deleteMfwFiles and
        // deletePostFiles will not remove it soon after use.
        if (file.exists()) {
            //The file should be downloaded only once.
            //It is considered up-to-date if it exists locally
            file.setLastModified(System.currentTimeMillis());
        }
        else {

            PrefStore prefStore = ServiceLocator.persistentConfig;
            String ServerHost = prefStore.readString(context, "ServerHost");
            String ServerBase = prefStore.readString(context, "ServerBase");

            String Report = "Report";
            String legacy = "Legacy";
            String sAppBetaFileSuffix = "Beta";
            String sForceUrl = url;
            String loadUrl = StringUtils.appendSegment(sForceUrl, Report);
            loadUrl = StringUtils.appendSegment(loadUrl, legacy);
            loadUrl = StringUtils.appendSegment(loadUrl, sAppBetaFileSuffix);
            loadUrl = StringUtils.appendSegment(loadUrl, ServerBase);

            if (loadUrl != null) {
                // A leading "~" marks a server-relative path. It is rebuilt as ServerHost,
                // ServerBase and the remaining path joined with "/"; a missing host or base is
                // treated as empty.
                if (loadUrl.startsWith("~")) {
                    // "~" oznacza ścieżkę względną wobec serwera
                    String relativePath = loadUrl.substring(1);
                    loadUrl = StringUtils.joinWith(ServerHost == null ? "" : ServerHost, ServerBase == null ? "" : ServerBase, "/");
                    loadUrl = StringUtils.joinWith(loadUrl, relativePath, "/");
                }
            }
            String message = "Loading ".concat(loadUrl != null ? loadUrl : "");
            ServiceLocator.syncInfo.log(message);
            HttpURLConnection c = null;
            FileOutputStream fos = null;
            InputStream inputStream = null;
            try {
                // The response status is not checked here. HttpURLConnection throws from
                // getInputStream on error statuses, which sends the request into the catch block.
                URL u = new URL(loadUrl);
                int outputSize;
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.setDoInput(true);
                c.connect();

                /**
                 * The buffer size
                 */
                outputSize = 1024 * 4;

                /**
                 * Create the output stream to store the downloaded file to
                 */
                fos = new FileOutputStream(file);

                //Get the inputStream of the incoming connection
                inputStream = c.getInputStream();

                /**
                 * Create a buffer with size "outputSize"
                 */
                byte[] buffer = new byte[outputSize];
                int readLast = 0;

                //While there are bytes available to read, fill the buffer
                while ((readLast = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, readLast);
                }
                fos.close();
                inputStream.close();
                c.disconnect();

            } catch (Exception e) {
                // Deleting the partial file lets a later call retry, since existing files are
                // never downloaded again.
                String path = file.getPath();
                try {
                    file = new File(path);
                    boolean res = file.exists();
                    if (res) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    // ignore
                }

                // With DISABLE_FILE_CHECK present, a failed download still reports success, so
                // ensureMandatorySiteFiles keeps going.
                if (ServiceLocator.persistentConfig.
                        hasKey(context, "DISABLE_FILE_CHECK")) return true;
                return false;
            } finally {
                // Reached on both success and failure, so streams and the connection are released
                // even when the copy loop throws.
                closeQuietly(fos);
                closeQuietly(inputStream);
                if (c != null) {
                    c.disconnect();
                }
            }


        }
        return true;
    }

    public static boolean ensureSiteFile(Context context, String url) {
        File directory = getOrCreateDirectory(context, "mPost/SiteData");
        return downloadFileIfMissing(context, url, directory);
    }

    public static boolean ensurePostFile(Context context, String url) {
        File directory = getOrCreateDirectory(context, "mPost");
        return downloadFileIfMissing(context, url, directory);
    }

    /**
     * Stops at the first URL that cannot be ensured and returns false. Files already fetched or
     * touched before that point stay in place.
     */
    public static boolean ensureMandatorySiteFiles(Context context) {
        ArrayList urls = getImageUrls(context);
        for (Object urlObj : urls) {
            String url = (String) urlObj;
            if (!ensureSiteFile(context, url)) {
                Log.d("FileManager", "ensureMandatorySiteFiles: " + url);
                return false;
            }
        }
        return true;
    }
    // endregion


    // region ImageStorage
    /**
     * Pobiera lub tworzy katalog w wewnętrznej pamięci aplikacji.
     */
    public static File getOrCreateDirectory(Context context, String folderName) {
        // Returns null if there is no context, if a plain file at the path cannot be removed, or
        // if the directory cannot be created or is not writable. Callers must handle null.
        if (context == null) {
            return null;
        }

        // Budowanie ścieżki
        String path = StringUtils.joinWith(
                context.getFilesDir().getPath(),
                folderName,
                "/"
        );

        File directory = new File(path);

        // Jeśli istnieje, ale nie jest katalogiem (jest plikiem), spróbuj go usunąć.
        if (directory.exists() && !directory.isDirectory()) {
            if (!directory.delete()) {
                return null;
            }
            directory = new File(path);
        }

        // Tworzenie katalogu, jeśli nie istnieje.
        if (!directory.exists() && !directory.mkdirs()) {
            return null; // Failed to create directory
        }

        if (!directory.canWrite()) {
            return null; // Brak uprawnień do zapisu
        }

        return directory;
    }

    /**
     * Pobiera katalog mPost w pamięci zewnętrznej (karty SD).
     */
    public static File getExternalPostDirectory() {
        File directory = null;
        // When external storage is not mounted, null is returned. The mPost path is built but
        // never created or checked for existence.
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isMounted) {
            try {
                directory = Environment.getExternalStorageDirectory();
                String path = StringUtils.joinWith(
                        directory.getPath(),
                        "mPost",
                        "/"
                );
                directory = new File(path);
            } catch (Exception e) {
                // Ignorowanie błędów storage
            }
        }
        return directory;
    }

    /**
     * A pure lookup: it returns the SiteData file for the URL's file name, or null when nothing is
     * cached. It never downloads.
     */
    public static File getCachedSiteFile(Context context, String config) {
        File directory = getOrCreateDirectory(context, "mPost/SiteData");
        String fileName = StringUtils.fileNameOf(config);
        if (!StringUtils.isEmpty(fileName)&& (directory != null)) {
            File file = new File(directory, fileName);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }


    public static Bitmap loadPostBitmap(Context context, String sKey) {
        File directory = getOrCreateDirectory(context, "mPost");
        return loadCachedBitmap(sKey, directory);
    }

    public static Bitmap loadCachedBitmap(String afile, File directory) {
        String fileName = StringUtils.fileNameOf(afile);
        if (StringUtils.isEmpty(fileName) || (directory == null)) {
            return null;
        }

        File file = new File(directory, fileName);
        if (!file.exists()) {
            return null;
        }

        Bitmap eventImage = null;
        try {
            // After an OutOfMemoryError the decode is retried once following a GC request. A
            // second OutOfMemoryError propagates to the caller.
            eventImage = BitmapUtils.decodeFile(file, 2000, 2000);
        } catch (OutOfMemoryError oom) {
            System.gc();
            eventImage = BitmapUtils.decodeFile(file, 2000, 2000);
        }

        // A file that cannot be decoded is deleted, so the next downloadFileIfMissing fetches it
        // again instead of treating it as up to date.
        if (eventImage == null) {
            file.delete();
        }

        return eventImage;
    }

    public static void savePostFile(Context context, String fileName, byte[] data) {
        if ((data == null) || StringUtils.isEmpty(fileName)) {
            return;
        }

        File directory = getOrCreateDirectory(context, "mPost");
        // The name is used as given, not reduced by fileNameOf, and any existing file is replaced.
        // A write failure is swallowed and can leave a partial file behind.
        File file = new File(directory, fileName);
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data, 0, data.length);
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Null-safe close that swallows exceptions, so one failing stream cannot stop the remaining
     * cleanup steps in the finally block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
    // endregion
}
