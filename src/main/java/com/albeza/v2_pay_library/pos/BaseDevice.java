/*
 * Common base for card-reader devices: subclasses implement connecting, sign-up, payment, serial
 * fetching and disconnecting, while the base keeps the connection flag, the ksn and the Bluetooth
 * address and delivers events to registered listeners. Subclasses call sendMessage with a code and
 * a payload. It lazily creates a handler on the main looper and posts the message, and the handler
 * then calls onMessage on every listener on the main thread. Nothing is posted if no listener is
 * registered when the message is sent.
 */
package com.albeza.v2_pay_library.pos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 设备抽象类
 */
public abstract class BaseDevice {
    protected boolean connected = false; //设备是否真正连接
    protected Context context;
    protected String ksn; //设备的ksn
    protected String address; //连接的蓝牙地址

    /**
     * Static, so it turns debug logging on or off for every device instance at once.
     */
    public static boolean logEnabled = true;

    private List<DeviceListener> listeners = new ArrayList<DeviceListener>();
    private EventHandler handler;

    public abstract void signUp(int workKeyIndex, int mKeyType, String masterKey, String workKey, int times);

    public abstract void connectDevice(Object device);

    public abstract void pay(HashMap<String, String> params);

    public abstract String getDeviceType();

    public abstract void fetchSkn();

    public abstract void disconnect();

    public abstract void stopReading();

    public String getKsn() {
        // The ksn is reported only while connected; a stored value is hidden, not cleared, when
        // the flag turns false.
        if (connected) { //连接状态  才能返回 ksn
            return ksn;
        } else {
            return null;
        }
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    /**
     * 日志输出
     */
    protected void log(String msg) {
        if (logEnabled) {
            Log.d("Pay", msg);
        }
    }

    /**
     * 添加监听
     */
    public void addListener(DeviceListener listener) {
        // Duplicate registrations are ignored, so one listener receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 删除监听
     */
    public void removeListener(DeviceListener listener) {
        Iterator<DeviceListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // Compares by reference rather than equals, and removes every matching entry.
            if (listener == iterator.next()) {
                iterator.remove();
            }
        }
    }

    /**
     * 是否连接
     */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    protected void sendMessage(int what, Object object) {
        // With no listeners the message is dropped, not kept for listeners added later.
        if (!listeners.isEmpty()) {
            ensureHandler();
            Message msg = new Message();
            msg.what = what;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }

    /**
     * 使用主线程的Looper
     */
    private void ensureHandler() {
        if (handler == null) {
            handler = new EventHandler();
        }
    }

    private class EventHandler extends Handler {

        public EventHandler() {
            // Binding to the main looper makes listener callbacks run on the UI thread, whatever
            // thread sent the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            Thread currThread = Thread.currentThread();
            Log.d("TAG", "currThread = " + currThread.getName());

            Object obj = msg.obj;
            int what = msg.what;

            // Iterates a copy, so a listener may remove itself inside onMessage.
            for (DeviceListener listener : new ArrayList<DeviceListener>(listeners)) {
                if (listener != null) {
                    listener.onMessage(what, obj);
                }
            }

        }
    }

}
