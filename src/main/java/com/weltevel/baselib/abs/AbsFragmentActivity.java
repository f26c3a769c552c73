/*
 * Base FragmentActivity that ties background tasks, runtime permission requests, a loading dialog,
 * voice recognition and a network-change receiver to the activity lifecycle. Background work goes
 * through onSchedulersTask, which runs a listener's run() on a new-thread or IO scheduler and
 * routes the result or thrown error back to that listener; the onRxLife variants park the
 * subscription in mDisposables, which onDestroy clears. Permissions flow from requiresPermission
 * into methodRequiresPermission, and EasyPermissions calls that method again once every permission
 * is granted. Subclasses opt into EventBus and the network receiver by overriding the support
 * flags, which onCreate and onDestroy both read, so they should return a fixed value.
 */
package com.weltevel.baselib.abs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.baselib.receiver.NetworkConnectChangedReceiver;
import com.weltevel.tv.dialog.LoadingDailog;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.iflytek.JsonParser;
import com.weltevel.tv.iflytek.OnRecognizerListener;
import com.weltevel.tv.main.NetProxyErrorActivity;
import com.weltevel.tv.main.utils.PermsUtils;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout;
import com.ubdata.uvod.R;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class AbsFragmentActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {
    public static final int REQUEST_PERMISSION_CODE = 321;

    /**
     * Collects disposables from onRxLifeCycle so that onDestroy can stop pending tasks before they
     * call back into a destroyed activity.
     */
    protected CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Last set passed to requiresPermission; methodRequiresPermission reads it again when
     * EasyPermissions re-invokes it after a grant.
     */
    String[] perms;

    /**
     * Target for onHasPermissionsdDo and onActivityResult forwarding; while null, both are
     * dropped.
     */
    private AbsPermissionsdListenner mPermissionsdListenner;

    /**
     * Created on the first showLoadingDailog call and reused by later calls.
     */
    LoadingDailog mLoadingDailog;

    private NetworkConnectChangedReceiver mNetworkReceiver;

    /**
     * 权限请求类型，讯飞语音请求时为 1
     */
    protected int permsType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (supportEventBus()) {
            EventBus.getDefault().register(this);
        }
        try {
            // A launcher MAIN intent arriving while the task already has a root (the app icon
            // tapped again) finishes this copy instead of stacking a second one; the early return
            // also skips receiver registration.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (supportNetworkReceiver()) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkConnectChangedReceiver.sendNetworkReceiver();
    }

    /**
     * Each onRxLife variant starts the task and binds its disposable to the activity lifecycle; a
     * null listener does nothing.
     */
    public <T> void onRxLifeNewThreadTask(AbsThreadListener<T> mListener) {
        if (mListener != null)
            onRxLifeCycle(onNewThreadTask(mListener));
    }

    public <T> void onRxLifeIOTask(long delay, AbsThreadListener<T> mListener) {
        if (mListener != null)
            onRxLifeCycle(onIOTask(delay, mListener));
    }

    public <T> void onRxLifeIOTask(AbsThreadListener<T> mListener) {
        if (mListener != null)
            onRxLifeCycle(onIOTask(mListener));
    }

    public <T> void onRxLifeNewThreadTask(long delay, AbsThreadListener<T> mListener) {
        if (mListener != null)
            onRxLifeCycle(onNewThreadTask(delay, mListener));
    }

    public <T> Disposable onNewThreadTask(AbsThreadListener<T> mListener) {
        return onNewThreadTask(0, mListener);
    }

    public <T> Disposable onNewThreadTask(long delay, AbsThreadListener<T> mListener) {
        return onSchedulersTask(delay, mListener, 0);
    }

    public <T> Disposable onIOTask(AbsThreadListener<T> mListener) {
        return onIOTask(0, mListener);
    }

    public <T> Disposable onIOTask(long delay, AbsThreadListener<T> mListener) {
        return onSchedulersTask(delay, mListener, 1);
    }

    /**
     * sType 0 selects the new-thread scheduler and any other value the IO scheduler; delay is in
     * milliseconds. Returns null for a null listener, which onRxLifeCycle skips.
     */
    public <T> Disposable onSchedulersTask(long delay, AbsThreadListener<T> mListener, int sType) {
        if (mListener != null) {
            Observable<AbsThreadListener<T>> source = Observable.just(mListener);
            // Zero or negative delays both skip the delay operator, so delay 0 starts the task
            // right away.
            if (delay > 0) {
                source = source.delay(delay, TimeUnit.MILLISECONDS);
            }
            // Any Throwable from run() is caught and carried as the bean's result instead of
            // ending the stream. If run() throws an IOException, for example, mResult holds that
            // exception and the subscriber sends it to onError.
            Observable<AbsThreadResultBean> observable = source.map(listener -> {
                try {
                    return new AbsThreadResultBean<>(listener.run(), listener);
                } catch (Throwable e) {
                    return new AbsThreadResultBean<>(e, listener);
                }
            });

            if (sType == 0) {
                observable = observable.compose(SchedulerUtils.applyNewThreadSchedulers());
            } else {
                observable = observable.compose(SchedulerUtils.applyIoSchedulers());
            }
            return observable.subscribe(absThreadResultBean -> {
                // Because the result type is checked at runtime, a run() that returns a Throwable
                // object is also delivered to onError rather than onSucceed.
                if (absThreadResultBean.mResult instanceof Throwable) {
                    absThreadResultBean.mListener.onError((Throwable) absThreadResultBean.mResult);
                } else {
                    absThreadResultBean.mListener.onSucceed(absThreadResultBean.mResult);
                }
            }, mListener::onError);
        }
        return null;
    }

    /**
     * 绑定 请求 生命周期
     *
     * @param disposable
     */
    public void onRxLifeCycle(Disposable... disposable) {
        // Accepts several disposables at once; a null array or null entries are skipped.
        if (disposable != null) {
            for (Disposable d : disposable) {
                if (d != null) {
                    mDisposables.add(d);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes every tracked task but leaves the composite usable.
        mDisposables.clear();  // 取消订阅
        if (supportEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (supportNetworkReceiver()) {
            unregisterNetworkReceiver();
        }
    }

    protected boolean supportEventBus() {
        return false;
    }

    /**
     * 权限group
     */
    public void onHasPermissionsdDo(String... permissions) {
        if (mPermissionsdListenner != null) {
            mPermissionsdListenner.onHasPermissionsdDo(permissions);
        }
    }

    public void requiresPermission(String[] perms) {
        this.perms = perms;
        AbsFragmentActivity.this.methodRequiresPermission();
    }

    @AfterPermissionGranted(REQUEST_PERMISSION_CODE)
    private void methodRequiresPermission() {
        // If any permission is missing, this shows the rationale and asks for the permissions.
        // After all of them are granted, EasyPermissions calls this method again through the
        // annotation, and that second call reaches the else branch.
        if (!EasyPermissions.hasPermissions(AbsFragmentActivity.this, this.perms)) {
            WeakReference weakReference = new WeakReference<Context>(this);
            if (weakReference.get() != null) {
                EasyPermissions.requestPermissions(
                        (Activity) weakReference.get(),
                        getString(R.string.rationale_ask),
                        REQUEST_PERMISSION_CODE,
                        perms);
            }
        } else {
            onHasPermissionsdDo(perms);
        }
    }

    /**
     * Left empty because the all-granted case is handled by the annotated re-run of
     * methodRequiresPermission.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, whatever the request code or permission, opens the app-settings dialog.
        WeakReference weakReference = new WeakReference<Context>(this);
        if (weakReference.get() != null) {
            new AppSettingsDialog.Builder((Activity) weakReference.get()).build().show();
        }
    }

    /**
     * Forwards every result to the listener, including the return from the app-settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPermissionsdListenner != null) {
            mPermissionsdListenner.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    public void setAbsPermissionsdListenner(AbsPermissionsdListenner mPermissionsdListenner) {
        this.mPermissionsdListenner = mPermissionsdListenner;
    }

    /**
     * 设置语言
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // A stored value of 0 keeps the unmodified context; any other value is applied through
        // MultiLanguageUtil. The cast requires the stored value to be an Integer.
        int language = (int) MMKVUtil.getValue(MultiLanguageUtil.SAVE_LANGUAGE, 0);
        if (language == 0) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
        }
    }

    public void showLoadingDailog() {
        try {
            if (mLoadingDailog == null) {
                LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this)
                        .setMessage("加载中...")
                        .setCancelable(false)
                        .setCancelOutside(false);

                mLoadingDailog = loadBuilder.create();
            }
            // The isShowing check keeps repeated calls from showing the same dialog twice.
            if (!mLoadingDailog.isShowing()) {
                mLoadingDailog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDailog() {
        try {
            // Does nothing if the dialog was never created.
            if (mLoadingDailog != null) {
                mLoadingDailog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 讯飞权限设置和监听
     */
    protected void onIflytek() {
        try {
            // permsType 1 marks the pending permission request as the one made for voice input.
            if (IflytekUtils.isIflytekEnable()) {
                permsType = 1;
                AbsFragmentActivity.this.requiresPermission(PermsUtils.Companion.getIflytePerms());
            } else {
                Toast.makeText(this, "暂不支持语音功能！", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 监听识别结果可以重写在子类中
     *
     * @param result
     */
    protected void onIflytekResult(final String result) {

    }

    protected IflytekRecognizerVolumeLayout getIflytekLayout() {
        return null;
    }

    /**
     * 接收识别结果
     */
    protected void onIflytekRecognize() {
        // The default layout is null, so recognition stays off until a subclass supplies a layout.
        if (getIflytekLayout() != null) {
            IflytekUtils.instance(this).onIflytekRecognize(getIflytekLayout(), new OnRecognizerListener() {
                @Override
                public void onResult(RecognizerResult results, boolean isLast) {
                    try {
                        // Called for every result segment, not only the last; spaces are stripped,
                        // and segments that end up empty are never passed to onIflytekResult.
                        String text = JsonParser.parseIatResult(results.getResultString());
                        text = text.replace(" ", "");
                        if (!TextUtils.isEmpty(text)) {
                            onIflytekResult(text);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Parse failures are shown to the user as a toast with the exception text.
                        Toast.makeText(AbsFragmentActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    super.onError(speechError);
                }
            });
        }
    }

    /**
     * 监听网络变化
     *
     */

    protected boolean supportNetworkReceiver() {
        return false;
    }

    /**
     * Listens for both the app's own NETWORK_RECEIVER broadcast and the system connectivity
     * change; the receiver is kept so unregisterNetworkReceiver can remove it.
     */
    public void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(NetworkConnectChangedReceiver.NETWORK_RECEIVER);
            // 系统返回网络状态改变的广播
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetworkReceiver = new NetworkConnectChangedReceiver();
            registerReceiver(mNetworkReceiver, filter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void unregisterNetworkReceiver() {
        try {
            // Exceptions here, such as when the receiver was never registered, are printed and
            // swallowed.
            unregisterReceiver(mNetworkReceiver);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void openNetProxyErrorActivity(Activity activity) {
        boolean isTrackedActivity = AppManager.getManager().isExistActivity(activity.getClass());
        boolean noNetProxyErrorActivity = !AppManager.getManager().isExistActivity(NetProxyErrorActivity.class);
        // The error screen opens only when AppManager tracks this activity's class and no
        // NetProxyErrorActivity is already open, so repeated failures do not stack error screens.
        if (isTrackedActivity && noNetProxyErrorActivity) {
            AppManager.getManager().finishAllActivity(activity.getClass());
            activity.startActivity(new Intent(activity, NetProxyErrorActivity.class));
            activity.finish();
        }
    }

}
