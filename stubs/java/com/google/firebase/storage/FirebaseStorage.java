/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served): a small
 * working replacement that serves the files under the folder that the system property
 * "firebase.storage.dir" names.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
