/*
 * Extracts a zip archive by copying each entry's data, one byte at a time, into the file named by
 * unZipPath.
 */
package garneRio.EduYunClient.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Any I/O error goes to the caller; the nested finally blocks close the entry streams and the
     * archive even when a copy fails.
     */
    public static void unpack(String zipPath, String unZipPath) throws IOException {

        File file = new File(zipPath);

        ZipFile zipFile = new ZipFile(file);
        try {

        Enumeration enumeration = zipFile.entries();

        ZipEntry zipEntry;

        while (enumeration.hasMoreElements()){

            zipEntry = (ZipEntry) enumeration.nextElement();

            File fl = new File(unZipPath);

            // Missing parent folders of the destination are created before it is opened for
            // writing.
            if (!fl.getParentFile().exists()){

                fl.getParentFile().mkdirs();

            }

            OutputStream outputStream = new FileOutputStream(fl);

            InputStream inputStream = null;
            try {
            inputStream = zipFile.getInputStream(zipEntry);

            int s;

            // read() returns -1 at the end of the entry's data.
            while ((s=inputStream.read())!=-1){

                outputStream.write(s);

            }

            } finally {
            outputStream.close();

            if (inputStream != null) inputStream.close();
            }

        }
        } finally {
        zipFile.close();
        }

    }



}
