package com.mitetra.commonlib;

public final class R {
    public static final class attr {
        public static final int dividerWidth = 0x7f010036;
    }
    public static final class string {
        public static final int app_name=0x7f0600ec;
        public static final int no_network_connection_toast=0x7f0601be;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
    public static final class styleable {
        public static final int[] HorizontalListView = 
        		{
        	    0x010100e0, 0x01010129,
        	    0x010103a5, 0x7f010036
        		};		
    	public static final int HorizontalListView_android_fadingEdgeLength = 0x00000000;
    	public static final int HorizontalListView_android_divider = 0x00000001;
    	public static final int HorizontalListView_android_requiresFadingEdge = 0x00000002;
    	public static final int HorizontalListView_dividerWidth = 0x00000003;
        
        
    }
}
