/*
 * Checks the fir.im service for a newer build of the running app, offers it in a dialog, downloads
 * the package in the background with a progress notification, and opens the system installer for
 * it. A check flows from checkUpdate into the SDK callback, which compares the reported version
 * number with the installed one and either shows showUpdateDialog or ends. Confirming the dialog
 * starts a DownloadTask, whose file is signature-checked and then handed to installApk. The
 * singleton's fields hold the notification objects and the latest version name, which the
 * callback, dialog and task read and overwrite. An optional Handler gets message 0 when the check
 * ends without an update, fails, or the dialog is answered.
 */
package com.solromex.tjnm.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.R;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONObject;

public class UpdateManager {
  /**
   * The constructor is private, so every caller goes through this one shared instance and its
   * fields.
   */
  public static UpdateManager instance = new UpdateManager();
  //通知消息
  private NotificationManager notificationManager;
  /**
   * Each new DownloadTask constructor replaces the manager and builder, so progress and result
   * updates always write to the builder of the most recently created task.
   */
  private NotificationCompat.Builder notificationBuilder;
  private Notification notification;
  /**
   * Set in onSuccess before showUpdateDialog runs, which reads it for the dialog title.
   */
  private String versionName;

  private UpdateManager() {

  }

  /**
   * 检查更新
   *
   * @param context 上下文
   * @param isQuiet 是否静默执行，true表示检查完成后如果没有版本更新不需要给出提示信息
   */
  public void checkUpdate(final Context context, final boolean isQuiet, final Handler handler) {
    // The SDK calls back into these methods; only onSuccess and onFail decide the outcome, and
    // onFinish does nothing.
    FIR.checkForUpdateInFIR("YOUR_FIR_API_TOKEN", new VersionCheckCallback() {
      @Override
      public void onStart() {
        if (!isQuiet) {
          Toast.makeText(context.getApplicationContext(), "检查中...", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onSuccess(String versionJson) {
        Log.i("fir", "check from fir.im success! \n" + versionJson);
        // "version" is compared as an integer with the installed versionCode, "versionShort" is
        // shown in the title, and "installUrl" and "name" become the download URL and file name.
        JSONObject versionInfo = JsonUtil.fromObject(versionJson);
        int versionCode = JsonUtil.getInt(versionInfo, "version");
        versionName = JsonUtil.getString(versionInfo, "versionShort");
        String updateDec = JsonUtil.getString(versionInfo, "changelog");
        String apkUrl = JsonUtil.getString(versionInfo, "installUrl");
        String apkName = JsonUtil.getString(versionInfo, "name");
        int currentVersionCode = getAppVersionCode(context);
        // Strictly greater: server 13 against installed 12 opens the dialog, while 12 against 12
        // reports the latest version. If getAppVersionCode failed it returned -1, so any
        // non-negative server version counts as newer.
        if (versionCode > currentVersionCode) {
          showUpdateDialog(context, updateDec, apkUrl, apkName, handler);
        } else {
          if (!isQuiet) {
            Toast.makeText(context.getApplicationContext(), "已经是最新版本", Toast.LENGTH_SHORT).show();
          }
          // On this path, on failure, and from either dialog button, the handler receives what=0.
          if (handler != null) {
            handler.obtainMessage(0).sendToTarget();
          }
        }
      }

      @Override
      public void onFail(Exception e) {
        Log.i("fir", "check fir.im fail! \n" + e.getMessage());
        if (!isQuiet) {
          Toast.makeText(context.getApplicationContext(), "检查更新失败", Toast.LENGTH_SHORT).show();
        }
        if (handler != null) {
          handler.obtainMessage(0).sendToTarget();
        }
      }

      @Override
      public void onFinish() {

      }
    });

  }

  /**
   * Reads the installed package's versionCode; any exception is printed and -1 is returned.
   */
  public int getAppVersionCode(Context context) {
    int versionCode = -1;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(
          context.getPackageName(), PackageManager.GET_ACTIVITIES);
      versionCode = packageInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  private void showUpdateDialog(final Context context, String updateDec, final String apkUrl,
                                final String fileName, final Handler handler) {
    View exitDialog = LayoutInflater.from(context).inflate(R.layout.dialog_exit_edit, null);
    TextView title = (TextView) exitDialog.findViewById(R.id.title);
    // Relies on versionName having been set by onSuccess just before this method was called.
    title.setText("检测到新版本 v" + versionName);
    final Dialog dialog = new Dialog(context, R.style.exit_edit_dialog);
    Button btn_confirm = (Button) exitDialog.findViewById(R.id.confirm);
    Button btn_cancel = (Button) exitDialog.findViewById(R.id.cancel);
    btn_confirm.setText("立即更新");
    btn_cancel.setText("稍候更新");

    dialog.setContentView(exitDialog);
    // Back presses cannot close the dialog, so only the two buttons dismiss it, and both notify
    // the handler.
    dialog.setCancelable(false);
    dialog.show();
    btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The task's constructor posts the first notification on this thread; the handler is
        // notified at once, without waiting for the download to end.
        DownloadTask task = new DownloadTask(context);
        task.execute(apkUrl, fileName);
        if (handler != null) {
          handler.obtainMessage(0).sendToTarget();
        }
      }
    });
    btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (handler != null) {
          handler.obtainMessage(0).sendToTarget();
        }
      }
    });

  }

  /**
   * Returns quietly when the file is missing; a file that fails the signature check is deleted
   * instead of being offered to the installer.
   */
  private void installApk(Context context, File apkfile) {
    if (!apkfile.exists()) {
      return;
    }
    if (!hasMatchingSignature(context, apkfile)) {
      apkfile.delete();
      return;
    }
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
    context.startActivity(i);
  }

  /**
   * True only when the archive parses, has at least one signature, declares this app's package
   * name, and has the same signature set as the installed app. HashSets ignore order and
   * duplicates: archive {A,B} matches installed {B,A}, but {A} does not match {A,B}. Any exception
   * gives false.
   */
  private boolean hasMatchingSignature(Context context, File apkfile) {
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
          apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
      if (archiveInfo == null || archiveInfo.signatures == null
          || archiveInfo.signatures.length == 0
          || !context.getPackageName().equals(archiveInfo.packageName)) {
        return false;
      }
      PackageInfo installedInfo = packageManager.getPackageInfo(
          context.getPackageName(), PackageManager.GET_SIGNATURES);
      if (installedInfo.signatures == null) {
        return false;
      }
      return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 转换文件大小
   */
  public String formatFileSize(double fileLength) {
    // Examples: 512 gives "512.0Byte" because the double is concatenated directly, 1536 gives
    // 1536/1024 = 1.5, formatted "1.50Kb", and 3145728 gives "3.00Mb". Values of 1073741824 or
    // more match no branch and return the initial empty string.
    DecimalFormat df = new DecimalFormat("#.00");
    String fileSizeString = "";
    if (fileLength < 1024) {
      fileSizeString = fileLength + "Byte";
    } else if (fileLength < 1048576) {
      fileSizeString = df.format(fileLength / 1024) + "Kb";
    } else if (fileLength < 1073741824) {
      fileSizeString = df.format(fileLength / 1048576) + "Mb";
    }
    return fileSizeString;
  }

  /**
   * Inner class so it can use the outer notification fields, hasMatchingSignature, installApk and
   * formatFileSize. Arguments are URL then file name, progress values are (content length, bytes
   * read), and the result is the downloaded file or null.
   */
  class DownloadTask extends AsyncTask<String, Integer, File> {
    private Context mContext;
    private String notificationId;

    public DownloadTask(Context context) {
      this.mContext = context;
      // A random tag gives each download its own notification under id 0, so later updates replace
      // only that one.
      notificationId = UUID.randomUUID().toString();
      notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());
      notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
      notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
          R.drawable.ic_launcher));
      notification = notificationBuilder.build();
      notification.icon = R.drawable.ic_launcher;
      notification.tickerText = "开始下载...";
      notificationBuilder.setContentText("开始下载...");
      notificationManager.notify(notificationId, 0, notificationBuilder.build());
      Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected File doInBackground(String... strings) {
      String urlString = strings[0];
      String fileName = strings[1];
      InputStream in = null;
      FileOutputStream out = null;
      File result = null;
      // The file goes to <external storage>/<package name>/download/<fileName>; a createNewFile
      // failure is only printed, and the FileOutputStream below still tries to open the file.
      String downloadPath = Environment.getExternalStorageDirectory()
          + "/" + mContext.getPackageName() + "/download/";
      File path = new File(downloadPath);
      if (!path.exists()) {
        path.mkdirs();
      }
      File file = new File(downloadPath + fileName);
      if (!file.exists()) {
        try {
          file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      HttpURLConnection httpURLConnection = null;
      try {
        URL url = new URL(urlString);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.connect();
        // Any status other than 200 leaves result null, which onPostExecute reports as a failed
        // download.
        if (HttpURLConnection.HTTP_OK == httpURLConnection.getResponseCode()) {
          in = httpURLConnection.getInputStream();
          // The content length is passed to onProgressUpdate unchanged, including -1 when the
          // server sends none.
          int fileLength = httpURLConnection.getContentLength();
          out = new FileOutputStream(file);
          int readSize = 0;
          int totalReadSize = 0;
          byte[] bytes = new byte[1024 * 4];
          publishProgress(fileLength, totalReadSize);
          long begTime = System.currentTimeMillis();
          while ((readSize = in.read(bytes)) > 0) {
            out.write(bytes, 0, readSize);
            totalReadSize += readSize;
            // Limits updates to one per 200 ms while reading 4 KB chunks, plus a final one after
            // the loop, so the notification is not rebuilt for every chunk.
            if (System.currentTimeMillis() - begTime > 200) {
              begTime = System.currentTimeMillis();
              publishProgress(fileLength, totalReadSize);
            }
          }
          publishProgress(fileLength, totalReadSize);
          out.flush();
          // Set only after the whole stream was read and flushed; an IOException before this point
          // leaves it null.
          result = file;
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        if (httpURLConnection != null) {
          httpURLConnection.disconnect();
        }
      }
      // The signature is checked off the main thread; a mismatch deletes the file and reports
      // failure, and installApk checks again before launching.
      if (result != null && !hasMatchingSignature(mContext, result)) {
        result.delete();
        result = null;
      }
      return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      notificationBuilder.setContentTitle("下载中...");
      long fileSize = values[0];
      long totalReadSize = values[1];
      // The zero-byte update published before reading leaves the notification unchanged.
      if (totalReadSize > 0) {
        float percent = (float) totalReadSize * 100 / (float) fileSize;
        notificationBuilder.setProgress(100, (int) percent, false);
        notificationBuilder.setContentText(
            "已下载" + formatFileSize(totalReadSize) + "/" + formatFileSize(fileSize)
        );
        notificationManager.notify(notificationId, 0, notificationBuilder.build());
      }
    }

    @Override
    protected void onPostExecute(File result) {
      if (result != null) {
        // The installer opens right away; the notification then switches to a finished state whose
        // tap reopens the same file.
        installApk(mContext, result);
        notificationBuilder.setContentTitle(result.getName());
        notificationBuilder.setProgress(100, 100, false);
        notificationBuilder.setContentText("下载完成");
        notificationBuilder.setAutoCancel(true);
        notification = notificationBuilder.build();
        // The posted notification comes from the later build() call, so it carries the sound
        // default.
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(
            Uri.parse("file://" + result.toString()),
            "application/vnd.android.package-archive"
        );
        // A random request code keeps this PendingIntent from matching one from an earlier
        // download; FLAG_ONE_SHOT lets it fire once and FLAG_IMMUTABLE keeps its intent unchanged
        // by the sender.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            mContext,
            UUID.randomUUID().hashCode(),
            intent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
        );
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, 0, notificationBuilder.build());
      } else {
        // Reached on a non-200 status, an I/O error, or a signature mismatch; the same tagged
        // notification is replaced by a failure text that clears when tapped.
        notificationBuilder.setContentText("下载失败");
        notificationBuilder.setAutoCancel(true);
        notification = notificationBuilder.build();
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        notificationManager.notify(notificationId, 0, notificationBuilder.build());
      }
    }

    @Override
    protected void onCancelled() {
    }
  }
}
