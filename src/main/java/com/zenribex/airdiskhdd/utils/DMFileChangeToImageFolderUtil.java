/*
 * Turns lists of device files and album records into row models for grid screens. changeTo tags
 * each file with a day-group number, and formatList cuts the tagged items into rows of up to four
 * that never span two groups, each labelled with its first item's date. changeToAlbumRows converts
 * albums into groups and pairs them two per row. fileLastModifyComparator orders files newest
 * first.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;

import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.model.MediaInfo;
import com.zenribex.airdiskhdd.model.MulPictrueGroup;
import com.zenribex.airdiskhdd.model.PictrueGroup;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DMFileChangeToImageFolderUtil {





    /**
     * Newest first: a larger mLastModify sorts earlier. The long difference is reduced to -1, 0 or
     * 1 rather than cast to int, which could overflow for far-apart times. A null lhs gives -1 and
     * a null rhs gives 1.
     */
    public static Comparator<DMFile> fileLastModifyComparator = new Comparator<DMFile>() {
        @Override
        public int compare(DMFile lhs, DMFile rhs) {
            if (lhs != null && rhs != null) {
                long sub = rhs.mLastModify - lhs.mLastModify;
                return sub > 0 ? 1 : sub == 0 ? 0 : -1;
            } else if (lhs == null) {
                return -1;
            } else if (rhs != null) {
                return 0;
            }
            return 1;
        }
    };

    public static ArrayList<ImageFolder> changeTo(List<DMFile> phoneFileList, Context mContext){
        ArrayList<ImageFolder> l=null;
        if(phoneFileList!=null&&phoneFileList.size()>0) {
            ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
            long lastDate = 0;
            long dateParentId = 0;
            for (DMFile p : phoneFileList) {
                // A file with no time (zero or negative) takes the previous dated file's time and
                // stays in the current group; if no file before it is dated, it gets 0.
                if(p.mLastModify<=0){
                    p.mLastModify = lastDate;
                }else if (!TimeTool.isSameDayOfMillis(p.mLastModify, lastDate)) {
                    dateParentId++;
                    lastDate = p.mLastModify;
                }
                MediaInfo mediaInfo = new MediaInfo(p, dateParentId);
                mediaInfoList.add(mediaInfo);
            }
           // l stays null for a null or empty input, so callers get null rather than an empty
           // list.
           l =formatList(mediaInfoList, mContext);
        }
        return  l;
    }

    // groups consecutive items of the same day into rows of at most four
    public static ArrayList<ImageFolder> formatList(ArrayList<MediaInfo> list, Context mContext){
        ArrayList<ImageFolder> pieceList=new ArrayList<>();
        ArrayList<MediaInfo> piece=new ArrayList<>();
        // Reads the first element, so an empty list throws; changeTo calls this only with at least
        // one item.
        long lastDateParentId = list.get(0).dateParentId;
        int temp=0;
        for (int i=0;i<list.size();i++){
            // temp counts the items in the current row. After a group break it restarts at 1 for
            // the current item, e.g. a group of 6 followed by a group of 3 gives rows of 4, 2 and
            // 3.
            temp++;
            if(list.get(i).dateParentId!=lastDateParentId){
                lastDateParentId=list.get(i).dateParentId;
                if(piece.size()>0){
                    // Closing the partial row when the group changes keeps each row inside one
                    // day.
                    pieceList.add(new ImageFolder(piece,piece.get(0).dateParentId,TimeTool.formatPicDate(mContext,piece.get(0).mLastModify)));
                    piece=new ArrayList<>();
                    temp=1;
                }
            }
            if(temp%4!=0)
            piece.add(list.get(i));
            else{
                // Every fourth item closes a full row.
                piece.add(list.get(i));
                pieceList.add(new ImageFolder(piece,piece.get(0).dateParentId,TimeTool.formatPicDate(mContext,piece.get(0).mLastModify)));
                piece=new ArrayList<>();
            }
        }
        if(piece.size()!=0){
            // Flushes the last partial row.
            pieceList.add(new ImageFolder(piece,piece.get(0).dateParentId,TimeTool.formatPicDate(mContext,piece.get(0).mLastModify)));
        }
        return pieceList;
    }

    // pairs album groups two per row
    public static ArrayList<MulPictrueGroup> changeToAlbumRows(List<DMAlbumInfo> albums){
        ArrayList<MulPictrueGroup> l=new ArrayList<>();
        if(albums!=null) {
            ArrayList<PictrueGroup> PictrueGroupList = formatGroup(albums);
            int count=0;
            MulPictrueGroup m=new MulPictrueGroup();
            for(PictrueGroup p:PictrueGroupList){
                m.PictrueGroupList.add(p);
                // count is 0 after the first group of a row and closes the row on the second, e.g.
                // five albums give rows of 2, 2 and 1.
                if(count>=1){
                    l.add(m);
                    m=new MulPictrueGroup();
                    count=0;
                }else{
                    count++;
                }
            }
            // An odd trailing album leaves count at 1 and is added as a one-group row; a null
            // album list returns an empty list.
            if(count==1) l.add(m);
        }
        return  l;
    }

    /**
     * Copies each album's name, path, date, hidden flag, count, size and shown files onto a
     * folder-style group, keeping input order.
     */
    private static ArrayList<PictrueGroup> formatGroup(List<DMAlbumInfo> albumInfos){
        ArrayList<PictrueGroup> res=new ArrayList<>();
        for(DMAlbumInfo album:albumInfos){
            PictrueGroup folder = new PictrueGroup();
            folder.setDir(true);
            folder.setFolderName(album.mName);
            folder.setFolderPath(album.mPath);
            folder.mLastModify=album.mDate;
            folder.mHidden=album.mHidden;
            folder.setCount(album.mCount);
            folder.setFloderSize( album.mSize);

            folder.setPicGroup(album.mShowFiles);
            res.add(folder);
        }
        return res;
    }


}
