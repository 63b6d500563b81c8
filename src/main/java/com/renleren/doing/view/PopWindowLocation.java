/*
 * Shows a full-screen popup that finds the device's position and lists nearby businesses, letting
 * the user pick one as their location. The constructor builds the views and starts a network-only
 * location request. The first successful fix stores latitude and longitude, stops location updates
 * and calls getSign on a worker thread. getSign requests one page of businesses and posts the
 * parsed result back through handler, which fills data, moves any business matching the current
 * label to the top and refreshes the adapter. Every pick is reported through
 * ByWhatListener.onByWhat and then closes the window.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renleren.doing.R;
import com.renleren.doing.adapter.LocationAdpter;
import com.renleren.doing.bean.LocationData;
import com.renleren.doing.util.DemoApiTool;
import com.renleren.doing.util.SharePerfenceUtils;
import com.renleren.doing.util.Utils;
import com.renleren.doing.view.listview.XListView;
import com.renleren.doing.view.progress.SmoothProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地理位置选择界面
 */
public class PopWindowLocation implements View.OnClickListener, XListView.IXListViewListener {
    private View contentView;
    private LocationManagerProxy mLocationManagerProxy;
    private PopupWindow window;
    private LinearLayout llNearImage;
    private SmoothProgressBar pb;
    private TextView textChoose;
    /**
     * Businesses shown below the two header rows. getSign appends each page's results, so the list
     * grows across onLoadMore calls; nothing here clears it.
     */
    private ArrayList<LocationData.Businesses> data;
    private XListView nearXlistView;
    private LocationAdpter adpter;
    private Handler handler;
    private View ViewTop;
    private View ViewTop2;
    private ImageView location_top_imageview;
    private TextView location_top_name;
    private ImageView location_top_imageview2;
    private TextView location_top_name2;
    private Map<String, String> paramMap;
    private LocationData locationResult = new LocationData();
    private View v;
    private Context context;
    /**
     * Label of the currently chosen location. It is compared with business names and with the city
     * row to decide which row gets the check mark.
     */
    private String LocationText;
    /**
     * Filled by the location callback as decimal strings; getSign sends them as the search centre,
     * so they are null until the first fix.
     */
    private String lat;
    private String lon;
    private LinearLayout editLocation;
    /**
     * Page number sent with each request. It starts at 1 and onLoadMore raises it before asking
     * for the next page.
     */
    private int page = 1;
    private String CityText;
    private String ProvinceText;

