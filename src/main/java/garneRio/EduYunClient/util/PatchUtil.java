package garneRio.EduYunClient.util;

import android.content.Context;

import org.apache.commons.compress.compressors.CompressorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

/**
 * Incremental update: builds the new APK from the installed one and a downloaded binary patch in
 * the bsdiff format (jbsdiff's bspatch; its blocks are bzip2-compressed).
 */
public class PatchUtil {

    /**
     * Writes to newApkPath the APK that results from applying the patch at patchPath to the APK
     * this app was installed from.
     */
    public static void ApplyPatchToOwn(Context context, String newApkPath, String patchPath)
            throws IOException, CompressorException, InvalidHeaderException {
        byte[] old = Files.readAllBytes(new File(context.getApplicationInfo().sourceDir).toPath());
        byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
        File out = new File(newApkPath);
        if (out.getParentFile() != null)
            out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            Patch.patch(old, patch, os);
        }
    }
}
