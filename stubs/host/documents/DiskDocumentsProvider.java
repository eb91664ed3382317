// Stand-in for the host's external-storage documents provider (the document tree that the user
// grants to the app), which Robolectric lacks. Documents are the files and folders under one folder
// on disk, and a document's id is its path there. It answers the documents protocol that
// DocumentsContract speaks (query, create, delete, open); Robolectric's resolver calls a
// DocumentsProvider's legacy query, which that class refuses, so this is a plain ContentProvider.
// The runs that need it register it through register(); it is never in the app's manifest.
package documents;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.robolectric.Robolectric;

public final class DiskDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static File root;

    /** Serves the documents under rootFolder; answers the tree of treeId, as if the user had granted it. */
    public static Uri register(File rootFolder, String treeId) {
        root = rootFolder;
        new File(root, treeId).mkdirs();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(DiskDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, treeId);
    }

    private static File file(Uri uri) {
        return new File(root, DocumentsContract.getDocumentId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Document.COLUMN_DOCUMENT_ID});
        if (file(uri).exists()) cursor.addRow(new Object[] {DocumentsContract.getDocumentId(uri)});
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        Bundle out = new Bundle();
        if (method.equals("android:createDocument")) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            File file = new File(file(uri), name);
            try {
                if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? !file.mkdir() : !file.createNewFile()) {
                    throw new IllegalStateException("cannot create " + file);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getDocumentId(uri) + "/" + name));
        } else if (method.equals("android:deleteDocument")) {
            if (!delete(file(uri))) throw new IllegalStateException("cannot delete " + uri);
        } else {
            throw new UnsupportedOperationException(method);
        }
        return out;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        return file.delete();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return file(uri).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
