/*
 * Lays out tabs described by an adapter, giving each equal weight. setAdapter gives the adapter a
 * Handler so notifyDataSetChange rebuilds every tab through __initView. Each rebuild inflates one
 * cell per index, uses the index as the view id, and reapplies the saved selection. A click or a
 * call to setCurTabview restyles all tabs and reports the index to OnTabViewChangedListener.
 */
package com.mitetra.convertermp3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitetra.video.converter.mp3.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabView extends LinearLayout {
    private List<View> mTabViews = new ArrayList<View>();
    /**
     * Kept across rebuilds and never clamped. If the count shrinks below it, no tab is checked,
     * but the listener still receives the old index.
     */
    private int mCurSelIndex = 0;
    private OnTabViewChangedListener mListener;
    private NavigationTabViewAdapter mAdapter;

    public NavigationTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavigationTabView(Context context) {
        super(context);
    }

    public static abstract class NavigationTabViewAdapter {
        /**
         * Null until setAdapter, so notifyDataSetChange before then does nothing. The handler is
         * bound to the looper of the thread that called setAdapter, so rebuilds run there even
         * when notify comes from another thread.
         */
        private Handler mHandler = null;

        public abstract int getCount();

        public abstract String getTabText(int i);

        public abstract Drawable getImageSelectorDrawable(int i);

        public abstract Drawable getNormalBackground();

        public abstract Drawable getCheckedBackground();

        public abstract int getNormalTextColor();

        public abstract int getCheckedTextColor();

        public abstract int getTextSize();

        /**
         * A value above 0 shows the count badge. 0 or less hides it.
         */
        public abstract int getTipCount(int i);

        public abstract boolean isShowText();

        public void notifyDataSetChange() {
            if (mHandler != null)
                mHandler.sendEmptyMessage(0);
        }
    }

    public void setOnTabViewChangedListener(OnTabViewChangedListener listener) {
        this.mListener = listener;
    }

    public void setAdapter(NavigationTabViewAdapter adapter) {
        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    __initView();
                    super.handleMessage(msg);
                }
            };
        }

        // Builds the tabs at once. Later rebuilds come only through the handler.
        __initView();
    }

    class TabviewHolder {
        public ImageView mImageView;
        public TextView mTextView;
        public TextView mCountView;
    }

    @SuppressLint("InflateParams")
    private void __initView() {
        // Without an adapter the current children are left untouched.
        if (mAdapter == null) return;

        // Both are cleared together so that index i in mTabViews stays the i-th child and the tab
        // whose id is i.
        removeAllViews();
        mTabViews.clear();
        final int tabCount = mAdapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.navi_tabview_cell, null);
            // The click handler passes this id to setCurTabview as the tab index.
            tabView.setId(i);

            TabviewHolder holder = new TabviewHolder();
            holder.mImageView = (ImageView) tabView.findViewById(R.id.tabview_image);
            holder.mTextView = (TextView) tabView.findViewById(R.id.tabview_title);
            holder.mCountView = (TextView) tabView.findViewById(R.id.tabview_count);
            tabView.setTag(holder);

            Drawable imgDrawable = mAdapter.getImageSelectorDrawable(i);
            if (imgDrawable != null) {
                holder.mImageView.setImageDrawable(imgDrawable);
            } else {
                holder.mImageView.setVisibility(View.GONE);
            }

            if (mAdapter.isShowText()) {
                holder.mTextView.setVisibility(View.VISIBLE);
                holder.mTextView.setText(mAdapter.getTabText(i));
                holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mAdapter.getTextSize());

                // With no image, the text is centred vertically in the cell. The else branch
                // centres the image when the text is hidden.
                if (imgDrawable == null) {
                    android.widget.RelativeLayout.LayoutParams lp =
                            (android.widget.RelativeLayout.LayoutParams) holder.mTextView.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    holder.mTextView.setLayoutParams(lp);
                }
            } else {
                holder.mTextView.setVisibility(View.GONE);

                if (imgDrawable != null) {
                    android.widget.RelativeLayout.LayoutParams lp =
                            (android.widget.RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    holder.mImageView.setLayoutParams(lp);
                }
            }

            int tipCount = mAdapter.getTipCount(i);
            if (tipCount > 0) {
                holder.mCountView.setVisibility(View.VISIBLE);
                // A tip count of 3 is shown as the text "3".
                holder.mCountView.setText("" + tipCount);
            } else {
                holder.mCountView.setVisibility(View.GONE);
            }

            tabView.setClickable(true);
            tabView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NavigationTabView.this.setCurTabview(v.getId());
                }
            });

            mTabViews.add(tabView);

            // Zero width with weight 1 splits the width evenly, so 4 tabs take a quarter each.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            addView(tabView, lp);
        }

        // Runs on every rebuild, so the listener also fires after each notifyDataSetChange.
        setCurTabview(mCurSelIndex);
    }

    /**
     * An index outside 0..count-1 leaves every tab unchecked, but the index is still stored and
     * reported. The adapter must be set whenever tabs exist.
     */
    public void setCurTabview(int tabIndex) {
        for (int i = 0; i < mTabViews.size(); i++) {
            View tabView = mTabViews.get(i);
            TabviewHolder holder = (TabviewHolder) tabView.getTag();
            boolean checked = i == tabIndex;
            tabView.setBackgroundDrawable(checked ? mAdapter.getCheckedBackground() : mAdapter.getNormalBackground());
            holder.mImageView.setSelected(checked);
            holder.mTextView.setTextColor(checked ? mAdapter.getCheckedTextColor() : mAdapter.getNormalTextColor());
        }
        mCurSelIndex = tabIndex;
        if (mListener != null) {
            mListener.onChange(tabIndex);
        }
    }

    public interface OnTabViewChangedListener {
        public void onChange(int index);
    }
}
