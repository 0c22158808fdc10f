/*
 * Runs the copy in the background and reports back on the UI thread. execCommand starts a new
 * thread that calls remux; any exception it throws becomes a failure reason, and the outcome is
 * posted through the activity to the listener. remux opens the input with MediaExtractor,
 * registers each audio and video track with a MediaMuxer, then reads samples one at a time and
 * writes each to its matching output track until the input runs out.
 */
package garneRio.EduYunClient.util.video;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes a recorded video as an MP4 file at the output path, off the main thread, and tells the
 * listener on the activity's thread. The audio and video tracks are copied into the new file as
 * they are (no re-encoding), so the result plays everywhere MP4 does; its size stays that of the
 * tracks.
 */
public class CompressorUtils {

    private final String mInputPath;
    private final String mOutputPath;
    private final Activity mActivity;

    public CompressorUtils(String inputPath, String outputPath, Activity activity) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
        mActivity = activity;
    }

    /**
     * Returns at once. A null listener is allowed: the work still runs and its result is dropped.
     */
    public void execCommand(final CompressListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    remux();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Some exceptions have no message; toString then still gives the class name,
                    // so the reason is never null on failure, and that null check is how the UI
                    // callback tells failure from success.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String reason = error;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (reason == null) {
                            // The success message is the output file's path.
                            listener.onExecSuccess(mOutputPath);
                        } else {
                            listener.onExecFail(reason);
                        }
                    }
                });
            }
        }).start();
    }

    private void remux() throws Exception {
        File out = new File(mOutputPath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            // Creates missing folders so MediaMuxer can create the output file.
            parent.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(mInputPath);
            muxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each input track index to its muxer track index; -1 marks a track that is
            // neither audio nor video and is skipped.
            int[] map = new int[trackCount];
            // The read buffer must hold the largest sample. It starts at 1 MiB and grows to the
            // biggest KEY_MAX_INPUT_SIZE a kept track declares, e.g. 1048576 and 2000000 give
            // 2000000.
            int maxSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    map[i] = muxer.addTrack(format);
                    if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                        // Carries the recorded rotation over, or the copied video would be shown
                        // unrotated.
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    map[i] = -1;
                }
            }
            // Every track must be added before start; MediaMuxer rejects addTrack afterwards.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                // readSampleData returns -1 once the selected tracks have no samples left.
                if (size < 0) {
                    break;
                }
                int track = extractor.getSampleTrackIndex();
                if (track >= 0 && map[track] >= 0) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = extractor.getSampleTime();
                    // Only the sync flag is carried over, marking key frames for the muxer.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(map[track], buffer, info);
                }
                extractor.advance();
            }
            // Finishes the file; when an exception is thrown earlier, this is skipped and only the
            // releases run.
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
