package garneRio.EduYunClient.plugin.plugin_growth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.util.SkipActivityUtil;
import host.AppHost;
import host.Screens;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest {
    @Test
    public void shots() throws Exception {
        StubServer server = AppHost.startServer();
        Activity home = AppHost.home("13800000001", "teacher123");
        SkipActivityUtil.startModule(home, 4, SkipActivityUtil.ALUBM);
        Activity mine = AppHost.next(home, 3000);
        ((Album_activity_albumBrowse) mine).onClickRight();
        Activity classAlbums = AppHost.next(mine, 3000);
        Screens.pass(3000);
        AppHost.screenshot(classAlbums, new File("/tmp/classchat-shots/albums.png"));
        System.err.println("DEBUG album " + server.store().table("album_photos") + server.store().table("album_albums"));
        final GridView grid = classAlbums.findViewById(R.id.gv_photoalbum);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (Screens.find(grid.getChildAt(i), "班级活动") != null)
                grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
        Activity photos = AppHost.next(classAlbums, 3000);
        final Activity photos0 = photos;
        Screens.pass(3000);
        photos.findViewById(R.id.btn_addPhoto).performClick();
        Intent picker = Shadows.shadowOf(photos).getNextStartedActivity();
        File picture = new File(photos.getCacheDir(), "red.jpg");
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoBean> picked = new ArrayList<>();
        picked.add(new PhotoBean(picture.getAbsolutePath()));
        Shadows.shadowOf(photos).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SendPhotos", picked));
        Screens.waitFor(10000, () -> server.store().table("album_photos").size() == 2);
        Screens.pass(3000);
        AppHost.screenshot(photos, new File("/tmp/classchat-shots/photos1.png"));
        System.err.println("DEBUG album " + server.store().table("album_photos"));
        AppHost.screenshot(photos, new File("/tmp/classchat-shots/photos.png"));
        android.support.v7.widget.RecyclerView rv = photos.findViewById(R.id.photo_show_recyclerView);
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.main_gridView_item_photo).performClick();
        Activity preview = AppHost.next(photos, 2000);
        Screens.pass(3000);
        AppHost.screenshot(preview, new File("/tmp/classchat-shots/preview.png"));
        server.stop();
    }
}
