package com.ralvimex.drive;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only overrides collectDependencies; the lookup array below starts with capacity 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
    
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized 1 for the single mapper added. Every call builds a new list holding a new
        // instance.
        final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Layouts this class does not map can be resolved through this dependency.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
