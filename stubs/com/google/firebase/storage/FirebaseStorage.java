// Stand-in for Firebase Storage's FirebaseStorage: objects are files under the app's files folder, no network.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage"));
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }

    // Maps a download Uri handed out by StorageReference.getDownloadUrl back to its object.
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String path = Uri.parse(fullUrl).getPath();
        String base = root.getAbsolutePath() + "/";
        if (path == null || !path.startsWith(base)) throw new IllegalArgumentException("Not a stored object: " + fullUrl);
        return getReference().child(path.substring(base.length()));
    }
}
