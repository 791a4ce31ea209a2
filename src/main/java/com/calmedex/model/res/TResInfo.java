package com.calmedex.model.res;

/**
 * Facts about one online resource.
 */
public class TResInfo {
    /**
     * The lowest app version the resource works with, e.g. "1.0.3"; null or empty when it
     * names none.
     */
    public String version;
}
