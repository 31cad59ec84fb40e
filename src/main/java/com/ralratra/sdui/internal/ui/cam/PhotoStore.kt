/*
 * Keeps one shared list of vehicle condition photos in memory and looks photos up by position or
 * by id.
 */
package com.ralratra.sdui.internal.ui.cam

// Simple in-memory store
object PhotoStore {
    var photos = arrayListOf<VehicleConditionPhoto>()
        private set

    fun initPhotos(photos: ArrayList<VehicleConditionPhoto>) {
        // Ignored while photos are held, so a second call cannot replace them until clear empties
        // the list.
        if (this.photos.isEmpty()) this.photos = photos
    }

    fun getPhoto(index: Int): VehicleConditionPhoto? {
        return if (index < photos.size && index >= 0) photos[index] else null
    }

    fun clear() {
        photos.clear()
    }

    fun findById(id: Int): VehicleConditionPhoto? {
        return photos.firstOrNull { it.id == id }
    }
}
