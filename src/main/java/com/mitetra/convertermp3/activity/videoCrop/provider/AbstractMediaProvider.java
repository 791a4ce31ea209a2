/*
 * Base for providers that read media rows from a Cursor and pass the resulting list to a single
 * listener. A subclass's getList runs the query, possibly on a worker thread, and calls
 * sendMediaList. That posts the list through a Handler, so initListCall runs on the looper of the
 * thread that constructed the provider.
 */
package com.mitetra.convertermp3.activity.videoCrop.provider;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * 获取多媒体文件(图片、音频、视频)公共父类
 *
 */
public abstract class AbstractMediaProvider {

    /**
     * Only one listener is held; setListener replaces it. While it is null, delivered lists are
     * dropped.
     */
    protected InitListDataListener mListener;

    public interface InitListDataListener {
        /**
         * 初始化回调
         */
        void initListCall(List<?> list);
    }

    public void setListener(InitListDataListener listener) {
        this.mListener = listener;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an absent column. An empty string
     * is returned as null, the same as a missing value.
     */
    protected String getStringFromColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        String value = cursor.getString(columnIndex);
        if (null != value && value.length() > 0) {
            return value;
        } else {
            return null;
        }
    }

    protected int getIntegerFromColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        Integer value = cursor.getInt(columnIndex);
        if (value != null) {
            return value;
        } else {
            return -1;
        }
    }

    /**
     * The list object itself is posted, so the listener receives the same list the subclass built.
     */
    public void sendMediaList(List<?> list) {
        Message message = handler.obtainMessage();
        message.obj = list;
        handler.sendMessage(message);
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper. The provider
     * must therefore be constructed on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mListener != null) {
                mListener.initListCall((List<?>) msg.obj);
            }
        }
    };

    /**
     * VideoProvider both returns its list and delivers it through sendMediaList.
     */
    public abstract List<?> getList();

}
