/*
 * Configures a CursorLoader over the MediaStore Files table that returns only video entries,
 * newest _ID first. It can be limited to one bucket id read from the bundle.
 */
package garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class VideoLoader extends CursorLoader {

    public VideoLoader(Context context, Bundle bundle) {
        super(context);
        // The bundle must be non-null. A missing key yields null, and the query then spans every
        // bucket.
        String bucketId = bundle.getString("EXTRA_BUCKET_ID", null);//分组id
        // A null projection returns all columns, which covers the bucket, path, title, duration
        // and date-added columns that onLoadFinished reads.
        setProjection(null);
        //设定要查询的uri（数据库类型）  （查询的不是文件系统，而是对媒体库的查询）
        setUri(MediaStore.Files.getContentUri("external"));
        //设定排序的字段 _id  desc:排序方式
        setSortOrder(MediaStore.Images.Media._ID + " DESC");
        //设定查询哪端内容
        if (bucketId != null) {
            setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    + " AND " + MediaStore.Video.Media.BUCKET_ID + "=?");//所在文件夹
            // The bucket id is bound to the ? placeholder as an argument instead of being
            // concatenated into the selection.
            setSelectionArgs(new String[]{bucketId});
        } else {
            setSelection(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
    }
}
