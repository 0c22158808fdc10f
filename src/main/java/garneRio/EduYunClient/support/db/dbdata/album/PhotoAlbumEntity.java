package garneRio.EduYunClient.support.db.dbdata.album;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * An album: of a user (albumType 0), a class (1) or the school (2), with its settings and counts.
 */
@db_table(name = "PhotoAlbumEntity")
public class PhotoAlbumEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    @db_column(name = "id")
    @db_primarykey
    public int id;
    @db_column(name = "albumName")
    public String albumName;
    @db_column(name = "albumType")
    public int albumType;
    @db_column(name = "classId")
    public int classId;
    @db_column(name = "creatorId")
    public long creatorId;
    @db_column(name = "creatorName")
    public String creatorName;
    @db_column(name = "createTime")
    public String createTime;
    @db_column(name = "describe")
    public String describe;
    @db_column(name = "coverUrl")
    public String coverUrl;
    @db_column(name = "coverUploaderId")
    public long coverUploaderId;
    /** The name of the last uploader. */
    @db_column(name = "endOperator")
    public String endOperator;
    @db_column(name = "photoSum")
    public int photoSum;
    /** Praise count. */
    @db_column(name = "optSum")
    public int optSum;
    @db_column(name = "giftSum")
    public int giftSum;
    /** Who sees it. */
    @db_column(name = "visualRange")
    public int visualRange;
    /** 1 when every member may upload. */
    @db_column(name = "uploadAuthority")
    public int uploadAuthority;
    /** 1 when every member may copy its pictures. */
    @db_column(name = "reprintAuthority")
    public int reprintAuthority;
    @db_column(name = "isIllegal")
    public int isIllegal;
    @db_column(name = "isCoverIllegal")
    public int isCoverIllegal;
    @db_column(name = "illegalDescription")
    public String illegalDescription;
}
