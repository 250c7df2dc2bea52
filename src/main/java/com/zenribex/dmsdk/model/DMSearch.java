/*
 * Describes one file search: a root path, the text to match, and a listener that gets the list of
 * found DMFile entries when the search ends. The constructor assigns an id from
 * DMSDKUtils.generateUid(), which replaces the -1 default, so every constructed search carries
 * whatever id that call returned.
 */
package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.util.DMSDKUtils;

import java.util.List;

/**
 * 
 * @brief 文件搜索
 */
public class DMSearch {

	/** 搜索UID */
	private int uid = -1;
	/** 搜索路径 */
	private String path;
	/** 搜索文件命名 */
	private String searchText;
	private OnSearchListener listener;

	public DMSearch(String path, String searchText, OnSearchListener listener) {
		this.uid = DMSDKUtils.generateUid();
		this.path = path;
		this.searchText = searchText;
		this.listener = listener;
	}


	public int getUid()
    {
        return uid;
    }

    /**
     * Overwrites the id chosen in the constructor; nothing here checks it against other searches.
     */
    public void setUid(int uid)
    {
        this.uid = uid;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getSearchText()
    {
        return searchText;
    }

    public void setSearchText(String searchText)
    {
        this.searchText = searchText;
    }

    public OnSearchListener getSearchListener() {
    	return listener;
    }
    
    public void setSearchListener(OnSearchListener listener) {
    	this.listener = listener;
    }
    
	/**
	 * 
	 * @brief 文件搜索监听器
	 *
	 */
	public interface OnSearchListener {
		/**
		 * 文件搜索结束時通知监听器进行处理
		 * @param foundFiles 搜索结果存储到List
		 * 
		 */
		public  void onFileSearched(List<DMFile> foundFiles);
	}

}
