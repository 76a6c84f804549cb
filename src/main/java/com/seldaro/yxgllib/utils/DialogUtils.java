/*
 * Wraps AlertDialog.Builder in static helpers that build, show and return a dialog in one call, so
 * callers can dismiss it later. Each helper calls show() first and only then adjusts the returned
 * AlertDialog. Resource-id parameters treat 0 as not set and CharSequence parameters treat null
 * the same way, skipping that builder call. The publish helper only constructs its dialog and does
 * not show it here.
 */
package com.seldaro.yxgllib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.seldaro.yxgllib.ui.widget.PublishDialog;

public class DialogUtils {

    /**
     * Shared listener that only dismisses the dialog; it can be passed as any button's listener.
     */
    public static DialogInterface.OnClickListener defaultDismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Single positive-button dialog. Touching outside is disabled after show(), but the builder
     * stays cancelable by default, so the back key can still close it.
     */
    public static Dialog show1BtnDialog(Context context, int iconId, int title, int msg,
            int okStringId, DialogInterface.OnClickListener okListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton(okStringId,
                okListener);
        // A zero id means no icon; the same zero check guards the title and the message below.
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (title != 0) {
            builder.setTitle(title);
        }
        if (msg != 0) {
            builder.setMessage(msg);
        }
        AlertDialog alert = builder.show();
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    /**
     * Variant with a custom content view; isCancelable decides whether the back key can close it,
     * and a null view leaves the body empty.
     */
    public static Dialog show1BtnDialog(Context context, int iconId, int title, int okStringId,
            View view, boolean isCancelable, DialogInterface.OnClickListener okListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton(okStringId,
                okListener);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (title != 0) {
            builder.setTitle(title);
        }
        if (view != null) {
            builder.setView(view);
        }
        builder.setCancelable(isCancelable);
        AlertDialog alert = builder.show();
        return alert;
    }

    /**
     * Multi-choice variant: checkedItems gives the starting state of each item,
     * multiChoiceClickListener fires on every toggle, and the positive button closes the dialog.
     */
    public static Dialog show1BtnDialog(Context context, int iconId, int title, int okStringId,
            boolean isCancelable, CharSequence[] items, boolean[] checkedItems,
            DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener,
            DialogInterface.OnClickListener okListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton(okStringId,
                okListener);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (title != 0) {
            builder.setTitle(title);
        }
        builder.setMultiChoiceItems(items, checkedItems, multiChoiceClickListener);
        builder.setCancelable(isCancelable);
        AlertDialog alert = builder.show();
        return alert;
    }

    /**
     * Two-button dialog: btn1 becomes the positive button and btn2 the negative one, and it is
     * always cancelable.
     */
    public static Dialog show2BtnDialog(Context context, int iconId, CharSequence title,
            CharSequence msg, CharSequence btn1Msg, CharSequence btn2Msg,
            DialogInterface.OnClickListener btn1Listener,
            DialogInterface.OnClickListener btn2Listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(btn1Msg, btn1Listener).setNegativeButton(btn2Msg, btn2Listener)
                .setCancelable(true);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        AlertDialog alert = builder.show();
        return alert;
    }

    /**
     * Same as the overload above but without an icon or title.
     */
    public static Dialog show2BtnDialog(Context context, CharSequence msg, CharSequence btn1Msg,
            CharSequence btn2Msg, DialogInterface.OnClickListener btn1Listener,
            DialogInterface.OnClickListener btn2Listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(btn1Msg, btn1Listener).setNegativeButton(btn2Msg, btn2Listener)
                .setCancelable(true);
        if (msg != null) {
            builder.setMessage(msg);
        }
        AlertDialog alert = builder.show();
        return alert;
    }

    /**
     * The negative button gets a null listener, so it only closes the dialog, and
     * setCancelable(false) blocks the back key, so the user must press one of the two buttons.
     */
    public static Dialog show2BtnDialog(Context context, int msg, int btn1Msg, int btn2Msg,
            DialogInterface.OnClickListener btn1Listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(btn1Msg, btn1Listener).setNegativeButton(btn2Msg, null)
                .setCancelable(false);
        if (msg != 0) {
            builder.setMessage(msg);
        }
        AlertDialog alert = builder.show();
        return alert;
    }

    /**
     * List dialog built from an array resource; tapping an item calls itemClickListener with its
     * index and closes the dialog. Unlike the button dialogs, the title is set without a zero
     * check.
     */
    public static Dialog showListDialog(Context context, int title, int arrayId,
            DialogInterface.OnClickListener itemClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(arrayId, itemClickListener).show();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static Dialog showListDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener itemClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(items, itemClickListener).show();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Title-less list; touching outside closes it, as in the other list dialogs.
     */
    public static Dialog showListDialog(Context context, String[] items,
            DialogInterface.OnClickListener itemClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(items, itemClickListener)
                .show();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static void showNetSettingDialog(Activity activity) {
    }

    public static void showAPNSettingDialog(Activity ctx, int type) {
    }

    public static void showGpsSettingDialog(Activity ctx) {
        // Defaults to finishing the current activity.
        showGpsSettingDialog(ctx, true);
    }

    public static void showGpsSettingDialog(Activity ctx, boolean isNeedFinishCurrentActivity) {
    }

    /**
     * Only constructs the PublishDialog with the callback; no show() call is made here.
     */
    public static Dialog showPublishSaveDraftDialog(Context context, PublishDialog.OnPublishDialogClick onClick) {
        return new PublishDialog(context, onClick);
    }

}
