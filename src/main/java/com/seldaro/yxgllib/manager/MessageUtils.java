/*
 * Splits each text cell at emoticon codes from EmoManager.EMOCODE into a text cell before the
 * code, an EmoCell for the code, and a cell for the rest. Cells without a slash pass through
 * unchanged.
 */
package com.seldaro.yxgllib.manager;

import com.seldaro.yxgllib.ui.widget.textwidget.EmoCell;
import com.seldaro.yxgllib.ui.widget.textwidget.TextCell;

import java.util.ArrayList;

public class MessageUtils {
	public static ArrayList<TextCell> emo(ArrayList<TextCell> content) {
		ArrayList<TextCell> ret = new ArrayList<TextCell>();

		for (TextCell cell : content) {
			String temp = cell.text;
			if (temp.contains("/")) {
				// 查找 表情
				int start = temp.indexOf("/");
				// 表情序列标记位
				int emoSeq = 0x1000;
				boolean search = false;
				while (start >= 0) {
					search = false;
					// EMOCODE
					for (int i = 0; i < EmoManager.EMOCODE.length; i++) {
						if (temp.indexOf(EmoManager.EMOCODE[i]) == start) {
							// 找到表情
							search = true;
							if (start > 0) {
								// 表情/前有文字
								TextCell tmpPreCell = cell.copy();
								tmpPreCell.text = temp.substring(0, start);
								tmpPreCell.type |= emoSeq;
								ret.add(tmpPreCell);
							}
							// else 表情开头则不处理

							EmoCell tmpEmoCell = new EmoCell(cell);
							tmpEmoCell.text = EmoManager.EMOCODE[i];
							// 表情类型标记位
							tmpEmoCell.type |= 0x100;
							tmpEmoCell.type |= emoSeq;
							tmpEmoCell.emoResId = EmoManager.getInstance()
									.getEmoResId(EmoManager.EMOCODE[i]);

							ret.add(tmpEmoCell);

							// 切割字符串temp,在下次循环寻找"/"以建立新节点
							temp = temp
									.substring(EmoManager.EMOCODE[i].length()
											+ start);
							start = temp.indexOf("/");
							break;
						}
					}

					if (!search) {
						// A slash that starts no code is skipped and the search resumes after it,
						// so the text cut before a later code keeps that slash.
						start = temp.indexOf("/", start + 1);// 找到/但没有是表情的/，继续找
					}
				}

				// 创建新节点tmpNxtCell文本内容为temp
				TextCell tmpNxtCell = MsgCellBuilder.createCell(cell);
				tmpNxtCell.text = temp;
				if (search) {
					tmpNxtCell.type |= emoSeq;
				}

				ret.add(tmpNxtCell);
			} else {
				ret.add(cell);
			}
		}
		return ret;
	}
}
