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
     * @param clientIdFilePath path of the file that keeps the client id
     * @param logDirectory folder the new BfLogger writes its logs to
     * @param enabled whether logging is enabled
     * @param params custom user parameters
     * @return the new log instance
     */
    public static BfLogger create(Application application,String clientIdFilePath,
                                  String logDirectory,boolean enabled,Map params) throws IOException {

        // The bridge is set first, so the application and client-id file are in place before
        // the BfLogger constructor runs its init and starts background threads.
        initBridge(application,clientIdFilePath);

        // clientIdFilePath is given only to the bridge.
        return new BfLogger(logDirectory,enabled,params);
    }

    /**
     * Initialize the bridge with the application context and the path of the client-id file
     */
    public static void initBridge(Application application,String clientIdFilePath){
        BfloggerBridge.init(application);
        BfloggerBridge.setClientIdFilePath(clientIdFilePath);
    }

}
