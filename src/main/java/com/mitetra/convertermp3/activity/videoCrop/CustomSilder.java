/*
 * Draggable handle for a crop range on a track of totalLength pixels. Two instances, told apart by
 * the ids left_silder and right_silder, sit in a RelativeLayout; the left one is placed by its
 * leftMargin and the right one by its rightMargin, so its left edge is totalLength - rightMargin.
 * On each move the handle takes the touch offset from the down point and clamps its new place
 * against the track ends and the other handle so the gap stays between moveMinLength and
 * moveMaxLength, or drags the other handle along when they touch at a limit. The result goes to
 * the attached VideoCutActivity through updateView, updateVideoThread, setStartTime and
 * setPassTime; onAttachedToActivity must be called first, and until then touches are consumed and
 * ignored.
 */
package com.mitetra.convertermp3.activity.videoCrop;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mitetra.video.converter.mp3.R;

public class CustomSilder extends FrameLayout {
    public static final String TAG = CustomSilder.class.getSimpleName();
    /**
     * X of the last ACTION_DOWN in view coordinates; each move measures its offset from it.
     */
    private float downX = 0;
    private float moveX = 0;

    private VideoCutActivity mActivity;

    /**
     * Static, so shared by every handle: the smallest and largest allowed gap between the two
     * handles' left edges, and the full track width used to turn a rightMargin into a left edge.
     */
    private static int moveMinLength = 0;
    private static int moveMaxLength = 0;
    private static int totalLength = 0;

    public CustomSilder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSilder(Context context) {
        super(context);
    }

    public static void setCropMinLength(int min) {
        moveMinLength = min;
    }

    public static void setCropMaxLength(int max) {
        moveMaxLength = max;
    }

    public static void setMaxLength(int maxLength){
        totalLength = maxLength;
    }

    public void onAttachedToActivity(VideoCutActivity activity) {
        mActivity = activity;
    }

    public void setDrawable(int drawable) {
        setBackgroundResource(drawable);
    }

