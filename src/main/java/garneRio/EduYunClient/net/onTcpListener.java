package garneRio.EduYunClient.net;

import android.content.Context;

/**
 * Receives the answer of a TcpClient request.
 */
public interface onTcpListener {
    void onResult(Context context, TcpResult result);
}
