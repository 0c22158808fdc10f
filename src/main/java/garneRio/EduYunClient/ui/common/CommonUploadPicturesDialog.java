package garneRio.EduYunClient.ui.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * CommonUploadDialog for local pictures given by path: each goes to the message directory of the
 * user's school, and the listener gets their addresses in the list's order.
 */
public class CommonUploadPicturesDialog extends CommonUploadDialog<CommonUploadPicturesDialog.PictureUploadBean> {

    public interface onCommonUploadPicturesListener {
        void onUploadPicturesResult(List<String> urls);

        void onUploadPicturesFail(int index, String errorMessage);
    }

    static class PictureUploadBean implements CommonUploadBean {
        private final String path;
        private final String dir;

        PictureUploadBean(String path, String dir) {
            this.path = path;
            this.dir = dir;
        }

        @Override
        public String getLocalFilePath() {
            return path;
        }

        @Override
        public String getOSSDirDirectory() {
            return dir;
        }

        @Override
        public boolean isPicture() {
            return true;
        }
    }

    public CommonUploadPicturesDialog(Context context, List<String> localImages, Map<String, String> uploadMap,
                                      final onCommonUploadPicturesListener listener) {
        super(context, toBeans(context, localImages), uploadMap, new onCommonUploadListener() {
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

    private static List<PictureUploadBean> toBeans(Context context, List<String> paths) {
        String dir = OSSUtil.getMessageDirectory(BaseData.getInstance(context).getIdentity() == null
                ? 0 : BaseData.getInstance(context).getIdentity().school_id);
        List<PictureUploadBean> beans = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                beans.add(new PictureUploadBean(path, dir));
            }
        }
        return beans;
    }
}
