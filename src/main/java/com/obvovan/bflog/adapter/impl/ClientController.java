/*
 * Collects device properties for log records and keeps a persistent client id. getInstance builds
 * terminalProperties on first use from the client id, the Build fields, the display size from
 * BfloggerBridge and an IP placeholder, flattened through BfAdapterLogModel.toFlatMap.
 * getAllProperties merges those cached values with locale values, which are read fresh on each
 * call so a locale change shows up. The client id lives in the file at BfloggerBridge's client id
 * path and is cached in clientId after the first load.
 */
package com.obvovan.bflog.adapter.impl;

import com.obvovan.bflog.adapter.interfaces.IClientController;
import com.obvovan.bflog.adapter.models.BfAdapterLogModel;
import com.obvovan.bflog.utils.FileUtils;
import com.obvovan.bflog.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ClientController implements IClientController {

    public static ClientController instance;
    public String clientId = "";

    public Map terminalProperties;

    static {
        // The static block only creates the object; terminalProperties stays null until
        // getInstance, which defers the BfloggerBridge calls until a caller asks.
        instance = new ClientController();
    }

    public static ClientController getInstance() {
        if (instance.terminalProperties == null) {
            instance.initTerminalProperties();
        }
        return instance;
    }

    public String getClientId() {
        // The initial empty value makes the first call load or create the id.
        if (StringUtils.isBlank(clientId)) {
            clientId = loadOrCreateClientId();
        }
        return clientId;
    }

    public final Map getLocaleProperties() {
        BfAdapterLogModel model = new BfAdapterLogModel();
        Locale locale = Locale.getDefault();
        model.common.terminalInfo.language = locale.getLanguage();
        model.common.terminalInfo.country = locale.getCountry();

        return model.toFlatMap();
    }

    public Map getAllProperties() {
        Map result = new HashMap();

        // terminalProperties must already be built through getInstance, since putAll rejects a
        // null map; locale entries go in second, so they win on a shared key.
        result.putAll(terminalProperties);
        result.putAll(getLocaleProperties());

        return result;
    }

    public final String loadOrCreateClientId() {
        // A fresh UUID is the fallback. Readable, non-blank file content takes its place; any
        // exception, such as a null path in the File constructor, returns the UUID without storing
        // it.
        String result = UUID.randomUUID().toString();

        try {
            File clientIdFile = new File(BfloggerBridge.getClientIdFilePath());

            String storedId;
            if (clientIdFile.canRead()) {
                storedId = FileUtils.readFileToString(clientIdFile);
            } else {
                storedId = result;
            }

            if (StringUtils.isBlank(storedId)) {
                storedId = result;
            }

            // Deleting and rewriting means an absent or unreadable file ends up holding the chosen
            // id.
            FileUtils.deleteQuietly(clientIdFile);
            FileUtils.writeStringToFile(clientIdFile, storedId);
            result = storedId;
        } catch (Exception ex) {
            // silently failure
        }

        return result;
    }

    public final void fillTerminalInfo(BfAdapterLogModel model) {
        model.common.terminalInfo.deviceModel = android.os.Build.MODEL;
        model.common.terminalInfo.osName = BfloggerBridge.isHarmonyOs() ? "HarmonyOS" : "android";
        model.common.terminalInfo.osVersion = android.os.Build.VERSION.RELEASE;

        model.properties.put("terminal.product", android.os.Build.PRODUCT);
        model.properties.put("terminal.manufacturer", android.os.Build.MANUFACTURER);
    }

    public final void initTerminalProperties() {
        BfAdapterLogModel model = new BfAdapterLogModel();
        model.common.terminalInfo.clientId = getClientId();
        fillTerminalInfo(model);
        addDisplayInfo(model);
        addIpAddress(model);
        terminalProperties = model.toFlatMap();
    }

    public final void addIpAddress(BfAdapterLogModel model) {
        // The token is replaced by Uploader.gzipFiles with its clientIp value when logs are
        // compressed.
        model.common.terminalInfo.ipAddress = "____IP_ADDRESS_FOR_REPLACEMENT____";
    }

    public final void addDisplayInfo(BfAdapterLogModel model) {
        // Avoid app stop when failed to get display info.
        try {
            // getDisplayWidth may write preferences; on any exception the display keys are simply
            // missing.
            model.properties.put("terminal.display.width", String.valueOf(BfloggerBridge.getDisplayWidth()));
            model.properties.put("terminal.display.height", String.valueOf(BfloggerBridge.getDisplayHeight()));
        } catch (Exception ex) {
        }
    }
}
