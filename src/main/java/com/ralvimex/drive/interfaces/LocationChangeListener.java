/*
 * Single-method callback that receives each new Location sent to the listener.
 */
package com.ralvimex.drive.interfaces;

import android.location.Location;

public interface LocationChangeListener {
    void OnLocationChange(Location location);
}
