/*
 * Single label accessor; SDEnum implements it by returning its name.
 */
package garneRio.EduYunClient.bean;

public interface ShowNameInterface {
    String getShowName();
}
