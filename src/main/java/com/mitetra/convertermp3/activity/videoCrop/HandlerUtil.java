/*
 * Static helpers that build an android.os.Message with its what code and, by overload, an int in
 * arg1, an object in obj, or both.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import android.os.Message;

public class HandlerUtil {
    public static Message createMessage(int what) {
        // Each call builds a new Message with the public constructor; fields not set keep their
        // defaults, arg1 0 and obj null.
        Message message = new Message();
        message.what = what;
        return message;
    }

    public static Message createMessage(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        return message;
    }

    public static Message createMessage(int what, Object object) {
        Message message = new Message();
        message.what = what;
        message.obj = object;
        return message;
    }

    public static Message createMessage(int what, int arg1, Object object) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.obj = object;
        return message;
    }
}
