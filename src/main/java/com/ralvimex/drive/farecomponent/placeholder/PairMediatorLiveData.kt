/*
 * Merges two LiveData sources into one that emits a pair, pairing each new value with the latest
 * value of the other source.
 */
package com.ralvimex.drive.farecomponent.placeholder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class PairMediatorLiveData<F, S>(
    firstLiveData: LiveData<F>,
    secondLiveData: LiveData<S>
) : MediatorLiveData<Pair<F?, S?>>() {

    init {
        // The other side is null until that source has emitted.
        addSource(firstLiveData) {
            value = Pair(it, secondLiveData.value)
        }
        addSource(secondLiveData) {
            value = Pair(firstLiveData.value, it)
        }
    }
}
