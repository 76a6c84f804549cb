/*
 * Full-screen dialog offering save-draft, delete-draft and cancel buttons. Save and delete pass
 * the dialog and a type constant to the OnPublishDialogClick given at construction, and leave
 * dismissing to that callback. Cancel only dismisses.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.seldaro.yxgllib.R;

public class PublishDialog extends Dialog {
    /**
     * Type codes passed as the second argument of OnClick: 1 for save and 2 for delete.
     */
    public static int DIALOG_ITEM_TYPE_SAVE_DRAFT = 1;
    public static int DIALOG_ITEM_TYPE_DEL_DRAFT = 2;

    private Button mSaveDraftBtn, mDelDraftBtn, mCancel;
    private OnPublishDialogClick mOnPublishDialogClick;

    public PublishDialog(Context context, OnPublishDialogClick onClick) {
        super(context, R.style.loginDialog);
        mOnPublishDialogClick = onClick;
        init();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * The constructor calls this method, so an override in a subclass runs before that subclass's
     * own fields are initialised.
     */
    protected void init() {
        setContentView(R.layout.dialog_publish);
        mSaveDraftBtn = (Button) findViewById(R.id.saveDraft);
        mDelDraftBtn = (Button) findViewById(R.id.delDraft);
        mCancel = (Button) findViewById(R.id.cancelDraft);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSaveDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, the save and delete buttons do nothing and do not dismiss
                // the dialog.
                if (mOnPublishDialogClick != null) {
                    mOnPublishDialogClick.OnClick(PublishDialog.this, DIALOG_ITEM_TYPE_SAVE_DRAFT);
                }
            }
        });
        mDelDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPublishDialogClick != null) {
                    mOnPublishDialogClick.OnClick(PublishDialog.this, DIALOG_ITEM_TYPE_DEL_DRAFT);
                }
            }
        });
    }

    public interface OnPublishDialogClick {
        void OnClick(Dialog dialog, int type);
    }
}
