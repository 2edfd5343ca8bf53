/*
 * Stand-in for Firebase Storage's StorageReference: a path below the storage folder (see
 * FirebaseStorage).
 */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies the stored file into destination, then tells the task's listeners on the main thread. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(new File(System.getProperty("firebase.storage.dir", "."), path), destination);
    }
}
