/*
 * Holds one drawable resource id as a compile-time int constant.
 */
package com.lorralin.tracking;

public final class R$drawable {
    public static final int notifications_logo_min = 2131231031;
}
