/*
 * Holds one layout resource id as a compile-time int constant.
 */
package com.lorralin.tracking;

public final class R$layout {
    public static final int push_notification_layout = 2131558655;
}
