package com.calmedex.ResourceOnlineLibrary;

/**
 * Each constant's name doubles as its string form in TOnlineResOperationInterface, so renaming one
 * means updating both mappings there.
 */
public enum EOnlineResType {
    LIGHT_FILTER, // 光效
    PIP_SCENE, // 场景
    PIP_SCENE2, // 场景
    FILTER_FRAME, // 滤镜相框
    FREE_COLLAGE_STYLE, // 拼图
    GIF_EFFECT, //  gif特效
    BORDER, // 边框
    MAG_MASK_INFO,
    FREE_RECT_COLLAGE_STYLE, // MAG 矩形拼图
    AD_LIGHTPEN, // 荧光笔画类
    TIEZHI, //贴纸
    ZIMU,
    TEXT, //文字
    TAG, // 标签
    POSTER,
    COMMON_FILTER, // 常规滤镜
    MOSAIC, // 马赛克

}
