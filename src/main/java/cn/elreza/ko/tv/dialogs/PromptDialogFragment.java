/*
 * DialogFragment whose dialog uses the PromptDialog theme with no frame. Its FragmentManager show
 * catches IllegalStateException and prints it rather than letting it propagate.
 */
package cn.elreza.ko.tv.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class PromptDialogFragment extends DialogFragment {
    private static final Logger LOG = Logger.getLogger(PromptDialogFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dialogTheme = R.style.PromptDialog;
        // Runs in onCreate, before the dialog is created, so the style and theme apply to it.
        setStyle(DialogFragment.STYLE_NO_FRAME, dialogTheme);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An IllegalStateException, such as one from showing after the host state was saved,
            // is printed and the dialog is not shown; the transaction overload above has no such
            // catch.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
