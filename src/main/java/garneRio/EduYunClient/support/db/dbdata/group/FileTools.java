package garneRio.EduYunClient.support.db.dbdata.group;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;

public class FileTools {
	/**
	 * Builds a temp-directory path from the name UrltoName gives for the url.
	 */
	public static String getDownFileName(Context context, String url) {
		String filename = FileCacheForImage.getInstance(context).UrltoName(url);
		String cacheFile = FilePathUtil.getTempPath(context)
				+ File.separator + filename;
		return cacheFile;
	}

	/**
	 * Returns filename on success, or null if offline, if url or filename is empty, or on any
	 * exception.
	 */
	public static String downFile(Context context, String url, String filename) {
		if (TcpClient.isNetConnected(context)) {
			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filename)) {
				try {
					URL conurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) conurl
							.openConnection();
					// Connect limit 5 s, each read 10 s.
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(10 * 1000);
					InputStream inputStream = null;
					FileOutputStream out = null;
					try {
						conn.connect();
						inputStream = conn.getInputStream();
						File file = new File(filename);
						// An existing file is deleted, and the stream below recreates it, so old
						// content never remains.
						if (!file.exists()) {// 判断文件是否存在
							file.getParentFile().mkdirs();
							file.createNewFile();
						} else {
							file.delete();
						}
						out = new FileOutputStream(file);
						byte bt[] = new byte[1024 * 8];
						int c;
						// Copies in 8 KB chunks until read signals end of stream.
						while ((c = inputStream.read(bt)) > 0) {
							out.write(bt, 0, c);
						}
						out.close();
						inputStream.close();
						return filename;
					} catch (Exception e) {
						return null;
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Exception ignored) {
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception ignored) {
							}
						}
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
