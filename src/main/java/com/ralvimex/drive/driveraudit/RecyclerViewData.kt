/*
 * Holds one audit list item: a title, key and value, an optional camera view, a sample image and
 * an image Uri, plus flags for error, retry, upload and loader state. It can be passed between
 * Android components as a Parcelable. Gson fills the fields marked with SerializedName from the
 * JSON keys title, key, value, camera_view and sample_image. The secondary constructor and
 * writeToParcel must handle all twelve fields in the same order, and each Boolean is stored as an
 * Int.
 */
package com.ralvimex.drive.driveraudit

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * imgUri, showError, uploadError and uploadSuccess are var so an item's image and upload state can
 * change in place; the other fields are fixed after construction.
 */
data class RecyclerViewData(@SerializedName("title")val titleStr: String, var imgUri: Uri?,
                            @SerializedName("key")val keyName: String,
                            @SerializedName("value") val value: String,
                            @SerializedName("camera_view") val cameraView: String?,
                            @SerializedName("sample_image") val sampleImage: String,
                            var showError: Boolean, val triedOnce: Boolean, var uploadError: Boolean,
                            var uploadSuccess: Boolean, val showLoader: Boolean, private val imageUrl: String?
                            ): Parcelable {
    /**
     * Rebuilds an item in the exact order writeToParcel wrote it. A null read for title, key,
     * value or sampleImage throws through !!, while imgUri, cameraView and imageUrl may come back
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(RecyclerViewData::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(titleStr)
        parcel.writeParcelable(imgUri, flags)
        parcel.writeString(keyName)
        parcel.writeString(value)
        parcel.writeString(cameraView)
        parcel.writeString(sampleImage)
        // Booleans go in as 1 or 0, and the constructor reads them back with readInt() != 0, so
        // any nonzero Int means true.
        parcel.writeInt(if (showError) 1 else 0)
        parcel.writeInt(if (triedOnce) 1 else 0)
        parcel.writeInt(if (uploadError) 1 else 0)
        parcel.writeInt(if (uploadSuccess) 1 else 0)
        parcel.writeInt(if (showLoader) 1 else 0)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The object must be named CREATOR for the Parcelable framework to find it; newArray returns
     * an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<RecyclerViewData> {
        override fun createFromParcel(parcel: Parcel): RecyclerViewData {
            return RecyclerViewData(parcel)
        }

        override fun newArray(size: Int): Array<RecyclerViewData?> {
            return arrayOfNulls(size)
        }
    }

}
