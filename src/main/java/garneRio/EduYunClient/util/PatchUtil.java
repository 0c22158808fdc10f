package garneRio.EduYunClient.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Incremental update: builds the new APK from the installed one and a downloaded binary patch in
 * the bsdiff format (header "BSDIFF40", its control, difference and extra blocks each
 * bzip2-compressed).
 */
public class PatchUtil {

    /**
     * Writes to newApkPath the APK that results from applying the patch at patchPath to the APK
     * this app was installed from.
     */
    public static void ApplyPatchToOwn(Context context, String newApkPath, String patchPath) throws IOException {
        String oldApk = context.getApplicationInfo().sourceDir;
        byte[] old = readAll(new File(oldApk));
        byte[] patch = readAll(new File(patchPath));
        byte[] result = bspatch(old, patch);
        File out = new File(newApkPath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can't create " + parent);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(result);
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static long offtin(byte[] b, int off) {
        long y = b[off + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[off + i] & 0xFF);
        }
        return (b[off + 7] & 0x80) != 0 ? -y : y;
    }

    static byte[] bspatch(byte[] old, byte[] patch) throws IOException {
        if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
            throw new IOException("not a bsdiff patch");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length || newSize > Integer.MAX_VALUE) {
            throw new IOException("corrupt patch");
        }
        byte[] ctrl = bunzip2(patch, 32, (int) ctrlLen);
        byte[] diff = bunzip2(patch, (int) (32 + ctrlLen), (int) diffLen);
        int extraStart = (int) (32 + ctrlLen + diffLen);
        byte[] extra = bunzip2(patch, extraStart, patch.length - extraStart);
        byte[] out = new byte[(int) newSize];
        int newPos = 0;
        long oldPos = 0;
        int ctrlPos = 0;
        int diffPos = 0;
        int extraPos = 0;
        while (newPos < newSize) {
            if (ctrlPos + 24 > ctrl.length) {
                throw new IOException("corrupt patch");
            }
            long x = offtin(ctrl, ctrlPos);
            long y = offtin(ctrl, ctrlPos + 8);
            long z = offtin(ctrl, ctrlPos + 16);
            ctrlPos += 24;
            if (x < 0 || y < 0 || newPos + x > newSize || diffPos + x > diff.length) {
                throw new IOException("corrupt patch");
            }
            for (int i = 0; i < x; i++) {
                int b = diff[diffPos + i];
                long o = oldPos + i;
                if (o >= 0 && o < old.length) {
                    b += old[(int) o];
                }
                out[newPos + i] = (byte) b;
            }
            newPos += x;
            oldPos += x;
            diffPos += x;
            if (newPos + y > newSize || extraPos + y > extra.length) {
                throw new IOException("corrupt patch");
            }
            System.arraycopy(extra, extraPos, out, newPos, (int) y);
            newPos += y;
            extraPos += y;
            oldPos += z;
        }
        return out;
    }

    // ---- bzip2 decompression (one stream) ----

    private static byte[] bunzip2(byte[] data, int offset, int length) throws IOException {
        return new BZip2Decoder(new ByteArrayInputStream(data, offset, length)).decode();
    }

    private static final class BZip2Decoder {
        private static final int MAX_GROUPS = 6;
        private static final int MAX_ALPHA = 258;
        private static final int MAX_CODE_LEN = 23;
        private final InputStream in;
        private int bitBuffer;
        private int bitCount;

        BZip2Decoder(InputStream in) {
            this.in = in;
        }

