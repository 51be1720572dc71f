package com.obvovan.bflog;

import android.app.Application;

import com.obvovan.bflog.adapter.impl.BfloggerBridge;

import java.io.IOException;
import java.util.Map;

/**
 * Factory for creating log instances
 */
public final class BfLogFactory {

    /**
     * Initialize the adapter bridge and build a new log
     * @param application the application context
     * @param directory path of the storage folder
     * @param context value handed to the new BfLogger
     * @param enabled whether logging is enabled
     * @param params custom user parameters
     * @return the new log instance
     */
    public static BfLogger create(Application application,String directory,
                                  String context,boolean enabled,Map params) throws IOException {

        // The bridge is set first, so the application and storage directory are in place before
        // the BfLogger constructor runs its init and starts background threads.
        initBridge(application,directory);

        // context becomes the logger's logDirectory. directory is given only to the bridge.
        return new BfLogger(context,enabled,params);
    }

    /**
     * Initialize the bridge with the application context and the path of the storage folder
     */
    public static void initBridge(Application application,String directory){
        BfloggerBridge.init(application);
        BfloggerBridge.setLogDirectory(directory);
    }

}
