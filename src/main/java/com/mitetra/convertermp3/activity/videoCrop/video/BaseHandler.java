/*
 * Abstract Android Handler base that gives subclasses helpers to build a Message from a what code
 * plus an int argument, a payload object or both. It also forwards updates to one optional
 * UpdateListener. The listener sits in a public field set through setListener, and listenerCall
 * does nothing until one is set.
 */
package com.mitetra.convertermp3.activity.videoCrop.video;

import android.os.Handler;
import android.os.Message;

public abstract class BaseHandler extends Handler {

	public UpdateListener	mListener;

	public BaseHandler() {

	}

	public void setListener(UpdateListener listener) {
		this.mListener = listener;
	}

	public Message createMessage(int what, int arg1) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		return message;
	}

	public Message createMessage(int what, Object data) {
		Message message = new Message();
		message.what = what;
		message.obj = data;
		return message;
	}
	
	public Message createMessage(int what, int arg1, Object data) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.obj = data;
		return message;
	}

	public void listenerCall(int what, Object data) {
		if (mListener != null) {
			mListener.updateData(what, data);
		}
	}

	public interface UpdateListener {
		public void updateData(int what, Object data);
	}

}
