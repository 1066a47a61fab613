/*
 * Holds a category with its posters and child tree nodes, and saves and restores them through a
 * Parcel in one fixed field order.
 */
package com.snail.snailbox.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode

data class Category(
    var created: Int = 0,
    var id: Int = 0,
    var name: String = "",
    var posters: List<Poster> = emptyList(),
    var sort: Int = 0,
    override val childNode: MutableList<BaseNode>?
) : BaseNode(), Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing either order
     * breaks restoring.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.createTypedArrayList(Poster.CREATOR)!!,
        source.readInt(),
        ArrayList<BaseNode>().apply {
            // Children are read into a fresh ArrayList, so the rebuilt childNode is never null.
            source.readList(this, BaseNode::class.java.classLoader)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(created)
        writeInt(id)
        writeString(name)
        writeTypedList(posters)
        writeInt(sort)
        writeList(childNode)
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }
}
