/*
 * A text field that, on paste or on setTextWithPic, splits incoming text around the image paths
 * CommonUtils finds in it and inserts each piece at the cursor. Paths to files that exist become
 * image spans, built from bitmaps decoded at 100x100. onTextContextMenuItem intercepts only the
 * paste item, caps the combined image-path count of the clipboard and the current text, then hands
 * the clipboard string to setPicText. getCopyTextSplitList supplies the ordered pieces that
 * setPicText walks.
 */
package com.seldaro.yxgllib.ui.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WBEditText extends EditText{

	public WBEditText(Context context) {
		super(context);
	}

	public WBEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextWithPic(String content) {
			setPicText(content);
	}
	
	/**
	 * Inserts the text at the cursor, replacing existing image paths with image spans.
	 */
	private void setPicText(String copyText) {
		Editable edit = getText();
		if (!TextUtils.isEmpty(copyText)) {
			// When no paths are found, the else branch below inserts the whole string at once.
			List<String> imagePathList = CommonUtils.getImagePath(copyText);
			if (imagePathList.size() > 0) {
				ArrayList<String> copyTextSliptList = getCopyTextSplitList(
						copyText, imagePathList);
				String imagePath;
				int ss;
				for (int i = 0; i < copyTextSliptList.size(); i++) {
					imagePath = copyTextSliptList.get(i);
					if (CommonUtils.isImagePath(imagePath)) {
						File img = new File(imagePath);
						// A path whose file does not exist is dropped entirely: neither an image
						// nor the path text is inserted.
						if (img.exists()) {
							Bitmap originalBitmap = ImageLoader
									.getInstance()
									.loadImageSync(
											CommonUtils.getImageLoaderPath(imagePath),
											new ImageSize(100, 100));
							SpannableString spanString = CommonUtils
									.getBitmapMime(getContext(), originalBitmap,
											imagePath);
							// The selection start is read again for every piece rather than cached
							// once before the loop.
							ss = getSelectionStart();
							edit.insert(ss, spanString);
						}
					} else {
						ss = getSelectionStart();
						edit.insert(ss, imagePath);
					}
				}
			} else {
				int ss = getSelectionStart();
				edit.insert(ss, copyText);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTextContextMenuItem(int id) {
		// Stays true for paste even when nothing is inserted, so the framework's own paste
		// handling never runs for this id.
		boolean consumed = true;
		switch (id) {
		case android.R.id.paste:
			ClipboardManager clip = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence clipText = clip.getText();
			if (clipText == null) {
				break;
			}
			String copyText = clipText.toString();
			List<String> copyTextList = CommonUtils.getImagePath(copyText);
			List<String> orginalTextList = CommonUtils
					.getImagePath(getText().toString());
			// For example, 6 paths in the clipboard plus 5 already in the field gives 11, and the
			// paste is refused with a toast; 5 plus 5 is allowed.
			if (copyTextList.size() + orginalTextList.size() > 10) {
				Toast.makeText(
						getContext(),
						getContext().getString(
								R.string.publish_draft_pasre_error),
						Toast.LENGTH_LONG).show();
				break;
			}
			LoadingDialog pd = new LoadingDialog(getContext(),
					R.string.publish_draft_handle);
			pd.show();
			setPicText(copyText);
			pd.dismiss();
			break;
		default:
			consumed = super.onTextContextMenuItem(id);
			break;
		}
		return consumed;
	}

	/**
	 * Splits copyText into alternating text and path pieces in path order, searching for each path
	 * only in the text left after the previous match. For "a/x.png b" with paths ["/x.png"] it
	 * returns ["a", "/x.png", " b"]. A path at the very start yields an empty leading piece, and a
	 * path not found in the remainder is skipped.
	 */
	private ArrayList<String> getCopyTextSplitList(String copyText,
			List<String> imagePathList) {
		String tempCopyText = copyText;
		ArrayList<String> copyTextSliptList = new ArrayList<String>();
		for (int i = 0; i < imagePathList.size(); i++) {
			String imagePath = imagePathList.get(i);

			int index = tempCopyText.indexOf(imagePath);
			int start = 0;
			if (index > -1) {
				String fristSub = tempCopyText.substring(start, index);
				copyTextSliptList.add(fristSub);
				copyTextSliptList.add(imagePath);
				tempCopyText = tempCopyText.substring(start + index
						+ imagePath.length(), tempCopyText.length());
			}
		}
		if (!TextUtils.isEmpty(tempCopyText)) {
			copyTextSliptList.add(tempCopyText);
		}
		return copyTextSliptList;
	}
}
