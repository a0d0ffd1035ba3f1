/*
 * Shows an update prompt and, if the user accepts, downloads a new APK and hands it to the system
 * installer. checkUpdate loads the description, mode flag and download address from preferences
 * into static fields, which downloadApk later reads, so checkUpdate must run first. downloadApk
 * shows a progress dialog, then a worker thread streams the file into apkFile and reports back
 * through a Handler on the calling thread. Message 0 carries a percentage, 1 opens the installer,
 * and 2 removes the partial file. The volatile downloading flag is the only link between the
 * cancel button and the worker loop.
 */
package cn.albeza.superrepay.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.albeza.superrepay.oem.daydayrepay.R;
import cn.albeza.superrepay.ui.LoginAct;

import com.ralmemex.android.dialog.CustomDialog;
import com.ralmemex.android.ui.GApplication;
import com.ralmemex.android.util.FileUtils;
import com.ralmemex.android.util.PrefsUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 功能:APP更新的公用类
 */
public class AppUpdater {

    /**
     * Only the text values 1 and 2 change the dialogs. A value of 2 makes them non-cancelable with
     * no dismiss button, and 1 adds a dismiss button. Any other value, including the empty
     * default, adds neither.
     */
    public static String downFlag = "";// 强制下载标识 1弹出更新提示信息框 2弹下提示强制更新框

    public static String downloadUrl = "";// 下载地址

    public static String verDesc = "";// 更新描述

    /**
     * Target file fixed once by the static block below; every download deletes, rewrites and
     * installs this same path.
     */
    static File apkFile;

    /**
     * Written on the UI thread by the cancel button and read by the worker thread on each loop
     * pass; volatile makes the worker see the change without other synchronization.
     */
    static volatile boolean downloading = false;//下载标记，取消下载时置为false

