/*
 * Answers Messenger codes on the main looper, with state in static fields shared across binds.
 * Check replies 3 with totalSize, or 4 when there is no package. Download copies 64 KiB every 100
 * ms into update.zip in the cache, replying 10 with progress, then 6 or 7 by SHA-256 match, or 5
 * on I/O failure. Pause stops the copy at the next tick, and a new download starts over from byte
 * zero. Install replies 13 on low battery and 14 when unverified, and otherwise reboots for a
 * recovery update. Code 8 reports whether an install ran.
 */
package com.tcl.ota.bb;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;


import com.android.setupwizard.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Stand-in for the update client's service (host side): package com.tcl.ota.bb, action
 * com.tcl.ota.firmware.bootupdateservice. It answers the FOTA screens' Messenger codes from the
 * update package it is given: a local file and its expected SHA-256. Its install restarts the
 * phone.
 */
public class UpdateService extends Service {

    public static final String PACKAGE = "com.tcl.ota.bb";
    public static final String ACTION = "com.tcl.ota.firmware.bootupdateservice";
    /** Below this battery level the install is refused. */
    public static final int MIN_BATTERY = 30;
    private static final int CHUNK = 64 * 1024;
    /** How long copying one chunk takes. */
    public static final long CHUNK_MILLIS = 100;

    /** The update package: null when there is none. */
    public static File update;
    public static String expectedSha256;
    public static int battery = 100;
    public static boolean zeroDayFota = true;
    public static boolean installed;
    private static boolean verified;
    private static boolean paused;

    /** Installs the service so that the app finds and binds it, with this update package. */
    public static void register(File file, String sha256) {
        update = file;
        expectedSha256 = sha256;
        verified = false;
        Device.installService(UpdateService.class, PACKAGE, ACTION);
    }

    /** The SHA-256 of a file, in lower-case hex. */
    public static String sha256(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // check
                    if (update == null) {
                        reply(msg.replyTo, 4, null, 0);
                    } else {
                        Bundle data = new Bundle();
                        data.putLong("totalSize", update.length());
                        reply(msg.replyTo, 3, data, 0);
                    }
                    break;
                case 1: // download
                    paused = false;
                    download(msg.replyTo);
                    break;
                case 11: // pause
                    paused = true;
                    break;
                case 2: // install
                    if (battery < MIN_BATTERY) {
                        reply(msg.replyTo, 13, null, 0);
                    } else if (!verified) {
                        reply(msg.replyTo, 14, null, 0);
                    } else {
                        installed = true;
                        // the phone restarts into the install
                        getApplicationContext().getSystemService(PowerManager.class).reboot(PowerManager.REBOOT_RECOVERY_UPDATE);
                    }
                    break;
                case 15:
                    zeroDayFota = false;
                    break;
                case 8: // did the last install go through
                    reply(msg.replyTo, 8, null, installed ? 1 : 0);
                    break;
                default:
                    break;
            }
        }
    });

    /** Copies the update package in chunks, reporting progress, then verifies the copy. */
    private void download(final Messenger client) {
        final File copy = new File(getCacheDir(), "update.zip");
        final Handler handler = new Handler(Looper.getMainLooper());
        final InputStream in;
        final OutputStream out;
        try {
            in = new FileInputStream(update);
            out = new FileOutputStream(copy);
        } catch (IOException | NullPointerException e) {
            reply(client, 5, null, 0);
            return;
        }
        handler.postDelayed(new Runnable() {
            long current;

            @Override
            public void run() {
                try {
                    if (paused) {
                        in.close();
                        out.close();
                        return;
                    }
                    byte[] buffer = new byte[CHUNK];
                    int n = in.read(buffer);
                    if (n > 0) {
                        out.write(buffer, 0, n);
                        current += n;
                        Bundle data = new Bundle();
                        data.putLong("currentSize", current);
                        data.putLong("totalSize", update.length());
                        reply(client, 10, data, 0);
                        handler.postDelayed(this, CHUNK_MILLIS);
                        return;
                    }
                    in.close();
                    out.close();
                    verified = sha256(copy).equalsIgnoreCase(expectedSha256);
                    reply(client, verified ? 6 : 7, null, 0);
                } catch (IOException e) {
                    reply(client, 5, null, 0);
                }
            }
        }, CHUNK_MILLIS);
    }

    private static void reply(Messenger client, int what, Bundle data, int arg1) {
        Message message = Message.obtain(null, what, arg1, 0);
        if (data != null) {
            message.setData(data);
        }
        try {
            client.send(message);
        } catch (RemoteException e) {
            // the client is gone
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
