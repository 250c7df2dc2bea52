/*
 * Request holding a destination path and the source files to act on. Each file is given by its
 * path, an int directory flag, fs_id and total size.
 */
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMBaidu extends Request {

    private String desPath;
    private List<DMBaiduFile> srcFiles;

    public DMBaidu() {
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getSrcFiles.
     */
    public DMBaidu(String desPath, List<DMBaiduFile> srcFiles) {
        this.desPath = desPath;
        this.srcFiles = srcFiles;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public List<DMBaiduFile> getSrcFiles() {
        return srcFiles;
    }

    public void setSrcFiles(List<DMBaiduFile> srcFiles) {
        this.srcFiles = srcFiles;
    }

    /**
     * Non-static inner class: each DMBaiduFile holds a reference to an enclosing DMBaidu and must
     * be created as outer.new DMBaiduFile().
     */
    public class DMBaiduFile {
        private String path;

        private int is_dir;

        private long fs_id;

        private long total_size;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getIs_dir() {
            return is_dir;
        }

        /**
         * Casts with no range check: 1 gives the char with code 1, not '1', and a value above
         * 65535 keeps only its low 16 bits.
         */
        public char getChar_Is_dir() {
            return (char) is_dir;
        }

        public void setIs_dir(int is_dir) {
            this.is_dir = is_dir;
        }

        public long getFs_id() {
            return fs_id;
        }

        public void setFs_id(long fs_id) {
            this.fs_id = fs_id;
        }

        public long getTotal_size() {
            return total_size;
        }

        public void setTotal_size(long total_size) {
            this.total_size = total_size;
        }
    }
}
