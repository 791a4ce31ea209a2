/*
 * Declares an empty FragmentActivity subclass that adds no behavior of its own.
 */
package com.mitetra.photoselector;

import android.support.v4.app.FragmentActivity;

public class PinQueryActivity extends FragmentActivity{
}
