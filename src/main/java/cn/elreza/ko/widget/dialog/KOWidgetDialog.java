/*
 * An AlertDialog subclass whose two constructors pass the context, and optionally a theme
 * resource, straight to AlertDialog, and which adds a showDialog method that takes an Intent.
 */
package cn.elreza.ko.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import cn.elreza.ko.log.Logger;

public class KOWidgetDialog extends AlertDialog {
    private static final Logger LOG = Logger.getLogger(KOWidgetDialog.class);
    public KOWidgetDialog(Context context) {
        super(context);
    }

    public KOWidgetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 显示
     */
    public void showDialog(Intent intent) {
    }
}
