package garneRio.EduYunClient.net;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garneRio.EduYunClient.EduYunClientApp;
import host.AppHost;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The stand-in server answers the login packet as TcpClient sends it, through TcpClient's own post. */
@RunWith(RobolectricTestRunner.class)
public class StubServerLoginTest {
    private static StubServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
        url = "http://127.0.0.1:" + System.getProperty("server.port") + "/FunctionLogin.aspx";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JSONObject login(String account, String password) throws Exception {
        JSONObject context = new JSONObject().put("account", account).put("pwd", EduYunClientApp.MD5Encrypt(password));
        JSONObject packet = new JSONObject().put("command", 3).put("command2", 1).put("context", context);
        return new JSONObject(TcpClient.httpPost(url, packet.toString()));
    }

    @Test
    public void seededUserLogsInWithTokenAndUid() throws Exception {
        JSONObject reply = login("13800000001", "teacher123");

        assertEquals(3, reply.getInt("command"));
        JSONObject context = reply.getJSONObject("context");
        assertEquals(1, context.getInt("res"));
        assertEquals(10001, context.getLong("uid"));
        assertFalse(context.getString("token").isEmpty());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject context = login("13800000001", "wrong-password").getJSONObject("context");

        assertEquals(0, context.getInt("res"));
        assertFalse(context.has("token"));
    }

    @Test
    public void commandOnAnotherPageIsAnsweredWithTheErrorForm() throws Exception {
        JSONObject packet = new JSONObject().put("command", 3).put("command2", 1);
        JSONObject reply = new JSONObject(TcpClient.httpPost(url.replace("FunctionLogin", "FunctionExam"), packet.toString()));

        assertEquals(1, reply.getInt("command"));
        assertEquals(5, reply.getInt("command2"));
    }
}