    static {
        // When external storage is mounted, the APK goes under FileUtils.ROOT_PATH in a super
        // folder; otherwise it goes into the app context's cache directory. The storage state is
        // checked only at class load, so a later change keeps the first choice.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            apkFile = new File(FileUtils.ROOT_PATH
                    + File.separator + "super"
                    + File.separator + "superrepay.apk");
        } else {
            apkFile = new File(StorageUtils.getCacheDirectory(GApplication.getAppContext()).getPath(),"superrepay.apk");
        }
    }

    /**
     * Reads back values saved earlier under the keys verDesc, downFlag and downloadUrl; a missing
     * key becomes an empty string, which the dialogs and the download use as it is.
     */
    public static void checkUpdate(final Context context) {
        // 更新内容描述
        verDesc = PrefsUtils.getString("verDesc", "");

        // 强制下载标识 1弹出更新提示信息框 2弹下提示强制更新框
        downFlag = PrefsUtils.getString("downFlag", "");

        // 下载地址
        downloadUrl = PrefsUtils.getString("downloadUrl", "");

        final CustomDialog dialog = new CustomDialog(context);

        dialog.setTitleText(context.getResources().getString(R.string.update_title))
                .setMessageText(verDesc);
        dialog.setMessageGravity(Gravity.LEFT);

        // The only path into downloadApk; it runs on the click's thread, which is the thread whose
        // Looper the download Handler binds to.
        dialog.setPositiveButton("立即体验", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadApk(context);
            }

        });

        // In mode 2 the dialog is made non-cancelable and gets no negative button, leaving the
        // positive button as the only action.
        if ("2".equals(downFlag)) {
            dialog.setCancelable(false);
        } else if ("1".equals(downFlag)) {
            dialog.setNegativeButton("忽略", null);
        }

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * 下载最新版本
     */
    private static void downloadApk(final Context context) {
        // Reset before the thread starts so that a cancel from an earlier attempt does not stop
        // this download at its first read.
        downloading = true;  //标记下载中

        View view = View.inflate(context,R.layout.app_update, null);//界面

        final ProgressBar progressBar = view.findViewById(R.id.progress);

        final TextView tv_showpro = view.findViewById(R.id.tv_progress);

        final CustomDialog dialog = new CustomDialog(context);//创建dialog

        dialog.setTitleText(context.getResources().getString(R.string.update_title)).setMessageText(verDesc).setCustomView(view);

        if ("2".equals(downFlag)) {

            dialog.setCancelable(false);

        } else if ("1".equals(downFlag)) {

            // Cancel only clears the flag. The worker notices after its current read and sends
            // message 2, which dismisses this dialog and deletes the partial file.
            dialog.setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloading = false; // 中止标记
                }
            });

        }

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // Created without a Looper argument, so it binds to the calling thread's Looper; all
        // dialog and view updates therefore run there, never on the worker thread.
        final Handler handler = new Handler() { //消息处理机制
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0://更新进度
                        // msg.obj is the Long autoboxed from the long percentage at the sender, so
                        // this cast matches it.
                        long downedPercent = (Long) msg.obj;
                        progressBar.setProgress((int) downedPercent);
                        tv_showpro.setText(downedPercent + "%");
                        break;
                    case 1:// 下载结束,进行安装
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = null;
                        //安卓7.0适配
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0以上通过FileProvider来进行文件共享来安装
                            data = FileProvider.getUriForFile(context,//content://uri
                                    // authorities: 包名.fileprovider
                                    context.getPackageName() + ".fileprovider",
                                    apkFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            data = Uri.fromFile(apkFile);
                        }
                        intent.setDataAndType(data, "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        // After the installer is launched, a LoginAct context is finished only in
                        // mode 2; other contexts, and mode 1, stay open.
                        if (context instanceof LoginAct) {
                            if ("2".equals(downFlag)) {
                                ((Activity) context).finish();
                            }
                        }
                        break;
                    case 2://更新失败
                        dialog.dismiss();
                        // Failure, a user cancel included, discards whatever part of the file was
                        // written.
                        FileUtils.deleteFile(apkFile);
                        break;
                }
            }
        };
        //下载apk
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(downloadUrl.trim());
                FileOutputStream fos = null;

                try {
                    HttpResponse response = client.execute(get);
                    // Any status other than 200 counts as failure; returning here still runs the
                    // finally block that closes the stream and shuts down the client.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        handler.sendEmptyMessage(2);//发送更新失败消息
                        return;
                    }

                    HttpEntity entity = response.getEntity();

                    // Can be negative when the server sends no length; progress messages are then
                    // skipped instead of dividing by it.
                    long length = entity.getContentLength();

                    InputStream is = entity.getContent();

                    if (is != null) {
                        if (!apkFile.getParentFile().exists()) {

                            apkFile.getParentFile().mkdirs();
                        }

                        // An earlier file at the same path is removed so the new download starts
                        // from an empty file.
                        if (apkFile.exists()) {

                            apkFile.delete();
                        }

                        apkFile.createNewFile();

                        fos = new FileOutputStream(apkFile);

                        byte[] buffer = new byte[1024];

                        int ch = -1;
                        long process = 0;
                        //读数据
                        while ((ch = is.read(buffer)) != -1 && downloading) {

                            fos.write(buffer, 0, ch);

                            process += ch;

                            // 下载中
                            if (length > 0) {
                                // Multiplying before dividing keeps integer precision: 512000
                                // bytes of 1024000 gives 51200000 / 1024000 = 50. Long arithmetic
                                // keeps process * 100 from overflowing on large files.
                                long downedPercent = (process * 100/ length);
                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                msg.obj = downedPercent;
                                // One message per 1024-byte chunk, so a large file posts many
                                // progress updates to the Handler.
                                handler.sendMessage(msg);//发送进度消息
                            }
                        }
                    }

                    fos.flush();

                    if (fos != null) {
                        fos.close();
                    }

                    // 此标记为来确定用户是否手动点了取消
                    if (downloading) {
                        // If the flag is still set, the loop ended at the end of the stream, so
                        // the file is installed; if it was cleared, the user cancelled and the
                        // partial file is handled as a failure.
                        handler.sendEmptyMessage(1);//发送下载结束消息
                    } else {
                        handler.sendEmptyMessage(2);//发送更新失败消息
                    }
                } catch (ClientProtocolException e) {

                    e.printStackTrace();
                    handler.sendEmptyMessage(2);

                } catch (IOException e) {

                    e.printStackTrace();
                    handler.sendEmptyMessage(2);

                } catch (Exception e) {

                    e.printStackTrace();
                    handler.sendEmptyMessage(2);

                } finally {
                    try {
                        // Closing again after the earlier close has no effect on a
                        // FileOutputStream, and it covers the paths where an exception skipped
                        // that close.
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    client.getConnectionManager().shutdown(); // also closes the network stream
                }
            }
        }.start();
    }
}
