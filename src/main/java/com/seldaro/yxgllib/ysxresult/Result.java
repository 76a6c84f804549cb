/*
 * Generic envelope for an API response: a numeric result_code, a payload of type T and a message
 * string, filled through the setters. isSuccess and isNetworkErr compare the code with ResultCode
 * constants, isEmpty inspects the payload, and getMsg maps the code to a string resource named
 * code_ plus the number. Subclasses fix T and add typed accessors that check isSuccess before
 * reading the payload.
 */
package com.seldaro.yxgllib.ysxresult;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {
	private int result_code;
	private T result_data;
	private String result_mag;

	/**
	 * A null payload, an empty List, or a ResultList with a null or empty inner list counts as
	 * empty; any other non-null payload counts as filled.
	 */
	public final boolean isEmpty() {
		boolean empty = true;
		T data = getResult_data();
		if (data != null) {
			empty = false;
			if (data instanceof List) {
				List list = (List) data;
				if (list.size() == 0) {
					empty = true;
				}
			} else if (data instanceof ResultList) {
				ResultList resultList = (ResultList) data;
				ArrayList result = resultList.getResult();
				if (result == null || result.size() == 0) {
					empty = true;
				}
			}
		}

		return empty;
	}

	/**
	 * verify success
	 */
	public boolean isSuccess() {
		int code = this.result_code;
		if (code == ResultCode.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * verify network error
	 */
	public boolean isNetworkErr() {
		int code = this.result_code;
		if (code == ResultCode.UNKNOWN) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * translate the code to msg
	 * 
	 * @param context
	 *            commonly use application context
	 */
	public String getMsg(Context context) {
		String msg = null;
		if (context != null) {
			// For code 1 this looks up string resource code_1; getIdentifier yields 0 when none
			// exists, so msg stays null.
			int result=context.getResources().getIdentifier("code_"+result_code,
			          "string", context.getPackageName());
			if (result>0){
				msg=String.format(context.getResources().getString(result));
			}
		}
		return msg;
	}

	public int getResult_code() {
		return result_code;
	}

	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}

	public T getResult_data() {
		return result_data;
	}

	public void setResult_data(T result_data) {
		this.result_data = result_data;
	}

	public String getResult_mag() {
		return result_mag;
	}

	public void setResult_mag(String result_mag) {
		this.result_mag = result_mag;
	}

	@Override
	public String toString() {
		return "Result [result_code=" + result_code + ", result_data="
				+ result_data + ", result_mag=" + result_mag + "]";
	}

}
