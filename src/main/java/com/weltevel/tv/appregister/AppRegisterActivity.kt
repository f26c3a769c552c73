/*
 * Shows an invite code and two code images on a registration screen, all fetched on background
 * tasks started from onCreate. onAppRegister opens a loading dialog and launches three independent
 * onRxLifeIOTask jobs. One fetches the invite code text. The other two draw bitmaps from the
 * Android and iOS URLs returned by VideoInfoUtils.getVodUrlsBean(). Only the invite-code job
 * closes the dialog, on success or on error, so it can close before or after the images appear.
 */
package com.weltevel.tv.appregister

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.weltevel.baselib.abs.AbsFragmentActivity
import com.weltevel.baselib.abs.AbsThreadListener
import com.weltevel.baselib.api.AppException
import com.weltevel.tv.R
import com.weltevel.tv.api.AppRegisterApiUtils
import com.weltevel.tv.main.utils.VideoInfoUtils
import com.weltevel.tv.utils.AppUtils

class AppRegisterActivity : AbsFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_register)
        onAppRegister()
    }

    /**
     * 请求邀请码 等
     */
    private fun onAppRegister() {
        // The dialog stays up until the invite-code job finishes; the image jobs never touch it.
        showLoadingDailog()
        onRxLifeIOTask(object : AbsThreadListener<String>() {
            override fun run(): String {
                return AppRegisterApiUtils.getInviteCode()
            }

            override fun onSucceed(value: String?) {
                dismissLoadingDailog()
                // An empty or null reply is shown as the literal word "empty", so the line under
                // the label is never blank.
                val inviteCode: String = if (TextUtils.isEmpty(value)) {
                    "empty"
                } else {
                    // Not null here, because TextUtils.isEmpty returns true for null.
                    value!!
                }
                findViewById<TextView>(R.id.app_inviteCode).setText(
                    getString(R.string.new_app_invitecode) + "\n" +
                            inviteCode
                )

            }

            override fun onError(entity: Throwable?) {
                dismissLoadingDailog()
                var message: String? = null
                if (entity is AppException) {
                    // App errors show their message followed by their code in brackets, so message
                    // X with code 3 gives "X(3)".
                    message =
                        String.format("%s(%s)", entity.message, entity.getCode())
                } else {
                    // Other throwables show their toString text; Kotlin turns a null entity into
                    // the text "null".
                    message = entity.toString()
                }
                Toast.makeText(this@AppRegisterActivity, message, Toast.LENGTH_SHORT).show()
            }
        })

        // Neither image job overrides onError, so a failure to draw an image raises no toast here.
        onRxLifeIOTask(object :AbsThreadListener<Bitmap>(){
            override fun run(): Bitmap {
                return AppUtils.drawTwodimensioncode(VideoInfoUtils.getVodUrlsBean().androidUrl)
            }

            override fun onSucceed(mBitmap: Bitmap?) {
                findViewById<ImageView>(R.id.android_ewm).setImageBitmap(mBitmap)
            }

        })

        onRxLifeIOTask(object :AbsThreadListener<Bitmap>(){
            override fun run(): Bitmap {
                return AppUtils.drawTwodimensioncode(VideoInfoUtils.getVodUrlsBean().iosUrl)
            }

            override fun onSucceed(mBitmap: Bitmap?) {
                findViewById<ImageView>(R.id.ios_ewm).setImageBitmap(mBitmap)
            }

        })
    }

}