    AMapLocationListener aMapLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // 定位回调信息,定位完成之后会自动调用此方法
            if (amapLocation != null) {
                // Only error code 0 counts as a fix. On any other code nothing is stored and no
                // request is made, so the progress bar stays and updates keep arriving.
                if (amapLocation.getAMapException().getErrorCode() == 0) {
                    // 定位成功获取经纬度
                    lat = amapLocation.getLatitude() + "";
                    lon = amapLocation.getLongitude() + "";
                    ProvinceText = amapLocation.getProvince();
                    CityText = amapLocation.getCity();
                    // Keeps the last fix in shared preferences so it remains available after this
                    // popup closes.
                    SharePerfenceUtils.getInstance(context).setAtitude(lat);
                    SharePerfenceUtils.getInstance(context).setLongitude(lon);
                    // 在子线程中请求网络，结果回到主线程显示
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getSign();
                        }
                    }).start();
                    // 取消定位并销毁
                    mLocationManagerProxy.removeUpdates(this);
                    mLocationManagerProxy.destroy();
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * 启动高德地图定位
     */
    private void startGaoDeLocation() {
        // 获取 LocationManagerProxy 对象
        mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        // 不使用GPS进行定位
        mLocationManagerProxy.setGpsEnable(false);
        // 网络定位，每隔60秒请求一次，位置变化超过15米时通知
        mLocationManagerProxy.requestLocationData("lbs", 60000, 15, aMapLocationListener);
    }

    /**
     * Builds the whole view tree and starts location at once, so results may arrive before show()
     * is called. Location must be non-null, since it is compared with equals.
     */
    public PopWindowLocation(Context contexts, View view, String Location) {
        this.v = view;
        LayoutInflater inflater = (LayoutInflater) contexts.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.activity_location, null);
        // ViewTop (item_location_top2) is the "my location" row and ViewTop2 (item_location_top)
        // is the city row. Both must be inflated before findViews, which reads their children.
        ViewTop = ((LayoutInflater) contexts.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_location_top2, null);
        ViewTop2 = ((LayoutInflater) contexts.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_location_top, null);
        this.context = contexts;
        this.LocationText = Location;
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        data = new ArrayList<>();
        this.findViews(contentView);
        //设置默认定位位置
        if (Location.equals("我的位置")) {
            location_top_imageview.setVisibility(View.VISIBLE);
        } else {
            location_top_imageview.setVisibility(View.GONE);
        }
        handler = new Handler();
        adpter = new LocationAdpter(contexts, data);
        // Headers are added before setAdapter, so they sit above the business rows in list
        // positions.
        nearXlistView.addHeaderView(ViewTop);
        nearXlistView.addHeaderView(ViewTop2);
        nearXlistView.setAdapter(adpter);
        // The city row stays hidden until getSign has a first business to take the city name from.
        ViewTop2.setVisibility(View.INVISIBLE);
        nearXlistView.setPullLoadEnable(false);
        nearXlistView.setXListViewListener(this);
        nearXlistView.setPullRefreshEnable(false);
        nearXlistView.setHeaderDividersEnabled(false);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 创建一个PopuWidow对象
        // 1 2 - 设置宽高
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 设置可以获得焦点
        window.setFocusable(true);
        // 设置可以触摸
        window.setTouchable(true);
        // Back presses, outside touches and explicit dismissal all end up in window.dismiss().
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                closeWindow();
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWindow();
                    return true;
                }
                return false;
            }
        });
        nearXlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //切换软键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // The list position is shifted by 3 to index data, so position 3 reads
                // data.get(0). listener must already be set, because only the edit row checks it
                // for null.
                if (position > 0) {
                    String fullName = data.get(position - 3).getName();
                    // For a name like "Shop(North)" the part before "(" is reported; a name
                    // without "(" has only one part, so the branch name is used instead.
                    String[] nameParts = fullName.split("\\(");
                    String name = "";
                    if (nameParts.length > 1) {
                        name = nameParts[0];
                    } else {
                        name = data.get(position - 3).getBranch_name();
                    }
                    listener.onByWhat(name, "中国",ProvinceText,CityText);
                    closeWindow();
                }
            }
        });
        ViewTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onByWhat("我的位置", "中国",ProvinceText,CityText);
                closeWindow();
            }
        });
        ViewTop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only becomes visible once data has at least one entry, so data.get(0)
                // has an element to read.
                listener.onByWhat(data.get(0).getCity(), "中国",ProvinceText,CityText);
                closeWindow();
            }
        });
        // Starting location last ensures handler, adapter and every view exist before the callback
        // can use them.
        startGaoDeLocation();
    }

    public void show() {
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_near_image:
                closeWindow();
                break;

            default:
                break;
        }
    }

    /**
     * Looks up views in both contentView and the two header rows, so it needs ViewTop and ViewTop2
     * to be inflated first.
     */
    private void findViews(View view) {
        llNearImage = (LinearLayout) view.findViewById(R.id.ll_near_image);
        pb = (SmoothProgressBar) view.findViewById(R.id.pb);
        textChoose = (TextView) view.findViewById(R.id.text_choose);
        editLocation = (LinearLayout) view.findViewById(R.id.edit_location);
        nearXlistView = (XListView) view.findViewById(R.id.near_xlistView);

        location_top_name = (TextView) ViewTop.findViewById(R.id.location_top_name);
        location_top_imageview = (ImageView) ViewTop.findViewById(R.id.location_choose);

        location_top_name2 = (TextView) ViewTop2.findViewById(R.id.location_top_name);
        location_top_imageview2 = (ImageView) ViewTop2.findViewById(R.id.location_choose);
        // The city row starts blank and unchecked; getSign fills in the name and decides the check
        // mark.
        location_top_imageview2.setVisibility(View.GONE);
        location_top_name2.setText("");
        llNearImage.setOnClickListener(this);
        editLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.LogE("EDIT_LOCATION");
                if (listener != null) {
                    Utils.LogE("editClickListener");
                    // The empty name with "1" in every other argument tells the listener that the
                    // user chose to edit the location instead of picking a row.
                    listener.onByWhat("", "1", "1", "1");
                }
            }
        });
        // 关闭StrictMode限制，允许在主线程中请求网络
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy applies to the whole calling thread and stays in effect after this popup
        // closes.
        StrictMode.setThreadPolicy(policy);

    }

    /**
     * Sends a blocking HTTP request for up to 20 businesses within 4000 m of lat/lon for the
     * current page. The caller's thread waits for the reply, while all view work is posted to
     * handler.
     */
    public void getSign() {
        paramMap = new HashMap<String, String>();
        paramMap.put("latitude", lat);
        paramMap.put("longitude", lon);
        paramMap.put("limit", "20");
        paramMap.put("radius", "4000");
        paramMap.put("offset_type", "1");
        paramMap.put("page", page + "");
        paramMap.put("sort", "7");
        paramMap.put("format", "json");
        String appkey = "YOUR_APP_KEY";
        String secret = "YOUR_APP_SECRET";
        String apiUrl = "http://api.dianping.com/v1/business/find_businesses";
        final String result = DemoApiTool.requestApi(apiUrl, appkey, secret, paramMap);
        // handler was created in the constructor, so this runnable runs on that thread's looper,
        // where touching the views and adapter is allowed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null result, or one without businesses, leaves data unchanged. If data is
                // still empty, the progress bar and the hidden city row stay as they were.
                locationResult = JSON.parseObject(result, LocationData.class);
                if (locationResult != null && locationResult.getBusinesses() != null) {
                    data.addAll(locationResult.getBusinesses());
                }
                if (data.size() > 0) {
                    location_top_name2.setText(data.get(0).getCity());
                    pb.setVisibility(View.GONE);
                    boolean state = false;
                    // A business whose name before "(" equals LocationText is marked with state
                    // "1" and moved to the front. add(0) shifts the old copy one place right, and
                    // remove(++i) deletes it. For example, [A,B,C] with B matching becomes
                    // [B,A,C].
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getName().split("\\(")[0].equals(LocationText)) {
                            data.get(i).setState("1");
                            state = true;
                            data.add(0, data.get(i));
                            data.remove(++i);
                        }
                    }
                    // With no business matching, the check goes to the city row if its name equals
                    // the label, otherwise to the "my location" row.
                    if (!state) {
                        if (location_top_name2.getText().toString().equals(LocationText)) {
                            location_top_imageview2.setVisibility(View.VISIBLE);
                        } else {
                            location_top_imageview.setVisibility(View.VISIBLE);
                        }
                    }
                    ViewTop.setVisibility(View.VISIBLE);
                    ViewTop2.setVisibility(View.VISIBLE);
                    adpter.notifyDataSetChanged();
                }
            }
        });
    }

    public interface ByWhatListener {
        public void onByWhat(String what, String Country,String provice,String city);
    }

    private ByWhatListener listener = null;

    public void setByWhatListener(ByWhatListener listener) {
        this.listener = listener;
    }

    //   关闭window
    public void closeWindow() {
        window.dismiss();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        nearXlistView.stopLoadMore();
        nearXlistView.stopRefresh();
        // Unlike the location callback, this runs getSign on the calling thread. The next page is
        // appended to data.
        page++;
        getSign();
    }

}
