/*
 * A list of Baidu map markers whose clear() also takes every marker off the map before emptying
 * the list.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;

public class ListMarkers extends ArrayList<Marker> {
	private static final long serialVersionUID = -4380517121468549266L;

	@Override
	public void clear() {
		for(Marker marker:this) {
			marker.remove();
		}
		super.clear();
	}
	
}
