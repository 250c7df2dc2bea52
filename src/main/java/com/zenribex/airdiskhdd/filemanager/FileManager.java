package com.zenribex.airdiskhdd.filemanager;

import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.util.List;

/**
 * Selection helpers for file lists. The "up" row of a folder list (E_XLFILE_UPPER) is never
 * selected.
 */
public class FileManager {
    /**
     * Marks every entry selected and, when selected is not null, adds the entries to it.
     */
    public static void selectAll(List<? extends DMFile> list, List<DMFile> selected) {
        if (list == null) {
            return;
        }
        for (DMFile file : list) {
            if (file.mType == DMFileCategoryType.E_XLFILE_UPPER) {
                continue;
            }
            file.selected = true;
            if (selected != null && !selected.contains(file)) {
                selected.add(file);
            }
        }
    }

    public static void unselectAll(List<? extends DMFile> list) {
        if (list == null) {
            return;
        }
        for (DMFile file : list) {
            file.selected = false;
        }
    }
}
