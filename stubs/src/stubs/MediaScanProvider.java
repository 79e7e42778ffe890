// Stand-in for the device's media provider: its scan_file call indexes a file and answers the file's content Uri.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import java.util.ArrayList;
import java.util.List;

public class MediaScanProvider extends ContentProvider
{
    private final List<String> mFiles=new ArrayList<String>();

    @Override
    public Bundle call(String sMethod, String sArg, Bundle extras)
    {
        // sArg is the file's absolute path
        if (!mFiles.contains(sArg))
            mFiles.add(sArg);
        Bundle out=new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mFiles.indexOf(sArg)+1));
        return out;
    }

    @Override public boolean onCreate() { return true; }
    /**
     * query, getType, insert, delete and update do nothing here; the real media provider reads and
     * writes its file index through them.
     */
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
