/*
 * Maps a file name, or a USB file from the libaums library, to a DMFileCategoryType by its
 * extension, with a directory check as the last resort. The two name-based methods run the same
 * chain: take the text after the last dot, lowercase and trim it, and test it against the static
 * extension tables in a fixed order: video, unsupported video, audio, book, software, archive,
 * picture. The first table that matches decides the result. If none matches, the entry is reported
 * as a directory only if it is one; otherwise the result is E_OTHER_CATEGORY. A separate lookup
 * turns a stored ordinal back into the enum.
 */
package com.zenribex.dmsdk.util;

import android.text.TextUtils;

import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.util.HashMap;

public class DMFileTypeUtil {	
	
    public static final int ICON_TAG_NORMAL = 1;
    public static final int ICON_TAG_BIG = 2;
	
	static String picture_category[] = {"png","jpeg","bmp","jpg","icon","jpe","gif","jpeg2000", "tif"};

	static String video_category[] = {"wmv","asf","asx","rm","rmvb","mpg","mpeg","mpe","3gp","mov","mp4",
			                          "m4v","avi","mkv","flv","f4v","vob","ts","xv","dat","m2ts", "tp", "swf"};
	
	static String unsupport_video_category[] = {};

	/**
	 * Only the keys matter; every value is the empty string, which is non-null, so get(...) !=
	 * null means the extension is listed. Keys are lowercase, and the callers lowercase the
	 * extension before the lookup.
	 */
	public static final HashMap<String,String> AudioExtendion = new HashMap<String, String>(){{
		put("mp3","");
		put("m4a","");
		put("wav","");
		put("awb","");
		put("flac","");
		put("mid","");
		put("midi","");
		put("xmf","");
		put("rtttl","");
		put("rtx","");
		put("ota","");
		put("wma","");
		put("ra","");
		put("mka","");
		put("m3u","");
		put("pls","");

		put("3ga","");
		put("a52","");
		put("adt","");
		put("aif","");
		put("aiff","");
		put("aob","");
		put("ape","");
		put("caf","");
		put("dts","");
		put("it","");
		put("m4b","");
		put("mlp","");
		put("mod","");
		put("mpa","");
		put("mp1","");
		put("mp2","");
		put("mpc","");
		put("mpga","");
		put("oga","");
		put("ogg","");
		put("oma","");
		put("opus","");
		put("ram","");
		put("rmi","");
		put("s3m","");
		put("spx","");
		put("tta","");
		put("voc","");
		put("vqf","");
		put("w64","");
		put("wv","");
		put("xa","");
		put("xm","");
		put("aac","");
	}};

	static String book_category[] = {"txt","pdf","doc","docx","xls","xlsx","ppt","pptx"};
	
	static String sofware_category[] = {"apk"};
	
	static String rar_category[] = {"zip","rar","7z","7zip","tar","gz"};	

	static String torrent_category[] = {"torrent"};
	
	static String exe_category[] = {"exe"};
	
	static String localvod_category[] = {"flv","mp4","3gp","rmvb","mkv","avi","mov","wmv","asf","f4v","m4v","rm", "xv"};
	
	/**
	 * Any index outside 0..values().length-1 falls back to E_OTHER_CATEGORY rather than throwing;
	 * for example -1 gives E_OTHER_CATEGORY.
	 */
	public static DMFileCategoryType getFileCategoryTypeByOrdinal(int pCategoryType) {
		DMFileCategoryType[] fileCategoryTypes = DMFileCategoryType.values();
		return pCategoryType < 0 || pCategoryType >= fileCategoryTypes.length ? DMFileCategoryType.E_OTHER_CATEGORY
                : fileCategoryTypes[pCategoryType];
	}

