// Stand-in for AMap's MapView: a plain surface (no tiles) that paints the map's lines and markers
// where the camera puts them, and pans the camera when dragged.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFEDEAE2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Drawable> mIcons = new HashMap<>();
    private AMap mMap;
    private float mLastX, mLastY;
    private boolean mDragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** The lifecycle calls keep nothing: the stand-in holds no tiles, engine or location layer. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        if (mMap == null) {
            mMap = new AMap(this);
        }
        return mMap;
    }

    /** Pixels of one 256-point map tile. */
    double tileSize() {
        return 256 * getResources().getDisplayMetrics().density;
    }

    /**
     * Uses only the camera's target and zoom and ignores its tilt and bearing, which AMap's map
     * applies when it places overlays.
     */
    private PointF toScreen(LatLng point, CameraPosition camera) {
        double scale = tileSize() * Math.pow(2, camera.zoom);
        double x = (CameraUpdate.worldX(point.longitude) - CameraUpdate.worldX(camera.target.longitude)) * scale;
        double y = (CameraUpdate.worldY(point.latitude) - CameraUpdate.worldY(camera.target.latitude)) * scale;
        return new PointF((float) x + getWidth() / 2f, (float) y + getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat background colour is painted under the overlays, unlike AMap's MapView,
        // which shows map tiles.
        canvas.drawColor(BACKGROUND);
        if (mMap == null) {
            return;
        }
        CameraPosition camera = mMap.getCameraPosition();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        for (Iterator<Polyline> it = mMap.mPolylines.iterator(); it.hasNext(); ) {
            Polyline line = it.next();
            List<LatLng> points = line.getOptions().getPoints();
            if (line.isRemoved()) {
                it.remove();
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = toScreen(points.get(i), camera);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            mPaint.setColor(line.getOptions().getColor());
            mPaint.setStrokeWidth(line.getOptions().getWidth());
            canvas.drawPath(path, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        for (Iterator<Marker> it = mMap.mMarkers.iterator(); it.hasNext(); ) {
            Marker marker = it.next();
            MarkerOptions options = marker.getOptions();
            if (marker.isRemoved()) {
                it.remove();
                continue;
            }
            if (!marker.isVisible() || (marker.getPixel() == null && options.getPosition() == null)) {
                continue;
            }
            PointF at = marker.getPixel() != null ? new PointF(marker.getPixel().x, marker.getPixel().y)
                    : toScreen(options.getPosition(), camera);
            canvas.save();
            canvas.rotate(-marker.getRotateAngle(), at.x, at.y);
            int resourceId = options.getIcon().getResourceId();
            if (resourceId != 0) {
                Drawable icon = mIcons.get(resourceId);
                if (icon == null) {
                    icon = getContext().getDrawable(resourceId);
                    mIcons.put(resourceId, icon);
                }
                int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 48;
                int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 48;
                int left = Math.round(at.x - options.getAnchorU() * w);
                int top = Math.round(at.y - options.getAnchorV() * h);
                icon.setBounds(left, top, left + w, top + h);
                icon.draw(canvas);
            } else {
                // The default pin: a dot on a stem whose foot is the marker's spot.
                float r = 12 * getResources().getDisplayMetrics().density;
                mPaint.setColor(options.getIcon().getColor());
                canvas.drawCircle(at.x, at.y - 2 * r, r, mPaint);
                canvas.drawRect(at.x - r / 4, at.y - 2 * r, at.x + r / 4, at.y, mPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag is handled, and it pans; AMap's MapView also zooms and rotates
        // with pinch and twist gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragged = true;
                CameraPosition camera = getMap().getCameraPosition();
                double scale = tileSize() * Math.pow(2, camera.zoom);
                double x = CameraUpdate.worldX(camera.target.longitude) - (event.getX() - mLastX) / scale;
                double y = CameraUpdate.worldY(camera.target.latitude) - (event.getY() - mLastY) / scale;
                mLastX = event.getX();
                mLastY = event.getY();
                getMap().setCamera(new CameraPosition(new LatLng(CameraUpdate.latitude(y), CameraUpdate.longitude(x)),
                        camera.zoom, camera.tilt, camera.bearing), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged) {
                    getMap().finishCameraChange();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
