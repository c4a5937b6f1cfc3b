/*
 * Shows a dialog whose content is a single layout resource, chosen through setLayout before the
 * dialog is shown.
 */
package net.dravafen.papertrell.customviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog that shows one layout as it is.
 */
public class StaticDialogFragment extends DialogFragment {

    /**
     * Keeps the id in the arguments so it survives the fragment being recreated. If this is never
     * called, requireArguments throws in onCreateView.
     */
    public void setLayout(int layoutId) {
        Bundle arguments = new Bundle();
        arguments.putInt("layout", layoutId);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(requireArguments().getInt("layout"), container, false);
    }
}