	/**
	 * A null name gives E_OTHER_CATEGORY without touching the file system. Because video is tested
	 * first, an extension listed in both the video table and a later table is classed as video.
	 */
	public static DMFileCategoryType getFileCategoryTypeByName(String file_name) {
		DMFileCategoryType fileCategoryType = DMFileCategoryType.E_OTHER_CATEGORY;

		if (file_name != null) {
			String dest_name;
			File file = null;
			// When there is no dot, lastIndexOf gives -1, so index is 0 and the whole name is used
			// as the extension. For "Movie.MKV", index is 6, giving "MKV", which becomes "mkv" and
			// is classed as video.
			int index = file_name.lastIndexOf(".") + 1;
			int i;

			dest_name = file_name.substring(index, file_name.length()).toLowerCase().trim();

            for (i = 0; i < video_category.length; i++) {
                if (dest_name.compareToIgnoreCase(video_category[i]) == 0) {
                    fileCategoryType = DMFileCategoryType.E_VIDEO_CATEGORY;
                    return fileCategoryType;
                }
            }

			for (i = 0; i < unsupport_video_category.length; i++) {
				if (dest_name.compareToIgnoreCase(unsupport_video_category[i]) == 0) {
					fileCategoryType = DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY;
					return fileCategoryType;
				}
			}

			if(AudioExtendion.get(dest_name) != null) {
				fileCategoryType = DMFileCategoryType.E_MUSIC_CATEGORY;
				return fileCategoryType;
			}

			for (i = 0; i < book_category.length; i++) {
				if (dest_name.compareToIgnoreCase(book_category[i]) == 0) {
					fileCategoryType = DMFileCategoryType.E_BOOK_CATEGORY;
					return fileCategoryType;
				}
			}

			for (i = 0; i < sofware_category.length; i++) {
				if (dest_name.compareToIgnoreCase(sofware_category[i]) == 0) {
					fileCategoryType = DMFileCategoryType.E_SOFTWARE_CATEGORY;
					return fileCategoryType;
				}
			}

			for (i = 0; i < rar_category.length; i++) {
				if (dest_name.compareToIgnoreCase(rar_category[i]) == 0) {
					fileCategoryType = DMFileCategoryType.E_ZIP_CATEGORY;
					return fileCategoryType;
				}
			}

			for (i = 0; i < picture_category.length; i++) {
				if (dest_name.compareToIgnoreCase(picture_category[i]) == 0) {
					fileCategoryType = DMFileCategoryType.E_PICTURE_CATEGORY;
					return fileCategoryType;
				}
			}
			
			// The file system is consulted only after no extension matched. So a directory named
			// "photos.jpg" is still classed as a picture.
			file = new File(file_name);
			if (file.exists() && file.isDirectory()) {
				fileCategoryType = DMFileCategoryType.E_XLDIR_CATEGORY;
			}
		}
		
       return fileCategoryType;
	}

	/**
	 * Same extension chain as getFileCategoryTypeByName, but directory status comes from
	 * UsbFile.isDirectory() instead of java.io.File.
	 */
	public static DMFileCategoryType getFileCategoryTypeByUsbFile(UsbFile usbfile) {
		DMFileCategoryType fileCategoryType = DMFileCategoryType.E_OTHER_CATEGORY;

		if (usbfile != null) {
			// An empty or null name is classed as a directory up front, before any extension test.
			if (TextUtils.isEmpty(usbfile.getName())) {
				fileCategoryType = DMFileCategoryType.E_XLDIR_CATEGORY;
			} else {
				String dest_name;
				int index = usbfile.getName().lastIndexOf(".") + 1;
				int i;

				dest_name = usbfile.getName()
						.substring(index, usbfile.getName().length()).toLowerCase()
						.trim();

                for (i = 0; i < video_category.length; i++) {
                    if (dest_name.compareToIgnoreCase(video_category[i]) == 0) {
                        fileCategoryType = DMFileCategoryType.E_VIDEO_CATEGORY;
                        return fileCategoryType;
                    }
                }

				for (i = 0; i < unsupport_video_category.length; i++) {
					if (dest_name.compareToIgnoreCase(unsupport_video_category[i]) == 0) {
						fileCategoryType = DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY;
						return fileCategoryType;
					}
				}

				if (AudioExtendion.get(dest_name) != null) {
					fileCategoryType = DMFileCategoryType.E_MUSIC_CATEGORY;
					return fileCategoryType;
				}

				for (i = 0; i < book_category.length; i++) {
					if (dest_name.compareToIgnoreCase(book_category[i]) == 0) {
						fileCategoryType = DMFileCategoryType.E_BOOK_CATEGORY;
						return fileCategoryType;
					}
				}

				for (i = 0; i < sofware_category.length; i++) {
					if (dest_name.compareToIgnoreCase(sofware_category[i]) == 0) {
						fileCategoryType = DMFileCategoryType.E_SOFTWARE_CATEGORY;
						return fileCategoryType;
					}
				}

				for (i = 0; i < rar_category.length; i++) {
					if (dest_name.compareToIgnoreCase(rar_category[i]) == 0) {
						fileCategoryType = DMFileCategoryType.E_ZIP_CATEGORY;
						return fileCategoryType;
					}
				}

				for (i = 0; i < picture_category.length; i++) {
					if (dest_name.compareToIgnoreCase(picture_category[i]) == 0) {
						fileCategoryType = DMFileCategoryType.E_PICTURE_CATEGORY;
						return fileCategoryType;
					}
				}

				// This is reached only when no extension table matched.
				if (usbfile.isDirectory()) {
					fileCategoryType = DMFileCategoryType.E_XLDIR_CATEGORY;
				}
			}
		}

		return fileCategoryType;
	}
}
