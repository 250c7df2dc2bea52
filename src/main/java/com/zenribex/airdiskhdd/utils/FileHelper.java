/*
 * Holds a list of allowed file types and derives a path's extension.
 */
package com.zenribex.airdiskhdd.utils;

import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    public static List<String> allowTypeList = new ArrayList<String>(){{
        add("txt");
    }};


    /**
     * E.g. "dir/a.txt" gives "txt"; "a.b/c", "name." and paths with no dot give "".
     */
    public static String getFileSuffix(String path){
        int pathLoc = path.lastIndexOf("/");
        int suffixLoc = path.lastIndexOf(".");


        if (suffixLoc < pathLoc || suffixLoc >= path.length() - 1) {
            return "";
        } else if (suffixLoc == -1) {
            return "";
        }

        return path.substring(suffixLoc + 1, path.length());
    }
}
