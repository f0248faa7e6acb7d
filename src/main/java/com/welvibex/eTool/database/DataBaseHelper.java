package com.welvibex.eTool.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class is a helper that manage the database, create if necessary in order to add the prepopulate database in asset
 * to have database up and running
 * It implements the process to create the database
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Log tag is the runtime class name, so log lines read "DataBaseHelper".
     */
    private final String TAG = getClass().getSimpleName();

    /*
     * definition of external variable
     */
    private static final String DATABASE_NAME = "eToolDatabase.sqlite";
    /**
     * Static and filled once by initDBPath, from the first helper's package name; every later
     * helper reuses it.
     */
    private static String DATABASE_PATH;
    private static final int DATABASE_VERSION = 1;

    private Context context;
    private static DataBaseHelper instance = null;

    /**
     * When true, the background task copies the bundled database again even if the file already
     * exists.
     */
    private static boolean forceClean = false;

    /**
     * Static, so listeners can register before any helper exists and still hear the first ready
     * event.
     */
    private static ArrayList<DataBaseStateListener> dataBaseStateListeners = new ArrayList<DataBaseStateListener>();

    /**
     * Counts instance() calls. close() only really closes once it has been called as many times as
     * instance(). initIfNeeded does not count.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * While true, addStateListener refuses new listeners, so the list does not grow during a
     * notification pass.
     */
    private static boolean isCallingListeners = false;

    /**
     * Constructeur
     * Use {@link DataBaseHelper#instance} or {@link DataBaseHelper#initIfNeeded} to instantiate database
     */
    private DataBaseHelper() {
        super(EToolApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        synchronized (DATABASE_NAME) {
            context = EToolApplication.getContext();

            // Must run before createDB, because the background task reads DATABASE_PATH.
            initDBPath();
            createDB();
        }
    }

    /**
     * Left empty because the schema and rows come from the zipped asset that the background task
     * copies.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * should be call {@link DataBaseHelper#initIfNeeded} to instantiate
     * instantiate DataBaseHelper
     * @return instance of {@link DataBaseHelper}
     */
    public static DataBaseHelper instance() {
        // Each call here counts one usage, and the caller owes one matching close().
        initIfNeeded();
        usageCounter.incrementAndGet();
        return instance;
    }

    /**
     * Create instance of {@link DataBaseHelper}
     */
    public static void initIfNeeded() {
        // Only builds the helper and starts the copy task. The usage counter is left unchanged.
        if (instance == null) {
            instance = new DataBaseHelper();
        }
    }

    /**
     * Enumeration for action that can be accepted by {@link DataBaseHelper} database.
     * {@link #ACTION_ADD} : row will be inserted in the database
     * {@link #ACTION_UPDATE} : row will be update in the database if already exist or inserted if it is not present
     * {@link #ACTION_DELETE} : row will be deleted from the database
     */
    public enum ACTION_DATABASE {
        ACTION_ADD,
        ACTION_UPDATE,
        ACTION_DELETE
    }

    /**
     * this class will perform addition of data to the database in a separate thread
     */
    private class InitDatabaseAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Copies only when forced or when the file is missing. Otherwise the existing file is
            // kept, and listeners are still told it is ready.
            if (forceClean || !isDatabasePresent()) {
                Logger.i(TAG, "InitDatabaseAsyncTask: InitDatabase()");
                initDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, so listeners hear "ready" only after
            // the copy finishes or is skipped, and not when it failed and left no database.
            if (isDatabasePresent()) {
                dataBaseIsReady();
            }
        }
    }

    /**
     * Initialize the path value
     */
    @SuppressLint("SdCardPath")
    private void initDBPath() {
        Logger.i(TAG, "initDBPath");
        if (DATABASE_PATH == null) {
            // The folder where SQLiteOpenHelper opens the database, such as
            // "/data/data/com.example/databases/".
            DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
            Logger.i(TAG, "DATABASE_PATH " + DATABASE_PATH);
        }
    }

    /**
     * Method called to execute the task to intialize the database
     */
    private void createDB() {

        Logger.i(TAG, "createDB");
        // execute returns at once. Readiness is reported through the listeners, not when the
        // constructor returns.
        new InitDatabaseAsyncTask().execute();
    }

    /**
     * Method use to check the database is present or not
     * @return if true database exist
     */
    private boolean isDatabasePresent() {
        final String myPath = DATABASE_PATH + DATABASE_NAME;
        File dbFile = context.getDatabasePath(myPath);
        return dbFile.exists();
    }

    /**
     * Method to initialize the database from the asset database packaged in the apk
     */
    private void initDatabase() {
        Logger.i(TAG, "initDatabase()");
        try {
            // Order matters: addAndroidMetaTable opens the copied file. If the copy throws, the
            // metadata step does not run.
            copyZipedDataBase();
            addAndroidMetaTable();
        } catch (IOException e) {
            // A partly written file is removed, so the next start copies the database again.
            Logger.e(TAG, "initDatabase: the bundled database could not be copied", e);
            new File(DATABASE_PATH + DATABASE_NAME).delete();
        }
    }

    /**
     * Method to unzip the asset database to the data/data/ directory location
     *
     * @throws IOException
     */
    private void copyZipedDataBase() throws IOException {
        // Open your local db as the input stream
        final InputStream myInput = context.getAssets().open(DATABASE_NAME + ".zip");
        // Open the zipInputStream to be able to read what is inside of the input stream
        final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(myInput));
        try {
            while (true) {
                final ZipEntry ze;
                // Every entry is written to the same output file, so the archive is expected to
                // hold one entry. With more than one, the last entry is what remains.
                if ((ze = zis.getNextEntry()) == null) {
                    break;
                }
                // The output file name is :
                final String outFileName = DATABASE_PATH + DATABASE_NAME;
                // The extract is done in the package directory in private access only
                new File(DATABASE_PATH).mkdirs();
                final File outFile = new File(outFileName);

                Logger.i(TAG, "DATABASE_PATH: " + DATABASE_PATH + "/" + outFileName);

                // Open the file in write mode
                final OutputStream myOutput = new FileOutputStream(outFile);
                try {
                    int count;
                    // Copies in 1024-byte chunks. read returns -1 at the end of the current entry,
                    // not of the whole archive.
                    final int SIZE_TO_READ = 1024;
                    final byte[] buffer = new byte[SIZE_TO_READ];

                    // Transfer bytes from the inputfile to the outputfile
                    while (true) {
                        count = zis.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        myOutput.write(buffer, 0, count);
                    }
                } finally {
                    // Close the streams
                    myOutput.close();
                }
            }
        } finally {
            // Close the zip file
            zis.close();
        }
    }

    /**
     * Method to add android metadata tables to the database
     */
    private void addAndroidMetaTable() {
        // Open the database
        final String myPath = DATABASE_PATH + DATABASE_NAME;
        // Opened with NO_LOCALIZED_COLLATORS because android_metadata may not exist yet. The next
        // statements create it.
        final SQLiteDatabase db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // Create android_metadata table
        String rawQuery = "CREATE TABLE if not exists'android_metadata' ('locale' TEXT DEFAULT 'en_US')";
        // Execute the query
        db.execSQL(rawQuery);
        // Android reads the locale from this table when it opens the database normally.
        rawQuery = "INSERT INTO 'android_metadata' VALUES ('en_US')";
        db.execSQL(rawQuery);
        // Close the database
        db.close();
    }

    /**
     * Method to handle the close database
     */
    @Override
    public void close() {
        // Only the close() that brings the count to zero closes. After that, instance is cleared,
        // so the next instance() builds a new helper and runs the copy check again.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            instance = null;
            dataBaseIsClose();
        }
    }

    /**
     * Method use to set the force clean value
     *
     * @param wantToForce : force value
     */
    static void setForceClean(boolean wantToForce) {
        forceClean = wantToForce;
    }

    /**
     * Add a listener on the database manager to be recall when database is ready
     *
     * @param listener : database listener to add
     */
    public static boolean addStateListener(DataBaseStateListener listener) {
        // Returns false for null, and while listeners are being notified.
        if (listener != null && !isCallingListeners) {
            dataBaseStateListeners.add(listener);
            return true;
        }
        return false;
    }

    /**
     * remove a listener on the database manager
     *
     * @param listener : database listener to remove
     */
    public static void removeStateListener(DataBaseStateListener listener) {
        if (listener != null) {
            dataBaseStateListeners.remove(listener);
        }
    }

    /**
     * this method is call when database is created and ready to be open. it will notify all listener that database is ready
     */
    public void dataBaseIsReady() {
        if (!dataBaseStateListeners.isEmpty()) {
            // Loops over a clone, so listeners that ask to be removed can be taken out of the real
            // list during the loop.
            isCallingListeners = true;
            @SuppressWarnings("unchecked")
            final ArrayList<DataBaseStateListener> listeners =
                    (ArrayList<DataBaseStateListener>) dataBaseStateListeners.clone();
            for (final DataBaseStateListener listener : listeners) {
                // Returning true means the listener wanted a single ready event and is dropped.
                if (listener.onDataBaseReady()) {
                    dataBaseStateListeners.remove(listener);
                }
            }
            isCallingListeners = false;
        }
    }

    /**
     * This method is called when database is close. it will notify all listener that database is close
     */
    public void dataBaseIsClose() {
        if (!dataBaseStateListeners.isEmpty()) {
            isCallingListeners = true;
            for (final DataBaseStateListener listener : dataBaseStateListeners) {
                listener.onDataBaseClose();
            }
            isCallingListeners = false;
        }
    }
}
