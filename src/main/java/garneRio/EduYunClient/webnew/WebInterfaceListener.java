/*
 * Single-method callback for reporting that a web page failed to load.
 */
package garneRio.EduYunClient.webnew;

public interface WebInterfaceListener {

    void onWebLoadError();

}
