package com.lorralin.tracking;

/**
 * These three ids are separate from the com.ralvimex.drive id constants.
 */
public final class R$id {
    public static final int root_layout = 2131362554;
    public static final int text = 2131362662;
    public static final int title = 2131362721;
}
