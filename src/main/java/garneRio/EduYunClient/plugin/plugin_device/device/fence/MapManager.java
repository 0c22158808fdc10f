/*
 * Wraps a single Baidu MapView. The constructor routes clicks, double-clicks, long-clicks, status
 * changes and marker taps to the one OnMapListerner given to SetMapListerner, and posts
 * onMapLoaded. Overlays added through addOverlay are kept with their options in the order they
 * were added, which lets updateOverlay rebuild them and lets marker taps report their options.
 * Locating runs one request at a time under the locating flag, and its reply records myLocation
 * and centres the map. The geocoder and place search are made on first use and answer to the same
 * listener. reset drops the listener and destroys both.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.util.BaiduMapLocalUtils;

/**
 * Drives one MapView for a screen: its overlays (kept with the options they were made from, so a
 * caller can change the options and call updateOverlay), moving the centre, one-shot locating of
 * the phone, and geocoder and place searches. Everything comes back through OnMapListerner.
 */
public class MapManager {

    /** What happens on the map, and the answers of its searches. */
    public interface OnMapListerner {
        void onMapLoaded();

        void onMapClick(LatLng latLng);

        void onMapDoubleClick(LatLng latLng);

        void onMapLongClick(LatLng latLng);

        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);

        /**
         * overlayOptions is the options the marker was added with through addOverlay, or null for
         * a marker added any other way.
         */
        boolean onMarkerClick(Marker marker, OverlayOptions overlayOptions);

        /** latLng is null when no fix was had. */
        void onReceiveLocation(LatLng latLng, BDLocation bdLocation);

        void onGetGeoCodeResult(GeoCodeResult geoCodeResult);

