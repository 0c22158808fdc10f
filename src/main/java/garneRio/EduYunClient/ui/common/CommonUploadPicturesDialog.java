/*
 * Adapts CommonUploadDialog to a plain list of picture paths. toBeans wraps each path in a
 * PictureUploadBean that reports itself as a picture and asks the caller's listener for its target
 * directory. The constructor forwards the parent's result and failure callbacks to the picture
 * listener. The listener thus serves twice, as the source of the directory and as the receiver of
 * results; a null listener gives a null directory and drops both callbacks.
 */
package garneRio.EduYunClient.ui.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CommonUploadDialog for local pictures given by path: each goes to the OSS directory that the
 * listener names, and the listener gets their addresses in the list's order.
 */
public class CommonUploadPicturesDialog extends CommonUploadDialog<CommonUploadPicturesDialog.PictureUploadBean> {

    public interface onCommonUploadPicturesListener {
        void onUploadPicturesResult(List<String> urls);

        void onUploadPicturesFail(int index, String errorMessage);

        /** The OSS directory the pictures go to. */
        String getOSSDirDirectory();
    }

    static class PictureUploadBean implements CommonUploadBean {
        private final String path;
        private final onCommonUploadPicturesListener listener;

        PictureUploadBean(String path, onCommonUploadPicturesListener listener) {
            this.path = path;
            this.listener = listener;
        }

        @Override
        public String getLocalFilePath() {
            return path;
        }

        @Override
        public String getOSSDirDirectory() {
            // The directory is read from the listener on each call rather than stored, so it is
            // whatever the listener returns when the parent asks.
            return listener == null ? null : listener.getOSSDirDirectory();
        }

        @Override
        public boolean isPicture() {
            return true;
        }
    }

    public CommonUploadPicturesDialog(Context context, List<String> localImages, Map<String, String> uploadMap,
                                      final onCommonUploadPicturesListener listener) {
        // toBeans is static because it runs inside the call to super. A null path list gives an
        // empty bean list, and uploadMap is passed on unchanged.
        super(context, toBeans(localImages, listener), uploadMap, new onCommonUploadListener() {
            @Override
            public void onUploadFilesResult(List<String> urls) {
                if (listener != null) {
                    listener.onUploadPicturesResult(urls);
                }
            }

            @Override
            public void onUploadFilesFail(int index, String errorMessage) {
                if (listener != null) {
                    listener.onUploadPicturesFail(index, errorMessage);
                }
            }
        });
    }

    private static List<PictureUploadBean> toBeans(List<String> paths, onCommonUploadPicturesListener listener) {
        List<PictureUploadBean> beans = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                beans.add(new PictureUploadBean(path, listener));
            }
        }
        return beans;
    }
}
