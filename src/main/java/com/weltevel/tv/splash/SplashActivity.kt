/*
 * Runs the app's launch sequence: it shows the app name and version, requests the startup
 * permissions, then shows an optional splash ad before loading login info from the server. Once
 * that info arrives, either an update check takes over or a second login step runs, and a
 * successful login opens MainActivity and finishes this screen. Each network step runs off the
 * main thread through the base-class helpers and reports back to onSucceed or onError. On a -10403
 * error a step refreshes the server URL list once and retries with isGetOss set to true. Other
 * errors show a dialog whose retry restarts that step.
 */
package com.weltevel.tv.splash

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.baselib.glide.GlideApp
import com.weltevel.tv.AppContext
import com.weltevel.tv.R
import com.weltevel.tv.api.LoginApiUtils
import com.weltevel.tv.api.bean.AdResponse
import com.weltevel.tv.api.bean.LoginInfoBean
import com.weltevel.tv.dialog.DialogUtils
import com.weltevel.tv.dialog.OnUDialogListener
import com.weltevel.tv.main.MainActivity
import com.weltevel.tv.main.utils.FileUtils
import com.weltevel.tv.main.utils.PermsUtils
import com.weltevel.tv.utils.GetOssUrlsUtils
import com.weltevel.tv.utils.OnSplashAdListener
import com.weltevel.tv.utils.PackageUtils
import com.weltevel.tv.utils.SplashAdUtils
import com.weltevel.tv.utils.SplashExitAdUtils
import com.weltevel.tv.utils.UpdateUtils
import com.tencent.mmkv.MMKV
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SplashActivity : AbsFragmentActivity() {
    /**
     * Countdown length in seconds for the splash ad; it sets both the number of ticks and the
     * first value shown.
     */
    private val count = 3L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        try {
            val mVersionName = PackageUtils.getSelfVersionName()
            val mTvVersion = findViewById<TextView>(R.id.tv_version)
            // Yields, for example, "AppName(V1.2.3)" from the app_name string and the version
            // name; any failure here is only printed and toasted, so startup carries on.
            mTvVersion.text = String.format("%s(V%s)", getString(R.string.app_name), mVersionName)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Toast.makeText(this@SplashActivity, throwable.toString(), Toast.LENGTH_SHORT).show()
        }

        // permsType is inherited state; setting it to 1 marks this as the startup request, so
        // onHasPermissionsdDo can tell it apart from later permission requests.
        permsType = 1
        requiresPermission(PermsUtils.getInitPerms())
    }

    override fun onHasPermissionsdDo(vararg perms: String) {
        if (permsType == 1) {
            // Reset first so any later grant falls through to the base handling instead of
            // repeating startup.
            permsType = 0
            // MMKV is initialized here, after the permissions are granted and before the splash ad
            // flow starts.
            MMKV.initialize(FileUtils.getMMKVDirPath())
            showSplashAd()
        } else {
            super.onHasPermissionsdDo(*perms)
        }
    }

    private fun showSplashAd() {
        val tvInterval = findViewById<TextView>(R.id.tv_interval)
        // Hidden until an ad is actually shown, so the plain path never displays a countdown.
        tvInterval.visibility = View.GONE
        SplashAdUtils.showSplashAd(object : OnSplashAdListener {
            override fun openMain() {
                onInitData(false)
            }

            override fun openMainLoadAd(mAdResponse: AdResponse) {
                val mTvInterval = findViewById<TextView>(R.id.tv_interval)
                mTvInterval.visibility = View.VISIBLE
                // Only type 0 loads an image into the background; other types still get the
                // countdown but no picture here.
                if (mAdResponse.type == 0) {
                    GlideApp.with(AppContext.getInstance())
                        .load(mAdResponse.splashAdFilePath)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(findViewById<ImageView>(R.id.iv_bg))
                }

                // With count 3 the range emits 0, 1, 2 at zero, one and two seconds, so the label
                // reads 3, 2, 1. When it completes, the login info load starts, just as openMain
                // does when there is no ad.
                this@SplashActivity.onRxLifeCycle(
                    Flowable.intervalRange(0, count, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            val mTv = findViewById<TextView>(R.id.tv_interval)
                            mTv.text = String.format("跳過  %s", count - it)
                        }
                        .doOnComplete { onInitData(false) }
                        .subscribe()
                )
            }
        })
    }

    /**
     * isGetOss is true only for the retry made after refreshing the URL list, which stops a second
     * -10403 from triggering another refresh.
     */
    fun onInitData(isGetOss: Boolean) {
        this@SplashActivity.onRxLifeIOTask(object : AbsThreadListener<LoginInfoBean>() {
            override fun run(): LoginInfoBean {
                return LoginApiUtils.getLoginInfoBean()
            }

            override fun onSucceed(value: LoginInfoBean) {
                try {
                    val mVersionCode = PackageUtils.getSelfVersionCode()
                    // An update is offered only when the server sends app_update with a higher
                    // versionCode. In that case onVodBMLogin is not called here and UpdateUtils
                    // takes over.
                    if (value.app_update != null && mVersionCode < value.app_update!!.versionCode) {
                        UpdateUtils.instance(this@SplashActivity).chkUpdate(value.app_update)
                    } else {
                        onVodBMLogin(false)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    Toast.makeText(this@SplashActivity, throwable.toString(), Toast.LENGTH_SHORT)
                        .show()
                }

                // Each ad download has its own try block so a failure in one never blocks the
                // other, and both run whichever branch the update check took.
                try {
                    SplashAdUtils.onDownloadSplashAdData(value.app_advert_list)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                try {
                    SplashExitAdUtils.onDownloadAdData(value.app_advert_exit_list)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }

            override fun onError(entity: Throwable) {
                if (entity is AppException) {
                    // On -10403 refresh the server URL list once, then retry
                    if (!isGetOss && entity.code == -10403) {
                        onGetOssAppUrls()
                    } else {
                        // The dialog's retry restarts with isGetOss false, so a later -10403 can
                        // refresh the URL list again.
                        onShowError(entity, true, object : OnUDialogListener {
                            override fun onLeftClick(mDialog: Dialog?) {
                                mDialog?.dismiss()
                                onInitData(false)
                            }

                            override fun onCancel(mDialog: Dialog?) {
                                finish()
                            }
                        })
                    }
                } else {
                    onShowError(entity, true, object : OnUDialogListener {
                        override fun onLeftClick(mDialog: Dialog?) {
                            mDialog?.dismiss()
                            onInitData(false)
                        }

                        override fun onCancel(mDialog: Dialog?) {
                            finish()
                        }
                    })
                }
            }
        })
    }

    /**
     * Called from onInitData's error path; onSucceed retries onInitData whatever Boolean the
     * refresh returns.
     */
    fun onGetOssAppUrls() {
        this@SplashActivity.onRxLifeNewThreadTask(object : AbsThreadListener<Boolean>() {
            override fun run(): Boolean {
                return GetOssUrlsUtils.getGetOssUrlList()
            }

            override fun onSucceed(res: Boolean) {
                onInitData(true)
            }
        })
    }

    fun onVodBMLogin(isGetOss: Boolean) {
        // When isNotMineMac returns 1, the login call is skipped and the main screen opens
        // directly.
        if (AppContext.isNotMineMac() == 1) {
            openMain()
        } else {
            this@SplashActivity.onRxLifeIOTask(object : AbsThreadListener<String>() {
                override fun run(): String {
                    LoginApiUtils.onVodBMLogin()
                    // The login call is used only for its side effect; the empty string just
                    // satisfies the listener's result type.
                    return ""
                }

                override fun onSucceed(value: String) {
                    openMain()
                }

                override fun onError(entity: Throwable) {
                    if (entity is AppException) {
                        // On -10403 refresh the server URL list once, then retry
                        if (!isGetOss && entity.code == -10403) {
                            onGetOssBMUrls()
                        } else {
                            onShowError(entity, true, object : OnUDialogListener {
                                override fun onLeftClick(mDialog: Dialog?) {
                                    mDialog?.dismiss()
                                    onVodBMLogin(false)
                                }

                                override fun onCancel(mDialog: Dialog?) {
                                    finish()
                                }
                            })
                        }
                    } else {
                        onShowError(entity, true, object : OnUDialogListener {
                            override fun onLeftClick(mDialog: Dialog?) {
                                mDialog?.dismiss()
                                onVodBMLogin(false)
                            }

                            override fun onCancel(mDialog: Dialog?) {
                                finish()
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Same URL refresh as onGetOssAppUrls, but it resumes with the login step instead of the login
     * info load.
     */
    fun onGetOssBMUrls() {
        this@SplashActivity.onRxLifeNewThreadTask(object : AbsThreadListener<Boolean>() {
            override fun run(): Boolean {
                return GetOssUrlsUtils.getGetOssUrlList()
            }

            override fun onSucceed(res: Boolean) {
                onVodBMLogin(true)
            }
        })
    }

    fun openMain() {
        this@SplashActivity.startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish()
    }

    fun onShowError(entity: Throwable, isShowTryBtn: Boolean, mCancelListener: OnUDialogListener) {
        // An AppException with message "Timeout" and code -10403 shows as "Timeout(-10403)"; other
        // errors show their toString text.
        DialogUtils.showErrorDialog(this, if (entity is AppException) {
            String.format("%s(%s)", entity.message, entity.code)
        } else {
            entity.toString()
        }, isShowTryBtn, mCancelListener)
    }
}
