/*
 * Event holding only the folder path passed to its constructor.
 */
package com.zenribex.airdiskhdd.event;

public class SearchEndEvent {

    public SearchEndEvent(String folderPath) {
        this.folderPath = folderPath;
    }

    public String folderPath;
}
