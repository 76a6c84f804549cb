/*
 * Response wrapper whose payload is a plain list of Commentary items.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.Commentary;

import java.util.ArrayList;

public class CommentaryListResult extends Result<ArrayList<Commentary>> {
}
