/*
 * Sets up the app process once at startup and keeps the login session, location and splash ad both
 * in memory and on disk. onCreate stores the instance, starts image loading, push, logging, the
 * update checker and the database, then copies saved values into Constant. The companion's
 * lateinit fields exist only after onCreate has assigned them, so anything reading them earlier
 * fails. loginSuccess, logout and saveLocation each write the same value to a Constant field and
 * to the default SharedPreferences, so the next launch's initData restores what the last session
 * left.
 */
package com.snail.snailbox

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

import cn.jpush.android.api.JPushInterface

import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.facebook.drawee.backends.pipeline.Fresco
import com.snail.snailbox.bean.LoginBean
import com.snail.snailbox.db.DataBaseHelper
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.CrashReportingTree
import com.snail.snailbox.util.ToastUtils
import com.snail.snailbox.util.UpdateHttpService
import com.xuexiang.xupdate.XUpdate

import timber.log.Timber

class SnailAppliction : Application() {
    /**
     * All three fields are lateinit, so reading one before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: SnailAppliction
        lateinit var rxSp: RxSharedPreferences
        lateinit var sp: SharedPreferences
    }

    override fun onCreate() {
        super.onCreate()
        instance=this
        initFresco()
        initJPush()
        initTimber()
        // This must run before initData, because initData reads every saved value through rxSp.
        initSharedPreferences()
        initUpdate()
        initDb()
        initData()
    }

    private fun initFresco() {
        Fresco.initialize(this)
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(false)    // 关闭日志
        JPushInterface.init(this)
    }

    private fun initTimber() {
        Timber.plant(CrashReportingTree())
    }

    private fun initSharedPreferences() {
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        rxSp = RxSharedPreferences.create(sp)
    }

    private fun initUpdate() {
        XUpdate.get()
            .debug(false)
            .isWifiOnly(true)   //默认设置只在wifi下检查版本更新
            .isGet(true)    //默认设置使用get请求检查版本
            .isAutoMode(false) //默认设置非自动模式
            .setOnUpdateFailureListener { error ->  //设置版本更新出错的监听
                if (error.code != 2004) {
                    ToastUtils.showLongToast(error.toString())
                }
            }.supportSilentInstall(true)    //设置支持静默安装
            .setIUpdateHttpService(UpdateHttpService()) //实现网络请求功能
            .init(this)
    }

    private fun initDb() {
        DataBaseHelper.instance.init(this)
    }

    private fun initData() {
        Constant.CLIENT_VERSION = "box;andorid;2.2.4"
        // With nothing saved, the defaults give UUID 0 and empty strings, the same values that
        // logout writes back.
        Constant.UUID = rxSp.getInteger("uuid", 0).get()
        Constant.TOKEN = rxSp.getString("token", "").get()
        Constant.CITY=rxSp.getString("city", "").get()
        Constant.PROVINCE=rxSp.getString("province", "").get()
    }

    /*
    登录成功
     */
    fun loginSuccess(bean: LoginBean) {
        Constant.UUID = bean.id
        Constant.TOKEN = bean.qr
        // The !! asserts throw if the bean carried a null id or qr; apply() saves in the
        // background without returning a result.
        sp.edit().putInt("uuid", Constant.UUID!!).putString("token", Constant.TOKEN!!).apply()
        // Ties this device's push registration to the logged-in user id, sent as a string.
        JPushInterface.setAlias(this,Constant.JPUSH_TAG,Constant.UUID.toString())
    }

    /*
    退出登录
     */
    fun logout() {
        Constant.UUID=0
        // TOKEN becomes null in memory but "" on disk, so after a restart it reads back as "".
        Constant.TOKEN=null
        sp.edit().putInt("uuid", 0).putString("token", "").apply()
    }

    /*
    保存位置，默认为空
     */
    fun saveLocation(city: String="", province: String="") {
        Constant.CITY = city
        Constant.PROVINCE = province
        sp.edit().putString("city", city).putString("province", province).apply()
    }
    /*
    保存开屏广告，默认为空
     */
    fun saveAd(ad:String="") {
        sp.edit().putString("splash_ad",ad).apply()
    }

    fun getAd():String{
        // Returns "" until saveAd has stored something.
        return rxSp.getString("splash_ad", "").get()
    }
}
