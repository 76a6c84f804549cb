/*
 * Unwraps a YSXUser payload, yielding it only when the response code reports success.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.YSXUser;

public class UserResult extends Result<YSXUser> {

	/**
	 * 返回User
	 * 
	 * @return null 或者 User
	 */
	public YSXUser getUser() {
		// Null on failure or missing payload.
		YSXUser user = null;
		if (isSuccess()) {
			user = getResult_data();
			if (user == null) {
				user = null;
			}
		}

		return user;
	}
}