        private int bits(int n) throws IOException {
            while (bitCount < n) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("unexpected end of bzip2 data");
                }
                bitBuffer = (bitBuffer << 8) | b;
                bitCount += 8;
            }
            bitCount -= n;
            return (bitBuffer >>> bitCount) & ((1 << n) - 1);
        }

        private boolean bit() throws IOException {
            return bits(1) == 1;
        }

        byte[] decode() throws IOException {
            if (bits(8) != 'B' || bits(8) != 'Z' || bits(8) != 'h') {
                throw new IOException("not bzip2 data");
            }
            int level = bits(8) - '0';
            if (level < 1 || level > 9) {
                throw new IOException("bad bzip2 block size");
            }
            int blockMax = level * 100000;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int[] tt = new int[blockMax];
            while (true) {
                long magic = ((long) bits(24) << 24) | bits(24);
                bits(32); // crc
                if (magic == 0x177245385090L) {
                    break;
                }
                if (magic != 0x314159265359L) {
                    throw new IOException("bad bzip2 block");
                }
                decodeBlock(tt, blockMax, out);
            }
            return out.toByteArray();
        }

        private void decodeBlock(int[] tt, int blockMax, ByteArrayOutputStream out) throws IOException {
            if (bit()) {
                throw new IOException("randomised bzip2 blocks are not supported");
            }
            int origPtr = bits(24);
            // symbols in use
            int used = bits(16);
            byte[] seqToUnseq = new byte[256];
            int nInUse = 0;
            for (int i = 0; i < 16; i++) {
                if ((used & (0x8000 >>> i)) != 0) {
                    int mask = bits(16);
                    for (int j = 0; j < 16; j++) {
                        if ((mask & (0x8000 >>> j)) != 0) {
                            seqToUnseq[nInUse++] = (byte) (i * 16 + j);
                        }
                    }
                }
            }
            if (nInUse == 0) {
                throw new IOException("bad bzip2 block");
            }
            int alphaSize = nInUse + 2;
            int nGroups = bits(3);
            int nSelectors = bits(15);
            if (nGroups < 2 || nGroups > MAX_GROUPS || nSelectors < 1) {
                throw new IOException("bad bzip2 block");
            }
            byte[] mtfGroups = new byte[MAX_GROUPS];
            for (int i = 0; i < nGroups; i++) {
                mtfGroups[i] = (byte) i;
            }
            byte[] selectors = new byte[nSelectors];
            for (int i = 0; i < nSelectors; i++) {
                int j = 0;
                while (bit()) {
                    j++;
                    if (j >= nGroups) {
                        throw new IOException("bad bzip2 selector");
                    }
                }
                byte v = mtfGroups[j];
                System.arraycopy(mtfGroups, 0, mtfGroups, 1, j);
                mtfGroups[0] = v;
                selectors[i] = v;
            }
            int[][] limit = new int[nGroups][MAX_CODE_LEN + 2];
            int[][] base = new int[nGroups][MAX_CODE_LEN + 2];
            int[][] perm = new int[nGroups][MAX_ALPHA];
            int[] minLens = new int[nGroups];
            for (int t = 0; t < nGroups; t++) {
                int[] len = new int[alphaSize];
                int curr = bits(5);
                for (int i = 0; i < alphaSize; i++) {
                    while (true) {
                        if (curr < 1 || curr > 20) {
                            throw new IOException("bad bzip2 code length");
                        }
                        if (!bit()) {
                            break;
                        }
                        curr += bit() ? -1 : 1;
                    }
                    len[i] = curr;
                }
                int minLen = 32;
                int maxLen = 0;
                for (int l : len) {
                    minLen = Math.min(minLen, l);
                    maxLen = Math.max(maxLen, l);
                }
                minLens[t] = minLen;
                int pp = 0;
                for (int l = minLen; l <= maxLen; l++) {
                    for (int s = 0; s < alphaSize; s++) {
                        if (len[s] == l) {
                            perm[t][pp++] = s;
                        }
                    }
                }
                int[] count = new int[MAX_CODE_LEN + 2];
                for (int l : len) {
                    count[l]++;
                }
                int code = 0;
                int index = 0;
                for (int l = 0; l <= MAX_CODE_LEN; l++) {
                    base[t][l] = index - code;
                    code += count[l];
                    index += count[l];
                    limit[t][l] = code - 1;
                    code <<= 1;
                }
            }
            // MTF / RLE2 decoding
            int[] unzftab = new int[256];
            byte[] mtf = new byte[256];
            for (int i = 0; i < 256; i++) {
                mtf[i] = (byte) i;
            }
            int eob = nInUse + 1;
            int count = 0;
            int groupIndex = -1;
            int groupLeft = 0;
            int t = 0;
            int runLength = 0;
            int runBit = 1;
            while (true) {
                if (groupLeft == 0) {
                    groupIndex++;
                    if (groupIndex >= nSelectors) {
                        throw new IOException("bad bzip2 data");
                    }
                    t = selectors[groupIndex];
                    groupLeft = 50;
                }
                groupLeft--;
                int l = minLens[t];
                int code = bits(l);
                while (l <= MAX_CODE_LEN && code > limit[t][l]) {
                    l++;
                    code = (code << 1) | bits(1);
                }
                if (l > MAX_CODE_LEN) {
                    throw new IOException("bad bzip2 code");
                }
                int sym = perm[t][code + base[t][l]];
                if (sym == 0 || sym == 1) {
                    runLength += (sym + 1) * runBit;
                    runBit <<= 1;
                    continue;
                }
                if (runLength > 0) {
                    int b = seqToUnseq[mtf[0] & 0xFF] & 0xFF;
                    if (count + runLength > blockMax) {
                        throw new IOException("bzip2 block too long");
                    }
                    unzftab[b] += runLength;
                    while (runLength-- > 0) {
                        tt[count++] = b;
                    }
                    runLength = 0;
                    runBit = 1;
                }
                if (sym == eob) {
                    break;
                }
                int pos = sym - 1;
                byte v = mtf[pos];
                System.arraycopy(mtf, 0, mtf, 1, pos);
                mtf[0] = v;
                int b = seqToUnseq[v & 0xFF] & 0xFF;
                if (count >= blockMax) {
                    throw new IOException("bzip2 block too long");
                }
                unzftab[b]++;
                tt[count++] = b;
            }
            if (origPtr >= count) {
                throw new IOException("bad bzip2 origin");
            }
            // inverse Burrows-Wheeler transform
            int[] cftab = new int[256];
            int sum = 0;
            for (int i = 0; i < 256; i++) {
                cftab[i] = sum;
                sum += unzftab[i];
            }
            for (int i = 0; i < count; i++) {
                int b = tt[i] & 0xFF;
                tt[cftab[b]++] |= i << 8;
            }
            int pos = tt[origPtr] >>> 8;
            // undo the initial run-length coding while writing out
            int last = -1;
            int same = 0;
            for (int i = 0; i < count; i++) {
                int entry = tt[pos];
                int b = entry & 0xFF;
                pos = entry >>> 8;
                if (same == 4) {
                    for (int r = 0; r < b; r++) {
                        out.write(last);
                    }
                    same = 0;
                    last = -1;
                    continue;
                }
                if (b == last) {
                    same++;
                } else {
                    same = 1;
                    last = b;
                }
                out.write(b);
            }
        }
    }
}
