/*
 * Holds one face parsed from a server JSON object and carries it between screens as a Parcelable.
 * The JSON constructor requires id, name, thumb_normal and downloadUrls. Missing optional fields
 * become empty strings, null tags or false. writeToParcel and CREATOR must handle the same fields
 * in the same order.
 */
package com.welvorix.amazfitwatchface.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * One watch face as the face server lists it.
 */
class WatchFaceItem(
    val id: String,
    val name: String,
    val description: String,
    val tags: List<String>?,
    val thumb_normal: String,
    val downloadUrls: List<String>,
    val updatedAt: String,
    val isPremiumFace: Boolean
) : Parcelable {
    constructor(json: JSONObject) : this(
        json.getString("id"), json.getString("name"), json.optString("description"),
        json.optJSONArray("tags")?.let(::strings), json.getString("thumb_normal"),
        strings(json.getJSONArray("downloadUrls")), json.optString("updatedAt"), json.optBoolean("isPremiumFace")
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        // tags may be null; writeStringList records that, and createStringArrayList reads back
        // null.
        parcel.writeStringList(tags)
        parcel.writeString(thumb_normal)
        parcel.writeStringList(downloadUrls)
        parcel.writeString(updatedAt)
        // The Boolean travels as an int, 1 for premium, and is read back by comparing it with 1.
        parcel.writeInt(if (isPremiumFace) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        private fun strings(array: JSONArray) = List(array.length()) { array.getString(it) }

        @JvmField
        val CREATOR = object : Parcelable.Creator<WatchFaceItem> {
            override fun createFromParcel(parcel: Parcel) = WatchFaceItem(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList(),
                parcel.readString()!!, parcel.createStringArrayList()!!, parcel.readString()!!, parcel.readInt() == 1
            )

            override fun newArray(size: Int) = arrayOfNulls<WatchFaceItem>(size)
        }
    }
}
