/*
 * Base fragment that hosts one child fragment in a layout container and forwards back and print
 * presses to it. replaceSubFragment swaps the child through the child fragment manager. The
 * dispatch methods look the child up by the same container id and call its hooks only when it is
 * itself an AlphaFragment, so presses can pass down through nested levels.
 */
package com.nortedor.mview.ui.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Parent class (so called alpha class) for fragments with sub view support
 */
public class AlphaFragment extends Fragment {
    private final static String TAG = "AlphaFragment";

    protected void replaceSubFragment(int layoutId, Fragment fragment) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(layoutId, fragment);
            transaction.commit();
        } catch (Exception e) {
            // Any failure in begin, replace or commit is only logged, and the caller gets no
            // signal.
            Log.e(TAG, "Exception while replacing sub fragment", e);
        }
    }

    protected void dispatchBackPressed(int layoutId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(layoutId);
        if (fragment instanceof AlphaFragment) {
            AlphaFragment subFragment = (AlphaFragment) fragment;
            subFragment.onBackPressed();
        }
    }

    protected void dispatchPrintPressed(int layoutId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(layoutId);
        if (fragment instanceof AlphaFragment) {
            AlphaFragment subFragment = (AlphaFragment) fragment;
            subFragment.onPrintPressed();
        }
    }


    /**
     * Empty by default; subclasses override it to react and may call dispatchBackPressed to pass
     * the press further down.
     */
    public void onBackPressed() {
    }


    public void onPrintPressed() {
    }
}
