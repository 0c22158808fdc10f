package garneRio.EduYunClient.net.helper;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The body that TcpClient.httpPost sends and reads: base64(AES/CBC(gzip(json))). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketEncodingTest {

    private static String decode(String body) {
        try {
            return ZipHelper.decompressForGzip(AESHelper.decrypt(Base64.decode(body, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void packetSurvivesEncodingAndDecoding() throws Exception {
        JSONObject packet = new JSONObject().put("command", 3).put("command2", 1)
                .put("context", new JSONObject().put("phone", "13800000001").put("name", "张老师").toString());
        String body = AESHelper.encrypt(ZipHelper.compressForGzip(packet.toString()));

        assertEquals(packet.toString(), decode(body));
    }

    @Test
    public void tamperedBodyDoesNotDecode() throws Exception {
        String json = new JSONObject().put("command", 3).put("command2", 1).toString();
        byte[] raw = Base64.decode(AESHelper.encrypt(ZipHelper.compressForGzip(json)), Base64.DEFAULT);
        raw[raw.length / 2] ^= 0x5a;

        assertNull(decode(Base64.encodeToString(raw, Base64.DEFAULT)));
    }
}