        void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult);

        void onGetSuggestionResult(SuggestionResult suggestionResult);

        void onGetPoiDetailResult(PoiDetailResult poiDetailResult);

        void onGetPoiResult(PoiResult poiResult);
    }

    /** An OnMapListerner that ignores everything; override what is needed. */
    public static abstract class SampleMapListerner implements OnMapListerner {
        @Override
        public void onMapLoaded() {
        }

        @Override
        public void onMapClick(LatLng latLng) {
        }

        @Override
        public void onMapDoubleClick(LatLng latLng) {
        }

        @Override
        public void onMapLongClick(LatLng latLng) {
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
        }

        /**
         * false leaves the marker tap unclaimed, the same answer MapManager gives when no listener
         * is set.
         */
        @Override
        public boolean onMarkerClick(Marker marker, OverlayOptions overlayOptions) {
            return false;
        }

        @Override
        public void onReceiveLocation(LatLng latLng, BDLocation bdLocation) {
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        }

        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
        }
    }

    protected final MapView mapView;
    protected final BaiduMap baiduMap;
    private OnMapListerner listerner;
    /**
     * Keyed by the Overlay the map returned, with the options it was made from as the value. The
     * linked order makes updateOverlay re-add overlays in the order they were first added.
     */
    private final Map<Overlay, OverlayOptions> overlays = new LinkedHashMap<>();
    /** True between asking for a fix and hearing it. */
    private boolean locating;
    /**
     * Both are created lazily by geoCoder() and poiSearch(), and destroyed in reset.
     */
    private GeoCoder geoCoder;
    private PoiSearch poiSearch;
    /** The phone's last fix, null until one was had. */
    protected LatLng myLocation;

    /**
     * Hides the zoom buttons and turns on the my-location layer, which receiveLocation later
     * feeds. Every listener below reads listerner when it is called, so a listener set after
     * construction still gets the events.
     */
    public MapManager(MapView mapView) {
        this.mapView = mapView;
        this.baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // With no listener set, the tap reports false and nothing else happens.
                return listerner != null && listerner.onMarkerClick(marker, overlays.get(marker));
            }
        });
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (listerner != null)
                    listerner.onMapClick(point);
            }

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Taps on the map's own points of interest are not passed on.
                return false;
            }
        });
        baiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            @Override
            public void onMapDoubleClick(LatLng point) {
                if (listerner != null)
                    listerner.onMapDoubleClick(point);
            }
        });
        baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                if (listerner != null)
                    listerner.onMapLongClick(point);
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if (listerner != null)
                    listerner.onMapStatusChangeStart(mapStatus);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                if (listerner != null)
                    listerner.onMapStatusChange(mapStatus);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if (listerner != null)
                    listerner.onMapStatusChangeFinish(mapStatus);
            }
        });
        // The map is ready for use once its view has been laid out.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                // The post runs this after the constructor has returned, so a listener set right
                // after construction still receives onMapLoaded. If none is set by then, the event
                // is lost.
                if (listerner != null)
                    listerner.onMapLoaded();
            }
        });
    }

    /**
     * Replaces any earlier listener. null silences every callback, as reset does.
     */
    public void SetMapListerner(OnMapListerner listerner) {
        this.listerner = listerner;
    }

    // ------------------------------------------------------------------ overlays

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = baiduMap.addOverlay(options);
        overlays.put(overlay, options);
        return overlay;
    }

    /** Redraws every overlay from its options, after a caller changed them. */
    public void updateOverlay() {
        // The options are copied first because removeAllOverlay empties the map. Each overlay is
        // then a new object, so Overlay references a caller kept from addOverlay no longer match
        // what is drawn.
        List<OverlayOptions> options = new ArrayList<>(overlays.values());
        removeAllOverlay();
        for (OverlayOptions o : options)
            addOverlay(o);
    }

    public void removeAllOverlay() {
        // Only overlays tracked through addOverlay are removed.
        for (Overlay overlay : overlays.keySet())
            overlay.remove();
        overlays.clear();
    }

    // ------------------------------------------------------------------ centre

    public void setMapCenter(LatLng latLng) {
        // A null point is ignored and the map stays where it is.
        if (latLng == null)
            return;
        moveMap(MapStatusUpdateFactory.newLatLng(latLng));
    }

    public void setMapCenter(LatLng latLng, int zoom) {
        if (latLng == null)
            return;
        // zoom is the map zoom level, passed straight to the Baidu factory.
        moveMap(MapStatusUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /** The map's status-change listener tells the listerner of the move. */
    private void moveMap(com.baidu.mapapi.map.MapStatusUpdate update) {
        baiduMap.setMapStatus(update);
    }

    /** The point in the middle of the map. */
    public LatLng getCenterScreenLL() {
        return baiduMap.getMapStatus().target;
    }

    // ------------------------------------------------------------------ location

    /** Locates the phone once; the fix centres the map and goes to onReceiveLocation. */
    public void locationCenter() {
        // A call while a request is pending is ignored; it does not start a second request.
        if (locating)
            return;
        locating = true;
        BaiduMapLocalUtils.getInstance(mapView.getContext()).startLocation(new BaiduMapLocalUtils.onBaiduMapLocalLocationListener() {
            @Override
            public void onBaiduMapLocalLocation(BDLocation bdLocation) {
                receiveLocation(bdLocation);
            }
        });
    }

    private void receiveLocation(BDLocation bdLocation) {
        // Drops a reply that arrives when no request is marked pending, such as one after reset or
        // a second callback for the same request.
        if (!locating)
            return;
        // The flag is cleared before the listener runs, so the listener may call restartLocation
        // to try again.
        locating = false;
        LatLng latLng = null;
        // Coordinates equal to Double.MIN_VALUE count as no fix. In that case myLocation and the
        // map stay as they were, and the listener gets a null latLng together with the raw
        // BDLocation.
        if (bdLocation != null && bdLocation.getLatitude() != Double.MIN_VALUE
                && bdLocation.getLongitude() != Double.MIN_VALUE) {
            latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            myLocation = latLng;
            // The fix's radius becomes the accuracy of the my-location marker.
            baiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(bdLocation.getRadius())
                    .latitude(latLng.latitude).longitude(latLng.longitude).build());
            setMapCenter(latLng);
        }
        if (listerner != null)
            listerner.onReceiveLocation(latLng, bdLocation);
    }

    /** True while a location request is under way. */
    public boolean isLocationStart() {
        return locating;
    }

    /** Asks for a new fix, unless one is already under way. */
    public void restartLocation() {
        locationCenter();
    }

    // ------------------------------------------------------------------ searches

    private GeoCoder geoCoder() {
        // Created once per manager and reused, with its result listener attached at creation.
        // Answers go to whichever listener is set when they arrive.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new GeoCoder.OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    if (listerner != null)
                        listerner.onGetGeoCodeResult(result);
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    if (listerner != null)
                        listerner.onGetReverseGeoCodeResult(result);
                }
            });
        }
        return geoCoder;
    }

    private PoiSearch poiSearch() {
        // Same lazy create-once pattern as geoCoder(), used for place searches.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(new PoiSearch.OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult result) {
                    if (listerner != null)
                        listerner.onGetPoiResult(result);
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult result) {
                    if (listerner != null)
                        listerner.onGetPoiDetailResult(result);
                }
            });
        }
        return poiSearch;
    }

    /** The address at a point, answered in onGetReverseGeoCodeResult. */
    public void ReverseGeoCoderSearch(LatLng latLng) {
        geoCoder().reverseGeoCode(latLng);
    }

    /** Where a city is, answered in onGetGeoCodeResult. */
    public void GeoCoderSearchCity(String city) {
        // The city name is passed both as the city and as the address to look up.
        geoCoder().geocode(city, city);
    }

    /** Places matching keyword in a city, answered in onGetPoiResult. */
    public void searchInCity(String city, String keyword) {
        poiSearch().searchInCity(city, keyword);
    }

    /** The details of one place, answered in onGetPoiDetailResult. */
    public void searchPoiDetail(String uid) {
        poiSearch().searchPoiDetail(uid);
    }

    /** Stops locating and searching; call when the screen goes. */
    public void reset() {
        // The listener is cleared first, so any answer still on its way finds nothing to call.
        // Clearing locating makes receiveLocation drop a pending fix.
        listerner = null;
        locating = false;
        if (geoCoder != null)
            geoCoder.destroy();
        if (poiSearch != null)
            poiSearch.destroy();
        // The overlay table is emptied without calling remove on each overlay, so a later
        // updateOverlay or removeAllOverlay has nothing to act on.
        overlays.clear();
    }
}
