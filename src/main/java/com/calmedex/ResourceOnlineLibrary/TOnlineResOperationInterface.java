/*
 * Holds shared string keys and action names, and converts between EOnlineResType values and their
 * names. getStringByResType and getResTypeByString handle the same thirteen types, and both fall
 * back to PIP_SCENE for anything else. So AD_LIGHTPEN, POSTER, COMMON_FILTER and MOSAIC do not
 * survive a round trip: each is written as "PIP_SCENE" and read back as PIP_SCENE.
 */
package com.calmedex.ResourceOnlineLibrary;

import com.calmedex.model.res.TResInfo;

public class TOnlineResOperationInterface {


	/**
	 * Keys for a material's id, type, name, download state and index; each value equals its
	 * constant's name.
	 */
	public static final String RESID_MATERIAL = "RESID_MATERIAL";
	public static final String TYPE_MATERIAL = "TYPE_MATERIAL";
	public static final String NAME_MATERIAL = "NAME_MATERIAL";
	public static final String DOWNLOAD_STATE = "DOWNLOAD_STATE";
	public static final String INDEX = "INDEX";
	
	
	public static final String INSTAMAG_TYPE = "INSTAMAG_TYPE";
	public static final String INSTAMAG_RESID = "INSTAMAG_RESID";
	public static final String INSTAMAG_IMAGE_COUNT = "INSTAMAG_IMAGE_COUNT";


	/**
	 * Action names, each also equal to its constant's name.
	 */
	public static final String ACTION_MATERIAL_CHANGE = "ACTION_MATERIAL_CHANGE";
	public static final String ACTION_MATERIAL_ADDED = "ACTION_MATERIAL_ADDED";
	public static final String ACTION_MATERIAL_REMOVE = "ACTION_MATERIAL_REMOVE";
	
	public static String getStringByResType(EOnlineResType resType) {
		// PIP_SCENE is the starting value, so any type without a case below, for example MOSAIC,
		// yields "PIP_SCENE".
		String str = "PIP_SCENE";
		switch (resType) {
		case PIP_SCENE:
			str = "PIP_SCENE";
			break;
		case PIP_SCENE2:
			str = "PIP_SCENE2";
			break;
		case LIGHT_FILTER:
			str = "LIGHT_FILTER";
			break;
		case FILTER_FRAME:
			str = "FILTER_FRAME";
			break;
		case FREE_COLLAGE_STYLE:
			str = "FREE_COLLAGE_STYLE";
			break;
		case GIF_EFFECT:
			str = "GIF_EFFECT";
			break;
		case MAG_MASK_INFO:
			str = "MAG_MASK_INFO";
			break;
		case FREE_RECT_COLLAGE_STYLE:
			str = "FREE_RECT_COLLAGE_STYLE";
			break;
		case BORDER:
			str = "BORDER";
			break;
		case TIEZHI:
			str = "TIEZHI";
			break;
		case ZIMU:
			str = "ZIMU";
			break;
		case TEXT:
			str = "TEXT";
			break;
		case TAG:
			str = "TAG";
			break;
		default:
			break;
		}
		
		return str;
	}
	
	/**
	 * Matching ignores case, so "tiezhi" gives TIEZHI, while an unmatched string such as "MOSAIC"
	 * keeps the PIP_SCENE default. A null sType throws NullPointerException at the first
	 * equalsIgnoreCase.
	 */
	public static EOnlineResType getResTypeByString(String sType) {
		EOnlineResType type = EOnlineResType.PIP_SCENE;

		if(sType.equalsIgnoreCase("PIP_SCENE")) {
			type = EOnlineResType.PIP_SCENE;
		}else if(sType.equalsIgnoreCase("PIP_SCENE2")){
			type = EOnlineResType.PIP_SCENE2;
		}else if(sType.equalsIgnoreCase("LIGHT_FILTER")){
			type = EOnlineResType.LIGHT_FILTER;
		}else if(sType.equalsIgnoreCase("FILTER_FRAME")){
			type = EOnlineResType.FILTER_FRAME;
		}else if(sType.equalsIgnoreCase("FREE_COLLAGE_STYLE")){
			type = EOnlineResType.FREE_COLLAGE_STYLE;
		}else if(sType.equalsIgnoreCase("GIF_EFFECT")){
			type = EOnlineResType.GIF_EFFECT;
		}else if(sType.equalsIgnoreCase("MAG_MASK_INFO")){
			type = EOnlineResType.MAG_MASK_INFO;
		}else if(sType.equalsIgnoreCase("FREE_RECT_COLLAGE_STYLE")){
			type = EOnlineResType.FREE_RECT_COLLAGE_STYLE;
		}else if(sType.equalsIgnoreCase("BORDER")){
			type = EOnlineResType.BORDER;
		}else if(sType.equalsIgnoreCase("TIEZHI")){
			type = EOnlineResType.TIEZHI;
		}else if(sType.equalsIgnoreCase("ZIMU")){
			type = EOnlineResType.ZIMU;
		}else if(sType.equalsIgnoreCase("TEXT")){
			type = EOnlineResType.TEXT;
		}else if(sType.equalsIgnoreCase("TAG")){
			type = EOnlineResType.TAG;
		}
		
		return type;
	}
	
	
	/**
	 * Returns false for every input: bExist starts false, and the null check only sets it to false
	 * again.
	 */
	public static boolean isExistInfoByType(TResInfo info,EOnlineResType type) {
		boolean bExist = false;
		if (info == null) {
			bExist = false;
		}

		return bExist;
	}
}
