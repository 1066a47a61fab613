/*
 * Takes one high-accuracy location fix with address when the service is created. On success it
 * saves the city and province on the application, then requests the ad list for that region and
 * saves the first ad's images. initLocation builds the AMapLocationClient with this service as its
 * listener, and onLocationChanged handles the result. onDestroy stops and releases the client.
 * onBind returns null, so the service cannot be bound.
 */
package com.snail.snailbox.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.AdBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class LocationService : Service(), AMapLocationListener {

    /**
     * The client is created in initLocation and set back to null in onDestroy. Being nullable lets
     * onDestroy skip release when the client is absent.
     */
    private var mLocationClient: AMapLocationClient? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        initLocation()
    }

    /**
     * 初始化
     */
    private fun initLocation() {
        // 初始化定位
        mLocationClient = AMapLocationClient(this)
        // 设置定位回调监听
        mLocationClient?.setLocationListener(this)

        // 定位参数设置
        val mOption = AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

            // 设置单次定位
            isOnceLocation = true
            // 设置单次精确定位
            isOnceLocationLatest = true
            // 是否需要地址信息
            isNeedAddress = true
            // 单位是毫秒
            httpTimeOut = 20000
        }
        // The options are applied before startLocation, so this request uses the single-fix,
        // latest-fix and address settings.
        mLocationClient?.setLocationOption(mOption)
        mLocationClient?.startLocation()
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // A null callback value is ignored: nothing is saved and no ad request is sent.
        if (aMapLocation == null) {
            return
        }
        // 定位成功
        if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
            // The city and province are saved first. The ad request then uses the same pair, which
            // comes from the fix that has just succeeded.
            SnailAppliction.instance.saveLocation(aMapLocation.city, aMapLocation.province)
            getAdList(aMapLocation.city, aMapLocation.province)
        } else {
            // A failed fix is only logged. No ad request is made, and no saved location changes.
            Timber.tag("AMapError").v("location Error, ErrCode:" + aMapLocation.errorCode + ", ErrInfo:" + aMapLocation.errorInfo)
        }
    }

    /**
     * 获取开屏广告
     */
    private fun getAdList(city: String = "", province: String = "") {
        // The only caller passes both arguments, so the empty defaults are not used here.
        CommonModel.instance.getAdList(province = province, city = city)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<BaseEntity<List<AdBean>>>() {
                override fun onNext(t: BaseEntity<List<AdBean>>) {
                    super.onNext(t)
                    // Only the first ad's images are saved, with orEmpty() standing in for null
                    // images. A failed response, null data or an empty list leaves the saved ad as
                    // it was.
                    if (t.isSuccess) {
                        t.data?.let {
                            if (it.isNotEmpty()) {
                                SnailAppliction.instance.saveAd(it[0].images.orEmpty())
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // stopLocation runs before the client's onDestroy. The field is then cleared so the
        // released client is not used again.
        mLocationClient?.let {
            it.stopLocation()
            it.onDestroy()
            mLocationClient = null
        }
    }


}