    /**
     * Sets the starting left edge; the cast needs the handle's parent to be a RelativeLayout.
     */
    public void setFirstLeftMargin(int dis) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = dis;
        setLayoutParams(params);
    }

    /**
     * Takes a left-edge position and stores its distance from the track end as rightMargin;
     * negatives become 0, so with totalLength 1000, dis 700 gives rightMargin 300 and dis -5 gives
     * 1000.
     */
    public void setFirstRightMargin(int dis) {
        int rightMargin = 0;
        if (dis < 0)
            dis = 0;

        rightMargin = totalLength - dis;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.rightMargin = rightMargin;
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the event even without an activity keeps the rest of the gesture coming to
        // this view.
        if (mActivity == null)
            return true;

        int moveDis = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                moveX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                // Positive offset is a drag right, negative a drag left, and zero changes nothing.
                moveDis = (int) (moveX - downX);

                Log.e(TAG, TAG + "" + moveDis);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                if (moveDis > 0) {
                    // Left handle moving right: if it already sits one minimum gap before the
                    // right handle both move together, otherwise it moves alone and stops at the
                    // minimum gap.
                    if (getId() == R.id.left_silder) {
                        // 判断左滑块是否碰着右滑块
                        // 得到左滑块的leftMargin
                        int leftSilderLeftMargin = params.leftMargin;

                        int leftSilderRealMargin = leftSilderLeftMargin + moveDis;

                        int rightSilderLeftMargin = mActivity
                                .getLeftMargin(R.id.right_silder);
                        // Equality means the handles touch at the minimum gap; with min 100, left
                        // 200, right 300 and a drag of 30, left goes to 230 and the right
                        // rightMargin becomes totalLength - 330.
                        if (leftSilderLeftMargin + moveMinLength == rightSilderLeftMargin) {
                            // 如果碰着了，那么右滑块也跟着向右滑动
                            int rightSilderRightMargin = totalLength - rightSilderLeftMargin - moveDis;

                            // When the pushed right handle would pass the track end, pin it there
                            // with rightMargin 0 and keep the left one minimum gap before it.
                            if (rightSilderRightMargin <= 0) {
                                leftSilderRealMargin = totalLength - moveMinLength;
                                rightSilderRightMargin = 0;
                            }
                            // 设置视频的时间轴
                            mActivity.updateVideoThread(leftSilderRealMargin,
                                    R.id.left_silder);

                            mActivity.updateView(R.id.left_silder, leftSilderRealMargin);
                            mActivity.updateView(R.id.right_silder, rightSilderRightMargin);
                            mActivity.updateView(R.id.left_shade, leftSilderRealMargin);
                            mActivity.updateView(R.id.right_shade, rightSilderRightMargin);
                            mActivity.updateView(R.id.line_top, leftSilderRealMargin);
                            mActivity.updateView(R.id.line_bottom, leftSilderRealMargin);
                        } else {
                            int lineMargin;
                            // Clamp to the minimum gap: with min 100 and right at 300, left 180
                            // dragged by 50 reaches 230, and 330 > 300, so it stops at 200.
                            if ((leftSilderRealMargin + moveMinLength) > rightSilderLeftMargin) {
                                leftSilderRealMargin = rightSilderLeftMargin - moveMinLength;
                                lineMargin = leftSilderRealMargin;

                                mActivity
                                        .updateVideoThread(
                                                lineMargin, R.id.left_silder);

                                mActivity
                                        .updateView(R.id.left_silder, lineMargin);
                                mActivity
                                        .updateView(R.id.left_shade, lineMargin);
                            } else {
                                // Within limits, moveDis is reused to hold the new left edge.
                                moveDis = leftSilderLeftMargin + moveDis;
                                lineMargin = moveDis;
                                mActivity
                                        .updateVideoThread(
                                                lineMargin, R.id.left_silder);

                                mActivity
                                        .updateView(R.id.left_silder, lineMargin);
                                mActivity
                                        .updateView(R.id.left_shade, lineMargin);
                            }
                            // Top and bottom lines follow the left handle's edge in both cases.
                            mActivity.updateView(R.id.line_top, lineMargin);
                            mActivity.updateView(R.id.line_bottom, lineMargin);
                        }

                        mActivity.setStartTime();
                        mActivity.setPassTime();

                    } else if (getId() == R.id.right_silder) {
                        // Right handle moving right: its rightMargin shrinks by the drag, and its
                        // left edge before and after the drag is totalLength minus the margin.
                        int rightSilderRightMargin = params.rightMargin;
                        // 得到右滑块现在的真实leftMargin
                        int rightSilderRealLeftMargin = totalLength - rightSilderRightMargin;
                        int rightMargin =  rightSilderRightMargin - moveDis;
                        int rightSilderCurrentLeftMargin = totalLength - rightMargin;

                        int leftSilderLeftMargin = mActivity
                                .getLeftMargin(R.id.left_silder);
                        // Already at the track end, so there is no room to move.
                        if (rightSilderRightMargin == 0) {
                            return true;
                        }
                        // Overshooting the end pins the handle at rightMargin 0, and the video
                        // position is set to totalLength.
                        if (rightMargin < 0) {
                            // 说明已经滑到头了
                            mActivity.updateVideoThread(totalLength,
                                    R.id.right_silder);

                            mActivity.updateView(R.id.right_silder, 0);
                            mActivity.updateView(R.id.right_shade, 0);

                            mActivity.setStartTime();
                            mActivity.setPassTime();
                            return true;
                        }
                        // At the maximum gap the left handle is pulled right by the same drag, so
                        // the gap stays at moveMaxLength.
                        if ((rightSilderRealLeftMargin - moveMaxLength) == leftSilderLeftMargin) {
                            // 选取长度已是最大值，左滑块跟着移动
                            int newLeftSilderLeftMargin = leftSilderLeftMargin
                                    + moveDis;
                            mActivity.updateVideoThread(
                                    totalLength - rightMargin,
                                    R.id.right_silder);

                            mActivity.updateView(R.id.left_silder, newLeftSilderLeftMargin);
                            mActivity.updateView(R.id.right_silder, rightMargin);
                            mActivity.updateView(R.id.left_shade, newLeftSilderLeftMargin);
                            mActivity.updateView(R.id.right_shade, rightMargin);
                        } else if ((rightSilderCurrentLeftMargin - moveMaxLength) > leftSilderLeftMargin) {
                            // 超出最大长度，右滑块停在最大长度处
                            int newRightSilderRightMargin = totalLength
                                    - (leftSilderLeftMargin + moveMaxLength);
                            // Would pass the maximum gap, so the right handle stops at left +
                            // moveMaxLength; with total 1000, max 400 and left 100 that is
                            // rightMargin 500, and updateVideoThread gets 500, the handle's left
                            // edge.
                            mActivity
                                    .updateVideoThread(
                                            totalLength
                                                    - newRightSilderRightMargin,
                                            R.id.right_silder);

                            mActivity
                                    .updateView(R.id.right_silder, newRightSilderRightMargin);

                            mActivity
                                    .updateView(R.id.right_shade, newRightSilderRightMargin);

                        } else {
                            // 说明右滑块的leftMargin就是当前移动后的位置
                            mActivity.updateVideoThread(
                                    totalLength - rightMargin,
                                    R.id.right_silder);

                            // Within limits the right handle takes the dragged margin as is.
                            mActivity.updateView(R.id.right_silder, rightMargin);
                            mActivity.updateView(R.id.right_shade, rightMargin);
                        }
                    }

                    mActivity.setStartTime();
                    mActivity.setPassTime();

                } else if (moveDis < 0) {
                    // Left handle moving left: at the track start it stays put; at the maximum gap
                    // the right handle follows; otherwise it moves alone and stops at the maximum
                    // gap.
                    if (getId() == R.id.left_silder) {// 选取长度达到最大值时，右滑块也会跟着动
                        // 说明向左移动了
                        // 判断左滑块移动到哪里的位置，会到哪里
                        // 得到左滑块的leftMargin
                        int leftSilderRealLeftMargin = params.leftMargin;

                        int leftSilderLimitLeftMargin = leftSilderRealLeftMargin + moveDis;

                        // 再判断选取长度是否已是最大值
                        int leftSilderFinalLeftMargin = leftSilderRealLeftMargin + moveMaxLength;

                        // The right handle's left edge, from the activity, is compared with the
                        // left handle's position plus moveMaxLength.
                        int rightSilderLeftMargin = mActivity.getLeftMargin(R.id.right_silder);
                        // Already at 0, so the drag is ignored.
                        if (leftSilderRealLeftMargin == 0) {
                            // 已经拖动到0了，不做处理
                            return true;
                        }

                        // Overshooting the start pins the left handle and the video position at 0;
                        // the right handle is left where it is.
                        if (leftSilderLimitLeftMargin < 0) {
                            // 说明左边的滑块已经拖动没有了
                            mActivity.updateVideoThread(0, R.id.left_silder);

                            mActivity.updateView(R.id.left_silder, 0);

                            mActivity.setStartTime();
                            mActivity.setPassTime();
                            return true;
                        }

                        // Equality means the gap is already at its maximum; the right rightMargin
                        // grows by the drag so both move left, so with total 1000, right at 600
                        // and a drag of -20 it becomes 420.
                        if (leftSilderFinalLeftMargin == rightSilderLeftMargin) {
                            // 如果是最大值，那么右滑块也要向左滑动
                            int newRightSilderRightMargin = totalLength
                                    - rightSilderLeftMargin
                                    - moveDis;

                            mActivity
                                    .updateVideoThread(leftSilderLimitLeftMargin,
                                            R.id.left_silder);

                            mActivity
                                    .updateView(R.id.left_silder, leftSilderLimitLeftMargin);

                            mActivity
                                    .updateView(R.id.right_silder, newRightSilderRightMargin);

                            mActivity
                                    .updateView(R.id.left_shade, leftSilderLimitLeftMargin);

                            mActivity
                                    .updateView(R.id.right_shade, newRightSilderRightMargin);

                        } else if ((leftSilderLimitLeftMargin + moveMaxLength) < rightSilderLeftMargin) {
                            // 超出最大长度，左滑块停在最大长度处
                            int newLeftSilderRealLeftMargin = rightSilderLeftMargin
                                    - moveMaxLength;
                            // Would pass the maximum gap: with right at 600 and max 400, left 220
                            // dragged by -30 reaches 190, and 590 < 600, so it stops at 200.
                            mActivity.updateVideoThread(
                                    newLeftSilderRealLeftMargin,
                                    R.id.left_silder);

                            mActivity
                                    .updateView(R.id.left_silder, newLeftSilderRealLeftMargin);

                            mActivity
                                    .updateView(R.id.left_shade, newLeftSilderRealLeftMargin);
                        } else {
                            // 说明左滑块的leftMargin就是limit
                            int leftSilderCurrentLeftMargin = leftSilderRealLeftMargin
                                    + moveDis;
                            // Within limits the left edge is the old margin plus the negative
                            // drag.
                            mActivity
                                    .updateVideoThread(leftSilderLimitLeftMargin,
                                            R.id.left_silder);

                            mActivity
                                    .updateView(R.id.left_silder, leftSilderCurrentLeftMargin);

                            mActivity
                                    .updateView(R.id.left_shade, leftSilderCurrentLeftMargin);
                        }

                        mActivity.setStartTime();
                        mActivity.setPassTime();

                    } else if (getId() == R.id.right_silder) {// 在移动右滑块碰到左滑块的时候，左滑块会动
                        // 说明向左移动了
                        // 判断右滑块移动到哪里的位置，会到哪里
                        // 得到右滑块的rightMargin
                        int rightSilderRightMargin = params.rightMargin;
                        //得到右滑块的leftMargin
                        int rightSilderRealLeftMargin = totalLength - rightSilderRightMargin;
                        //计算出如果此时滑块移动到的理论rightMargin
                        int rightSilderLimitRightMargin = rightSilderRightMargin + (-moveDis);
                        //计算出如果此时滑块移动到的理论leftMargin
                        int rightSilderLimitLeftMargin = totalLength - rightSilderLimitRightMargin;
                        //右滑块当前的leftMargin减去最小时间间隔的值
                        int finalLeftMrgin = rightSilderRealLeftMargin - moveMinLength;

                        // Right handle moving left: the drag size is added to rightMargin; if the
                        // handles already touch at the minimum gap the left one is pushed too,
                        // otherwise the right handle stops one minimum gap after the left.
                        int leftSilderLeftMargin = mActivity.getLeftMargin(R.id.left_silder);

                        // 再判断右滑块是否碰着左滑块
                        if (finalLeftMrgin == leftSilderLeftMargin) {
                            // Left handle shifts by the same amount, so 200 with a drag of -30
                            // becomes 170.
                            int leftSilderLimitLeftMargin = leftSilderLeftMargin - (-moveDis);

                            // If the pushed left handle reaches the start, both pin there: left at
                            // 0 and the right handle's left edge at moveMinLength.
                            if (leftSilderLimitLeftMargin <= 0) {
                                //如果左滑块已经滑到了左边的边界
                                mActivity.updateVideoThread(moveMinLength,
                                        R.id.right_silder);

                                mActivity
                                        .updateView(R.id.right_silder, totalLength - moveMinLength);
                                mActivity
                                        .updateView(R.id.left_silder, 0);

                                mActivity
                                        .updateView(R.id.right_shade, totalLength - moveMinLength);
                                mActivity
                                        .updateView(R.id.left_shade, 0);
                            } else {
                                mActivity
                                        .updateVideoThread(
                                                totalLength - rightSilderLimitRightMargin,
                                                R.id.right_silder);

                                mActivity
                                        .updateView(R.id.left_silder, leftSilderLimitLeftMargin);
                                mActivity
                                        .updateView(R.id.right_silder, rightSilderLimitRightMargin);

                                mActivity
                                        .updateView(R.id.left_shade, leftSilderLimitLeftMargin);
                                mActivity
                                        .updateView(R.id.right_shade, rightSilderLimitRightMargin);
                            }
                            mActivity.setStartTime();
                            mActivity.setPassTime();

                        } else if (rightSilderLimitLeftMargin - moveMinLength < leftSilderLeftMargin) {
                            // 小于最小长度，右滑块停在最小长度处
                            int newRightSilderRightMargin = totalLength - (leftSilderLeftMargin + moveMinLength);
                            // Would fall below the minimum gap: with total 1000, left 200 and min
                            // 100 the right handle stops at rightMargin 700, and the video
                            // position is 300.
                            mActivity
                                    .updateVideoThread(
                                            totalLength - newRightSilderRightMargin,
                                            R.id.right_silder);

                            mActivity
                                    .updateView(R.id.right_silder, newRightSilderRightMargin);
                            mActivity
                                    .updateView(R.id.right_shade, newRightSilderRightMargin);
                        } else {
                            // Within limits the right handle takes the dragged margin, and the
                            // video position is its new left edge.
                            mActivity
                                    .updateVideoThread(
                                            totalLength - rightSilderLimitRightMargin,
                                            R.id.right_silder);

                            mActivity
                                    .updateView(R.id.right_silder, rightSilderLimitRightMargin);
                            mActivity
                                    .updateView(R.id.right_shade, rightSilderLimitRightMargin);
                        }
                        mActivity.setStartTime();
                        mActivity.setPassTime();

                    }
                }
                break;
        }

        // Every event is reported as handled, so this view keeps getting the rest of the gesture.
        return true;
    }
}
