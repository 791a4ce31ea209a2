/*
 * Enumerates the media kinds VIDEO, AUTIO and IMAGES as constants.
 */
package com.mitetra.convertermp3.activity.videoCrop.provider;

public enum MediaStoreEnum {
    VIDEO, AUTIO, IMAGES;
}
