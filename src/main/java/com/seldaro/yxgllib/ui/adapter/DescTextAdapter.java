/*
 * Shows one trimmed text entry in a list row, with two display modes chosen by a flag. When the
 * flag is off, the text is rendered as HTML and the contact row is hidden. When it is on, the text
 * is shown plain and the contact row is shown. If the text has a digits-only tail after a key
 * string from resources, that number is formatted into a label, and a button copies it to the
 * clipboard. setDataList triggers a redraw, but setCanUseCopyQQ does not, so the flag takes effect
 * on the next row bind.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class DescTextAdapter extends SkinSupportAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	List<String> mDataList = new ArrayList<String>();

	private ClipboardManager mClipboardManager;

	/**
	 * 是否是客服页面
	 */
	private boolean mCanCopyQQ = false;

	public DescTextAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mClipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public String getItem(int postion) {
		return mDataList.get(postion);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String info = getItem(position);

		ViewHolder holder;
		// A recycled view whose tag is not this holder type may come from another layout, so it is
		// inflated again rather than cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater.inflate(R.layout.desctext_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.information = (TextView) convertView
					.findViewById(R.id.information);
			holder.copy = (TextView) convertView.findViewById(R.id.copy);
			holder.contact = (RelativeLayout) convertView
					.findViewById(R.id.contact);
			holder.qqNum = (TextView) convertView.findViewById(R.id.qqNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		fillValue(holder, info);
		applySkin(convertView);
		return convertView;
	}

	private void fillValue(ViewHolder holder, String info) {
		info = info.trim();
		// 是否是客服页面
		if (mCanCopyQQ) {
			holder.information.setText(info);

			holder.contact.setVisibility(View.VISIBLE);

			String keyQQ = mContext.getString(R.string.key_qq);

			int keyQQIndex = info.indexOf(keyQQ);
			if (keyQQIndex == -1) {
				// Only the number label and copy button are hidden here; the contact row set
				// visible above stays shown.
				holder.copy.setVisibility(View.GONE);
				holder.qqNum.setVisibility(View.GONE);
				return;
			}
			// This blocks an empty suffix when the key ends the text. For a 10-char text with a
			// 3-char key at index 7, the sum is 10, which is at least 10, so both controls are
			// hidden.
			if (keyQQ.length() + keyQQIndex >= info.length()) {
				// 不显示“复制QQ”这几个按钮
				holder.copy.setVisibility(View.GONE);
				holder.qqNum.setVisibility(View.GONE);
				return;
			}
			// Everything from after the first match of the key to the end is taken, so any
			// trailing non-digit, such as a space or letter, fails the digit check below.
			final String qq = info.substring(keyQQ.length() + keyQQIndex,
					info.length());

			if (TextUtils.isDigitsOnly(qq)) {

				holder.copy.setVisibility(View.VISIBLE);
				holder.qqNum.setVisibility(View.VISIBLE);

				String contact = mContext.getString(R.string.kefu_contact_qq);

				holder.qqNum.setText(String.format(contact, qq));

				// The listener is set again on each bind, so a recycled row copies the number of
				// its current text.
				holder.copy.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						String temp = qq;
						mClipboardManager.setText(String.valueOf(temp));
						Toast.makeText(mContext, R.string.kefu_qq_copyed,
								Toast.LENGTH_LONG).show();
					}

				});
			} else {
				// 不显示“复制QQ”这几个按钮
				holder.copy.setVisibility(View.GONE);
				holder.qqNum.setVisibility(View.GONE);
			}
		} else {
			holder.information.setText(Html.fromHtml(info));
			holder.contact.setVisibility(View.GONE);
		}
	}

	/**
	 * The list always holds exactly this one entry. The data must not be null, because binding
	 * calls trim on it.
	 */
	public void setDataList(String data) {
		mDataList.clear();
		mDataList.add(data);
		notifyDataSetChanged();
	}

	public void setCanUseCopyQQ(boolean isShow) {
		mCanCopyQQ = isShow;
	}
	
	static class ViewHolder {
		TextView information;
		TextView copy;
		RelativeLayout contact;
		TextView qqNum;
	}
}
