package com.obvovan.bflog;

import com.obvovan.bflog.adapter.impl.ClientController;
import com.obvovan.bflog.queue.BfLogQueue;
import com.obvovan.bflog.queue.ClearLogsRunner;
import com.obvovan.bflog.queue.ForceUploadRunner;
import com.obvovan.bflog.queue.JSONLogFileController;
import com.obvovan.bflog.queue.QueueingRunner;
import com.obvovan.bflog.utils.ResourceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Logger that merges configured and custom parameters and queues log entries
 */
public class BfLogger implements Cloneable{

    public JSONLogFileController logFileController;

    public BfLogQueue logQueue;

    public Map extraParams;

    public Map config;

    public String logDirectory;

    public boolean enabled;

    public SimpleDateFormat dateFormat;

    // The queue's runner: one thread at a time, in call order, so an upload request comes after the
    // entries logged before it.
    public final ExecutorService runner = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * @param logDirectory passed to the log file controller
     * @param enabled whether logging is enabled; a disabled logger clears stored logs
     * @param params Map with custom parameters
     */
    public BfLogger(String logDirectory,Boolean enabled,Map params)
            throws IOException {

        extraParams = new HashMap();

        this.logDirectory = logDirectory;

        // Unboxing: a null enabled throws NullPointerException here.
        this.enabled = enabled;

        // Null params leave extraParams empty. Entries are copied, so later changes to the
        // caller's map are not seen.
        if(params != null){
            extraParams.putAll(params);
        }

        // The clear runs on the queue that init makes.
        init();

        startClearLogs();
    }

    public final void startClearLogs(){
        if(!enabled){
            ClearLogsRunner clearLogsRunner = new ClearLogsRunner(logQueue);
            new Thread(clearLogsRunner).start();
        }
    }

    /**
     * random trackid based on uuid
     */
    public String generateTrackId(){
        return UUID.randomUUID().toString();
    }


    /**
     * creates the log file controller from the configured rotation settings
     */
    public final void initLogFileController() throws IOException {

        int numLines = Integer.parseInt(ResourceUtils.readProperty(
                "BfLogger.properties","rotateLines").toString());

        // Converts hours to milliseconds in long arithmetic. For example, remainingHours 24 gives
        // 24 × 3,600,000 = 86,400,000.
        long remainingMillis =
                (Long.parseLong(
                        ResourceUtils.readProperty("BfLogger.properties",
                                "remainingHours").toString()) *
                        1000 * 60 * 60);

        // No per-call params are given, so common.appId resolves from config, extra params and
        // runtime properties. setDefaults has already put MISSING_APP into config if the file
        // lacks the key.
        Map params = mergeParams(new HashMap());

        logFileController = new JSONLogFileController(logDirectory,
                (String) params.get("common.appId"),
                numLines,remainingMillis);

    }

    /**
     * Later putAll calls overwrite earlier ones, so precedence rises from per-call params to the
     * config file, then extra params, then runtime properties. A key set both per call and in
     * config takes the config value.
     */
    public final Map mergeParams(Map currentParams){

        Map allParams = new HashMap();

        //Programatic runtime params (log)
        allParams.putAll(currentParams);

        //log config file
        allParams.putAll(config);

        //custom extra params, set on creattion log instance
        allParams.putAll(extraParams);

        //properties added at runtime
        allParams.putAll(ClientController.getInstance().getAllProperties());

        return allParams;
    }

    public final Map buildLogParams(Map currentParams){
        Map logParams = mergeParams(currentParams);

        // An existing common.trackId from any layer is kept. A new one is generated only when the
        // key is absent.
        ensureTrackId(logParams);

        Date date = new Date();

        // Always overwritten with the current UTC time, so a supplied common.loggedAt is ignored.
        logParams.put("common.loggedAt",dateFormat.format(date));

        return logParams;
    }

    /**
     * load the config, init the log file controller, timezone and queue
     */
    public final void init() throws IOException {

        Map params;

        params = ResourceUtils.readDefaultProperties("BfLogger.properties");

        config = params;

        // Needs config assigned just above. Defaults fill only the keys the properties file lacks.
        setDefaults();

        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Runs after setDefaults so common.appId exists, and before initLogQueue, which wraps the
        // controller made here.
        initLogFileController();

        initLogQueue();
    }

    /**
     * Try to write the Log using queueing runners
     * @param params Log params
     * @return String with track id, null on error, empty when logging is disabled
     */
    public String submitLog(Map params) {
        // Stays null if building the params throws. A disabled logger returns an empty string
        // instead.
        String trackId = null;
        if(enabled){
            try {

                Map logParams = buildLogParams(params);

                trackId = (String) logParams.get("common.trackId");

                // The track id is returned once the entry is handed to the runner, before it is
                // queued. Entries from separate calls are queued in call order.
                runner.execute(new QueueingRunner(logQueue,logParams));


            } catch (Exception e) { }
        }else{
            trackId = "";
        }
        return trackId;
    }

    public final void initLogQueue() {
        logQueue = new BfLogQueue(logFileController);
    }

    /**
     * Send all stored logs
     */
    public void forceUpload(){
        runner.execute(new ForceUploadRunner(logQueue));
    }


    public final void putDefault(String key,String value){
        if(!config.containsKey(key)) {
            config.put(key, value);
        }
    }

    public final void setDefaults(){

        putDefault("common.appId","MISSING_APP");
        putDefault("common.logVersion", "1.00");
    }

    public final void ensureTrackId(Map params) {
        // This checks containsKey, not null, so a key mapped to null keeps its null. The given map
        // is modified in place.
        if (!params.containsKey("common.trackId")) {
            params.put("common.trackId", generateTrackId());
        }
    }
}
