// Stand-in for Firebase Storage's StorageReference: an object path under the stand-in's files folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String k : pathString.split("/")) if (!k.isEmpty()) p.append(p.length() == 0 ? "" : "/").append(k);
        return new StorageReference(root, p.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new File(root, path), bytes);
    }

    // A file Uri, which Picasso loads as it is.
    public Task<Uri> getDownloadUrl() {
        File file = new File(root, path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.<Uri>forException(new FileNotFoundException(path));
    }

    public Task<Void> delete() {
        // Any failed delete, not only a missing file, gives FileNotFoundException here, while the
        // SDK fails with StorageException.
        return new File(root, path).delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(new FileNotFoundException(path));
    }
}
