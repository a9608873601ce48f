/*
 * Starts the app's shared services. onCreate stores the instance, creates the one Volley queue,
 * initialises ImageLoader, registers the Rush tables, starts ZhugeioUtil, GalleryFinal and a Baidu
 * LocationClient set to return addresses, requests the phone id and finally initialises
 * UserBuffer. Other code reaches the queue through getInstance and the addToRequestQueue methods.
 */
package lanretra.com.liangpinhezi.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Arrays;
import java.util.List;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import co.uk.rushorm.android.AndroidInitializeConfig;
import co.uk.rushorm.core.Rush;
import co.uk.rushorm.core.RushClassFinder;
import co.uk.rushorm.core.RushConfig;
import co.uk.rushorm.core.RushCore;
import lanretra.com.liangpinhezi.chat.Chat;
import lanretra.com.liangpinhezi.chat.ChatUser;
import lanretra.com.liangpinhezi.chat.Comment;
import lanretra.com.liangpinhezi.singleton.PhoneUniqueUtil;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil;

/**
 * The application: holds the one Volley queue and sets up the libraries the app uses before any
 * screen opens.
 */
public class ModificationApp extends Application {
    /**
     * Null until onCreate runs.
     */
    public static ModificationApp instance;

    /**
     * Only created and configured here, not started.
     */
    public LocationClient mLocationClient;

    private RequestQueue requestQueue;

    public static ModificationApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached later in onCreate can already call getInstance.
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The tables are named here, since no class scan of the app is done.
        AndroidInitializeConfig config = new AndroidInitializeConfig(this);
        // Only Chat, ChatUser and Comment are listed, so any new stored class has to be added here
        // as well.
        config.setRushClassFinder(new RushClassFinder() {
            @Override
            public List<Class<? extends Rush>> findClasses(RushConfig rushConfig) {
                return Arrays.<Class<? extends Rush>>asList(Chat.class, ChatUser.class, Comment.class);
            }
        });
        // Runs after the finder is set, since initialize receives the finished config.
        RushCore.initialize(config);

        ZhugeioUtil.INSTANCE.initZhugeIO();
        GalleryFinal.init(new CoreConfig.Builder(this).build());

        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        PhoneUniqueUtil.Companion.getInstance().requestPhoneUnique();
        // Called last, once the queue, the image loader and the tables are ready.
        UserBuffer.Companion.getInstance().init(null);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * The tag lets the queue's cancelAll(tag) cancel these requests together.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}
