/*
 * Groups attribute ids into four int arrays, one per styleable name, holding 14, 8, 1 and 22
 * entries, and the values ascend within each array.
 */
package com.ralvimex.drive;

public final class R$styleable {
    public static final int[] PagerSlidingTabStrip = new int[] { 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380 };
    /**
     * final fixes only the reference, so the elements stay writable and are shared by every
     * reader, and arrays are not inlined the way int constants are.
     */
    public static final int[] RoundedImageView = new int[] { 16843037, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461 };
    public static final int[] SearchableSpinner = new int[] { 2130969025 };
    public static final int[] SwitchButton = new int[] { 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108 };
}
