/*
 * Shows an update dialog for a VersionResponse, downloads the new APK with OkDownload, checks the
 * archive's package name and hands the file to the system installer. One process-wide instance
 * holds weak references to the latest Context, the current dialog and the active DownloadTask, so
 * instance(context) must be called before chkUpdate. The update button asks the host
 * AbsFragmentActivity for storage permissions. After the grant, old download files are deleted, a
 * DownloadTask is enqueued, and a COMPLETED end leads to onApkDownSuccess, which validates the
 * file and calls install, then openApk. Each path that needs the host activity first checks that
 * the Context is an AbsFragmentActivity.
 */
package com.weltevel.tv.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.abs.AbsPermissionsdListenner;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.tv.R;
import com.weltevel.tv.api.bean.VersionResponse;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.dialog.UpateDialog;
import com.weltevel.tv.main.utils.FileUtils;

import io.reactivex.Observable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateUtils {

    /**
     * 系统开关未知来源提示信息 请求码
     */
    public static final int INSTALL_PERMISS_CODE = 0xff01;
    /**
     * Created lazily on the first instance() call and then reused, so the dialog and download
     * fields below are shared by all callers.
     */
    private static UpdateUtils instance;
    /**
     * Context from the most recent instance() call, held weakly so the singleton does not keep an
     * Activity alive; every use goes through get() and may see null.
     */
    WeakReference<Context> mWeakReference;
    /**
     * Lets the next showCustomDialog cancel a dialog that is still showing, so two update dialogs
     * never stack.
     */
    private WeakReference<UpateDialog> mCustomDialogWeakReference;
    /**
     * The single active download; it is cancelled before a new dialog or download starts and when
     * the dialog is dismissed.
     */
    DownloadTask mDownloadTask;
    /**
     * Only read in this class; it selects which update APK path FileUtils returns for the download
     * target, validation and install.
     */
    boolean isForceUpdate;

    /**
     * Every call replaces the stored Context, so later work always uses the latest caller's
     * Context.
     */
    public static UpdateUtils instance(Context context) {
        if (instance == null) {
            instance = new UpdateUtils();
        }
        instance.mWeakReference = new WeakReference<>(context);
        return instance;
    }

    /**
     * Does nothing once the stored Context has been collected.
     */
    public void chkUpdate(final VersionResponse versionResponse) {
        if (mWeakReference != null && mWeakReference.get() != null)
            showCustomDialog(versionResponse);
    }

    /**
     * 弹出自定义样式dialog
     */
    public void showCustomDialog(VersionResponse versionResponse) {
        // Cancels a still-showing earlier dialog; any exception here is only logged, so a new
        // dialog is still built.
        try {
            if (mCustomDialogWeakReference != null && mCustomDialogWeakReference.get() != null && mCustomDialogWeakReference.get().isShowing()) {
                mCustomDialogWeakReference.get().cancel();
                mCustomDialogWeakReference.clear();
                mCustomDialogWeakReference = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mWeakReference == null || mWeakReference.get() == null)
            return;
        // Stops a download started from an earlier dialog so it does not run alongside the one
        // this dialog may start.
        try {
            if (mDownloadTask != null)
                mDownloadTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取自定义布局view
        View dialogView = LayoutInflater.from(mWeakReference.get()).inflate(R.layout.dialog_update_version, null);
        // 初始化控件
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_update = (TextView) dialogView.findViewById(R.id.tv_update);
        TextView tv_install = (TextView) dialogView.findViewById(R.id.tv_install);
        TextView tv_content = dialogView.findViewById(R.id.tv_content);
        final TextView tv_progressBar = dialogView.findViewById(R.id.tv_progressBar);
        ProgressBar rectProgressBar = dialogView.findViewById(R.id.rectProgressBar);
        TextView tv_startApp = dialogView.findViewById(R.id.tv_startApp);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        // The bar works in whole percent, matching the 0–100 value computed in progress().
        rectProgressBar.setMax(100);
        tv_title.setText(versionResponse.title);
        // Appends a note telling the user to update from the app market if this update fails.
        tv_content.setText(String.format("%s（如果更新失败请到应用市场下载更新）", versionResponse.text));

        final UpateDialog dialog = new UpateDialog(mWeakReference.get());
        dialog.setContentView(dialogView);
        dialog.show();
        // Kept only weakly; the UpateDialog itself is held by the click lambdas below.
        mCustomDialogWeakReference = new WeakReference<>(dialog);
        // Initial state: content and update button visible; install button, progress bar and
        // progress text stay hidden until a download runs.
        tv_install.setVisibility(View.GONE);
        tv_content.setVisibility(View.VISIBLE);
        tv_update.setVisibility(View.VISIBLE);
        rectProgressBar.setVisibility(View.GONE);
        tv_progressBar.setVisibility(View.GONE);
        // A forceFlag of 1 blocks back-press and outside-touch dismissal and hides the cancel
        // button, leaving update or start-app as the only actions.
        if (versionResponse.forceFlag == 1) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            tv_cancel.setVisibility(View.GONE);
        }
        // Each of the two fixed packages that is installed gets launched, so both start if both
        // are present; failures are only logged.
        tv_startApp.setOnClickListener(v -> {
            try {
                if (PackageUtils.isInstallAPK(mWeakReference.get(), "xu.two.tv.app")) {
                    PackageUtils.startApp(mWeakReference.get(), "xu.two.tv.app");
                }
                if (PackageUtils.isInstallAPK(mWeakReference.get(), "tvmarket.app")) {
                    PackageUtils.startApp(mWeakReference.get(), "tvmarket.app");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        tv_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Repeats the post-download check and install on the file already at the APK path.
        tv_install.setOnClickListener(v -> {
            onApkDownSuccess(tv_update, tv_install, tv_content,
                    rectProgressBar);
        });
        // The permission request and its result callback both go through the host activity, so a
        // Context that is not an AbsFragmentActivity only gets a toast.
        tv_update.setOnClickListener(v -> {
            if (mWeakReference == null || mWeakReference.get() == null) return;
            if (!(mWeakReference.get() instanceof AbsFragmentActivity)) {
                Toast.makeText(mWeakReference.get(), "Context isn't  AbsFragmentActivity,can't get permissions", Toast.LENGTH_SHORT).show();
                return;
            }
            AbsFragmentActivity absFragmentActivity = ((AbsFragmentActivity) mWeakReference.get());
            // The listener is replaced on each click and must be set before requiresPermission
            // below, so the grant reaches this dialog's views.
            absFragmentActivity.setAbsPermissionsdListenner(new AbsPermissionsdListenner() {
                @Override
                public void onHasPermissionsdDo(String... permissions) {
                    //有读写权限
                    DialogUtils.getInstance().showLoadingDailog(mWeakReference.get());
                    // Deletes the old download directory inside map, on the threads set by
                    // SchedulerUtils.applyIoSchedulers; the subscriber then starts the download.
                    // If the stream errors, only the loading dialog is hidden.
                    Observable.just("")
                            .map(t -> {
                                try {
                                    // A failed delete is logged and the download still starts.
                                    FileUtils.delFileOrDirectory(new File(FileUtils.getDownloadApkPath(mWeakReference.get())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return "";
                            })
                            .compose(SchedulerUtils.applyIoSchedulers())
                            .subscribe(t -> {
                                //开始下载
                                DialogUtils.getInstance().dismissLoadingDailog();
                                // Cancels any task from an earlier click so only one task writes
                                // to the target file.
                                try {
                                    if (mDownloadTask != null)
                                        mDownloadTask.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Switches the dialog to its downloading state: bar reset to 0,
                                // update and start-app buttons hidden but still taking up space.
                                rectProgressBar.setVisibility(View.VISIBLE);
                                rectProgressBar.setProgress(0);
                                tv_update.setVisibility(View.INVISIBLE);
                                tv_startApp.setVisibility(View.INVISIBLE);
                                tv_progressBar.setVisibility(View.VISIBLE);
                                tv_progressBar.setText("正在下载中...");
                                mDownloadTask =
                                        new DownloadTask.Builder(versionResponse.url, new File(FileUtils.getUpdateApkPath(mWeakReference.get(), isForceUpdate)))
                                                .build();
                                mDownloadTask.enqueue(new DownloadListener1() {
                                    @Override
                                    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

                                    }

                                    @Override
                                    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                                    }

                                    @Override
                                    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                                    }

                                    @Override
                                    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                                        // Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100
                                        // = 25. A totalLength of 0 with no bytes gives NaN, which
                                        // the int cast turns into 0.
                                        int progress = (int) (((float) currentOffset / (float) totalLength) * 100.f);
                                        rectProgressBar.setProgress(progress);
                                    }

                                    @Override
                                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                                                        @Nullable Exception realCause,
                                                        @NonNull Listener1Assist.Listener1Model model) {
                                        // Only COMPLETED sets down; every other cause just resets
                                        // the dialog below.
                                        boolean down = false;
                                        switch (cause) {
                                            case ERROR: // 在下载过程中发生了错误
                                                tv_progressBar.setText("下载失败");
                                                break;
                                            case FILE_BUSY: // 存在另外一个任务和当前的下载任务的下载文件位置，它们之间的下载块重合不持有目前为止的任何任务
                                                // 文件仍在被另一个任务写入，不是下载完成，由那个任务结束时处理
                                                break;
                                            case PRE_ALLOCATE_FAILED: // 预分配文件失败

                                                break;
                                            case COMPLETED: //已完成

                                                down = true;
                                                break;
                                            case SAME_TASK_BUSY: // 相同的任务正在执行
                                                break;
                                            case CANCELED://取消
                                                break;
                                        }
                                        // After any end the bar is hidden and the update button
                                        // shown again, so the user can retry.
                                        rectProgressBar.setVisibility(View.GONE);
                                        // 下载失败时保留“下载失败”提示
                                        tv_progressBar.setVisibility(cause == EndCause.ERROR ? View.VISIBLE : View.GONE);
                                        tv_update.setVisibility(View.VISIBLE);
                                        // Only a completed download goes on to validation and
                                        // install.
                                        if (down) {
                                            onApkDownSuccess(tv_update, tv_install, tv_content,
                                                    rectProgressBar);
                                        }
                                    }
                                });
                                // Set after enqueue, so dismissing the dialog cancels the download
                                // that is running.
                                dialog.setOnDismissListener(dialogInterface -> mDownloadTask.cancel());
                            }, throwable -> DialogUtils.getInstance().dismissLoadingDailog());
                }

                // 权限申请得来的intent
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Runs when the settings screen opened with INSTALL_PERMISS_CODE returns
                    // RESULT_OK; it installs only if the downloaded archive can be parsed.
                    if (resultCode == Activity.RESULT_OK && requestCode == INSTALL_PERMISS_CODE) {
                        // 有了权限，执行应该做的事
                        PackageManager pm = mWeakReference.get().getPackageManager();
                        PackageInfo info = pm.getPackageArchiveInfo(getApkPath(isForceUpdate), PackageManager.GET_ACTIVITIES);
                        if (info != null) {
                            String packageName = info.packageName;
                            install(packageName);
                        }
                    }
                }
            });
            absFragmentActivity.requiresPermission(getWriteReadRPerms());
        });
    }

    /**
     * WRITE_EXTERNAL_STORAGE is always requested. READ_EXTERNAL_STORAGE is added from API 16,
     * where that constant first exists, so API 21 gets two entries and API 15 gets one.
     */
    public static String[] getWriteReadRPerms() {
        List<String> strings = new ArrayList<>();
        strings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            strings.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        return strings.toArray(new String[strings.size()]);
    }

    /**
     * Validates the downloaded APK before install. On failure it deletes the file and resets the
     * dialog buttons so the user can start a new download.
     */
    final void onApkDownSuccess(TextView tvUpdate, TextView tvInstall,
                                TextView tvContent, ProgressBar
                                        rectProgressBar) {
        if (mWeakReference == null || mWeakReference.get() == null) return;
        if (!(mWeakReference.get() instanceof AbsFragmentActivity)) {
            Toast.makeText(mWeakReference.get(), "Context isn't  AbsFragmentActivity,can't get permissions", Toast.LENGTH_SHORT).show();
            return;
        }
        // Moves the file from the update cache path to the APK path before the archive is read.
        FileUtils.moveFile(getCachePath(), getApkPath(isForceUpdate));
        PackageManager pm = mWeakReference.get().getPackageManager();
        // getPackageArchiveInfo returns null when the file is missing or is not a parseable APK,
        // which leads to the else branch.
        PackageInfo info = pm.getPackageArchiveInfo(getApkPath(isForceUpdate), PackageManager.GET_ACTIVITIES);
        if (info != null) {
            String packageName = info.packageName;
            // 检测包名是否正确
            if (packageName.equalsIgnoreCase(mWeakReference.get().getPackageName())) {
                install(packageName);
            } else {
                // On a mismatch the file is deleted, the message is shown both as a toast and on
                // the update button, and the install button is hidden.
                File file = new File(getApkPath(isForceUpdate));
                if (file.isFile() && file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(mWeakReference.get(), "包名不一致，更新失败！", Toast.LENGTH_SHORT).show();
                tvInstall.setVisibility(View.GONE);
                tvUpdate.setVisibility(View.VISIBLE);
                tvUpdate.setText("包名不一致，更新失败！");
            }
        } else {
            // An unreadable archive is deleted, and the content and progress views are hidden,
            // leaving only the update button.
            File file = new File(getApkPath(isForceUpdate));
            if (file.isFile() && file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(mWeakReference.get(), "无法获取安装包信息，可能不是安卓安装文件或者文件已损坏，更新失败！", Toast.LENGTH_SHORT).show();
            tvInstall.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            tvUpdate.setVisibility(View.VISIBLE);
            rectProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the field; callers pass the field isForceUpdate.
     */
    final String getApkPath(boolean isForceUpdate) {
        return FileUtils.getUpdateApkPath(mWeakReference.get(), isForceUpdate);
    }

    private String getCachePath() {
        return FileUtils.getUpdateCachePath(mWeakReference.get());
    }

    /**
     * Deletes the cache entry only when it is a regular file; a directory or a missing path is
     * left alone.
     */
    private void cleanUpdateCache() {
        String updateCachePath = FileUtils.getUpdateCachePath(mWeakReference.get());
        File file = new File(updateCachePath);
        if (file.isFile() && file.exists()) {
            FileUtils.deleteFile(updateCachePath);
        }
    }

    /**
     * Delegates to openApk, which opens whatever file is at the update APK path.
     */
    final void install(String packageName) {
        openApk();
    }

    /**
     * 跳转到设置-允许安装未知来源-页面
     */
    private void toInstallPermissionSettingIntent(String packageName) {
        // Opens the per-app setting for installing from unknown sources
        // (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, API 26+); the result carries
        // INSTALL_PERMISS_CODE, which the listener's onActivityResult checks.
        AbsFragmentActivity fragmentActivity = (AbsFragmentActivity) mWeakReference.get();
        Uri packageURI = Uri.parse("package:" + packageName);
        fragmentActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), INSTALL_PERMISS_CODE);
    }

    /**
     * 打开APK程序代码
     */
    public void openApk() {
        AbsFragmentActivity fragmentActivity = (AbsFragmentActivity) mWeakReference.get();
        File file = new File(getApkPath(isForceUpdate));

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The installer is started as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(fragmentActivity, String.format("%s.%s", "com.ubdata.uvod", "fileProvider"), file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            fragmentActivity.startActivity(intent);
        } else {
            // A missing APK file only produces a toast asking for a manual install.
            Toast.makeText(fragmentActivity, "未找到下载的AP文件,请手动安装", Toast.LENGTH_SHORT).show();
        }
    }

}
