/*
 * Buffers poster statistics in the local database and uploads them as one JSON batch once enough
 * rows have built up, on an Rx chain that the caller does not wait on. Each call inserts one row
 * and reads all rows back. It then either stops, clears the table, or posts every stored row and
 * clears the table after a successful response.
 */
package com.snail.snailbox.api.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.snail.snailbox.api.Api
import com.snail.snailbox.api.NetApi
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.db.DataBaseHelper
import com.snail.snailbox.db.entity.AnalysisEntity
import com.snail.snailbox.util.Constant
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

class AnalysisModel {
    companion object {
        val instance: AnalysisModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AnalysisModel()
        }
    }

    /**
     * 海报统计：先存入本地，累计10条后批量上报，满20条则清空
     */
    fun statisticsOfPoster(poster_id: Int, brand_id: Int = 0, times: Int = 1, kind: Int = 0, duration: Long = 0) {
        // The subscribeOn nearest the source decides where subscription happens, so the insert and
        // query run on the single scheduler, one call after another.
        Observable.just(AnalysisEntity(poster_id = poster_id, brand_id = brand_id, times = times, kind = kind, duration = duration))
                .subscribeOn(Schedulers.single())
                .map {
                    DataBaseHelper.instance.snailMainDB().analysisDao().insert(it)
                    return@map DataBaseHelper.instance.snailMainDB().analysisDao().queryAllLogs()
                }
                .filter {
                    // With 9 rows stored, this call makes 10 and posts all of them. A failed post
                    // leaves them in place, so later calls post 11, 12 and so on, until a success
                    // clears them or the count reaches 20 and they are deleted unsent.
                    if (it.size >= 20) {
                        DataBaseHelper.instance.snailMainDB().analysisDao().clearTable()
                        return@filter false
                    }
                    return@filter it.size >= 10
                }
                .concatMap {
                    // City and province are read from Constant at send time, not at the time each
                    // row was stored.
                    val body = JsonObject()
                    body.addProperty("city", Constant.CITY)
                    body.addProperty("province", Constant.PROVINCE)
                    val array = JsonArray()
                    it.forEach {
                        val objItem = JsonObject()
                        objItem.addProperty("id", it.poster_id)
                        objItem.addProperty("brand_id", it.brand_id)
                        objItem.addProperty("times", it.times)
                        objItem.addProperty("kind", it.kind)
                        objItem.addProperty("duration", it.duration)
                        array.add(objItem)
                    }
                    body.add("list", array)
                    val requestBody = RequestBody.create(Api.JSON, body.toString())
                    return@concatMap NetApi.instance.service.postAnalysis(requestBody)
                }
                .filter {
                    it.isSuccess
                }
                .map {
                    // The table is cleared only after a response whose isSuccess is true. The
                    // emitted 0 only carries the stream through to the Int subscriber.
                    DataBaseHelper.instance.snailMainDB().analysisDao().clearTable()
                    return@map 0
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<Int>() {
                })
    }
}
