/*
 * Stand-in for the RFCOMM link of android.bluetooth.BluetoothSocket under Robolectric: connect()
 * reaches the SwiperStandIn at the socket's remote address (an IOException when none is in range),
 * and the system's ACL broadcasts announce the link going up and down. The streams do not care
 * which thread reads or writes (BluetoothSwiper2 reads every reply on a new thread).
 */
package com.albeza.v2_pay_library.readers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class SwiperSocketShadow extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket socket;
    /**
     * Null until a connect succeeds. While null, the stream getters fall back to the base shadow's
     * streams and isConnected answers false. A failed connect leaves the field as it was.
     */
    private SwiperStandIn reader;

    @Implementation
    @Override
    protected void connect() throws IOException {
        SwiperStandIn found = SwiperStandIn.at(socket.getRemoteDevice().getAddress());
        if (found == null) {
            throw new IOException("read failed, socket might closed or timeout");
        }
        reader = found;
        // Opening drops any reply still queued from an earlier link, so the new streams start
        // empty.
        reader.open();
        // Sent only after the reader is stored and opened, so a receiver that checks isConnected
        // on this broadcast sees true.
        acl(BluetoothDevice.ACTION_ACL_CONNECTED);
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return reader == null ? super.getInputStream() : reader.appInput;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return reader == null ? super.getOutputStream() : reader.appOutput;
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        // Follows the reader's own connected flag, not a flag of this socket, so it turns false as
        // soon as SwiperStandIn.close runs.
        return reader != null && reader.connected;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        // Closing a socket that never connected, or closing it twice, does nothing and sends no
        // second disconnect broadcast.
        if (reader != null && reader.connected) {
            reader.close();
            acl(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
    }

    private void acl(String action) {
        // The intent carries the socket's remote device under EXTRA_DEVICE, as the system's ACL
        // broadcasts do, so receivers can tell which reader went up or down.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, socket.getRemoteDevice()));
    }
}
