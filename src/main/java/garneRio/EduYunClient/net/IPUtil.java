package garneRio.EduYunClient.net;

import android.text.TextUtils;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * Hands TcpClient the server's address. The address is the setting server.ip / server.port
 * (assets/app.properties, or the Java system properties of the same names).
 */
public class IPUtil {
    public static String mIP;
    public static int mPort;

    public interface onGetIPListener {
        void result(String ip, int port);
    }

    /**
     * Reads the address from the settings and hands it to the listener; an empty ip tells the
     * listener that no server is known.
     */
    public static synchronized void getIP(onGetIPListener listener, String version, long uid) {
        if (TextUtils.isEmpty(mIP)) {
            String ip = EduYunClientApp.getSetting("server.ip", "127.0.0.1");
            int port;
            try {
                port = Integer.parseInt(EduYunClientApp.getSetting("server.port", "80"));
            } catch (NumberFormatException e) {
                port = 80;
            }
            mPort = port;
            mIP = ip;
        }
        if (listener != null)
            listener.result(mIP, mPort);
    }

    /** Forgets the address, so the next request reads it again. */
    public static synchronized void clearIP() {
        mIP = null;
        mPort = 0;
    }
}
