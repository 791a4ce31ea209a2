/*
 * Appends square thumbnail items to this layout. Each setChildItem call inflates
 * item_video_new_cut, sizes its root square, shows the decoded bitmap and appends the item,
 * recording its ImageView in imgList. One form fits nine items into the screen width; the other
 * uses a fixed dip2px(45) square. imgList later feeds getFirstImg and releaseBitmap.
 */
package com.mitetra.convertermp3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitetra.comlib.TCommUtil;
import com.mitetra.video.converter.mp3.R;
import com.calmedex.utility.image.BitmapDBUtils;

import java.util.ArrayList;

public class VideoLinearLayout extends LinearLayout{
    public static final String TAG = VideoLinearLayout.class.getSimpleName();
    private Context mContext;
    private int screenWidth;
    public ArrayList<ImageView> imgList = new ArrayList<ImageView>();

    /**
     * Points to the root of the most recently inflated item; computeChildWidthHeight resizes
     * whatever it holds, so it must be assigned first.
     */
    private RelativeLayout root;

    /**
     * This constructor leaves screenWidth at 0 until setScreenWidth is called, and both
     * setChildItem(Bitmap) and getThisWidth depend on that value.
     */
    public VideoLinearLayout(Context context) {
        super(context);
        mContext = context;


    }
    public VideoLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        screenWidth = TCommUtil.screenWidth(mContext);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setChildItem(Bitmap bitmap){
        // A null bitmap adds no item and leaves imgList unchanged.
        if (bitmap == null){
            return;
        }

        // nine square thumbnails (one per frame taken) fill the width between the 10dp side margins
        int startPosition = TCommUtil.dip2px(mContext, 10);
        int thisWidth = screenWidth - startPosition * 2;
        // Integer division drops the remainder. For example, screenWidth 1080 with a 30px margin
        // gives 1020 / 9 = 113.
        int eachWidth = thisWidth / 9;
        Bitmap temp =  BitmapDBUtils.decodeBitmap(bitmap, eachWidth, eachWidth);
        View view=LayoutInflater.from(mContext).inflate(R.layout.item_video_new_cut, this,false);

        // Assigning root before computeChildWidthHeight is required, since that method sizes root
        // rather than the ImageView it receives.
        root = (RelativeLayout)view.findViewById(R.id.root);
        ImageView img = (ImageView)view.findViewById(R.id.item_video_new_img);
        img.setImageBitmap(temp);
        computeChildWidthHeight(img, eachWidth);


        this.addView(view);
        imgList.add(img);
    }

    public void setChildItem(Bitmap bitmap, int posInVideo){
        if (bitmap == null){
            return;
        }


        // The size here is fixed and does not depend on screenWidth.
        int thisWidth = TCommUtil.dip2px(mContext, 45);
        Bitmap temp =  BitmapDBUtils.decodeBitmap(bitmap, thisWidth, thisWidth);
        View view=LayoutInflater.from(mContext).inflate(R.layout.item_video_new_cut, this,false);

        root = (RelativeLayout)view.findViewById(R.id.root);
        ImageView img = (ImageView)view.findViewById(R.id.item_video_new_img);
        img.setImageBitmap(temp);

        computeChildWidthHeight(img, thisWidth);



        this.addView(view);
        imgList.add(img);
    }

    public void computeChildWidthHeight(ImageView img, int hw) {
        // The cast succeeds only when root's layout params are LinearLayout.LayoutParams; setting
        // width and height both to hw makes the item square.
        LayoutParams fl = (LayoutParams) root.getLayoutParams();
        fl.width = hw;
        fl.height = hw;
        root.setLayoutParams(fl);
        root.requestLayout();
    }

    public int getThisWidth(){

        int startPosition = TCommUtil.dip2px(mContext, 10);
        // This is the same width that setChildItem(Bitmap) splits into nine; for example,
        // screenWidth 720 with a 20px margin returns 680.
        int thisWidth = screenWidth - startPosition * 2;

        return thisWidth;
    }

    public void releaseBitmap() {
        if (imgList == null || imgList.size() <=0){
            return;
        }
        for (int i = 0; i < imgList.size(); i++){
            ImageView img = imgList.get(i);
            if (img != null){
                // Each ImageView must hold a BitmapDrawable for this cast to work; bitmaps are
                // recycled in place, and neither the views nor imgList entries are removed.
                Bitmap bitmap =  ((BitmapDrawable)img.getDrawable()).getBitmap();
                if (bitmap != null){
                    bitmap.recycle();
                }
            }
        }
    }

    public Bitmap getFirstImg() {
        Bitmap temp = null;
        if (imgList == null || imgList.size() <=0){
            return temp;
        }
        ImageView img = imgList.get(0);
        // Returns null for an empty list; otherwise it returns the bitmap that setChildItem
        // displayed in the first appended item.
        temp =  ((BitmapDrawable)img.getDrawable()).getBitmap();
        return temp;
    }



}
