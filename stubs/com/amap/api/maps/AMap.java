// Stand-in for AMap's AMap: the map's state (camera, markers, lines, listeners) behind a MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final String ENGLISH = "en";
    public static final String CHINESE = "zh_cn";
    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    /** AMap opens on Beijing at zoom 10 until the app moves it. */
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    final List<Marker> mMarkers = new ArrayList<>();
    final List<Polyline> mPolylines = new ArrayList<>();
    private OnCameraChangeListener mOnCameraChangeListener;
    private String mMapLanguage = CHINESE;
    private boolean mMyLocationEnabled;
    private MyLocationStyle mMyLocationStyle;
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            mView.invalidate();
        }
    };

    AMap(MapView view) {
        mView = view;
    }

    /** The plain surface writes no labels, so the language is kept only. */
    public void setMapLanguage(String language) {
        mMapLanguage = language;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Moves at once and tells the camera listener, change then finish, as AMap does after a move. */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(mCamera, mView.getWidth(), mView.getHeight(), mView.tileSize()), true);
    }

    /** A drag reports changes while it lasts and the finish when the finger lifts. */
    void setCamera(CameraPosition camera, boolean finished) {
        mCamera = camera;
        mView.invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(camera);
            if (finished) {
                mOnCameraChangeListener.onCameraChangeFinish(camera);
            }
        }
    }

    void finishCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChangeFinish(mCamera);
        }
    }

    /** The stand-in has no location layer of its own: the app places its markers from the fixes. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, mRedraw);
        mPolylines.add(line);
        mView.invalidate();
        return line;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
