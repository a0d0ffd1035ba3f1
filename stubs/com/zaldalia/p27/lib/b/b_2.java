/*
 * Stand-in for com.zaldalia.p27.lib.b.b_2, the session class of the P27/P84 Bluetooth card reader
 * SDK (a device vendor's library that no registry serves). It plays one reader: it connects to the
 * address it is given, answers the calls PosDevice2 makes and calls back on the main thread as the
 * reader would. The link coming up or going down is announced with the system's ACL broadcasts.
 * The reader's identity and the card it reads are the public static fields below, which a run or
 * a test may change.
 */
package com.zaldalia.p27.lib.b;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class b_2 {

    /** KSN and terminal serial number the reader reports. */
    public static String ksn = "P270000000000001";
    public static String terminalSn = "T0000001";

    /**
     * The card presented at the next swipe, under the reader's keys; "KSN" is filled in from ksn.
     * Null: no card comes, and the swipe times out.
     */
    public static Map<String, String> card = defaultCard();

    /** PIN block the reader returns after PIN entry (P84). */
    public static String pinBlock = "8F3A61C2D09B47E5";

    private static final Object READ_TOKEN = new Object();

    private final Context context;
    private final c_2 callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String address;
    private boolean connected;
    private String workKey;

    public b_2(Context context, c_2 callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Connects to the reader at mac.
     */
    public void a(String mac, long timeoutSeconds) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            post(new Runnable() {
                public void run() {
                    callback.onDeviceConnectedFailed();
                }
            });
            return;
        }
        address = mac;
        connected = true;
        sendAclBroadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
        post(new Runnable() {
            public void run() {
                callback.onDeviceConnected();
            }
        });
    }

    /**
     * Disconnects; nothing happens when not connected.
     */
    public void a() {
        if (!connected) {
            return;
        }
        handler.removeCallbacksAndMessages(READ_TOKEN);
        connected = false;
        workKey = null;
        sendAclBroadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        post(new Runnable() {
            public void run() {
                callback.onDeviceDisconnected();
            }
        });
    }

    /**
     * Reads the device information: KSN and TERMINALSN.
     */
    public void c() {
        if (!connected) {
            postError(10001);
            return;
        }
        final Map<String, String> info = new HashMap<String, String>();
        info.put("KSN", ksn);
        info.put("TERMINALSN", terminalSn);
        post(new Runnable() {
            public void run() {
                callback.onReturnDeviceInfo(info);
            }
        });
    }

    /**
     * Stops the running card read without a callback.
     */
    public void b() {
        handler.removeCallbacksAndMessages(READ_TOKEN);
    }

    /**
     * Read settings given before each swipe; this reader reads every card the same way.
     */
    public void a(int mode, Integer value) {
    }

    /**
     * Starts a card read for the amount: waiting for the card, then the card's data, or a timeout
     * after timeoutSeconds when no card is presented.
     */
    public void b(String amount, long timeoutSeconds) {
        if (!connected) {
            postError(10001);
            return;
        }
        handler.removeCallbacksAndMessages(READ_TOKEN);
        postRead(new Runnable() {
            public void run() {
                callback.onWaitingForCardSwipe();
            }
        }, 0);
        if (card == null) {
            postRead(new Runnable() {
                public void run() {
                    callback.onTimeout();
                }
            }, timeoutSeconds * 1000);
            return;
        }
        final Map<String, String> cardInfo = new HashMap<String, String>(card);
        cardInfo.put("KSN", ksn);
        postRead(new Runnable() {
            public void run() {
                callback.onDetectedCard();
                callback.onReturnCardInfo(cardInfo);
            }
        }, 0);
    }

    /**
     * PIN entry on the reader's keypad (P84); returns the PIN block.
     */
    public void a(int timeoutSeconds) {
        if (!connected) {
            postError(10001);
            return;
        }
        postRead(new Runnable() {
            public void run() {
                callback.onReturnPinBlock(pinBlock);
            }
        }, 0);
    }

    /**
     * Loads the working keys. True when connected and the work key (and the PIN key, when
     * given) are 40 hex digits.
     */
    public boolean a(String pinKey, String macDesKey, String workKey) {
        if (!connected || !isKey(workKey) || !(pinKey == null || pinKey.isEmpty() || isKey(pinKey))) {
            return false;
        }
        this.workKey = workKey;
        return true;
    }

    private static boolean isKey(String key) {
        return key != null && key.matches("[0-9A-Fa-f]{40}");
    }

    private void sendAclBroadcast(String action) {
        Intent intent = new Intent(action);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address));
        }
        context.sendBroadcast(intent);
    }

    private void postError(final int code) {
        post(new Runnable() {
            public void run() {
                callback.onError(code);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void postRead(Runnable runnable, long delayMillis) {
        handler.postAtTime(runnable, READ_TOKEN, SystemClock.uptimeMillis() + delayMillis);
    }

    private static Map<String, String> defaultCard() {
        Map<String, String> card = new HashMap<String, String>();
        card.put("ICCARDFLAG", "02");
        card.put("CARDNUMBER", "6217000010000000018");
        card.put("TRACK2", "5D1A9C3E7B2F4A6081D3E5C7A9B1F20344E6D8C0B2A49687");
        card.put("TRACK3", "");
        card.put("TRACK2LENGTH", "37");
        card.put("TRACK3LENGTH", "0");
        card.put("NEEDPIN", "01");
        card.put("RANDOM", "3A7F1C2E");
        card.put("EXPIRED", "2912");
        card.put("CRDSQN", "01");
        card.put("ICDATA", "9F26084C2A11E07B5D93F69F2701809F101307010103A00000010A0100000000003F6B21C49F37049E1A7C3B9F360200A2"
                + "950500000000009A032405019C01009F02060000000100005F2A02015682027C009F1A0201569F03060000000000009F3303E0E1C8"
                + "9F34033F00009F3501229F1E0831323334353637388408A0000003330101029F090200209F410400000001");
        return card;
    }
}
