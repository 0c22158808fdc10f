package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A picture on the server, named by id.
 */
@db_table(name = "UploadPhotoEntity")
public class UploadPhotoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "id")
    @db_primarykey
    public int id;
    @db_column(name = "albumId")
    public int albumId;
    /** 0 a user's album, 1 a class's, 2 the school's. */
    @db_column(name = "albumType")
    public int albumType;
    @db_column(name = "classId")
    public int classId;
    @db_column(name = "creatorId")
    public long creatorId;
    @db_column(name = "uploaderId")
    public long uploaderId;
    @db_column(name = "uploaderName")
    public String uploaderName;
    @db_column(name = "uploaderAvatar")
    public String uploaderAvatar;
    @db_column(name = "url")
    public String url;
    @db_column(name = "urlThumbnail")
    public String urlThumbnail;
    @db_column(name = "localPath")
    public String localPath;
    /** The code shared by the pictures uploaded together. */
    @db_column(name = "localOperCode")
    public String localOperCode;
    /** 0 original, 1 and 2 compressed more. */
    @db_column(name = "compressType")
    public int compressType;
    /** Upload state: 1 waiting, 2 stopped, 3 uploading, 4 failed. */
    @db_column(name = "status")
    public int status;
    @db_column(name = "uploadTime")
    public String uploadTime;
    @db_column(name = "photoDescription")
    public String photoDescription;
    @db_column(name = "descriptionIllegalContent")
    public String descriptionIllegalContent;
    /** 1 when the description broke the rules. */
    @db_column(name = "isDescriptionIllegal")
    public int isDescriptionIllegal;
    /** 1 when the picture broke the rules. */
    @db_column(name = "isIllegal")
    public int isIllegal;
    /** 1 when the user praised it. */
    @db_column(name = "hasAmazing")
    public int hasAmazing;
    @db_column(name = "praiseNum")
    public int praiseNum;
    @db_column(name = "commentNum")
    public int commentNum;
    @db_column(name = "giftNum")
    public int giftNum;
    @db_column(name = "localId")
    public String localId;

    public UploadPhotoEntity() {
    }

    public UploadPhotoEntity(Album_entity_PhotoInfo o) {
        id = o.id;
        localId = o.localId;
        albumId = o.albumId;
        albumType = o.albumType;
        classId = o.classId;
        creatorId = o.creatorId;
        uploaderId = o.uploaderId;
        uploaderName = o.uploaderName;
        uploaderAvatar = o.uploaderAvatar;
        url = o.url;
        urlThumbnail = o.urlThumbnail;
        localPath = o.localPath;
        localOperCode = o.localOperCode;
        compressType = o.compressType;
        status = o.status;
        uploadTime = o.uploadTime;
        photoDescription = o.photoDescription;
        descriptionIllegalContent = o.descriptionIllegalContent;
        isDescriptionIllegal = o.isDescriptionIllegal;
        isIllegal = o.isIllegal;
        hasAmazing = o.hasAmazing;
        praiseNum = o.praiseNum;
        commentNum = o.commentNum;
        giftNum = o.giftNum;
    }

    /** True when the picture or its description broke the rules. */
    public boolean isIllegal() {
        return isIllegal == 1 || isDescriptionIllegal == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UploadPhotoEntity))
            return false;
        UploadPhotoEntity other = (UploadPhotoEntity) o;
        return id == other.id;
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
