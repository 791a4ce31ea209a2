/*
 * Plain data holder for one scheduled notification; mMinuteToNotify tells BGService when to show
 * it.
 */
package com.mitetra.autowakeup;

public class NotificationObject {
	public int mId;
	public String mText;
	public String mIcon;
	public String mSound;
	public String mTitle;
	public String mWhen;
	public String mTime;
	public String mType;
	public long mMinuteToNotify;
	String TAG = "NotificationObject";
}
