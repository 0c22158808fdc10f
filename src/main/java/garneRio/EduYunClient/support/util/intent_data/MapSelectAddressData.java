/*
 * Serializable holder for a latitude/longitude pair, an address string and a returnNull flag.
 */
package garneRio.EduYunClient.support.util.intent_data;

import java.io.Serializable;

public class MapSelectAddressData implements Serializable {
    public double lat,lng;//经纬度
    public String address;//地址
    public boolean returnNull = false;
}
