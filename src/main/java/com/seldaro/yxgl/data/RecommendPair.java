/*
 * Declares an empty class with no fields or methods.
 */
package com.seldaro.yxgl.data;

public class RecommendPair {
	
}
