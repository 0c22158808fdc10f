/*
 * Builds OSS object keys and directory prefixes, and declares the upload operations that a
 * concrete subclass supplies. getInstance returns the implementation kept on the application
 * object. Each generated key has the form prefix, random UUID, optional size part, then extension.
 * Video upload runs in two steps. First a first-frame bitmap is uploaded as a jpg named after the
 * video key with "-image" and width_height added. Then the video is uploaded under the same base
 * name ending in _width_height.mp4. getVideoFirstFrameUrl reverses that naming, deriving the frame
 * key from a video key.
 */
package garneRio.EduYunClient.support.util.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;

import java.io.File;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.VideoUtil;

/**
 * oss图片上传管理类
 */
public abstract class OSSUtil {
    /**
     * Directory constants end in '/', so appending a file name gives a full object key.
     */
    public static final String DIRECTORY_ALBUM="album/";
    public static final String SOLICIT="solicit/";
    private static final String DIRECTORY_MESSAGE="upload_mes_img/";
    public static final String DIRECTORY_CHAT_DIR="ChatResources/";
    public static final String DIRECTORY_VIDEO="VideoResources/";
    private static final String DIRECTORY_AVATAR="avatar/";
    public static final String LIVE="live/";
    public static final String DIRECTORY_SCHOOL_OA="oa/";
    /**
     * Inserted between a video's base name and its size part to form the name of the first-frame
     * image.
     */
    public static final String DIRECTORY_VIDEO_FRAME_SIGN="-image";
    public static final String DIRECTORY_GROWTH="growup_img/";
    public static final String DIRECTORY_SHOW="TalentShow/";
    public static final String DIRECTORY_VOICE="upload_voice/";
    private static final String UPLOAD_HOMEWORK="upload_homework/";
    public static final String UPLOAD_TEAHCER_LEAVE_PHOTO="teacher_leave/";


    public static final String UPLOAD_VIDEO_SUFFIX=".mp4";
    public static final String UPLOAD_VIDEO_FRAME_SUFFIX=".jpg";


    public static final String SCHOOL_LIVE="schoollive/idcard/";
    public static final String SCHOOL_COVER="schoollive/audio/";
    /**
     * Holds the application context taken in the constructor, so the helper does not keep the
     * caller's Activity alive.
     */
    protected Context mContext;

    /**
     * For example, 42 gives "avatar/42/", because File.separatorChar is '/' on Android.
     */
    public static String getAvatarDirectory(long student_id){
        return DIRECTORY_AVATAR+student_id+ File.separatorChar;
    }

    public static String getMessageDirectory(int message_id){
        return getMessageDirectory(String.valueOf(message_id));
    }
    public static String getMessageDirectory(String message_id){
        return DIRECTORY_MESSAGE+message_id+ File.separatorChar;
    }

    /**
     * A type_role of 0 selects the student subfolder and any other value selects teacher; for
     * example, (7, 0) gives "upload_homework/7/student/".
     */
    public static String getUploadHomework(int homework_id,int type_role){
        if(type_role==0){
            return UPLOAD_HOMEWORK+homework_id+"/student"+File.separatorChar;
        }
        return UPLOAD_HOMEWORK+homework_id+"/teacher"+File.separatorChar;
    }

    /**
     * The application context must be an EduYunClientApp, or the cast throws ClassCastException.
     */
    public static OSSUtil getInstance(Context context){
        return ((EduYunClientApp)context.getApplicationContext()).ossImpl;
    }


