package com.ralvimex.drive.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Common base of the job fragments: a toast that is shown only while the fragment is attached.
 */
public class BaseFragment extends Fragment {

    protected void showToast(String message) {
        if (getActivity() != null) Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
