/*
 * Shows an update screen that downloads an APK from a URL passed in the launching intent, checks
 * that the archive's package name matches the expected one, and hands it to the system installer.
 * onCreate reads the two extras, sets the idle layout and requests storage permissions.
 * onHasPermissionsdDo clears the old download directory in the background, then enqueues a
 * DownloadTask whose listener drives the progress bar and text. On completion, onApkDownSuccess
 * verifies the file and calls install, which opens it with an ACTION_VIEW intent. Failures reset
 * the buttons so the user can retry; mDownloadTask is cancelled before a new download starts and
 * when the screen is destroyed.
 */
package com.weltevel.tv.ubapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.tv.R;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.main.utils.FileUtils;
import com.weltevel.tv.utils.OnDownloadListener;
import com.weltevel.tv.utils.PackageUtils;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * description：ubAPP更新下载
 */
public class UBAppDownActivity extends AbsFragmentActivity {

    /**
     * Request code for the unknown-app-sources settings screen; 1 + 0xFF00 is 65281, which fits in
     * the lower 16 bits that FragmentActivity allows for request codes.
     */
    private static final int INSTALL_PERMISS_CODE = 1 + 0xFF00;

    private String downUrl;
    /**
     * Passed to every update-path lookup, so the download target, the file parsed afterwards and
     * the file installed all resolve to the same path.
     */
    private boolean isForceUpdate;
    /**
     * Expected package name from the intent; the downloaded archive must match it before it is
     * installed.
     */
    private String packageName;

    private TextView tv_title;
    TextView tv_update;

    TextView tv_install;

    TextView tv_content;
    //进度条，及文字
    TextView tv_progressBar;

    ProgressBar rectProgressBar;
    TextView tv_startApp;
    private TextView tv_cancel;

    //apk下载事项
    private DownloadTask mDownloadTask;

    /**
     * Extra keys written by openUBAppDownActivity and read back in onCreate.
     */
    private static final String UB_APP_DOWN_URL = "UB_APP_DOWN_URL";
    private static final String UB_APP_PACKAGE_NAME_URL = "UB_APP_PACKAGE_NAME_URL";

