/*
 * Serializable share payload that is either built empty and filled field by field, or copied from
 * an AppShareInformation bean.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

import garneRio.EduYunClient.bean.AppShareInformation;

/**
 * 咨询分享数据
 */

public class ConsultingShareInfo implements Serializable {
    public static final String SHARE_INFO_DATA="share_info_data";
    public String share_id;
    public String share_title;
    public String share_content;
    public String share_img;
    public boolean isWebShare=false;
    public ConsultingShareInfo(){};

    /**
     * Field names differ between the two types: webShare becomes isWebShare, imageurl becomes
     * share_img and body becomes share_content.
     */
    public ConsultingShareInfo(AppShareInformation appShareInformation){
        isWebShare=appShareInformation.webShare;
        // The numeric id is stored as text, so an id of 12 becomes "12".
        share_id=String.valueOf(appShareInformation.id);
        share_img=appShareInformation.imageurl;
        share_title=appShareInformation.title;
        share_content=appShareInformation.body;
    }
}
