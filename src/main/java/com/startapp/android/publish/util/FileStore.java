/*
 * Persists Java-serialized objects as files named by a key, in the app's private files directory
 * or a subdirectory of it, and reads them back. Saving creates the directory when needed, and
 * loading returns null when the key, directory or file is missing. The public methods log and
 * swallow I/O and deserialization errors instead of throwing, so callers see failure only as a
 * null or missing result. Every location is built by getDirectory from the context's files
 * directory.
 */
package com.startapp.android.publish.util;

import aeent.StringDecoder;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores serializable objects as files under the app's files directory.
 */
public class FileStore {

    /**
     * Reads the object stored under key in the root files directory, or null if it is absent or
     * unreadable.
     */
    public static <T> T load(Context context, String key, Class<T> clazz) {
        return loadFromFile(context, null, key, clazz);
    }

    /**
     * Writes object under key in the root files directory, replacing any earlier file with that
     * name.
     */
    public static void save(Context context, String key, Serializable object) {
        saveToFile(context, null, key, object);
    }

    public static void saveToFile(Context context, String subDir, String key,
            Serializable serializableObject){
        try {
            // A null key is logged and ignored, and nothing is written.
            if(key == null){
                DebugLog.log(StringDecoder.decode(""),
                        Log.DEBUG, StringDecoder.decode(""));
                return;
            }
            
            String path = getDirectory(context, subDir);
            File directory = new File(path);
            // first we create the directory
            if (!directory.exists()) {
                // mkdirs also creates missing parent directories; if it fails the save is
                // abandoned.
                if (!directory.mkdirs()) {
                    DebugLog.log(StringDecoder.decode(""),
                            Log.DEBUG, StringDecoder.decode(""));
                    return;
                }
            }
            // The key is used directly as a file name, so a key containing a separator points into
            // a nested path.
            File file = new File(directory, key);
            DebugLog.log(StringDecoder.decode(""),
                    Log.INFO, StringDecoder.decode("") + file.getPath());
            // FileOutputStream truncates an existing file, so the new object replaces the old
            // content.
            writeObject(serializableObject, file);
        } catch (Exception e) {
            // Any failure, including a NotSerializableException from the object graph, is logged
            // and the method returns normally.
            DebugLog.log(StringDecoder.decode(""),
                    Log.DEBUG, StringDecoder.decode("") + e.getLocalizedMessage());
        }
        return;
    }

    public static <T> T loadFromFile(Context context, String subDir, String key, Class<T> clazz) {
        T object = null;
        if(key == null){
            DebugLog.log(Log.DEBUG, StringDecoder.decode(""));
            return object;
        }
        try {
            String path = getDirectory(context, subDir);
            File directory = new File(path);
            // A path that exists but is a regular file is treated as missing.
            if (!directory.exists() || !directory.isDirectory()) {
                DebugLog.log(StringDecoder.decode(""),
                        Log.DEBUG, StringDecoder.decode(""));
                return object;
            }
            File file = new File(directory, key);
            if (!file.exists()) {
                return object;
            }
            DebugLog.log(StringDecoder.decode(""),
                    Log.INFO, StringDecoder.decode("") + file.getPath());

            // The cast to T is unchecked because of erasure, so an object of another class is
            // returned without error and fails only where the caller uses it as T.
            object = readFile(file);
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decode(""),
                    Log.ERROR, StringDecoder.decode("") + e.getLocalizedMessage());
        }
        return object;
    }

    public static <T> List<T> loadAll(Context context, String subDir, Class<T> clazz) {
        List<T> objects = new ArrayList<T>();
        try {
            String path = getDirectory(context, subDir);
            File directory = new File(path);
            // A missing directory returns null while an empty one yields an empty list, so callers
            // must handle both results.
            if (!directory.exists() || !directory.isDirectory()) {
                DebugLog.log(StringDecoder.decode(""),
                        Log.DEBUG, StringDecoder.decode("") + subDir);
                return null;
            }
            // File.list returns null on an I/O error or when the path is not a directory.
            String[] fileNames = directory.list();
            if (fileNames == null) {
                DebugLog.log(StringDecoder.decode(""),
                        Log.DEBUG, StringDecoder.decode(""));
                return null;
            }

            for (String fileName : fileNames) {
                File file = new File(directory, fileName);
                DebugLog.log(StringDecoder.decode(""),
                        Log.INFO, StringDecoder.decode("") + file.getPath());

                // Each file is read on its own, so one corrupt entry or a nested directory is
                // skipped without losing the rest.
                try {
                    T object = readFile(file);
                    objects.add(object);
                } catch (Exception e) {
                    DebugLog.log(StringDecoder.decode(""),
                            Log.ERROR, StringDecoder.decode("") + e.getLocalizedMessage());
                }
            }
        } catch (Exception e) {
            DebugLog.log(StringDecoder.decode(""),
                    Log.ERROR, StringDecoder.decode("") + e.getLocalizedMessage());
        }
        return objects;
    }

    public static void delete(Context context, String subDir) {
        // A null subDir returns without deleting anything, so this method cannot remove the root
        // files directory.
        if(subDir == null){
            DebugLog.log(Log.DEBUG, StringDecoder.decode(""));
            return;
        }
        
        String path = getDirectory(context, subDir);
        File folder = new File(path);
        deleteRecursive(folder);
    }
    
    /**
     * Takes a complete path, not a key or subdirectory relative to the store.
     */
    public static boolean exists(String file){
        if(file == null){
            return false;
        }
        File f = new File(file);
        return f.exists();
    }    

    private static String getDirectory(Context context, String subDir) {
        String rootDir = context.getFilesDir().toString();

        // For example, subDir "ads" yields the files directory path followed by File.separator and
        // "ads".
        return rootDir + (subDir != null ? File.separator + subDir : StringDecoder.decode(""));
    }

    private static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // results of delete are ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    private static void writeObject(Serializable serializableObject, File file)
            throws IOException {
        FileOutputStream fileOut = new FileOutputStream(file);
        try {
            // Closing the object stream flushes its buffer and closes fileOut; the finally block
            // still closes fileOut if construction or writing throws.
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(serializableObject);
            objectOut.close();
        } finally {
            fileOut.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T readFile(File file) throws IOException, ClassNotFoundException {
        FileInputStream fileIn = new FileInputStream(file);
        try {
            // The ObjectInputStream constructor reads the stream header, so an empty or
            // non-serialized file fails here with an exception that the callers catch.
            ObjectInputStream objectIn = new ObjectInputStream(fileIn);
            T object = (T) objectIn.readObject();
            objectIn.close();

            return object;
        } finally {
            fileIn.close();
        }
    }

}