    /**
     * Starts this screen with the download URL and the package name the APK must carry.
     */
    public static void openUBAppDownActivity(Context context, String url, String packageName) {
        Intent intent = new Intent(context, UBAppDownActivity.class);
        intent.putExtra(UB_APP_DOWN_URL, url);
        intent.putExtra(UB_APP_PACKAGE_NAME_URL, packageName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubapp_down_dialog);

        downUrl = getIntent().getStringExtra(UB_APP_DOWN_URL);
        packageName = getIntent().getStringExtra(UB_APP_PACKAGE_NAME_URL);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tv_install = (TextView) findViewById(R.id.tv_install);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_progressBar = (TextView) findViewById(R.id.tv_progressBar);
        rectProgressBar = (ProgressBar) findViewById(R.id.rectProgressBar);
        tv_startApp = (TextView) findViewById(R.id.tv_startApp);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // The listener reports progress as a 0–100 percentage, so the maximum is fixed at 100.
        rectProgressBar.setMax(100);
        // Idle layout: only the description and the update button show until a download starts.
        tv_install.setVisibility(View.GONE);
        tv_content.setVisibility(View.VISIBLE);
        tv_update.setVisibility(View.VISIBLE);
        rectProgressBar.setVisibility(View.GONE);
        tv_progressBar.setVisibility(View.GONE);

        // Launches each of the two listed packages that is installed; if both are, both start in
        // turn, and any failure is only logged.
        tv_startApp.setOnClickListener(view -> {
            try {
                if (PackageUtils.isInstallAPK(UBAppDownActivity.this, "xu.two.tv.app")) {
                    PackageUtils.startApp(UBAppDownActivity.this, "xu.two.tv.app");
                }
                if (PackageUtils.isInstallAPK(UBAppDownActivity.this, "tvmarket.app")) {
                    PackageUtils.startApp(UBAppDownActivity.this, "tvmarket.app");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        tv_cancel.setOnClickListener(view -> {
            finish();
        });

        // Re-runs the verify-and-install step on the file already downloaded, without downloading
        // again.
        tv_install.setOnClickListener(view -> {
            onApkDownSuccess(tv_update, tv_install, tv_content, rectProgressBar);
        });

        tv_update.setOnClickListener(view -> {
            requiresPermission(getWriteReadRPerms());
        });

        // Requests storage permissions as soon as the screen opens; the update button repeats the
        // same request.
        requiresPermission(getWriteReadRPerms());
    }

    @Override
    public void onHasPermissionsdDo(String... permissions) {
        // The loading dialog stays up while the old download directory is deleted; both subscriber
        // branches dismiss it.
        DialogUtils.getInstance().showLoadingDailog(this);
        Observable.just("")
                .map(s -> {
                    try {
                        // Removes earlier downloads before a fresh one; a failed delete is only
                        // logged and the chain still reaches the subscriber.
                        FileUtils.delFileOrDirectory(new File(FileUtils.getDownloadApkPath(UBAppDownActivity.this)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                })
                .compose(SchedulerUtils.applyIoSchedulers())
                .subscribe(s -> {
                    DialogUtils.getInstance().dismissLoadingDailog();
                    try {
                        // Only one task is kept: any previous download is cancelled before
                        // mDownloadTask is replaced.
                        if (mDownloadTask != null) {
                            mDownloadTask.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rectProgressBar.setVisibility(View.VISIBLE);
                    rectProgressBar.setProgress(0);
                    tv_update.setVisibility(View.INVISIBLE);
                    tv_startApp.setVisibility(View.INVISIBLE);
                    tv_progressBar.setVisibility(View.VISIBLE);
                    tv_progressBar.setText("正在下载中...");
                    // Writes straight to the update APK path, the same path that onApkDownSuccess
                    // parses and openApk installs.
                    mDownloadTask = new DownloadTask.Builder(downUrl,
                            new File(FileUtils.getUpdateApkPath(UBAppDownActivity.this, isForceUpdate)))
                            .build();
                    mDownloadTask.enqueue(new OnDownloadListener() {
                        @Override
                        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                            // Any other end cause, such as an error or a cancel, hides the bar,
                            // resets it to zero and turns the update button into a retry prompt.
                            if (cause == EndCause.COMPLETED) {
                                tv_install.setVisibility(View.VISIBLE);
                                tv_update.setVisibility(View.GONE);
                                rectProgressBar.setVisibility(View.GONE);
                                onApkDownSuccess(tv_update, tv_install, tv_content, rectProgressBar);
                            } else {
                                rectProgressBar.setVisibility(View.GONE);
                                rectProgressBar.setProgress(0);
                                tv_update.setVisibility(View.VISIBLE);
                                tv_update.setText("下载失败，请重新点击升级");
                            }
                            tv_startApp.setVisibility(View.VISIBLE);
                            tv_progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void progress(DownloadTask task, long currentOffset, long totalLength) {
                            // Percentage of bytes received; for example, 3,500,000 of 7,000,000
                            // bytes gives round(50.0) = 50. The text shows both sizes as formatted
                            // by FileUtils.
                            final int percent = Math.round(100f * currentOffset / totalLength);
                            rectProgressBar.setProgress(percent);
                            tv_progressBar.setText(String.format("下载进度：%s / %s", FileUtils.formatFileSize(currentOffset), FileUtils.formatFileSize(totalLength)));
                        }
                    });
                }, error -> {
                    // On error only the dialog is dismissed, and the buttons keep their previous
                    // state.
                    DialogUtils.getInstance().dismissLoadingDailog();
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only when the settings screen opened with INSTALL_PERMISS_CODE returns
        // RESULT_OK; other results leave the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == INSTALL_PERMISS_CODE) {
            install();
        }
    }

    /**
     * 返回所需要的权限数组
     */
    private String[] getWriteReadRPerms() {
        // WRITE_EXTERNAL_STORAGE is always requested; READ_EXTERNAL_STORAGE exists only from API
        // 16 (JELLY_BEAN), so it is added only there.
        List<String> Perms = new ArrayList<>();
        Perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return Perms.toArray(new String[Perms.size()]);
    }

    final void onApkDownSuccess(TextView tvUpdate, TextView tvInstall, TextView tvContet, ProgressBar progressBar) {
        // Moves the cache file onto the APK path first, so the archive parsed below is whatever
        // sits at that path after the move.
        FileUtils.moveFile(getCachePath(), getApkPath(isForceUpdate));
        // getPackageArchiveInfo returns null when the file cannot be parsed as an APK, which
        // selects the else branch.
        PackageInfo info = getPackageManager().getPackageArchiveInfo(getApkPath(isForceUpdate), PackageManager.GET_ACTIVITIES);
        if (null != info) {
            //验证包名与下载的一致性
            String pkg = info.packageName;
            // Case-insensitive match against the intent's package name; if that extra was null,
            // equalsIgnoreCase returns false and the mismatch branch runs.
            if (pkg.equalsIgnoreCase(packageName)) {
                install();
            } else {
                // A file with the wrong package is deleted, so a later tap on install finds
                // nothing to parse and takes the unreadable-file branch.
                File oldFile = new File(getApkPath(isForceUpdate));
                if (oldFile.isFile() && oldFile.exists()) {
                    try {
                        oldFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(UBAppDownActivity.this, "包名不一致，更新失败！", Toast.LENGTH_SHORT).show();
                tvInstall.setVisibility(View.GONE);
                tvUpdate.setVisibility(View.VISIBLE);
                tvUpdate.setText("包名不一致，更新失败！");
            }
        } else {
            // Unreadable archive: the file is removed and the layout returns to the update button
            // alone, with the description also hidden.
            File oldFile = new File(getApkPath(isForceUpdate));
            if (oldFile.isFile() && oldFile.exists()) {
                try {
                    oldFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(UBAppDownActivity.this, "无法获取安装包信息，可能不是安卓安装文件或者文件已损坏，更新失败！", Toast.LENGTH_SHORT).show();
            tvInstall.setVisibility(View.GONE);
            tvContet.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private String getApkPath(boolean forceUpdate) {
        return FileUtils.getUpdateApkPath(UBAppDownActivity.this, forceUpdate);
    }

    private String getCachePath() {
        return FileUtils.getUpdateCachePath(UBAppDownActivity.this);
    }

    /**
     * Deletes the cache file only when it exists as a regular file.
     */
    private void cleanUpdateCache() {
        String path = FileUtils.getUpdateCachePath(UBAppDownActivity.this);
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            FileUtils.deleteFile(path);
        }
    }

    private void install() {
        openApk();
    }

    /**
     * 获取安装权限
     */
    private void toInstallPermissionSettingIntent() {
        // Opens the system page that allows installs from unknown sources for the package in the
        // URI; the result returns through onActivityResult.
        Uri packageURI = Uri.parse("package:com.ubdata.uvod");
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    /**
     * 打开apk
     */
    public void openApk() {
        File file = new File(getApkPath(isForceUpdate));
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(this, String.format("%s.%s", "com.ubdata.uvod", "fileProvider"), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            startActivity(intent);
            // The screen closes once the installer is launched; a missing file shows a toast
            // instead and keeps the screen open.
            finish();
        } else {
            Toast.makeText(this, "未找到下载的AP文件,请手动安装", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels a running download so its listener stops updating the views of this
            // destroyed screen.
            if (null != mDownloadTask) {
                mDownloadTask.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
