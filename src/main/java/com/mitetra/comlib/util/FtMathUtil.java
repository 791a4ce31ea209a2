/*
 * Two Rect helpers for aspect-ratio layout: fitRectForRect grows a rectangle about its centre
 * until it has a given ratio, and maxRectForRect scales one rectangle to the largest size that
 * fits centred inside another.
 */
package com.mitetra.comlib.util;

import android.graphics.Rect;

public class FtMathUtil {
	
	/**
	 * Only one side grows, so the result encloses outerRect: 200x100 with ratio 1 gives delta 50
	 * and a 200x200 square. Casting delta to int drops fractions.
	 */
	public static Rect fitRectForRect(Rect outerRect, float aspectRatio)
	{
		Rect innerRect = new Rect(outerRect);
		float ratio = outerRect.width()/(float)outerRect.height();
		
		if (ratio > aspectRatio)
		{
			float fitOuterHeight = outerRect.width()/aspectRatio;
			float delta = (fitOuterHeight - outerRect.height())/2;
			innerRect.inset(0, -(int)delta);
		}
		else
		{
			float fitOuterWidth = outerRect.height() * aspectRatio;
			float delta = (fitOuterWidth - outerRect.width())/2;
			innerRect.inset(-(int)delta, 0);
		}
		
		return innerRect;
	}
	
	/**
	 * Example: outer 400x300, inner 200x200 gives rW 2 and a scaled height of 400 over 300, so rH
	 * 1.5 yields width 300 spanning left+50 to left+350 at full height.
	 */
	public static Rect maxRectForRect(Rect outerRect, Rect innerRect)
	{
		float rW = outerRect.width()/(float)innerRect.width();
		float rH = outerRect.height()/(float)innerRect.height();
		Rect ret;
		if (Math.floor(innerRect.height() * rW) > outerRect.height())
		{
			int returnedWidth = (int)(Math.floor(innerRect.width() * rH));
			int dW = (outerRect.width() - returnedWidth)/2;
			int x = outerRect.left + dW;
			int y = outerRect.top;
			ret = new Rect(x, y, x + returnedWidth, y + outerRect.height());
		}
		else
		{
			int returnedHeight = (int)(Math.floor(innerRect.height() * rW));
			int dH = (outerRect.height() - returnedHeight)/2;
			int x = outerRect.left;
			int y = outerRect.top + dH;
			ret = new Rect(x, y, x + outerRect.width(), y + returnedHeight);
		}
		
		return ret;
	}
}
