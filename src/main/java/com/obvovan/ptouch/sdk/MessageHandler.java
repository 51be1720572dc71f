package com.obvovan.ptouch.sdk;

import android.os.Handler;

import com.obvovan.ptouch.sdk.PrinterInfo.Msg;

/**
 * Tells the app's Handler how a connection is getting on: each Msg arrives as a message whose
 * what is the message type set here and whose obj is the Msg. Without a Handler nothing is sent.
 */
public final class MessageHandler {
    private static Handler sHandler;
    private static int sMsgType;

    private MessageHandler() {
    }

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    public static void setMsgType(int msgType) {
        sMsgType = msgType;
    }

    public static void sendMessage(Msg msg) {
        Handler handler = sHandler;
        if (handler != null) {
            handler.obtainMessage(sMsgType, msg).sendToTarget();
        }
    }
}