    public OSSUtil(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public abstract String getOSSImageHeader();
    public abstract String getOSSUrl(String directoryUrl, String fileName);
    public abstract String getOSSBucket();
    public abstract OSS getOSS();
    public abstract String upload(String directoryUrl, String fileName, Bitmap bitmap);
    public abstract String upload(String directoryUrl, String localFileName, String fileName);

    public interface onUploadListener{
        void result(String localFileName,String fileName,String filePath);
        void progress(int progress,long currentSize,long totalSize);
    }

    public abstract void upload_ex(String directoryUrl, String localFileName, String fileName, onUploadListener listener, boolean isSave);
    /**
     * Convenience overload that always passes true for isSave.
     */
    public void upload_ex(String directoryUrl, String localFileName, String fileName, onUploadListener listener){
        upload_ex(directoryUrl,localFileName,fileName,listener,true);
    }

    /**
     * Returns null when the prefix or the local name is empty. For example, prefix "oss-", postfix
     * "_800_600" and local "/sd/p.jpg" give "oss-<uuid>_800_600.jpg".
     */
    private static String getossfilename(String prefixName,String postfixName,String localFileName){
        if(TextUtils.isEmpty(prefixName)||TextUtils.isEmpty(localFileName)){
            return null;
        }
        StringBuilder fileName=new StringBuilder(prefixName);
        //添加UUID
        fileName.append(UUID.randomUUID().toString());
        if(!TextUtils.isEmpty(postfixName)){
            fileName.append(postfixName);
        }
        //添加文件后缀名
        int fileNameFix=localFileName.lastIndexOf('.');
        String fixStr;
        // A dot at index 0, or no dot at all, falls back to the type reported by FileTypeUtil,
        // which is then added after a '.'. If that type is empty, the key gets no extension.
        if(fileNameFix>0){
            fixStr=localFileName.substring(fileNameFix);
            fileName.append(fixStr);
        }else {
            fixStr= FileTypeUtil.getFileType(localFileName) ;
            if(!TextUtils.isEmpty(fixStr)){
                fileName.append('.').append(fixStr);
            }
        }
        return fileName.toString();
    }

    public static String getOSSPictureName(String localFileName,boolean istype1){
        if(TextUtils.isEmpty(localFileName)){
            return null;
        }
        StringBuilder prefix= new StringBuilder();
        //图像宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        // With inJustDecodeBounds set, only the size is read and no pixel memory is allocated.
        BitmapFactory.decodeFile(localFileName, options);
        // The size part is height then width, for example "_800_600". The video names below use
        // the opposite order, width then height.
        prefix.append('_').append(options.outHeight).append('_').append(options.outWidth);
        return getossfilename(istype1 ? "oss-1-" : "oss-",prefix.toString(),localFileName);
    }

    /**
     * 获取oss文件名
     * oss-511594cd-61a2-42ab-a713-21ef2d19cf85.jpg
     */
    public static String getOSSFileName(String localFileName){
        return getossfilename("oss-",null,localFileName);
    }

    /**
     * Converts a video key into its first-frame key. For example, "oss-abc_640_480.mp4" becomes
     * "oss-abc-image_640_480.jpg", which matches the name uploadvideoframe gives the frame.
     */
    public static String getVideoFirstFrameUrl(String videoUrl) {
        if(TextUtils.isEmpty(videoUrl)){
            return null;
        }
        // The first '_' is taken as the start of the size part. UUID text contains hyphens, not
        // underscores.
        int fix = videoUrl.indexOf('_');//宽高信息
        StringBuilder prefix = new StringBuilder();
        String postfix = null;
        // If there is no '_', or it sits at index 0, no "-image" is inserted and only the suffix
        // is swapped.
        if(fix >0){
            postfix = videoUrl.substring(fix);//后缀包含宽高信息
            prefix.append(videoUrl.substring(0, fix));
            prefix.append(DIRECTORY_VIDEO_FRAME_SIGN);
            prefix.append(postfix);
        }else {
            prefix.append(videoUrl);
        }
        // replace changes every ".mp4" in the string to ".jpg".
        return prefix.toString().replace(UPLOAD_VIDEO_SUFFIX,UPLOAD_VIDEO_FRAME_SUFFIX);
    }

    /**
     * 获取上传视频第一帧的名称
     */
    public static String getuploadvideoframename(String videoLoadFileName){
        return getVideoFirstFrameUrl(videoLoadFileName);
    }

    /**上传视频
     *
     * @param localFileName  视频本地路径
     */
    public String uploadvideo(String localFileName){
        return uploadvideo(DIRECTORY_VIDEO,localFileName);
    }
    public String uploadvideo(String localDirectory, String localFileName){
        // The frame is uploaded first. If that step fails, the method returns null and the video
        // is never sent.
        String fileName=uploadvideoframe(localDirectory, localFileName);
        if(TextUtils.isEmpty(fileName)){
            return null;
        }
        //上传视频
        return upload(localDirectory,fileName, localFileName);
    }

    /**
     *
     * @param videoOssFileName  视频本地路径
     * @return 上传视频第一帧成功返回视频oss文件名,失败返回null
     */
    public String uploadvideoframe(String localDirectory, String videoOssFileName){
        return uploadvideoframe(localDirectory,videoOssFileName,null);
    }
    /**
     * Despite its name, videoOssFileName is a local path, and it must exist on disk. On success
     * the method returns only the video's OSS name; the video file itself is not uploaded here.
     */
    public String uploadvideoframe(String localDirectory, String videoOssFileName,String videofirstFramePath){
        if(TextUtils.isEmpty(videoOssFileName)||!new File(videoOssFileName).exists()){
            return null;
        }

        //获取视频oss文件名
        String ossFileName = getOSSFileName(videoOssFileName);
        Bitmap bitmap ;
        // With no frame path, the first frame is pulled from the video itself. Otherwise the given
        // image file is decoded.
        if(TextUtils.isEmpty(videofirstFramePath)){
            //视频第一帧
            bitmap = VideoUtil.getvideoframe(videoOssFileName);
        }else{
            //加载本地视频第一帧图片
            bitmap = FileCacheForImage.decodeStream(videofirstFramePath,1);
        }
        if(bitmap==null){
            return null;
        }
        //视频第一帧服务器文件名加上宽高
        int width = bitmap.getWidth();
        // For example, with key "oss-<uuid>.mp4" and a 640x480 frame, the image becomes
        // "oss-<uuid>-image_640_480.jpg" and the video becomes "oss-<uuid>_640_480.mp4". The video
        // name always ends in .mp4, whatever the source extension.
        int height = bitmap.getHeight();
        //视频第一帧oss图片名字
        StringBuilder imageNameSb= new StringBuilder();
        //视频oss文件名字
        StringBuilder fileNameSb= new StringBuilder();
        // Strips the extension when a dot exists past index 0; otherwise the whole key is kept as
        // the base name.
        int firstFrame = ossFileName.lastIndexOf('.');
        if(firstFrame >0){
           fileNameSb.append(ossFileName.substring(0, firstFrame));
        }else {
            fileNameSb.append(ossFileName);
        }
        //视频图片oss名
        imageNameSb.append(fileNameSb).append(DIRECTORY_VIDEO_FRAME_SIGN).append('_').append(width).append('_').append(height).append(UPLOAD_VIDEO_FRAME_SUFFIX);

        //视频oss名
        fileNameSb.append('_').append(width).append('_').append(height).append(UPLOAD_VIDEO_SUFFIX);

        //上传视频第一帧bitmap
        String videoImageOk=upload(localDirectory, imageNameSb.toString(), bitmap);
        // An empty result from upload counts as failure, so no video name is handed back.
        if(TextUtils.isEmpty(videoImageOk)){
            return null;
        }
            return fileNameSb.toString();
    }
}
