/*
 * Downloads files over HTTP into local paths. getDownFileName builds a path in the temp directory
 * from the cache's name for a URL, which downFile can take as its target. downFile copies the
 * response body to the file and returns the path on success, or null when offline, when either
 * argument is empty, or on any error.
 */
package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.FileUtil;

public class FileTools {
	public static String getDownFileName(Context context, String url) {
		String filename = FileCacheForImage.getInstance(context).UrltoName(url);
		return FilePathUtil.getTempPath(context)
				+ File.separator + filename;
	}

	public static String downFile(Context context, String url, String filename) {
		if (TcpClient.isNetConnected(context)) {
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filename)) {
				try {
					URL conurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) conurl
							.openConnection();
					// Timeouts are in milliseconds, so a stalled server ends in null after 5 s to
					// connect or 10 s of reading.
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(10 * 1000);
					try {
						conn.connect();
						// An existing file is overwritten, so old content never remains.
						FileUtil.copy(conn.getInputStream(), new File(filename));
						return filename;
					} catch (Exception e) {
						return null;
					} finally {
						// Runs on both the success and the failure path, so the connection is
						// released before either return.
						conn.disconnect();
					}
				} catch (Exception ex) {
					return null;
				}
			}
		}
		return null;
	}
}
