/*
 * Keeps the app's bookmark list in one static ArrayList shared by every caller, and persists it
 * through Java serialization to a private file named "bookmarks" in the app's internal storage.
 * Initialize loads that file at startup or starts an empty list. Each add, and each remove that
 * finds a match, rewrites the whole file through Save. Storage is always reached through
 * MainActivity.appContext, which must be set first.
 */
package com.zalmevel.android;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class StoredBookmarks implements Serializable {

    /**
     * Null until Initialize, Load, Save, an add or bookmarkExists creates it. getBookmarks hands
     * out this same list, so outside changes to it stay in memory and reach the file only on the
     * next Save.
     */
    public static ArrayList<ECSBookmark> bookmarks;
    static final String file = "bookmarks";

    public static void Initialize() {
        // getFileStreamPath resolves the name inside the app's files directory, the same place
        // openFileInput and openFileOutput use.
        File f = MainActivity.appContext.getFileStreamPath(file);
        if (f == null || !f.exists()) {
            bookmarks = new ArrayList<ECSBookmark>();
        } else {
            Load();
        }
    }

    static void addBookmark(String title, String fromViewController, String filename, String address, String icon) {
        if (bookmarks == null) {
            bookmarks = new ArrayList<ECSBookmark>();
        }
        ECSBookmark eb = new ECSBookmark();
        eb.title = title;
        eb.fromViewController = fromViewController;
        eb.filename = filename;
        eb.address = address;
        eb.icon = icon;

        bookmarks.add(eb);

        Save();
    }

    static void addBookmark(ECSBookmark eb) {
        if (bookmarks == null) {
            bookmarks = new ArrayList<ECSBookmark>();
        }
        bookmarks.add(eb);

        Save();
    }

    static void removeBookmark(String title, String fromViewController, String filename, String address) {
        // The probe carries no icon, so whether it matches a stored bookmark depends on which
        // fields ECSBookmark.equals compares.
        ECSBookmark e = new ECSBookmark();
        e.title = title;
        e.fromViewController = fromViewController;
        e.filename = filename;
        e.address = address;

        // At most one entry is removed per call, and the file is rewritten only when something
        // matched.
        int idxToRemove = -1;

        for (ECSBookmark eb : bookmarks) {
            if (eb.equals(e)) {
                idxToRemove = bookmarks.indexOf(eb);
            }
        }

        if (idxToRemove != -1) {
            bookmarks.remove(idxToRemove);
            Save();
        }

    }

    static void removeBookmark(ECSBookmark e) {
        int idxToRemove = -1;

        for (ECSBookmark eb : bookmarks) {
            if (eb.equals(e)) {
                idxToRemove = bookmarks.indexOf(eb);
            }
        }

        if (idxToRemove != -1) {
            bookmarks.remove(idxToRemove);
            Save();
        }

    }

    static Boolean bookmarkExists(ECSBookmark e) {
        if (bookmarks == null) {
            bookmarks = new ArrayList<ECSBookmark>();
        }

        for (ECSBookmark eb : bookmarks) {
            if (eb.equals(e)) {
                return true;
            }
        }

        return false;
    }

    /**
     * When the list has not been created, a fresh empty list is returned but not stored, so
     * anything added to it is lost.
     */
    static ArrayList<ECSBookmark> getBookmarks() {
        if (bookmarks != null) {
            return bookmarks;
        } else {
            return new ArrayList<ECSBookmark>();
        }
    }

    static void Load() {
        // The file is closed on every path out of the try.
        try (InputStream file = MainActivity.appContext.openFileInput(StoredBookmarks.file)) {

            ObjectInput input = new ObjectInputStream(file);
            //deserialize the List
            bookmarks = (ArrayList<ECSBookmark>) input.readObject();
            //clean up
            input.close();
            file.close();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bookmarks == null) {
            bookmarks = new ArrayList<ECSBookmark>();
        }
    }

    static void Save() {
        if(bookmarks == null){
            bookmarks = new ArrayList<ECSBookmark>();
        }
        // MODE_PRIVATE replaces the file's contents, so each save writes the full list. Write
        // failures are only printed, and the in-memory list still holds the change.
        try (OutputStream file = MainActivity.appContext.openFileOutput(StoredBookmarks.file, Context.MODE_PRIVATE)) {

            ObjectOutput output = new ObjectOutputStream(file);
            output.writeObject(bookmarks);
            output.close();
            file.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
