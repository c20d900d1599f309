/*
 * Checks the personal info screen and its avatar chooser. The nested Gallery provider is installed
 * under the media store's authority, so every query the chooser sends there returns one picture:
 * an 8×8 PNG the test writes to the app's external files folder. The test opens that picture's
 * preview, saves the choice, and reads the path the chooser returns as its result, then checks
 * that "Close account" leads on. Gallery.sPath has to be set before the chooser queries, because
 * query reads it on each call.
 */
package com.selrilia.qlink.app.main.me;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.selrilia.qlink.AppHost;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.common.picture.detail.PictureDetailActivity;
import com.selrilia.qlink.app.main.me.myinfo.MyInfoActivity;
import com.selrilia.qlink.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.selrilia.qlink.app.main.me.myinfo.closeaccount.CloseAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    @Test
    public void myInfoShowsTheUserChoosesAnAvatarAndLeadsToCloseAccount() throws Exception {
        Activity main = MeHost.meTab();
        MeHost.click(main, "Demo");
        Activity info = AppHost.next(10000);
        assertEquals(MyInfoActivity.class, info.getClass());
        // The shown texts double as the failure message, so a failed match prints everything on
        // the screen.
        assertTrue(AppHost.texts(info).toString(), AppHost.texts(info).containsAll(java.util.Arrays.asList("Nickname: Demo", "Account: demo",
                "Phone: 13800000001", "E-mail: demo@example.com")));

        // One picture in the phone's gallery.
        File photo = new File(info.getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless and ignores the quality of 100. A real image is written, so the path
            // points at a file that holds pixel data.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.sPath = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The read permission is granted before the avatar is clicked, so the chooser may read the
        // gallery as soon as it opens.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        info.findViewById(R.id.myinfo_avatar_layout).performClick();
        Activity choose = AppHost.next(10000);
        assertEquals(PhotoChooseActivity.class, choose.getClass());
        final RecyclerView grid = (RecyclerView) choose.findViewById(R.id.photo_list_view);
        assertTrue(AppHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The grid must end with exactly one child, matching the single row that Gallery
                // returns.
                return grid.getChildCount() == 1;
            }
        }, 10000));
        grid.getChildAt(0).findViewById(R.id.photo_id).performClick();
        Activity detail = AppHost.next(10000);
        assertEquals(PictureDetailActivity.class, detail.getClass());
        // The preview opened above does not end the chooser, and its save button is still clicked
        // on the chooser screen.
        choose.findViewById(R.id.save_btn).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen file comes back under "filepath" and must equal the path that Gallery handed
        // out.
        assertEquals(photo.getPath(), shadowOf(choose).getResultIntent().getStringExtra("filepath"));

        MeHost.click(info, "Close account");
        assertEquals(CloseAccountActivity.class, AppHost.next(10000).getClass());
    }

    /** The phone's media store: the gallery's pictures. */
    public static class Gallery extends ContentProvider {
        /**
         * The path is static because Robolectric creates the provider instance itself, and the
         * test never holds a reference to it.
         */
        static String sPath;

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query, whatever its uri, projection or selection, gets one row whose single
            // DATA column holds sPath. Even a null sPath still gives a row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{sPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // There is no MIME type, and the write methods below change nothing: they report null
            // or zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
