/*
 * Keeps process-wide state that the app's activities share: an order cart keyed by productID, six
 * category filter flags, customer property data, the last notice time, window layout parameters,
 * the map manager and the bound message service. onCreate starts the map manager, creates the
 * download directory, allocates the cart list, records the app version in AppConfig and configures
 * the image loader. The cart methods rely on onCreate having run, because the cart list is only
 * allocated there. startMessageService binds MessageService and stores the service only once the
 * binder arrives, so getMessageService returns null until then. Account and user info are read
 * from shared preferences on every call.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateFormat;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AppConfig;
import com.lanrilix.android.businessexpert.util.FileHelper;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.imservice.MessageService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import system.util.SystemUtil;

public class MyApplication extends Application {

    /**
     * Order cart; null until onCreate allocates it. Entries added only through setAddData stay
     * unique by productID.
     */
    private List<OrderSumItem> addItem;

    private MessageService messageService;
    /**
     * Starts as an empty string so callers never get null before a setter runs.
     */
    private String lastNoticeTime = "";
    // boolean[]{"超市", "便利", "商场", "百货", "五金", "餐饮"}
    private boolean[] filter = new boolean[]{true, true, true, true, true, true};
    //客户档案数据
    private CustomerProperty[] properties;

    public int maxStoreCount = 0;
    /**
     * 窗口参数
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    public String getLastNoticeTime() {
        return lastNoticeTime;
    }

    public void setLastNoticeTime(String lastNoticeTime) {
        this.lastNoticeTime = lastNoticeTime;
    }

    /**
     * 获得窗口参数
     */
    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    /**
     * Inserts or replaces by productID. The loop scans the whole list and keeps the last matching
     * index; a match is replaced at the same position, otherwise the item is appended. Example:
     * with cart [A, B] and data carrying B's productID, index 1 is removed and data inserted at 1,
     * giving [A, data].
     */
    public void setAddData(OrderSumItem data) {
        boolean fg = false;
        int index = 0;
        for (int i = 0; i < addItem.size(); i++) {
            if (addItem.get(i).productID.equals(data.productID)) {
                fg = true;
                index = i;
            }
        }
        if (!fg) {
            addItem.add(data);
        } else {
            // Removing then inserting at the same index keeps the item's position in the cart.
            addItem.remove(index);

            addItem.add(index, data);
        }

    }

    /**
     * Replaces the cart contents with the given list; the clear is skipped when the cart is
     * already empty.
     */
    public void setAddAllData(List<OrderSumItem> date) {
        if (addItem != null && addItem.size() > 0) {
            addItem.clear();
        }
        addItem.addAll(date);
    }

    public CustomerProperty[] getProperties() {
        return properties;
    }

    public void setProperties(CustomerProperty[] properties) {
        this.properties = properties;
    }

    public List<OrderSumItem> getAddData() {
        return addItem;
    }

    /**
     * Matching uses OrderSumItem.equals, so the items passed must be equal by that method to cart
     * entries.
     */
    public void removeAddData(List<OrderSumItem> data) {

        addItem.removeAll(data);
    }

    /**
     * Removes only the first entry with this productId. Returning right away also avoids index
     * shifting from removing while iterating forward. Does nothing on a null or empty cart.
     */
    public void removeAddDataByIndex(String productId) {
        if (addItem != null && addItem.size() > 0) {
            for (int i = 0; i < addItem.size(); i++) {
                if (addItem.get(i).productID.equals(productId)) {
                    addItem.remove(i);
                    return;
                }
            }
        }
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public boolean[] getFilter() {
        return filter;
    }

    /**
     * Copies element by element into the existing array, so arrays already returned by getFilter
     * see the new values. Null input is ignored; a shorter input leaves the later flags unchanged.
     */
    public void setFilter(boolean[] filter) {
        if (filter != null) {
            for (int i = 0; i < filter.length; i++) {
                this.filter[i] = filter[i];
            }
        }
    }

    /**
     * Read from shared preferences on every call, so it always reflects the latest saved account.
     */
    public AccountInfo getAccountInfo() {
        return SharedPrefUtil.getAccountInfo(this.getApplicationContext());
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public void setMessageService(MessageService msgServ) {
        messageService = msgServ;
    }

    private BMapManager manager;

    /**
     * 获取百度地图管理类
     */
    public BMapManager getMapManager() {
        return manager;
    }

    /**
     * 获取个人信息
     */
    public UserInfo getMe() {
        return SharedPrefUtil.getUserInfo(this.getApplicationContext());
    }


    @Override
    public void onCreate() {

        super.onCreate();

        // The map manager is created and started first, so activities that call getMapManager get
        // a started instance. AppConfig.debugMode selects which key init receives.
        manager = new BMapManager(this.getApplicationContext());

        if (AppConfig.debugMode)
            manager.init("YOUR_BAIDU_MAP_DEBUG_KEY", null);
        else
            manager.init("YOUR_BAIDU_MAP_RELEASE_KEY", null);

        manager.start();

        FileHelper.createDownloadDir();

        // The cart list exists only from this point; the cart methods assume it is non-null.
        addItem = new ArrayList<OrderSumItem>();

        // Copies the package versionName into the static AppConfig.version. If the lookup fails,
        // the stack trace is printed and the previous value stays.
        try {
            AppConfig.version = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initImageLoader();
    }

    /**
     * Configures the shared ImageLoader. Images are cached on disk under the "bitmap" cache
     * directory and in an LRU memory cache sized at one fifth of the app's maximum running memory,
     * and are capped at 480x800. Eight loader threads work in FIFO order just below normal
     * priority. Example: if getAppMaxRunningMemory returns 100, the LRU limit is 20, since integer
     * division drops the remainder.
     */
    private void initImageLoader() {

        File cacheDir = new File(
                SystemUtil.getDiskCacheDir(getApplicationContext(), "bitmap"));

        int maxRunningMemory = SystemUtil.getAppMaxRunningMemory() / 5;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCacheExtraOptions(480, 800) // maxwidth,
                // max
                // height，即保存的每个缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null)
                // Can slow
                // ImageLoader,
                // use it
                // carefully
                // (Better don't use
                // it)设置缓存的详细信息，最好不要设置这个
                .taskExecutor(null).taskExecutorForCachedImages(null)
                .threadPoolSize(8)
                // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(maxRunningMemory)).memoryCacheSize(maxRunningMemory)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder(true)).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Writes the text plus a newline to a file named filename_yyyyMMdd_kkmmss.txt, where kk is the
     * hour 1–24; the path stays relative unless filename holds a directory. Example: filename
     * "crash" at 14:05:09 yields crash_<date>_140509.txt. IOExceptions are only printed.
     */
    private void writeLog(String log, String filename) {

        CharSequence sysTimeStr = DateFormat.format("yyyyMMdd_kkmmss",
                System.currentTimeMillis());
        String fusionNumber = filename + "_" + sysTimeStr + ".txt";
        try {
            FileOutputStream fos = new FileOutputStream(fusionNumber);
            OutputStreamWriter fw = new OutputStreamWriter(fos);

            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(log);
            bw.newLine();

            bw.close();
            fw.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 消息服务连接
     */
    private ServiceConnection serviceConnection;

    public void setServiceConnection(ServiceConnection mSerConn) {
        serviceConnection = mSerConn;
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    /**
     * savedInstanceState is not used. BIND_AUTO_CREATE creates the service if it is not running,
     * and the account info travels under the "data" extra.
     */
    public void startMessageService(Bundle savedInstanceState) {

        setServiceConnection(new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // The cast assumes the binder comes from MessageService; any other binder type
                // throws ClassCastException. A later disconnect leaves the stored service
                // reference in place.
                MessageService.ServiceBinder serviceBinder = (MessageService.ServiceBinder) service;
                setMessageService(serviceBinder.getService());

            }
        });

        Intent intent = new Intent(this.getApplicationContext(),
                MessageService.class);
        intent.putExtra("data", getAccountInfo());
        bindService(intent, getServiceConnection(),
                Context.BIND_AUTO_CREATE);
    }
}
