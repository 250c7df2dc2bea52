/*
 * File-list operations: switch display mode, read or change the selection of DMFile items, remove
 * items, reload.
 */
package com.zenribex.airdiskhdd.view;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

public interface IFileExplorer {
    public void switchMode(int mode);
    public List<DMFile> getSelectedFiles();
    public void selectAll();
    public void unselectAll();
    public void removeItems(List<DMFile> ss, int direction);
    public void reloadItems();
}
