package com.bumptech.glide.load.resource.bitmap;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Extracts the JPEG thumbnail embedded in EXIF data by reading a stream forward only, without
 * seeking, so every section must appear in the order it is parsed.
 */
public class ThumbnailImageJPEG {

    private static final String TAG = "ThumbnailImageJPEG";
    /**
     * Scratch buffer size per call. Every header read and every skip must fit in it.
     */
    private static final int INITBUFFERSIZE = 65025;
    public static double imageScaleValue = 0.0;

    /**
     * Returns null when the URL cannot be opened. The returned stream is not closed here.
     */
    public static InputStream getInputStream(URL myFileUrl) {
        InputStream mInputStream = null;
        try {
            mInputStream = myFileUrl.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mInputStream;
    }

    /**
     * Returns null when the file cannot be opened. The returned stream is not closed here.
     */
    public static InputStream getInputStream(File file) {
        InputStream mInputStream = null;
        try {
            mInputStream = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mInputStream;
    }

    public static byte[] getJPEGThrmbnailImage(File file) {
        InputStream mInputStream = getInputStream(file);
        return getJPEGThrmbnailImage(mInputStream);
    }

    public static byte[] getJPEGThrmbnailImage(URL url) {
        InputStream mInputStream = getInputStream(url);
        return getJPEGThrmbnailImage(mInputStream);
    }

    /**
     * Returns null when the stream is null, is not a JPEG, has no Exif APP segment, or holds no
     * usable thumbnail. A non-null stream is closed on every path.
     */
    public static byte[] getJPEGThrmbnailImage(InputStream mInputStream) {
        byte[] mAPPBuffer;
        byte[] mBuffer = new byte[INITBUFFERSIZE];

        if (null == mInputStream) {
            mAPPBuffer = null;
        } else {
            // start check ...
            if (0 != checkSOI(mInputStream, mBuffer)) {
                if (null != mInputStream) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mAPPBuffer = null;
            } else if (0 != findAppX(mInputStream, mBuffer)) {
                if (null != mInputStream) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mAPPBuffer = null;
            } else {
                mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);
                if (null == mAPPBuffer) {
                    if (null != mInputStream) {
                        try {
                            mInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    mAPPBuffer = null;
                } else if (null != mInputStream) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mAPPBuffer;
    }

    /**
     * Behaves like getJPEGThrmbnailImage(File), except the file is opened here and a missing file
     * returns null at once.
     */
    public static byte[] getFileJPEGThrmbnailImage(File myFile) {

        InputStream mInputStream;
        byte[] mAPPBuffer;
        byte[] mBuffer = new byte[INITBUFFERSIZE];

        try {
            mInputStream = new FileInputStream(myFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // start check ...
        if (0 != checkSOI(mInputStream, mBuffer)) {
            if (null != mInputStream) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mAPPBuffer = null;
        } else if (0 != findAppX(mInputStream, mBuffer)) {
            if (null != mInputStream) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mAPPBuffer = null;
        } else {
            mAPPBuffer = getThumbnailImageInAPPx(mInputStream, mBuffer);
            if (null == mAPPBuffer) {
                if (null != mInputStream) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mAPPBuffer = null;
            } else if (null != mInputStream) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mAPPBuffer;
    }

    private static int checkSOI(InputStream mInputStream, byte[] mBuffer) {
        // check parameters
        if ((null == mInputStream) || (null == mBuffer)) {
            return -1;
        }
        // attempt to read data
        if (!readLengthData(mInputStream, mBuffer, 0, 2)) {
            return -2;
        } else {// check if SOI exists
            // A JPEG stream begins with FF D8. Return codes are 0 on success and negative on
            // failure, and callers only compare them with 0.
            if (((mBuffer[0] & 0xFF) != 0xFF) || ((mBuffer[1] & 0xFF) != 0xD8)) {
                return -3;
            }
        }
        return 0;
    }

    /**
     * Expects the stream just after SOI. Walks marker segments until an APP segment carrying the
     * Exif identifier is found. Returns 0 with the stream at the TIFF header, or a negative code
     * on a bad marker, a short read or a segment length below 8.
     */
    private static int findAppX(InputStream mInputStream, byte[] mBuffer) {
        // check parameters
        if ((null == mInputStream) || (null == mBuffer)) {
            return -1;
        }

        // read data
        if (!readLengthData(mInputStream, mBuffer, 0, 2)) {
            return -2;
        } else {// check validation of APPx
            // Only the top three bits of the second byte are tested, so every value from 0xE0 to
            // 0xFF passes.
            if (((mBuffer[0] & 0xFF) != 0xFF) || ((mBuffer[1] & 0xFF) & 0xE0) != 0xE0) {
                return -8;
            }
        }

        // whether APPx contains high resolution picture EXIF information
        if (!readLengthData(mInputStream, mBuffer, 0, 8)) {
            return -4;
        } else {// check if Exif contained in app1
            // The segment length is big-endian and counts its own two bytes. After the 6
            // identifier bytes already read, length - 8 bytes remain, so a length of 16 skips 8
            // more bytes.
            int _APP1_Length = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
            if (_APP1_Length < 8) {
                return -5;
            }

            // The six bytes must be "Exif" followed by two zero bytes. On a match the stream is
            // left at the TIFF header, which getThumbnailImageInAPPx reads next.
            if (((mBuffer[2] & 0xFF) == 0x45) && ((mBuffer[3] & 0xFF) == 0x78)
                    && ((mBuffer[4] & 0xFF) == 0x69) && ((mBuffer[5] & 0xFF) == 0x66)
                    && ((mBuffer[6] & 0xFF) == 0x00) && ((mBuffer[7] & 0xFF) == 0x00)) {
                return 0;
            } else {
                // Not Exif: the rest of this segment is skipped and the next marker is tested.
                // Each non-Exif segment adds one level of recursion.
                if (!readLengthData(mInputStream, mBuffer, 0, _APP1_Length - 8)) {
                    return -6;
                } else {
                    return findAppX(mInputStream, mBuffer);
                }
            }
        }
    }

    /**
     * Parses the TIFF header, IFD0, the optional Exif sub-IFD and IFD1 strictly forward, then
     * reads the embedded JPEG thumbnail. The stream must be at the TIFF header, as findAppX leaves
     * it, and is not closed here. Returns null on any malformed or truncated data.
     */
    private static byte[] getThumbnailImageInAPPx(InputStream mInputStream, byte[] mBuffer) {
        // local variables for EXIF
        boolean ByteOrder = false;
        byte[] ThumbImageBuffer;
        // imageScaleValue is static and reset at the start of every parse, so it only reflects the
        // most recent call.
        imageScaleValue = 0.0;

        // check parameters
        if ((null == mInputStream) || (null == mBuffer)) {
            ThumbImageBuffer = null;
        } else {
            // process TIFF header contained in the APP1
            int num = 0;
            // num counts bytes read since the start of the TIFF header, because every offset
            // stored in the TIFF structure is relative to that point. The stream only moves
            // forward, so each skip is "target offset - num". ByteOrder, set below, is true for
            // "MM" (big-endian) and false for "II" (little-endian). Every multi-byte value after
            // it is built in that order.
            if (!readLengthData(mInputStream, mBuffer, 0, 8)) {
                ThumbImageBuffer = null;
            } else {
                // we should skip tag id code, app1_len, ExifID, and 2 '0'
                // characters.

                num += 8;
                // the 8th and 9th bytes ---- byte order
                if (((mBuffer[0] & 0xFF) == 0x49) && ((mBuffer[1] & 0xFF) == 0x49)) {// Intel
                    // alignment,
                    // align
                    // from
                    // LSB
                    // to
                    // MSB
                    ByteOrder = false;
                } else if (((mBuffer[0] & 0xFF) == 0x4D) && ((mBuffer[1] & 0xFF) == 0x4D)) {// Motorola
                    // alignment,
                    // align
                    // from
                    // MSB
                    // to
                    // LSB
                    ByteOrder = true;
                } else {// align error
                    return null;
                }

                // tag value ---- 0x002A
                // 2 bytes after byte order identification
                // then the next 4 bytes gives the offset from the DIGF. record
                // to the 0th IDF of the current "TIFF"
                int _0th_IFD_Offset;
                // Bytes 2..3 hold the 0x002A marker and are not checked. Bytes 4..7 are the 32-bit
                // offset of IFD0.
                if (ByteOrder) {
                    _0th_IFD_Offset = ((mBuffer[4] & 0xFF) << 24) + ((mBuffer[5] & 0xFF) << 16)
                            + ((mBuffer[6] & 0xFF) << 8) + (mBuffer[7] & 0xFF);
                } else {
                    _0th_IFD_Offset = ((mBuffer[7] & 0xFF) << 24) + ((mBuffer[6] & 0xFF) << 16)
                            + ((mBuffer[5] & 0xFF) << 8) + (mBuffer[4] & 0xFF);
                }

                // there are two cases
                // (1) _0th_IFD_Offset = 8: normal case
                // (2) _0th_IFD_Offset > 8
                if (_0th_IFD_Offset == 8) {// the normal situation;

                } else if (_0th_IFD_Offset > 8) {
                    // skip ( bios header offset byte[8] ~ offset )
                    if (!readLengthData(mInputStream, mBuffer, 0, _0th_IFD_Offset - 8)) {
                        return null;
                    } else {
                        num += _0th_IFD_Offset - 8;
                    }
                }

                // read number of IFD
                int _0th_IFD_Count;
                if (readLengthData(mInputStream, mBuffer, 0, 2)) {
                    num += 2;
                    if (ByteOrder) {
                        _0th_IFD_Count = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
                    } else {
                        _0th_IFD_Count = ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
                    }
                } else {
                    return null;
                }
                // offset to 0th IFD
                // opserve 0th IFD
                int _child_IFD_Count = 0;
                int temp;
                for (temp = 0; temp < _0th_IFD_Count; temp++) {
                    // Each IFD entry is 12 bytes: tag (2), type (2), count (4), and value or
                    // offset (4), so the value field starts at byte 8. Only bytes 8..9 of it are
                    // read, except the big-endian sub-IFD pointer, which is read as all four
                    // bytes. Tag 0x8769 points to the Exif sub-IFD, and the value taken from it is
                    // used as that IFD's offset, not as a count.
                    if (!readLengthData(mInputStream, mBuffer, 0, 12)) {
                        return null;
                    } else {
                        num += 12;
                        if (ByteOrder) {
                            if (((mBuffer[0] & 0xFF) == 0x01) && ((mBuffer[1] & 0xFF) == 0x12)) {// Orientation
                                // The orientation read here is not kept. Only
                                // getThumbnailImageInAPPxWithRotation returns it.
                                int mOrientation = ((mBuffer[8] & 0xFF) << 8) + (mBuffer[9] & 0xFF);
                            } else if (((mBuffer[0] & 0xFF) == 0x87)
                                    && ((mBuffer[1] & 0xFF) == 0x69)) {// child
                                // IFD,
                                // high
                                // resolution
                                // picture
                                // exif
                                // tag
                                // 0x8769
                                _child_IFD_Count = ((mBuffer[8] & 0xFF) << 24) + ((mBuffer[9] & 0xFF) << 16)
                                        + ((mBuffer[10] & 0xFF) << 8) + (mBuffer[11] & 0xFF);
                            } else {// opserve next, do nothing
                            }
                        } else {
                            if (((mBuffer[0] & 0xFF) == 0x12) && ((mBuffer[1] & 0xFF) == 0x01)) {// Orientation
                                int mOrientation = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                            } else if (((mBuffer[0] & 0xFF) == 0x69)
                                    && ((mBuffer[1] & 0xFF) == 0x87)) {// child
                                // IFD,
                                // high
                                // resolution
                                // picture
                                // exif
                                // tag
                                // 0x8769
                                _child_IFD_Count = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                            } else {// opserve next, do nothing
                            }
                        }
                    }
                }

                // read address of next IFD ---- 1st IFD, thumbnail image ifd
                int _1th_IFD_Offset;
                // The 4 bytes after the last IFD0 entry give the offset of IFD1, which holds the
                // thumbnail tags. An offset of 0 means there is no IFD1 and so no thumbnail.
                if (!readLengthData(mInputStream, mBuffer, 0, 4)) {
                    return null;
                } else {
                    num += 4;
                    if (ByteOrder) {
                        _1th_IFD_Offset = ((mBuffer[0] & 0xFF) << 24)
                                + ((mBuffer[1] & 0xFF) << 16) + ((mBuffer[2] & 0xFF) << 8)
                                + (mBuffer[3] & 0xFF);
                    } else {
                        _1th_IFD_Offset = ((mBuffer[3] & 0xFF) << 24)
                                + ((mBuffer[2] & 0xFF) << 16) + ((mBuffer[1] & 0xFF) << 8)
                                + (mBuffer[0] & 0xFF);
                    }
                    // if 1st IFD == 0, that denotes, no IFD exists anymore.
                    if (_1th_IFD_Offset == 0) {
                        return null;
                    }
                }

                // opserve child ifd under 0th ifd
                if (_child_IFD_Count != 0) {// do handle here
                    // local variables to store image property
                    int jpegThumbnailWindth = 0;
                    int jpegThumbnailHeight = 0;

                    // The Exif sub-IFD is read before IFD1 because the stream cannot go back. If
                    // its offset is behind num, this read fails and null is returned. If it lies
                    // after IFD1, the later skip to IFD1 goes negative and the parse also returns
                    // null.
                    if (!readLengthData(mInputStream, mBuffer, 0,
                            _child_IFD_Count - num)) {
                        return null;
                    } else {
                        num += _child_IFD_Count - num;
                    }

                    // read number of IFD
                    int _child_IFD_num = 0;
                    if (readLengthData(mInputStream, mBuffer, 0, 2)) {
                        num += 2;// move file pointer with 2 bytes
                        if (ByteOrder) {
                            _child_IFD_num = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
                        } else {
                            _child_IFD_num = ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
                        }
                    } else {
                        return null;
                    }
                    // traverse each 12 bytes IFD field
                    for (temp = 0; temp < _child_IFD_num; temp++) {
                        if (!readLengthData(mInputStream, mBuffer, 0, 12)) {
                            return null;
                        } else {
                            num += 12;
                            if (ByteOrder) {// Motorola alignment
                                if (((mBuffer[0] & 0xFF) == 0xa0) && ((mBuffer[1] & 0xFF) == 0x02)) {
                                    // property id of "pixel_x_dimension" ,
                                    // attribute id denoted as 0xa002
                                    jpegThumbnailWindth = ((mBuffer[8] & 0xFF) << 8) + (mBuffer[9] & 0xFF);
                                } else if (((mBuffer[0] & 0xFF) == 0xa0) && ((mBuffer[1] & 0xFF) == 0x03)) {
                                    // property id of "pixel_y_dimension" ,
                                    // attribute id denoted as 0xa003
                                    jpegThumbnailHeight = ((mBuffer[8] & 0xFF) << 8) + (mBuffer[9] & 0xFF);
                                }
                            } else {// Intel alignment
                                if (((mBuffer[0] & 0xFF) == 0x02) && ((mBuffer[1] & 0xFF) == 0xa0)) {
                                    jpegThumbnailWindth = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                                } else if (((mBuffer[0] & 0xFF) == 0x03) && ((mBuffer[1] & 0xFF) == 0xa0)) {
                                    jpegThumbnailHeight = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                                }
                            }
                            // Ratio of the shorter to the longer side from the pixel dimension
                            // tags, so 4000 by 3000 gives 0.75. It stays 0.0 if either tag is
                            // missing or zero.
                            if (jpegThumbnailWindth != 0 && jpegThumbnailHeight != 0) {
                                imageScaleValue = Math.min(jpegThumbnailWindth,
                                        jpegThumbnailHeight) * 1.0
                                        / (Math.max(jpegThumbnailWindth, jpegThumbnailHeight) * 1.0);
                            }
                        }
                    }
                }

                // in the end, we should take the thumbnail data
                // read data to just before 1st ifd
                if (!readLengthData(mInputStream, mBuffer, 0, _1th_IFD_Offset - num)) {
                    return null;
                } else {
                    num += _1th_IFD_Offset - num;
                }

                // read number of field under 1th ifd
                int _1th_IFD_num;
                if (readLengthData(mInputStream, mBuffer, 0, 2)) {
                    num += 2;
                    if (ByteOrder) {
                        _1th_IFD_num = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
                    } else {
                        _1th_IFD_num = ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
                    }
                } else {
                    return null;
                }
                // traverse ifd
                int JPEGInterchangeFormatOffset = 0;
                int JPEGInterchangeFormatLength = 0;
                for (temp = 0; temp < _1th_IFD_num; temp++) {
                    if (!readLengthData(mInputStream, mBuffer, 0, 12)) {
                        return null;
                    } else {
                        num += 12;
                        if (ByteOrder) {
                            // Tags 0x0201 and 0x0202 give the thumbnail's start offset and byte
                            // length as 32-bit values in bytes 8..11.
                            if (((mBuffer[0] & 0xFF) == 0x02) && ((mBuffer[1] & 0xFF) == 0x01)) {// JPEGInterchangeFormat
                                JPEGInterchangeFormatOffset = ((mBuffer[8] & 0xFF) << 24)
                                        + ((mBuffer[9] & 0xFF) << 16)
                                        + ((mBuffer[10] & 0xFF) << 8) + (mBuffer[11] & 0xFF);
                            } else if (((mBuffer[0] & 0xFF) == 0x02)
                                    && ((mBuffer[1] & 0xFF) == 0x02)) {// JPEGInterchangeFormatLength
                                JPEGInterchangeFormatLength = ((mBuffer[8] & 0xFF) << 24)
                                        + ((mBuffer[9] & 0xFF) << 16)
                                        + ((mBuffer[10] & 0xFF) << 8) + (mBuffer[11] & 0xFF);
                            } else {
                            }
                        } else {
                            if (((mBuffer[0] & 0xFF) == 0x01) && ((mBuffer[1] & 0xFF) == 0x02)) {// JPEGInterchangeFormat
                                JPEGInterchangeFormatOffset = ((mBuffer[11] & 0xFF) << 24)
                                        + ((mBuffer[10] & 0xFF) << 16)
                                        + ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                            } else if (((mBuffer[0] & 0xFF) == 0x02)
                                    && ((mBuffer[1] & 0xFF) == 0x02)) {// JPEGInterchangeFormatLength
                                JPEGInterchangeFormatLength = ((mBuffer[11] & 0xFF) << 24)
                                        + ((mBuffer[10] & 0xFF) << 16)
                                        + ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                            } else {
                            }
                        }
                    }
                }
                // Both tags are required, since without them there is no thumbnail position or
                // size to read.
                if (JPEGInterchangeFormatOffset == 0 || JPEGInterchangeFormatLength == 0) {// both
                    // of
                    // them
                    // can't
                    // be
                    // 0
                    return null;
                }
                // read the thumbnail
                // we've achieved the thumbnail's width and length
                // and its start offset
                // just read data beyond the exif info
                if (JPEGInterchangeFormatLength < 2 || JPEGInterchangeFormatOffset < num) {
                    return null;
                }
                // The gap plus the thumbnail must stay below 65535, the most one APP1 segment can
                // hold with its 16-bit length. The long cast keeps the sum from overflowing int
                // when both values are large.
                if (((long) JPEGInterchangeFormatOffset - num + JPEGInterchangeFormatLength) >= 65535) {
                    return null;
                }

                if (!readLengthData(mInputStream, mBuffer, 0, JPEGInterchangeFormatOffset - num)) {
                    return null;
                } else {
                    ThumbImageBuffer = new byte[JPEGInterchangeFormatLength];
                    int mRead = 0;
                    // read may return fewer bytes than asked, so this loops. A result of 0 or -1
                    // stops it, and the length check below rejects the short buffer.
                    while (mRead < JPEGInterchangeFormatLength) {
                        int mReadLen;
                        try {
                            mReadLen = mInputStream.read(ThumbImageBuffer, mRead,
                                    JPEGInterchangeFormatLength - mRead);
                            if (mReadLen <= 0) {
                                break;
                            }
                            mRead += mReadLen;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                    // verify thumbnail picture
                    if (mRead != JPEGInterchangeFormatLength) {
                        return null;
                    } else if (((ThumbImageBuffer[0] & 0xFF) != 0xFF)
                            || ((ThumbImageBuffer[1] & 0xFF) != 0xD8)) {
                        return null;
                    } else {// well, all this is for verifying the EXIF version
                        // and 1st IFD existence
                        // you may also parse the 1st IFD to make sure that
                        // whether it is the thumbnail's IFD
                        // but that is not essential
                    }
                }
            }
        }
        return ThumbImageBuffer;
    }

    /**
     * Same forward walk as getThumbnailImageInAPPx, but the IFD0 orientation is kept and returned
     * in degrees with the thumbnail. Returns null on any failure and does not close the stream.
     */
    private static Pair<byte[], Integer> getThumbnailImageInAPPxWithRotation(InputStream mInputStream, byte[] mBuffer) {
        // local variables for EXIF
        boolean ByteOrder = false;
        byte[] ThumbImageBuffer;
        imageScaleValue = 0.0;

        // check parameters
        if ((null == mInputStream) || (null == mBuffer)) {
            return null;
        }

        // process TIFF header contained in the APP1
        int num = 0;
        if (!readLengthData(mInputStream, mBuffer, 0, 8)) {
            return null;
        }

        // we should skip tag id code, app1_len, ExifID, and 2 '0' characters.

        num += 8;
        // the 8th and 9th bytes ---- byte order
        if (((mBuffer[0] & 0xFF) == 0x49) && ((mBuffer[1] & 0xFF) == 0x49)) {// Intel
            // alignment,
            // align
            // from
            // LSB
            // to
            // MSB
            ByteOrder = false;
        } else if (((mBuffer[0] & 0xFF) == 0x4D) && ((mBuffer[1] & 0xFF) == 0x4D)) {// Motorola
            // alignment,
            // align
            // from
            // MSB
            // to
            // LSB
            ByteOrder = true;
        } else {// align error
            return null;
        }

        // tag value ---- 0x002A
        // 2 bytes after byte order identification
        // then the next 4 bytes gives the offset from the DIGF. record to the
        // 0th IDF of the current "TIFF"
        int _0th_IFD_Offset;
        if (ByteOrder) {
            _0th_IFD_Offset = ((mBuffer[4] & 0xFF) << 24) + ((mBuffer[5] & 0xFF) << 16)
                    + ((mBuffer[6] & 0xFF) << 8) + (mBuffer[7] & 0xFF);
        } else {
            _0th_IFD_Offset = ((mBuffer[7] & 0xFF) << 24) + ((mBuffer[6] & 0xFF) << 16)
                    + ((mBuffer[5] & 0xFF) << 8) + (mBuffer[4] & 0xFF);
        }

        // there are two cases
        // (1) _0th_IFD_Offset = 8: normal case
        // (2) _0th_IFD_Offset > 8
        if (_0th_IFD_Offset == 8) {// the normal situation;

        } else if (_0th_IFD_Offset > 8) {
            // skip ( bios header offset byte[8] ~ offset )
            if (!readLengthData(mInputStream, mBuffer, 0, _0th_IFD_Offset - 8)) {
                return null;
            } else {
                num += _0th_IFD_Offset - 8;
            }
        }

        // read number of IFD
        int _0th_IFD_Count;
        if (readLengthData(mInputStream, mBuffer, 0, 2)) {
            num += 2;
            if (ByteOrder) {
                _0th_IFD_Count = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
            } else {
                _0th_IFD_Count = ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
            }
        } else {
            return null;
        }
        // offset to 0th IFD
        // opserve 0th IFD
        int _child_IFD_Count = 0;
        int temp;
        int mOrientation = 0;
        for (temp = 0; temp < _0th_IFD_Count; temp++) {
            if (!readLengthData(mInputStream, mBuffer, 0, 12)) {
                return null;
            } else {
                num += 12;
                if (ByteOrder) {
                    if (((mBuffer[0] & 0xFF) == 0x01) && ((mBuffer[1] & 0xFF) == 0x12)) {// Orientation
                        mOrientation = ((mBuffer[8] & 0xFF) << 8) + (mBuffer[9] & 0xFF);
                    } else if (((mBuffer[0] & 0xFF) == 0x87) && ((mBuffer[1] & 0xFF) == 0x69)) {// child
                        // high
                        // resolution
                        // picture
                        // exif
                        // tag
                        // 0x8769
                        _child_IFD_Count = ((mBuffer[8] & 0xFF) << 24) + ((mBuffer[9] & 0xFF) << 16)
                                + ((mBuffer[10] & 0xFF) << 8) + (mBuffer[11] & 0xFF);
                    } else {// opserve next, do nothing
                    }
                } else {
                    if (((mBuffer[0] & 0xFF) == 0x12) && ((mBuffer[1] & 0xFF) == 0x01)) {// Orientation
                        mOrientation = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                    } else if (((mBuffer[0] & 0xFF) == 0x69) && ((mBuffer[1] & 0xFF) == 0x87)) {// child
                        // high
                        // resolution
                        // picture
                        // exif
                        // tag
                        // 0x8769
                        _child_IFD_Count = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                    } else {// opserve next, do nothing
                    }
                }
            }
        }

        // map EXIF orientation (1 normal, 6 rotate 90, 8 rotate 270, 3 rotate 180) to degrees
        switch (mOrientation) {
            case 1:
                mOrientation = 0;
                break;
            case 6:
                mOrientation = -90;
                break;
            case 8:
                mOrientation = 90;
                break;
            case 3:
                mOrientation = 180;
                break;
            default:
                mOrientation = 0;
                break;
        }

        // read address of next IFD ---- 1st IFD, thumbnail image ifd
        int _1th_IFD_Offset;
        if (!readLengthData(mInputStream, mBuffer, 0, 4)) {
            return null;
        } else {
            num += 4;
            if (ByteOrder) {
                _1th_IFD_Offset = ((mBuffer[0] & 0xFF) << 24) + ((mBuffer[1] & 0xFF) << 16)
                        + ((mBuffer[2] & 0xFF) << 8) + (mBuffer[3] & 0xFF);
            } else {
                _1th_IFD_Offset = ((mBuffer[3] & 0xFF) << 24) + ((mBuffer[2] & 0xFF) << 16)
                        + ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
            }
            // if 1st IFD == 0, that denotes, no IFD exists anymore.
            if (_1th_IFD_Offset == 0) {
                return null;
            }
        }

        // opserve child ifd under 0th ifd
        if (_child_IFD_Count != 0) {// do handle here
            // local variables to store image property
            int jpegThumbnailWindth = 0;
            int jpegThumbnailHeight = 0;

            if (!readLengthData(mInputStream, mBuffer, 0, _child_IFD_Count - num)) {
                return null;
            } else {
                num += _child_IFD_Count - num;
            }

            // read number of IFD
            int _child_IFD_num = 0;
            if (readLengthData(mInputStream, mBuffer, 0, 2)) {
                num += 2;// move file pointer with 2 bytes
                if (ByteOrder) {
                    _child_IFD_num = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
                } else {
                    _child_IFD_num = ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
                }
            } else {
                return null;
            }
            // traverse each 12 bytes IFD field
            for (temp = 0; temp < _child_IFD_num; temp++) {
                if (!readLengthData(mInputStream, mBuffer, 0, 12)) {
                    return null;
                } else {
                    num += 12;
                    if (ByteOrder) {// Motorola alignment
                        if (((mBuffer[0] & 0xFF) == 0xa0) && ((mBuffer[1] & 0xFF) == 0x02)) {
                            // property id of "pixel_x_dimension" , attribute id
                            // denoted as 0xa002
                            jpegThumbnailWindth = ((mBuffer[8] & 0xFF) << 8) + (mBuffer[9] & 0xFF);
                        } else if (((mBuffer[0] & 0xFF) == 0xa0) && ((mBuffer[1] & 0xFF) == 0x03)) {
                            // property id of "pixel_y_dimension" , attribute id
                            // denoted as 0xa003
                            jpegThumbnailHeight = ((mBuffer[8] & 0xFF) << 8) + (mBuffer[9] & 0xFF);
                        }
                    } else {// Intel alignment
                        if (((mBuffer[0] & 0xFF) == 0x02) && ((mBuffer[1] & 0xFF) == 0xa0)) {
                            jpegThumbnailWindth = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                        } else if (((mBuffer[0] & 0xFF) == 0x03) && ((mBuffer[1] & 0xFF) == 0xa0)) {
                            jpegThumbnailHeight = ((mBuffer[9] & 0xFF) << 8) + (mBuffer[8] & 0xFF);
                        }
                    }
                    if (jpegThumbnailWindth != 0 && jpegThumbnailHeight != 0) {
                        imageScaleValue = Math.min(jpegThumbnailWindth, jpegThumbnailHeight)
                                / (Math.max(jpegThumbnailWindth, jpegThumbnailHeight) * 1.0);
                    }
                }
            }
        }

        // in the end, we should take the thumbnail data
        // read data to just before 1st ifd
        if (!readLengthData(mInputStream, mBuffer, 0, _1th_IFD_Offset - num)) {
            return null;
        } else {
            num += _1th_IFD_Offset - num;
        }

        // read number of field under 1th ifd
        int _1th_IFD_num;
        if (readLengthData(mInputStream, mBuffer, 0, 2)) {
            num += 2;
            if (ByteOrder) {
                _1th_IFD_num = ((mBuffer[0] & 0xFF) << 8) + (mBuffer[1] & 0xFF);
            } else {
                _1th_IFD_num = ((mBuffer[1] & 0xFF) << 8) + (mBuffer[0] & 0xFF);
            }
        } else {
            return null;
        }
        // traverse ifd
        int JPEGInterchangeFormatOffset = 0;
        int JPEGInterchangeFormatLength = 0;
        for (temp = 0; temp < _1th_IFD_num; temp++) {
            if (!readLengthData(mInputStream, mBuffer, 0, 12)) {
                return null;
            } else {
                num += 12;
                if (ByteOrder) {
                    if (((mBuffer[0] & 0xFF) == 0x02) && ((mBuffer[1] & 0xFF) == 0x01)) {// JPEGInterchangeFormat
                        JPEGInterchangeFormatOffset = ((mBuffer[8] & 0xFF) << 24)
                                + ((mBuffer[9] & 0xFF) << 16) + ((mBuffer[10] & 0xFF) << 8)
                                + (mBuffer[11] & 0xFF);
                    } else if (((mBuffer[0] & 0xFF) == 0x02) && ((mBuffer[1] & 0xFF) == 0x02)) {// JPEGInterchangeFormatLength
                        JPEGInterchangeFormatLength = ((mBuffer[8] & 0xFF) << 24)
                                + ((mBuffer[9] & 0xFF) << 16) + ((mBuffer[10] & 0xFF) << 8)
                                + (mBuffer[11] & 0xFF);
                    } else {
                    }
                } else {
                    if (((mBuffer[0] & 0xFF) == 0x01) && ((mBuffer[1] & 0xFF) == 0x02)) {// JPEGInterchangeFormat
                        JPEGInterchangeFormatOffset = ((mBuffer[11] & 0xFF) << 24)
                                + ((mBuffer[10] & 0xFF) << 16) + ((mBuffer[9] & 0xFF) << 8)
                                + (mBuffer[8] & 0xFF);
                    } else if (((mBuffer[0] & 0xFF) == 0x02) && ((mBuffer[1] & 0xFF) == 0x02)) {// JPEGInterchangeFormatLength
                        JPEGInterchangeFormatLength = ((mBuffer[11] & 0xFF) << 24)
                                + ((mBuffer[10] & 0xFF) << 16) + ((mBuffer[9] & 0xFF) << 8)
                                + (mBuffer[8] & 0xFF);
                    } else {
                    }
                }
            }
        }
        if (JPEGInterchangeFormatOffset == 0 || JPEGInterchangeFormatLength == 0) {// both of them can't be 0
            return null;
        }
        // read the thumbnail
        // we've achieved the thumbnail's width and length
        // and its start offset
        // just read data beyond the exif info
        if (JPEGInterchangeFormatLength < 2 || JPEGInterchangeFormatOffset < num) {
            return null;
        }
        if (((long) JPEGInterchangeFormatOffset - num + JPEGInterchangeFormatLength) >= 65535) {
            return null;
        }
        if (!readLengthData(mInputStream, mBuffer, 0, JPEGInterchangeFormatOffset - num)) {
            return null;
        } else {
            ThumbImageBuffer = new byte[JPEGInterchangeFormatLength];
            int mRead = 0;
            while (mRead < JPEGInterchangeFormatLength) {
                int mReadLen;
                try {
                    mReadLen = mInputStream.read(ThumbImageBuffer, mRead,
                            JPEGInterchangeFormatLength - mRead);
                    if (mReadLen <= 0) {
                        break;
                    }
                    mRead += mReadLen;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // verify thumbnail picture
            if (mRead != JPEGInterchangeFormatLength) {
                return null;
            }

            if (((ThumbImageBuffer[0] & 0xFF) != 0xFF) || ((ThumbImageBuffer[1] & 0xFF) != 0xD8)) {
                return null;
            }

            // well, all this is for verifying the EXIF version and 1st IFD
            // existence
            // you may also parse the 1st IFD to make sure that whether it is
            // the thumbnail's IFD
            // but that is not essential
        }

        return new Pair<>(ThumbImageBuffer, mOrientation);
    }

    /**
     * Reads exactly size bytes into bytes at start. It loops because read may return fewer bytes
     * than asked. It returns false if the stream ends early, on an IOException, or when the range
     * does not fit the buffer. Comparing start with bytes.length - size keeps start + size from
     * overflowing int. A negative size, as from an offset that points behind the current position,
     * also returns false. A size of 0 returns true without reading. Every caller passes the
     * 65025-byte buffer with start 0, so any skip longer than that makes the parse fail.
     */
    private static boolean readLengthData(InputStream is, byte[] bytes, int start, int size) {
        if (size < 0 || start < 0 || start > bytes.length - size) {
            return false;
        }
        int len;
        int index = 0;
        while (index < size) {
            try {
                len = is.read(bytes, start + index, size - index);
                if (-1 == len) {
                    if (index < size) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    index += len;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 该方法默认InputStream是从文件头开始的
     * 对文件来说，可以通过FileInputStream.getChannel().position(0)方法把指针移到文件头的起始位置
     * @param mInputStream 原图输入流
     * @return 如果符合规范的返回true， 否则返回false
     */
    public static boolean hasThumbnailImage(InputStream mInputStream) {
        byte[] mBuffer = new byte[INITBUFFERSIZE];
        int mCheckSOI = checkSOI(mInputStream, mBuffer);
        if (mCheckSOI == 0) {
            // start check ...
            int mFindAppX = findAppX(mInputStream, mBuffer);
            if (mFindAppX == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取字节数组格式的缩略图
     * 强烈建议此方法在hasThumbnailImage方法返回true的情况下调用
     * @param mInputStream 原图输入流
     * @return 缩略图字节数组
     */
    public static byte[] getThumbnailImageAfterCheck( InputStream mInputStream) {
        // Does not close the stream, which stays with the caller. Returns null when no thumbnail
        // is found.
        byte[] mBuffer = new byte[INITBUFFERSIZE];
        byte[] mAPPBuffer = getThumbnailImageInAPPx(
                mInputStream, mBuffer);
        if (null == mAPPBuffer) {
            mAPPBuffer =  null;
        }
        return mAPPBuffer;
    }

    /**
     * 获取字节数组格式的缩略图以及旋转角度
     * 强烈建议此方法在hasThumbnailImage方法返回true的情况下调用
     * @param mInputStream 原图输入流
     * @return 缩略图字节数组以及旋转角度分别为 first second
     */
    public static Pair<byte[], Integer> getThumbnailImageAfterCheckWithRotation(InputStream mInputStream) {
        // Does not close the stream. second holds the rotation in degrees after the orientation
        // mapping. Returns null when no thumbnail is found.
        byte[] mBuffer = new byte[INITBUFFERSIZE];
        Pair<byte[], Integer> mAPPBuffer = getThumbnailImageInAPPxWithRotation(
                mInputStream, mBuffer);
        if (null == mAPPBuffer) {
            mAPPBuffer =  null;
        }
        return mAPPBuffer;
    }
}
