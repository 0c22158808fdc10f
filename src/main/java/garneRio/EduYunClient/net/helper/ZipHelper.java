/*
 * Converts between strings and gzip bytes in memory. Both directions use the platform default
 * charset, so text survives a round trip only under the same charset. Both return null on an
 * IOException instead of throwing it.
 */
package garneRio.EduYunClient.net.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.internal.Util;

public class ZipHelper {
    /**
     * 将数据压缩为gzip格式
     * @param data 要压缩的字符串
     * @return 压缩后的字节，出错时为null
     */
    public static byte[] compressForGzip(String data) {
        byte[] compressed = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(data.getBytes());
            // Closing writes the gzip trailer, and reading the buffer before this would give
            // truncated output. The later close in finally then does nothing.
            gzip.close();
            compressed = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(gzip);
            Util.closeQuietly(baos);
        }
        return compressed;
    }

    /**
     * 将gzip压缩的字节解压缩
     * @param data gzip压缩的字节
     * @return 解压后的字符串，出错时为null
     */
    public static String decompressForGzip(byte[] data) {
        String decompressed = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = null;
        GZIPInputStream gunzip = null;
        try {
            bais = new ByteArrayInputStream(data);
            // The input length is used as the buffer size, so an empty array throws an uncaught
            // IllegalArgumentException here, while bad gzip data gives null.
            gunzip = new GZIPInputStream(bais, data.length);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = gunzip.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            decompressed = baos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            Util.closeQuietly(gunzip);
            Util.closeQuietly(bais);
        }
        return decompressed;
    }
}
