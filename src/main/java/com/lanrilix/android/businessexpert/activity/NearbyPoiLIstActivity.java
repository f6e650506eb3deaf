/*
 * Shows points of interest near the user's location as a list and marks the ones already saved as
 * customers. onCreate sets up the list, handler, filter popup and search keywords, then starts
 * location and loads saved customer records from the local database on a worker thread. The first
 * non-null location fix starts a multi-keyword nearby search. Its results become datas and are
 * filtered into showData by the application-wide category flags. A handler message then hides the
 * loader and shows the list, and remarkMyPoi flags saved stores and sorts by distance. Returning
 * from the detail screen with RESULT_OK reloads the saved records and marks the list again.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.map.POISearchListener;
import com.lanrilix.android.businessexpert.map.PoiMultiSearch;
import com.lanrilix.android.businessexpert.sort.DistanceComparator;
import com.lanrilix.android.businessexpert.ui.SystemPoiListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyPoiLIstActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private View loadingView;
    private ImageView rotate;
    private ListView poiListView;
    private SystemPoiListAdapter adapter;
    private Handler handler;
    private BMapManager manager;

    private String[] keywords;
    private PoiMultiSearch multiSearch;
    private LocationClient mLocClient;
    public MyLocationListenner myLocListener = new MyLocationListenner();
    boolean isFirstLoc = true;
    private boolean loadOver = true;
    private MyApplication application;
    /**
     * Latest location in microdegrees (latitude and longitude times 1e6); null until the first
     * fix.
     */
    private GeoPoint myPoint;

    private PopupWindow separatePopupWindow;
    private CheckBox[] checkboxs;
    /**
     * Full, unfiltered search results; showMap and the filter popup always start from this list.
     */
    private List<PoiInfo> datas;
    /**
     * What the adapter displays: either the same list as datas or a filtered copy, and possibly
     * null after filterPois.
     */
    private List<PoiInfo> showData;

    private CustomerRecordDataBase shopDataBase;

    /**
     * Customer stores saved locally. All access is synchronized on the list itself because workers
     * and the UI thread touch it.
     */
    private List<PoiInfo> myStoreItems;

    private TextView title;

    /**
     * Ensures the nearby search starts only once, on the first non-null fix.
     */
    private boolean located = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkGps();

        datas = new ArrayList<PoiInfo>();
        showData = new ArrayList<PoiInfo>();

        application = (MyApplication) getApplication();

        myStoreItems = new ArrayList<PoiInfo>();
        manager = application.getMapManager();

        setContentView(R.layout.activity_nearby_poi);

        loadingView = (View) findViewById(R.id.loading);
        rotate = (ImageView) loadingView.findViewById(R.id.rotate);
        rotate.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rotate));

        poiListView = (ListView) findViewById(R.id.poi_list_view);
        poiListView.setAdapter(adapter = new SystemPoiListAdapter(
                getApplicationContext()));
        poiListView.setOnItemClickListener(this);
        title = (TextView) findViewById(R.id.title);
        // The handler is created on the main thread, so handleMessage runs there even when search
        // callbacks or worker threads send to it. The message content is ignored; every refresh
        // path posts here.
        handler = new Handler() {

            public void handleMessage(Message msg) {

                loadingView.setVisibility(View.GONE);

                adapter.setMineGeoPoint(myPoint);
                adapter.setDataList(showData);
                adapter.notifyDataSetChanged();

                // The list first appears unmarked; remarkMyPoi then refreshes it with saved-store
                // flags and distance order.
                remarkMyPoi();
            }

            ;
        };

        // Built before any search so the filter button can open it at once.
        initSeparatePopupWindow();
        keywords = getResources().getStringArray(R.array.search_keywords);

        // Location and the database load both finish asynchronously, so marking uses whatever
        // records myStoreItems holds when remarkMyPoi runs.
        initGPS();
        readCustomerFromCache();

    }

    /**
     * Uses the parent's application context when hosted inside a parent activity. Options: GPS on,
     * bd09ll coordinates, and a scan span of 300 * 1000 = 300000 ms (five minutes).
     */
    private void initGPS() {
        if (this.getParent() != null)
            mLocClient = new LocationClient(this.getParent()
                    .getApplicationContext());
        else
            mLocClient = new LocationClient(this.getApplicationContext());

        mLocClient.registerLocationListener(myLocListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(300 * 1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * The database instance is keyed by the user's uid and the resource URL, both as strings. The
     * list is cleared on the calling thread, then filled on a worker; an empty or null result
     * leaves it empty.
     */
    private void readCustomerFromCache() {
        shopDataBase = CustomerRecordDataBase.getInstance(this
                        .getApplicationContext(),
                new StringBuilder(String.valueOf(application.getMe().uid))
                        .toString(), new StringBuilder(String.valueOf(HttpRequest.resUrl))
                        .toString());
        synchronized (myStoreItems) {
            myStoreItems.clear();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PoiInfo> data = shopDataBase.selectAllData();
                if (data != null && data.size() > 0) {
                    synchronized (myStoreItems) {
                        myStoreItems.addAll(data);
                    }
                }
            }
        }).start();
    }

    /**
     * 标记已添加的店铺
     */
    private void remarkMyPoi() {
        // On a worker thread, holding the myStoreItems lock, each shown POI's uid is turned into
        // text and compared with every saved record's uid. Matches get mypoiFlag "1", then
        // showData is sorted with DistanceComparator. Flags are only set, never cleared. The
        // adapter refresh is posted to the UI thread even when nothing changed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (myStoreItems) {
                    if (myStoreItems.size() > 0 && showData != null
                            && showData.size() > 0) {
                        for (int i = 0; i < showData.size(); i++) {
                            for (int j = 0; j < myStoreItems.size(); j++) {
                                if ((showData.get(i).uid + "")
                                        .equals(myStoreItems.get(j).uid)) {
                                    showData.get(i).mypoiFlag = "1";
                                }
                            }
                        }
                        Collections.sort(showData, new DistanceComparator());
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.setDataList(showData);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * The map screen receives the full unfiltered results, not the filtered list.
     */
    public void showMap(View v) {
        Intent intent = new Intent(this.getApplicationContext(),
                NearbyPoiMapActivity.class);
        intent.putExtra("data", (ArrayList<PoiInfo>) datas);
        startActivity(intent);
    }

    @Override
    public void onBack(View v) {
        finish();
    }

    /**
     * The map manager is the application's shared instance, restarted each time this screen
     * resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (manager != null)
            manager.start();
    }

    /**
     * Stops the shared map manager and the location client, then on a worker clears the
     * saved-store list and sets it to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null)
            manager.stop();
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (myStoreItems != null) {
                        synchronized (myStoreItems) {
                            LogX.e("@@@@@clean@@@@@", "NearbyPoiLIstActivity");

                            myStoreItems.clear();
                            myStoreItems = null;
                            System.gc();
                        }
                    }
                } catch (Exception e) {

                }

            }
        }).start();

    }

    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each non-null fix updates myPoint, but only the first one starts the search. The client
         * is stopped after every callback, whether or not it carried a location.
         */
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                myPoint = new GeoPoint(
                        (int) (location.getLatitude() * 1e6),
                        (int) (location.getLongitude() * 1e6));
            }
            if (location != null && !located) {
                located = true;
                multiSearch = new PoiMultiSearch(manager, keywords,
                        new POISearchListener() {


                            @Override
                            public void onPoiSearchResult(List<PoiInfo> results,
                                                          int[] d, int totlaCount) {
                                Log.e("results", "results:" + results.size());
                                datas = results;
                                boolean[] filter = getMyApplication()
                                        .getFilter();
                                // The filter runs only when at least one flag is false; with all
                                // six true, showData is the same list as datas.
                                if (!filter[0] | !filter[1] | !filter[2]
                                        | !filter[3] | !filter[4] | !filter[5]) {
                                    showData = filterPois(datas, filter);
                                } else {
                                    showData = datas;
                                }
                                // The search callback may run off the main thread, so the UI
                                // update goes through the handler.
                                handler.sendEmptyMessage(1);
                            }
                        });
                multiSearch.enableComputeDistance();
                // Searches every keyword around myPoint with a radius of 5 * 1000 = 5000, with
                // distance computation enabled so DistanceComparator can sort.
                multiSearch.startSearchNearby(myPoint, 5 * 1000);
            }
            if (mLocClient.isStarted()) {
                mLocClient.stop();
            }

        }

        @Override
        public void onReceivePoi(BDLocation arg0) {

        }

    }

    /**
     * Keeps the POIs whose type index has a true flag, so type must be 0–5. Example: flags [true,
     * false, true, true, true, true] drop type 1 and keep type 0. Null or empty input returns null
     * rather than an empty list; remarkMyPoi checks for that.
     */
    private List<PoiInfo> filterPois(List<PoiInfo> pois, boolean[] filter) {
        if (pois != null && pois.size() > 0) {
            List<PoiInfo> newPois = new ArrayList<PoiInfo>();
            for (PoiInfo p : pois) {
                if (filter[p.type])
                    newPois.add(p);
            }
            return newPois;
        }
        return null;
    }

    /**
     * Opens the detail screen for the shown item. Request code 1 is the one onActivityResult
     * handles.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this.getApplicationContext(),
                ViewSystemPoiActivity.class);
        intent.putExtra("data", showData.get(position));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // setChecked fires the change listeners when a box's state differs, so the popup's
            // local flag array is brought in line with the stored filter each time it opens.
            case R.id.filter_btn: {
                boolean[] filter = getMyApplication().getFilter();
                for (int i = 0; i < filter.length; i++) {
                    checkboxs[i].setChecked(filter[i]);
                }
                separatePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                ;
            }
            break;
            case R.id.add_new:
                startActivity(new Intent(getApplicationContext(),
                        AddCustomerMapActivity.class));
                break;
        }
    }

    /**
     * Builds a full-screen, focusable popup with six category check boxes, whose changes go to a
     * local flag array that only the confirm button commits.
     */
    private void initSeparatePopupWindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取自定义布局文件mult_select_pop.xml的视图
        View mView = mLayoutInflater
                .inflate(R.layout.mult_select_pop, null);

        separatePopupWindow = new PopupWindow(mView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 点击空白处时，隐藏掉pop窗口
        separatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        separatePopupWindow.setAnimationStyle(R.anim.popwind_anim);
        separatePopupWindow.setOutsideTouchable(true);
        separatePopupWindow.setFocusable(true);
        separatePopupWindow.update();

        // Index i of checkboxs, the local array and the application filter all refer to the same
        // category, in the order the six boxes are wired below.
        checkboxs = new CheckBox[getMyApplication().getFilter().length];

        // The local copy starts all true and persists across openings. Cancel simply leaves it
        // unapplied until the next opening resyncs it.
        final boolean[] filter = new boolean[getMyApplication().getFilter().length];
        for (int i = 0; i < filter.length; i++) {
            filter[i] = true;
        }
        checkboxs[0] = (CheckBox) mView.findViewById(R.id.chaoshi);
        ((CheckBox) mView.findViewById(R.id.chaoshi))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        filter[0] = isChecked;
                    }
                });
        checkboxs[1] = (CheckBox) mView.findViewById(R.id.bianli);
        ((CheckBox) mView.findViewById(R.id.bianli))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        filter[1] = isChecked;
                    }
                });
        checkboxs[2] = (CheckBox) mView.findViewById(R.id.shangchang);
        ((CheckBox) mView.findViewById(R.id.shangchang))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        filter[2] = isChecked;
                    }
                });
        checkboxs[3] = (CheckBox) mView.findViewById(R.id.baihuo);
        ((CheckBox) mView.findViewById(R.id.baihuo))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        filter[3] = isChecked;
                    }
                });
        checkboxs[4] = (CheckBox) mView.findViewById(R.id.wujin);
        ((CheckBox) mView.findViewById(R.id.wujin))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        filter[4] = isChecked;
                    }
                });
        checkboxs[5] = (CheckBox) mView.findViewById(R.id.canyin);
        ((CheckBox) mView.findViewById(R.id.canyin))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        filter[5] = isChecked;
                    }
                });

        mView.findViewById(R.id.confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a worker thread, the flags are copied into the application, showData
                        // is rebuilt from the full datas, and the handler refreshes the list. The
                        // popup is dismissed without waiting.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getMyApplication().setFilter(filter);
                                showData = filterPois(datas, filter);
                                handler.sendEmptyMessage(1);
                            }
                        }).start();
                        separatePopupWindow.dismiss();
                    }
                });
        mView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        separatePopupWindow.dismiss();
                    }
                });
    }

    /**
     * Acts only on RESULT_OK for request code 1. Saved records are reloaded on the UI thread; an
     * empty or null reload keeps the previous list, and the list is marked again either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        List<PoiInfo> poidata = shopDataBase.selectAllData();
                        if (poidata != null && poidata.size() > 0) {
                            synchronized (myStoreItems) {
                                myStoreItems.clear();
                                myStoreItems.addAll(poidata);
                            }
                        }
                        remarkMyPoi();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

}
