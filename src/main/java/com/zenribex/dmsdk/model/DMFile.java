/*
 * Describes one file or directory entry: size, modification time, name, path, category, storage
 * location and hidden flag. It extends SelectableItem, from which it uses the selected flag and
 * mSortBy. Each constructor fills a different subset of the fields, and getType derives the
 * category from the path when it is first requested. compareTo orders entries by mSortBy and uses
 * comp for names. equals and hashCode identify an entry by its path plus location when a path is
 * set.
 */
package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.util.DMFileTypeUtil;
import com.github.mjdev.libaums.fs.UsbFile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DMFile extends SelectableItem {

	public long mSize;

	/**
	 * Modification time in milliseconds, as handed to java.util.Date; zero or less means unknown.
	 */
	public long mLastModify;

	public boolean isDir;

	public String mName;

	public String mPath;

	/**
	 * May stay null until getType derives it from mPath.
	 */
	public DMFileCategoryType mType;

	/**
	 * Location codes for mLocation; the location takes part in hashCode and equals.
	 */
	public static final int LOCATION_LOCAL = 0;
	public static final int LOCATION_UDISK = 1;
	public static final int LOCATION_DROPBOX = 2;

	public int mLocation = LOCATION_LOCAL;
	public UsbFile mUsbFile = null;
	public boolean mHidden;

	public DMFile() {
	}
	
	/**
	 * Copies size, time, directory flag, name, path, category and location; mHidden and mUsbFile
	 * keep their defaults.
	 */
	public DMFile(DMFile dmFile) {
		mSize = dmFile.getSize();
		mLastModify = dmFile.mLastModify;
		isDir = dmFile.isDir;
		mName = dmFile.getName();
		mPath = dmFile.mPath;
		mType = dmFile.mType;
		mLocation = dmFile.mLocation;
	}

	/**
	 * Takes the directory and hidden flags as ints, where any value above zero means true: 1 gives
	 * true, while 0 or -1 gives false.
	 */
	public DMFile(String name, String path, int isDir, int isHidden, long size, long lastModify) {
		this.mSize = size;
		this.mLastModify = lastModify;
		this.isDir = isDir > 0;
		this.mHidden = isHidden > 0;
		this.mName = name;
		this.mPath = path;
	}

	public DMFile(String name, String path, boolean isDir, long size, long lastModify, DMFileCategoryType type) {
		this.mSize = size;
		this.mLastModify = lastModify;
		this.isDir = isDir;
		this.mName = name;
		this.mPath = path;
		this.mType = type;
	}

	public DMFile(String name, String path, boolean isDir, long size, long lastModify, DMFileCategoryType type,
			int location) {
		this.mSize = size;
		this.mLastModify = lastModify;
		this.isDir = isDir;
		this.mName = name;
		this.mPath = path;
		this.mType = type;
		this.mLocation = location;
	}

	/**
	 * Also sets the selected flag inherited from SelectableItem.
	 */
	public DMFile(String name, String path, boolean isDir, long size, long lastModify, DMFileCategoryType type, int location, boolean isSelected) {
		this.mSize = size;
		this.mLastModify = lastModify;
		this.isDir = isDir;
		this.mName = name;
		this.mPath = path;
		this.mType = type;
		this.mLocation = location;
		this.selected = isSelected;
	}

	public DMFile(String name, String path, boolean isDir, boolean isHidden, long size, long lastModify) {
		this.mSize = size;
		this.mLastModify = lastModify;
		this.isDir = isDir;
		this.mHidden = isHidden;
		this.mName = name;
		this.mPath = path;
	}


	public long getSize() {
		return mSize;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	public long getLastModify() {
		return mLastModify;
	}

	public void setLastModify(long lastModify) {
		this.mLastModify = lastModify;
	}

	public boolean isDir() {
		return isDir;
	}

	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public synchronized String getLastModified() {
		return getLastModified("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Builds a new SimpleDateFormat on each call, using the default locale and time zone; a time
	 * of zero or less returns "--" instead of a 1970 date.
	 */
	public synchronized String getLastModified(String format) {
		if (mLastModify <= 0) {
			return "--";
		}
		SimpleDateFormat mDataFormater = new SimpleDateFormat(format);
		return mDataFormater.format(new Date(mLastModify));
	}

	/**
	 * Picks the category by its position in values(); an index outside 0..length-1, such as -1,
	 * falls back to E_OTHER_CATEGORY.
	 */
	public void setType(int type) {
		DMFileCategoryType[] categorys = DMFileCategoryType.values();
		if (type >= 0 && type < categorys.length) {
			mType = categorys[type];
		} else {
			mType = DMFileCategoryType.E_OTHER_CATEGORY;
		}
	}


	public DMFileCategoryType getType() {
		// Derives the category from the full path on the first call and caches it; later calls
		// reuse the cached value.
		if (mType == null) {
			mType = DMFileTypeUtil.getFileCategoryTypeByName(mPath);
		}
		return mType;
	}

	/**
	 * Returns the path up to and including the last slash, ignoring one trailing slash.
	 * "/a/b/c.txt" gives "/a/b/", "/a/b/" gives "/a/", and a path with no slash gives null.
	 */
	public String getParent() {
		String parent = null;
		int pos;
		if(this.mPath.endsWith("/")){
			pos = this.mPath.substring(0,this.mPath.length() - 1).lastIndexOf("/");
		}else {
			pos = this.mPath.lastIndexOf("/");
		}

		if (pos == -1) {
			return parent;
		}
		parent = this.mPath.substring(0, pos + 1);
		return parent;
	}


	public String getParentName() {
		String parent = getParent();
		if (parent == null) {
			return null;
		}
		// split drops trailing empty strings, so "/a/b/" gives "", "a", "b" and the result is "b".
		// A parent of "/" splits into an empty array, so "/" itself is returned.
		final String[] split = parent.split("/");
		if(split!=null&&split.length>0) {
			parent = split[split.length - 1];
		}
		return parent;
	}

	/**
	 * Name modes compare lower-cased names through comp, treating a null name as empty, and break
	 * ties by time. Time modes compare only mLastModify. Any other mSortBy value returns 0.
	 */
	@Override
	public int compareTo(DMFile another) {
		int ret = 0;
		switch (mSortBy) {
		case SORT_BY_NAME_ASC:
			String lhs = this.getName();
			if (lhs == null) {
				lhs = "";
			} else {
				lhs = lhs.toLowerCase();
			}
			String rhs = another.getName();
			if (rhs == null) {
				rhs = "";
			} else {
				rhs = rhs.toLowerCase();
			}
			ret = comp(lhs, rhs);
			if (ret == 0) {
				// With equal names in ascending order, the newer entry comes first.
				ret = Long.compare(another.getLastModify(), this.getLastModify());
			}
			break;

		case SORT_BY_NAME_DES:
			lhs = this.getName();
			if (lhs == null) {
				lhs = "";
			} else {
				lhs = lhs.toLowerCase();
			}
			rhs = another.getName();
			if (rhs == null) {
				rhs = "";
			} else {
				rhs = rhs.toLowerCase();
			}
			ret = comp(rhs, lhs);
			if (ret == 0) {
				// With equal names in descending order, the older entry comes first.
				ret = Long.compare(this.getLastModify(), another.getLastModify());
			}
			break;
		case SORT_BY_TIME_ASC:
			ret = Long.compare(this.getLastModify(), another.getLastModify());
			break;
		case SORT_BY_TIME_DES:
			ret = Long.compare(another.getLastModify(), this.getLastModify());
			break;
		}

		return ret;
	}

	/**
	 * Returns at the first differing char. Chars in 0x4E00..0x9FBB sort before chars outside it,
	 * so 'a' against 0x4E00 returns 1. Two chars in the same group compare by code. If no char
	 * differs, the shorter string sorts first, so "ab" against "abc" gives -1.
	 */
	private int comp(String lhs, String rhs) {
		char[] chars1 = lhs.toCharArray();
		char[] chars2 = rhs.toCharArray();
		int min = Math.min(chars1.length, chars2.length);
		for (int index = 0; index < min; index++) {
			char c1 = chars1[index];
			char c2 = chars2[index];
			if (c1 != c2) {
				if ((c1 >= 0x4E00) && (c1 <= 0x9FBB) && (c2 >= 0x4E00) && (c2 <= 0x9FBB)) {
					return (c1 - c2);
				} else if ((c1 >= 0x4E00) && (c1 <= 0x9FBB) && (c2 < 0x4E00 || c2 > 0x9FBB)) {
					return -1;
				} else if ((c1 >= 0x4E00) && (c1 <= 0x9FBB) || (c2 < 0x4E00 || c2 > 0x9FBB)) {
					return (c1 - c2);
				} else {
					return 1;
				}
			}
		}
		return (chars1.length - chars2.length);
	}

	@Override
	public int hashCode() {
		// Adds location times 37 to the path hash, so one path at two locations usually hashes
		// apart. Without a path it uses the superclass hash, in line with equals.
		return mPath != null ? mPath.hashCode() + mLocation * 37 : super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() == obj.getClass()) {
			DMFile other = ((DMFile) obj);
			// If either path is null, the superclass decides equality. Otherwise path and location
			// must both match, so one path at LOCATION_LOCAL and at LOCATION_UDISK gives two
			// unequal entries.
			if (this.mPath == null || other.mPath == null) {
				return super.equals(obj);
			} else {
				return other.mPath.equals(this.mPath) && other.mLocation == this.mLocation;
			}
		}
		return false;
	}

}
