/*
 * Shows business halls on a Baidu map beside the user's live location and plans a driving route to
 * the hall the user picks. onCreate builds the map, starts the location client and the route
 * search, then requests the hall list from the server; each hall becomes a marker that carries its
 * JSON. Tapping a marker opens an info window with the hall's name and address, and tapping that
 * window starts a driving search from the first location fix. The route comes back as an overlay
 * whose markers go through the same marker listener, and the map view's lifecycle calls follow the
 * activity's.
 */
package com.solromex.tjnm.manager;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.shop.TopBaseActivity;
import com.solromex.tjnm.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHallNavActivity extends TopBaseActivity implements View.OnClickListener {
    /**
     * Also tags the hall request, so onDestroy can cancel it by the same tag.
     */
    private static final String TAG = BusinessHallNavActivity.class.getSimpleName();

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * True until the first fix arrives; only that fix sets myLocation and moves the camera.
     */
    private boolean isFirstLoc = true;
    private LocationClient mLocationClient;
    /**
     * Created with the activity and registered with the location client in initMap.
     */
    private BDLocationListenerImpl bdLocationListenerImpl = new BDLocationListenerImpl();
    private MyLocationConfiguration.LocationMode mLocationMode;

    /**
     * Marker and position of the hall added last by initOverLay; after the loop, mLatLng is the
     * point the map centers on.
     */
    private Marker mMarker;
    private LatLng mLatLng;
    /**
     * One icon shared by every hall marker.
     */
    private BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    /**
     * Null until the first location fix. A route search before that has no start point and asks the user to wait.
     */
    private LatLng myLocation;

    private int nodeIndex = -1;
    /**
     * First route line of the most recent successful driving search.
     */
    private RouteLine route = null;
    /**
     * Overlay of the most recently drawn route, or null before any; the marker listener passes
     * route markers to it.
     */
    private OverlayManager routeOverlay = null;
    // 路线规划
    private RoutePlanSearch mSearch = null;
    private DrivingRouteResult resultDrive = null;
    /**
     * Receives the results of searches started on mSearch.
     */
    MyRoutePlanResultListener myRoutePlanResultListener = new MyRoutePlanResultListener();

    private class BDLocationListenerImpl implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Every fix refreshes the location dot with its accuracy radius; the heading is fixed
            // at 100 degrees, not read from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix moves the camera, so the fixes that follow every second do not
            // pull the map back after the user pans.
            if (isFirstLoc) {
                isFirstLoc = false;
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLng(myLocation);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_hall_nav);
        addNetworkFonction();
        initTop();
        // The map must exist before the hall request, whose response adds markers, and before
        // initListener, which attaches to mBaiduMap.
        initMap();
        initBusinessHallData();
        initListener();
    }

    private void initTop() {
        initTopBar();
        setTVText(leftTV, R.string.back);
        setTVText(centerTV, R.string.business_hall_nav);
        setLeftIcon(leftTV, null);
        leftTV.setOnClickListener(this);
    }

    private void initMap() {
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapview);
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        //自定义地标设置
        customMarker();

        // 定位初始化
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(bdLocationListenerImpl);
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);// 打开gps
        // Fixes come in bd09ll coordinates, the coordinate system used by the hall markers, about
        // once every 1000 ms.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        //初始化路径规划
        mSearch = RoutePlanSearch.newInstance();
        // Driving results for searchRoutePlan arrive in this listener.
        mSearch.setOnGetRoutePlanResultListener(myRoutePlanResultListener);
    }

    private void customMarker() {
        mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
        // Normal mode, with the direction flag off and no custom icon, so the location dot uses
        // the SDK's default look.
        mBaiduMap
                .setMyLocationConfigeration(new MyLocationConfiguration(
                        mLocationMode, false, null));
    }

    private void initBusinessHallData() {
        requestGetData(Constant.ServerURL + Constant.BUSINESS_HALL, TAG, new BaseActivity.RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response:" + response.toString());
                try {
                    String resultStr = response.getString("result");
                    // A "result" of "0" means success; an empty data array adds no markers, and a
                    // missing key lands in the catch, which only prints the trace.
                    if ("0".equals(resultStr)) {
                        JSONArray jArray = response.getJSONArray("data");
                        if (jArray != null && jArray.length() > 0) {
                            initOverLay(jArray);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // On a network error the message is shown as a toast and no markers are drawn.
                ToastUtil.showShort(BusinessHallNavActivity.this, errorInfo);
            }
        });

    }

    private void initOverLay(JSONArray jsonArray) {
        // An entry without coordinates drops into the catch and is skipped; the remaining halls
        // still get markers.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jObject = jsonArray.getJSONObject(i);
                // businessY is read as latitude and businessX as longitude.
                double latitude = jObject.getDouble("businessY");
                double longitude = jObject.getDouble("businessX");
                mLatLng = new LatLng(latitude, longitude);
                OverlayOptions mOverlayOptions = new MarkerOptions().position(mLatLng).icon(bd).zIndex(9);
                mMarker = (Marker) mBaiduMap.addOverlay(mOverlayOptions);
                Bundle bundle = new Bundle();
                // The hall's full JSON rides with its marker, so a click can build the popup with
                // no further lookup.
                bundle.putString("jsonStr", jObject.toString());
                mMarker.setExtraInfo(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Centers on the last hall added: with three halls, the map jumps to the third one.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mLatLng);
        mBaiduMap.setMapStatus(msu);
        mLocationClient.start();
    }

    private void initListener() {
        // 设置地图 Marker 覆盖物点击事件监听者
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Only hall markers carry "jsonStr"; the markers of a drawn route carry nothing
                // and go to the route overlay.
                if (marker.getExtraInfo() == null) {
                    return routeOverlay != null && routeOverlay.onMarkerClick(marker);
                }
                // Reaching here means the marker is a hall marker carrying its JSON.
                String jsonStr = (String) marker.getExtraInfo().get("jsonStr");
                try {
                    final JSONObject jObject = new JSONObject(jsonStr);
                    TextView popupText = new TextView(getApplicationContext()); //泡泡view
                    popupText.setBackgroundResource(R.drawable.location_tips);
                    popupText.setPadding(30, 20, 30, 50);
                    popupText.setMaxWidth(450);
                    // The popup shows name and address on two lines, at most 450 px wide.
                    popupText.setText(jObject.getString("businessName") + "\n" + jObject.getString("businessAddress"));

                    // Captured as the route's end point for the window's click.
                    final LatLng latLng = marker.getPosition();

                    popupText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses myLocation at the moment of the click; searchRoutePlan waits
                            // for the first fix.
                            searchRoutePlan(myLocation, latLng);
                        }
                    });
                    // The anchor is lifted 17 screen pixels above the marker and turned back into
                    // a map point, and the window also gets a y offset of -17.
                    Point p = mBaiduMap.getProjection().toScreenLocation(latLng);

                    Log.d(TAG, "x:" + p.x + ",y:" + p.y);
                    p.y -= 17;
                    LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                    InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popupText), llInfo, -17, new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            //隐藏InfoWindow
                            mBaiduMap.hideInfoWindow();
                            // popupText is drawn into a bitmap, so its own listener never fires:
                            // the tap on the window plans the route.
                            searchRoutePlan(myLocation, latLng);
                        }
                    });
                    mBaiduMap.showInfoWindow(mInfoWindow);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning true marks hall clicks as handled, even when the JSON could not be
                // read.
                return true;
            }
        });
        // 地图点击监听器事件
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Taps on the map's own points of interest are left to the SDK.
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                //隐藏InfoWindow
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    /**
     * Fills the four labels of markerLayout from a hall's JSON, finding them once and keeping them
     * in the layout's tag. A missing key stops the filling there, and the labels already set keep
     * their new text.
     */
    protected void popupInfo(LinearLayout markerLayout, JSONObject jObject) {
        if (markerLayout.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTV = (TextView) markerLayout
                    .findViewById(R.id.tv_name);
            viewHolder.branchTV = (TextView) markerLayout
                    .findViewById(R.id.tv_branch);
            viewHolder.companyTV = (TextView) markerLayout
                    .findViewById(R.id.tv_company);
            viewHolder.addressTV = (TextView) markerLayout
                    .findViewById(R.id.tv_address);
            markerLayout.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) markerLayout.getTag();

        try {
            viewHolder.nameTV.setText(jObject.getString("businessName"));
            viewHolder.branchTV.setText(jObject.getString("businessBranch"));
            viewHolder.companyTV.setText(jObject.getString("businessCompany"));
            viewHolder.addressTV.setText(jObject.getString("businessAddress"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button in the top bar is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client stops before the map view is destroyed.
        mLocationClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
        mMapView.onDestroy();
        // Cancels the requests made under TAG, such as the hall list request.
        cancelRequest(TAG);
    }

    //    开始路线规划
    private void searchRoutePlan(LatLng locationLatLng, LatLng businessLatLng) {
        if (locationLatLng == null) {
            showToast("正在定位，请稍后再试");
            return;
        }
        // Both ends are plain coordinates; the result comes back later in
        // MyRoutePlanResultListener.
        PlanNode stPlanNode = PlanNode.withLocation(locationLatLng);
        PlanNode endPlanNode = PlanNode.withLocation(businessLatLng);
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stPlanNode).to(endPlanNode));
    }

    //定制RouteOverly
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // Start and end markers of a drawn route use these icons in place of the overlay's
            // defaults.
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }

    private class MyRoutePlanResultListener implements OnGetRoutePlanResultListener {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // Any result other than NO_ERROR, or a null one, ends here with a toast.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                showToast("抱歉，未找到结果");
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                //result.getSuggestAddrInfo()
                return;
            }
            if (result.getRouteLines().size() > 0) {
                // Only the first route line is drawn; the other lines are ignored.
                route = result.getRouteLines().get(0);

                MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                routeOverlay = overlay;
                // The hall-marker listener set in initListener stays and hands the route's
                // markers to this overlay.
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                // Zooms the map so the whole route fits on screen.
                overlay.zoomToSpan();
            }
        }
    }

    /**
     * Holds the four labels that popupInfo finds, kept in the layout's tag.
     */
    class ViewHolder {
        TextView nameTV, branchTV, companyTV, addressTV;
    }

}
