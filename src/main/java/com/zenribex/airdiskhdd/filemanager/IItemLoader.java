/*
 * Contract for loading a list of DMFile items given a Handler and an untyped extra argument.
 * Extending Serializable lets implementations be serialized.
 */
package com.zenribex.airdiskhdd.filemanager;

import android.os.Handler;

import com.zenribex.airdiskhdd.utils.HandlerUtil;
import com.zenribex.dmsdk.model.DMFile;

import java.io.Serializable;
import java.util.List;

public interface IItemLoader extends Serializable {

    /**
     * As an interface field this is static and final, so the id is generated once and shared by
     * every implementation.
     */
    int MSG_LOAD_ITEM_COMPLETE = HandlerUtil.generateId();

    List<DMFile> loadItems(Handler handler, Object extra);

}
