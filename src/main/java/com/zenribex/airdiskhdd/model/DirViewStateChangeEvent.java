package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * A file view changed its mode (EditState) or selection; path is its current folder.
 */
public class DirViewStateChangeEvent {
    public int state;
    public String path;
    public List<DMFile> selectedList;

    public DirViewStateChangeEvent(int state, String path, List<DMFile> selectedList) {
        this.state = state;
        this.path = path;
        this.selectedList = selectedList;
    }
}
