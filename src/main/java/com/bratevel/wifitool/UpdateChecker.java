/*
 * Checks a server for a newer build of this app, then downloads and installs it. fetchUpdateInfo
 * reads text from updateUrl, and checkUpdate and parseUpdateInfo compare its JSON versionCode with
 * the installed one. A newer version either shows a prompt first or goes straight to the progress
 * dialog. startDownload runs downloadTask on a new thread, which posts to the static handler to
 * move the bar and finally call installApk. Download state lives in static fields that the
 * constructor initialises, so a later download can resume the file an earlier one left.
 */
package com.bratevel.wifitool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

public class UpdateChecker {
    private Dialog progressDialog, upgradeDialog;
    /**
     * Public, so a caller can point fetchUpdateInfo elsewhere before calling it.
     */
    public String updateUrl = "https://updates.example/update.php";
    private String upgradeMessage = "An upgrade is available. Upgrade now? \n\n Please continue to use it after upgrading~~~";
    private static String downloadUrl = "https://updates.example/app.apk";
    // App-private, so no other app can replace the package before it is installed.
    private static String downloadDir;
    private static String apkPath;
    private static ProgressBar progressBar;
    private static Context context;
    /**
     * Percent from 0 to 100, written by the download thread and read by the handler.
     */
    private static int progress;
    /**
     * Content length the partial file belongs to; downloadTask compares it with the server's
     * current length to decide between resume and restart.
     */
    private static int fileSize;
    /**
     * Bytes already in the file at apkPath, which is the resume offset.
     */
    private static int downloadedBytes;
    // 1: 刷新进度条  2: 下载完成，开始安装
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    onDownloadComplete();
            }
                return false;
            }
    });

    static void onDownloadComplete() {
        installApk();
    }

    private void startDownload() {
        // Cleared so that a Cancel from an earlier dialog doesn't stop the new thread after its
        // first chunk.
        cancelled = false;
        thread = new Thread(downloadTask);
        thread.start();
    }
    private static void installApk() {
        File file = new File(apkPath);
        // A missing file ends quietly, with no installer shown.
        if(!file.exists()){
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri apkPathUri;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){//判读版本是否在7.0以上
            apkPathUri = FileProvider.getUriForFile(context, "com.bratevel.wifitool.fileproviderxingxing", file);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            file.setReadable(true, false); // the installer reads it from this app's private folder
            apkPathUri = Uri.fromFile(file);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(apkPathUri,"application/vnd.android.package-archive");
        context.startActivity(i);
    }

    private Thread thread;
    private boolean cancelled = false;
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                // This first connection only reads Content-Length; -1 (unknown) or 0 ends the task
                // without downloading.
                int nowFileSize = httpURLConnection.getContentLength();
                httpURLConnection.disconnect();
                if(nowFileSize<=0) return;
                File downloadDirPath = new File(downloadDir);
                if(!downloadDirPath.exists()){
                    downloadDirPath.mkdir();
                }
                File apkFile = new File(apkPath);
                // A deleted file resets the counters, so resume state never refers to bytes that
                // are gone.
                if(!apkFile.exists()){
                    apkFile.createNewFile();
                    downloadedBytes = 0;
                    fileSize=0;
                }
                // Example: fileSize, downloadedBytes and nowFileSize all equal 5000000, so the bar
                // jumps to 100 and installation starts without another transfer.
                if(fileSize==nowFileSize && downloadedBytes==nowFileSize){
                    progress = 100;
                    handler.sendEmptyMessage(1);
                    handler.sendEmptyMessage(2);
                    return;
                }
                httpURLConnection = (HttpURLConnection)url.openConnection();
                FileOutputStream fout;
                // 文件大小未变且未下载完时断点续传，否则重新下载
                if(fileSize==nowFileSize&& nowFileSize>downloadedBytes){
                    fout = new FileOutputStream(apkFile,true);
                    httpURLConnection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                }else{
                    fout = new FileOutputStream(apkFile);
                    downloadedBytes = 0;
                    fileSize = nowFileSize;
                }
                InputStream inputStream = httpURLConnection.getInputStream();
                // Starts at the resume offset, so the percentage covers the whole file, not just
                // this request.
                int downloadedLength = downloadedBytes>0?downloadedBytes:0;
                byte byteBuffer[] = new byte[1024];
                do {
                    int currentByteRead = inputStream.read(byteBuffer);
                    downloadedLength+=Math.max(currentByteRead, 0);
                    // The float division avoids integer truncation: 2500000 of 5000000 gives 0.5 *
                    // 100 = 50.
                    progress = (int)(((float)downloadedLength / nowFileSize)*100);
                    handler.sendEmptyMessage(1);
                    // read returns -1 at end of stream, which marks the file complete and posts
                    // the install message. A cancel leaves the loop without this, and
                    // downloadedBytes keeps the count for a later resume.
                    if(currentByteRead<=0) {downloadedBytes = nowFileSize;handler.sendEmptyMessage(2);break;}
                    fout.write(byteBuffer, 0, currentByteRead);
                    downloadedBytes += currentByteRead;
                } while (!cancelled);
                fout.close();
                inputStream.close();
            } catch (MalformedURLException e) {
                // Errors are only printed; the counters keep what was written, so the next attempt
                // can resume.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public UpdateChecker(Context context) {
        this.context = context;
        downloadDir = context.getCacheDir().getPath()+"//";
        // A fixed file name, so each download reuses the same file, which is what makes resuming
        // possible.
        apkPath = downloadDir + "UpdateWifiToolRelease.apk";
    }


    private void showProgressDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Software Version Upgrade");
        View layout = LayoutInflater.from(context).inflate(R.layout.progress, null);
        // Static and replaced on each dialog, so the handler updates the bar created last.
        progressBar = (ProgressBar) layout.findViewById(R.id.progress);
        builder.setView(layout);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The download thread checks this only after writing a chunk, so it stops after
                // the current read and keeps the partial file.
                cancelled = true;
            }
        });
        progressDialog = builder.create();
        progressDialog.show();
        startDownload();
    }

    private void showUpgradePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Software Version Upgrade");
        builder.setMessage(this.upgradeMessage);
        builder.setPositiveButton("Upgrade",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        upgradeDialog = builder.create();
        upgradeDialog.show();
    }

    public int getVersionCode(Context context){
        int versionCode=0;
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        }catch(Exception e){
            return 0;
        }
        // Lookup failure or a non-positive code gives 0, so any positive server versionCode counts
        // as newer.
        if(versionCode>0){
            return versionCode;
        }
        return 0;
    }


    /**
     * 检测版本更新
     */
    public String fetchUpdateInfo() {
        return fetchText(updateUrl);
    }



    /**
     * 检测版本
     * @param result
     *            更新信息资料
     *            为空时，不比较版本，直接返回
     */
    public void checkUpdate(String result) {
        // fetchText returns "" on any error, so a failed fetch shows no dialog.
        if(result.length()==0) {
            return ;
        }
        parseUpdateInfo(result,getVersionCode(context));
    }

    public void parseUpdateInfo(String result,int currentVersionCode) {
        try {
            // Malformed JSON, a missing key or a wrong type throws and is swallowed below, so a
            // bad response means no update.
            JSONObject js = new JSONObject(result);
            int versionCode = js.getInt("versionCode");
            // The value is unused, but a missing versionName still aborts the check.
            js.getString("versionName");
            String dwnUrl = js.getString("url");
            int force = js.getInt("force");
            if(dwnUrl.startsWith("https://")){
                downloadUrl = dwnUrl;
            }
            if(versionCode>currentVersionCode){
                // A positive force skips the prompt and starts the download immediately.
                if(force>0){
                    showProgressDialog();
                }else{
                    promptUpgrade();
                }
            }
            return ;

        } catch (Exception e) {
        }
    }

    /**
     * 读取更新信息
     * @param address 请求地址
     * @return 返回的文本，出错时为空字符串
     */

    public String fetchText(String address) {
        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Every line, the last included, gets "\n", so line endings become uniform; JSON
                // parsing is unaffected.
                sb.append(line + "\n");
            }
            is.close();
            return sb.toString();

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Shows the prompt with no version comparison.
     */
    public void promptUpgrade(){
        showUpgradePrompt();
    }
}
