/*
 * Holds one poster record with defaults: integer ids and flags, text fields and long timestamps.
 * It can be passed between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and the Parcel constructor reads them back in that same order. CREATOR gives
 * the framework that constructor. The nested Type enum pairs each poster kind with an integer
 * code.
 */
package com.snail.snailbox.bean

import android.os.Parcel
import android.os.Parcelable

data class Poster(
        var category_id: Int = 0,
        var category_name: String = "",
        var collection_times: Int = 0,
        var diy_times: Int = 0,
        var id: Int = 0,
        var is_collection: Int = 0,
        var is_del: Int = 0,
        var is_free: Int = 0,
        var is_hot: Int = 0,
        var is_online: Int = 0,
        var log_id: Int = 0,
        var logo: String = "",
        var mark: String = "",
        var name: String = "",
        var picture: String = "",
        var position: String = "",
        var post_time: Int = 0,
        var sort: Int = 0,
        var type: Int = 0,
        var level: Int = 0,
        var shop_id: Int = 0,
        var store_id: Int = 0,
        var user_id: Int = 0,
        var poster_id: Int = 0,
        var brand_id: Int = 0,
        var duration: Int = 0,
        var begin_time: Long = 0,
        var end_time: Long = 0,
        var created: Long = 0,
        var updated: Long = 0
) : Parcelable {
    /**
     * Reads the values by position, because a Parcel carries no field names, so the read calls
     * must match writeToParcel one for one. If two writes were swapped, every later value would
     * land in the wrong property.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readLong(),
            source.readLong(),
            source.readLong()
    )

    /**
     * Writes all 30 properties in constructor order: Int fields with writeInt, String fields with
     * writeString and the four time fields with writeLong. The with block returns the Unit of the
     * last write.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(category_id)
        writeString(category_name)
        writeInt(collection_times)
        writeInt(diy_times)
        writeInt(id)
        writeInt(is_collection)
        writeInt(is_del)
        writeInt(is_free)
        writeInt(is_hot)
        writeInt(is_online)
        writeInt(log_id)
        writeString(logo)
        writeString(mark)
        writeString(name)
        writeString(picture)
        writeString(position)
        writeInt(post_time)
        writeInt(sort)
        writeInt(type)
        writeInt(level)
        writeInt(shop_id)
        writeInt(store_id)
        writeInt(user_id)
        writeInt(poster_id)
        writeInt(brand_id)
        writeInt(duration)
        writeLong(begin_time)
        writeLong(end_time)
        writeLong(created)
        writeLong(updated)
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents() = 0

    /**
     * Each entry holds its code in a mutable property; the default of 0 matches none of the three
     * entries.
     */
    enum class Type(var type: Int = 0) {
        LOG_POSTER(1),      //Logo海报
        NORMAL_POSTER(2),   //普通海报
        MATERIAL_POSTER(3); //素材海报
    }

    /**
     * CREATOR is the static field Android looks up to rebuild Poster objects and arrays from a
     * Parcel.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Poster> = object : Parcelable.Creator<Poster> {
            override fun createFromParcel(source: Parcel): Poster = Poster(source)
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int): Array<Poster?> = arrayOfNulls(size)
        }
    }
}
