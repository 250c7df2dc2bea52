package com.zenribex.airdiskhdd.model;

import java.util.ArrayList;

/**
 * One row of the date-grouped picture list: up to four pictures of one day, the day's group id
 * (the sticky header id) and its formatted date (the header text).
 */
public class ImageFolder {
    public ArrayList<MediaInfo> list;
    public long dateParentId;
    public String date;

    public ImageFolder(ArrayList<MediaInfo> list, long dateParentId, String date) {
        this.list = list;
        this.dateParentId = dateParentId;
        this.date = date;
    }
}
