/*
 * Walks the top-level atoms of a 3gp file through a static RandomAccessFile, collecting GPS
 * positions and reading G-sensor samples, frame size and duration on the way. parse checks that
 * the file starts with an ftyp atom, then loops reading 8-byte headers with readFccTypeSize and
 * dispatches on each type, moving ullReadCurrentIndex past the payload or record by record. Inside
 * moov, findAtomList and findAtom descend through nested atoms to mdhd for the duration and to
 * stsd/avc1 for the frame size. Every helper reads and writes shared static fields, so they only
 * work while a parse call holds the file open.
 */
package com.renvevel.aiproforremote.aviparser;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the GPS and G-sensor chunks of a 3gp file and collects the GPS
 * positions for display on Google maps.
 */
public class Gvp3gpParserRMGoogle {

    /**
     * All parser state is static and shared, so parse calls must not overlap. clear() resets only
     * the offsets, sizes, dimensions, duration and bIditExist; the attribute objects carry over
     * from one call to the next.
     */
    private static File mFile;
    /**
     * Offset of the next byte to read; after readFccTypeSize it points at a payload, and most
     * switch cases then move it on to the next atom header.
     */
    private static long ullReadCurrentIndex;
    private static long ullGsensorDataOffset;
    private static long ullGsensorDataSize;
    /**
     * Set from the file length only after the ftyp check passes; the end-of-file test and
     * isWithinFile compare against it.
     */
    private static long ullFileSize = 0;
    /**
     * Created once and only overwritten field by field by gpsa and gsea chunks.
     */
    private static GPSAttribute sGpsAttr = new GPSAttribute();
    private static GsensorAttribute sGsenAttr = new GsensorAttribute();
    private static long ullGpsDataOffset;
    /**
     * Bytes per GPS record, so a 96-byte gps0 payload holds 3 records.
     */
    private static final int GPSSIZEPERDATA = 32;
    /**
     * Bytes per G-sensor record, one signed byte each for x, y and z.
     */
    private static final int GSENSORSIZEPERDATA = 3;
    /**
     * Frame size from avc1 and duration from mdhd; together with bIditExist they decide whether
     * parse returns null at end of file.
     */
    private static int wImageWidth;
    private static int wImageHeight;
    private static long uiTimeInMs;
    private static final String TAG = "LHPGVPParser";
    /**
     * Set when an IDIT chunk lies within the file or the first GPS record with a valid time is
     * read; while false, each GPS record's time is checked.
     */
    private static boolean bIditExist;
    private static long ullGpsDatasize;
    private static boolean bSkipGpsData = false;
    private static final String ACCESS_FILE_MODE = "r";
    /**
     * Shared handle that every read helper seeks on; parse opens it before any helper runs.
     */
    private static RandomAccessFile randomAccessFile;
    /**
     * Replaced at the start of each parse and overwritten by every GPS record, so it holds the
     * last record read.
     */
    public static GpsInfoChuck gpsInfoChuck;
    public static GsensorInfo gsensorInfoChuck;
    private static final int DATA_BYTE_LENGTH = 8;
    /**
     * Altitude of the last GPS record read; it is only logged.
     */
    private static int altitude;
    /**
     * Matches the first yyyy-MM-dd HH:mm:ss shaped run of digits anywhere in the IDIT text.
     */
    private static final String TIME_FORMAT = "(\\d{4})-(\\d{2})-(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})";
    /**
     * Parses a 3gp file and returns its GPS positions.
     */
    static public ArrayList<LatLng> parse(String filename) throws IOException {
        int uiFccType;
        int uiChunkSize = 0;

        // Collected positions; returned by every normal exit except the null return at end of
        // file.
        ArrayList<LatLng> list = new ArrayList<>();
        gpsInfoChuck = new GpsInfoChuck();
        gsensorInfoChuck = new GsensorInfo();
        MainAVIHeader sMainHeader = new MainAVIHeader();
        int i = 0;
        int width = 0;
        int height = 0;
        int loopIndex = 0;
        mFile = new File(filename);
        // Resets the previous call's offsets and sizes before anything is read from the new file.
        clear();
        try {

            // Read-only mode: read-only storage opens, and a missing path throws instead of
            // being created.
            randomAccessFile = new RandomAccessFile(mFile, ACCESS_FILE_MODE);
            // The first header must sit at offset 0; its payload size lets the loop start right
            // after the ftyp atom.
            long[] dataArray = readFccTypeSize(0);
            uiFccType = (int) dataArray[0];
            ullReadCurrentIndex = dataArray[1];
            int uiftypSize = (int) dataArray[2];

            // Any other first atom ends parsing with an empty list.
            if (uiFccType != UIType.FTYP) {
                Log.d(TAG, "Not start with 'ftyp'\r\n");
                randomAccessFile.close();
                return list;
            } else {
                Log.d(TAG, "Start with 'ftyp'\r\n");
                Log.d(TAG, "uiftypSize : " + uiftypSize);
                ullFileSize = mFile.length();
                // Jumps past the ftyp payload; e.g. a 24-byte payload read from offset 0 leaves
                // the index at 8 + 24 = 32.
                ullReadCurrentIndex = ullReadCurrentIndex + uiftypSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        while (true) {
            try {

                // A position of 0 or less can come from a failed read (readFccTypeSize leaving it
                // 0, skipSize returning 0), so parsing stops with what was collected.
                if (ullReadCurrentIndex <= 0) {
                    Log.d("LHP", "这里临时处理需优化！");
                    return list;
                }
                // Reaching or passing the file length ends the walk; the file is closed before
                // either return.
                if (ullReadCurrentIndex >= ullFileSize) {
                    Log.d(TAG, "reach end of file");
                    randomAccessFile.close();

                    // Returns null, not the list, when frame size and duration were all found but
                    // neither an IDIT chunk nor a valid GPS time was; callers must handle null.
                    if (!bIditExist && wImageWidth != 0 && wImageHeight != 0 && uiTimeInMs != 0) {

                        return null;

                    } else {
                        wImageWidth = 0;
                        wImageHeight = 0;
                        uiTimeInMs = 0;
                        return list;
                    }
                }

                // Caps the walk at 200 atom headers after ftyp, so positions that never reach the
                // end cannot loop forever; the positions found so far are returned.
                if (++loopIndex > 200) {
                    randomAccessFile.close();
                    return list;
                }

                Log.d(TAG, " ****** INSIDE WHILE LOOP ****** ");

                // The index now points at the payload, and uiChunkSize excludes the 8-byte header.
                long[] tempArray = readFccTypeSize(ullReadCurrentIndex);
                uiFccType = (int) tempArray[0];
                ullReadCurrentIndex = tempArray[1];
                uiChunkSize = (int) tempArray[2];
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return list;
            }

            // Any type not listed here, like mdat and skip, just has its payload skipped.
            switch (uiFccType) {
                case UIType.GPS_HEADER: {
                    // gpsa payload: byte 0 is the GPS store frequency, bytes 1-3 are kept as
                    // padding.
                    byte[] GpsAttribBuffer = getData(ullReadCurrentIndex, 1);
                    sGpsAttr.ubStoreFrep = GpsAttribBuffer[0];
                    Log.d(TAG, "ubStoreFreq " + sGpsAttr.ubStoreFrep);
                    sGpsAttr.ubDummy = getData(ullReadCurrentIndex + 1, 3);
                    // The index moves by the whole payload, so a gpsa longer than 4 bytes is still
                    // passed over.
                    ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                    break;
                }
                case UIType.GSENSOR_HEADER: {
                    // gsea payload: store frequency, range, sensitivity and one padding byte.
                    byte[] GsenAttribBuffer = getData(ullReadCurrentIndex, 4);
                    sGsenAttr.ubStoreFreq = GsenAttribBuffer[0];
                    sGsenAttr.ubRange = GsenAttribBuffer[1];
                    sGsenAttr.ubSensitive = GsenAttribBuffer[2];
                    sGsenAttr.ubDummy = GsenAttribBuffer[3];
                    ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                    break;
                }
                case UIType.GPS_DATA: {

                    if (bSkipGpsData && !bIditExist) {
                        Log.d(TAG, "看看这里怎么解析了111");
                    }
                    // uiChunkSize / 32 whole records are read, e.g. 100 bytes gives 3; readGPS
                    // advances the index 32 bytes per record.
                    for (i = 0; i < uiChunkSize / GPSSIZEPERDATA; i++) {
                        ullReadCurrentIndex = readGPS(ullReadCurrentIndex, gpsInfoChuck);
                        Log.d(TAG, " ullReadCurrentIndex : " + ullReadCurrentIndex);
                        Log.d(TAG, " LAT/100 " + gpsDmsToDd(gpsInfoChuck.dwLat / 100)
                                + " LON/100 "
                                + gpsDmsToDd(gpsInfoChuck.dwLon / 100));
                        // Dividing by 100 turns the stored value into degrees.minutes for
                        // gpsDmsToDd, e.g. 2233.5 becomes 22.335 and then 22.5583; only latitude
                        // is checked against -90..90 before a position is added.
                        if (gpsDmsToDd(gpsInfoChuck.dwLat / 100) >= -90
                                && gpsDmsToDd(gpsInfoChuck.dwLat / 100) <= 90) {
                            list.add(new LatLng(gpsDmsToDd(gpsInfoChuck.dwLat / 100), gpsDmsToDd(gpsInfoChuck.dwLon / 100)));
                        }
                        Log.d(TAG, " LAT " + gpsInfoChuck.dwLat + " LON "
                                + gpsInfoChuck.dwLon);
                        Log.d(TAG, "gpsInfoChuck.sUTC.iSec  "
                                + gpsInfoChuck.sUTC.iSec);
                        Log.d(TAG, "Altitude " + altitude);
                        // Only while bIditExist is false, a record with a nonzero year is
                        // time-checked; its year byte counts from 2000.
                        if (!bIditExist && (gpsInfoChuck.sUTC.iYear != 0)) {
                            if (isDateTimeValid(2000 + gpsInfoChuck.sUTC.iYear,
                                    gpsInfoChuck.sUTC.iMon,
                                    gpsInfoChuck.sUTC.iDay,
                                    gpsInfoChuck.sUTC.iHour,
                                    gpsInfoChuck.sUTC.iMin,
                                    gpsInfoChuck.sUTC.iSec)) {
                                // A valid GPS time also normalises the store frequency: 0 or
                                // anything above 10 becomes 1.
                                if ((sGpsAttr.ubStoreFrep == 0)
                                        || sGpsAttr.ubStoreFrep > 10) {
                                    sGpsAttr.ubStoreFrep = 1;
                                }
                                Log.d(TAG, "ubStoreFreq " + sGpsAttr.ubStoreFrep);
                                // Setting the flag stops this check for later records in the same
                                // parse.
                                bIditExist = true;
                                Log.d(TAG, "===== Invalid GPS data =====");
                            }
                        }
                    }
                    break;
                }
                case UIType.IDIT: {
                    // The whole payload is read into memory below, so a payload extending beyond
                    // the file is skipped instead.
                    if (!isWithinFile(ullReadCurrentIndex, uiChunkSize)) {
                        ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                        break;
                    }
                    // Any in-file IDIT chunk counts as a timestamp source unless the text check
                    // below clears it again.
                    bIditExist = true;
                    byte[] idit_date_time_bytes = getData(ullReadCurrentIndex,
                            uiChunkSize);
                    char[] chars = new char[idit_date_time_bytes.length];
                    StringBuffer sb = new StringBuffer();

                    // Each byte is widened to one char, so ASCII bytes keep their characters.
                    for (i = 0; i < idit_date_time_bytes.length; i++) {
                        chars[i] = (char) idit_date_time_bytes[i];
                        sb.append(chars[i]);
                    }

                    String date_time = sb.toString();
                    Pattern p = Pattern.compile(TIME_FORMAT);
                    Matcher m = p.matcher(date_time);
                    // find searches anywhere in the text, so bytes before or after the timestamp
                    // are allowed.
                    boolean isSignedDateTime = m.find();
                    if (isSignedDateTime) {
                        // Year to minute are parsed but not kept; only the seconds value is
                        // logged.
                        Integer.parseInt(m.group(1));
                        Integer.parseInt(m.group(2));
                        Integer.parseInt(m.group(3));
                        Integer.parseInt(m.group(4));
                        Integer.parseInt(m.group(5));
                        int sec = Integer.parseInt(m.group(6));
                        Log.d(TAG, "IDIT  SEC" + sec);

                    } else {

                        // Here i equals the payload length from the loop above and month is 0,
                        // below the accepted 1..12, so the check fails and bIditExist is cleared
                        // whenever no timestamp matched.
                        boolean isValid = isDateTimeValid(i, 0, 0, 0, 0, 0);
                        if (!isValid) {
                            Log.d(TAG, "IDIT time is invalid\n");
                            bIditExist = false;
                        }
                        Log.d(TAG, "IDIT time is not found");
                    }
                    ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                    break;
                }
                case UIType.SKIP: {
                    ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                    break;
                }
                case UIType.GSENSOR_DATA: {
                    Log.d(TAG, "GPS0 SIZE: " + uiChunkSize);

                    // Kept so the index can be realigned to the chunk end after the records.
                    long chunkStart = ullReadCurrentIndex;
                    // Each 3-byte record overwrites gsensorInfoChuck, so after the loop it holds
                    // the last sample.
                    for (i = 0; i < uiChunkSize / GSENSORSIZEPERDATA; i++) {
                        ullReadCurrentIndex = readSensor(ullReadCurrentIndex, gsensorInfoChuck);
                        Log.d(TAG, " X = " + gsensorInfoChuck.x + " Y = " + gsensorInfoChuck.y + " Z = "
                                + gsensorInfoChuck.z);

                    }
                    // Seeking to start plus payload size skips leftover bytes, e.g. 1 byte of a
                    // 10-byte payload after 3 records; skipSize returns 0 on failure, which stops
                    // the loop.
                    ullReadCurrentIndex = skipSize(chunkStart + uiChunkSize);
                    break;
                }
                // Because the index is not advanced, the next pass reads moov's first child header
                // and the children are then walked like top-level atoms.
                case UIType.MOOV: {
                    long duration;
                    int atomSize;
                    // the read position stays at the start of the moov payload
                    long atomOffset;

                    // Searches moov for trak, then inside it mdia, then mdhd; the trailing 0 ends
                    // the path list.
                    long[] atomArray = findAtomList(intToByte(new int[]{
                            UIType.FOURCC_TRAK, UIType.FOURCC_MDIA, UIType.FOURCC_MDHD, 0}), ullReadCurrentIndex, uiChunkSize);

                    atomSize = (int) atomArray[0];
                    atomOffset = atomArray[1];
                    // At least 20 payload bytes are needed for the version-0 mdhd fields read
                    // below.
                    if (atomSize >= 20 && isWithinFile(atomOffset, atomSize)) {
                        byte[] mdhdData = getData(atomOffset, 20);
                        // Timescale sits at payload bytes 12-15 and duration at 16-19, both
                        // big-endian, hence the reversed argument order to parserSize.
                        int timescale = (int) (parserSize(mdhdData[15] & 0xFF,
                                mdhdData[14] & 0xFF, mdhdData[13] & 0xFF,
                                mdhdData[12] & 0xFF));
                        long mediaDuration = parserSize(mdhdData[19] & 0xFF,
                                mdhdData[18] & 0xFF, mdhdData[17] & 0xFF,
                                mdhdData[16] & 0xFF);
                        // Skipped on timescale 0 to avoid dividing by zero; e.g. duration 5400000
                        // at timescale 90000 gives 60000 ms.
                        if (timescale != 0) {
                            duration = (mediaDuration * 1000) / timescale;

                            uiTimeInMs = duration;
                        }
                    }

                    // The second search starts again from the moov payload to reach the sample
                    // description atom stsd.
                    atomArray = findAtomList(intToByte(new int[]{UIType.FOURCC_TRAK,
                            UIType.FOURCC_MDIA, UIType.FOURCC_MINF,
                            UIType.FOURCC_STBL, UIType.FOURCC_STSD, 0}), ullReadCurrentIndex, uiChunkSize);

                    atomSize = (int) atomArray[0];
                    atomOffset = atomArray[1];
                    // Size 0 means findAtomList found no stsd.
                    if (atomSize != 0) {
                        // The stsd payload starts with 4 bytes of version and flags, then a
                        // big-endian entry count in bytes 4-7.
                        byte[] indexData = getData(atomOffset, 8);
                        long entryCount = parserSize(indexData[7], indexData[6],
                                indexData[5], indexData[4]);

                        if (entryCount > 0) {

                            // Entries start after those 8 bytes; only an avc1 entry is looked for.
                            atomArray = findAtom(UIType.FOURCC_AVC1,
                                    atomOffset + 8, atomSize);

                            atomSize = (int) atomArray[0];
                            atomOffset = atomArray[1];

                            // avc1 payload bytes 24-27 hold width and height as big-endian 16-bit
                            // values, so 28 bytes must be in range.
                            if (atomSize >= 28 && isWithinFile(atomOffset, atomSize)) {
                                byte[] stsd = getData(atomOffset, 28);

                                // E.g. bytes 0x07 0x80 give 7 * 256 + 128 = 1920; the low byte is
                                // masked so it adds as 0..255.
                                width = stsd[24] << 8;
                                width += stsd[25] & 0xFF;
                                height = (stsd[26] << 8);
                                height += stsd[27] & 0xFF;

                                wImageWidth = width;
                                wImageHeight = height;
                            }
                        }

                    }

                    break;
                }
                // Media sample data is skipped without being read.
                case UIType.MDAT:
                    ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                    break;
                default:
                    ullReadCurrentIndex = ullReadCurrentIndex + uiChunkSize;
                    break;
            }
        }
    }

    /**
     * Reads the 8-byte atom header at pos: the first 4 bytes are the size,
     * the next 4 bytes the type. Returns {type, position after the header,
     * payload size}.
     */
    private static long[] readFccTypeSize(long pos) {
        long[] dataArray = new long[3];
        byte[] buffer = new byte[8];

        try {
            randomAccessFile.seek(pos);
            // Size is big-endian in bytes 0-3 while the type is packed with byte 4 lowest, as
            // mkTag does; e.g. 00 00 00 20 then 'ftyp' gives mkTag('f','t','y','p') and payload 32
            // - 8 = 24.
            randomAccessFile.read(buffer);

            // four-character code (FourCC): a sequence of four bytes used to
            // uniquely identify a data format
            dataArray[0] = parserFourCC(buffer[4], buffer[5], buffer[6],
                    buffer[7]);
            // After a full 8-byte read this is pos + 8, the start of the payload.
            dataArray[1] = randomAccessFile.getFilePointer();

            // atom size without the 8-byte header
            dataArray[2] = (parserSize(
                    buffer[3] & 0xff,buffer[2] & 0xff,
                    buffer[1] & 0xff,buffer[0] & 0xff) - 8);
            return dataArray;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On an I/O error the entries not yet set stay 0, and a 0 position makes parse stop.
            return dataArray;
        } catch (IOException e) {
            e.printStackTrace();
            return dataArray;
        }
    }

    /**
     * Reads one x, y, z record of signed bytes into sensor and returns pos + 3.
     */
    private static long readSensor(long pos, GsensorInfo sensor) {

        byte[] data = getData(pos, 3);
        byte x = data[0];
        byte y = data[1];
        byte z = data[2];
        sensor.x = x;
        sensor.y = y;
        sensor.z = z;
        pos = pos + 3;
        return pos;
    }

    /**
     * Follows a path of nested atom types: fccTypeList holds little-endian ints ending in a 0 int,
     * findAtom locates the first type among the siblings within listSize bytes of offset, and the
     * call recurses into that atom's payload with the rest of the list. Returns {payload size,
     * payload offset} of the last type, or {0, 0} when a step finds nothing; e.g. {TRAK, MDIA,
     * MDHD, 0} is 16 bytes and takes three findAtom searches.
     */
    private static long[] findAtomList(byte[] fccTypeList, long offset,
                                       long listSize) {
        // Fewer than 8 bytes leaves no type before the terminator, and null is returned instead of
        // an array.
        if (fccTypeList.length < 8) {
            return null;
        }
        long tempFccType = getFccType(fccTypeList);
        Log.d(TAG, "lFcc = " + tempFccType);
        long[] foundAtom = findAtom(tempFccType, offset, listSize);
        long ckSize = foundAtom[0];
        offset = foundAtom[1];
        long[] sizeOffsetArray = new long[2];

        if (ckSize > 0) {
            byte[] reduceFccType = Arrays.copyOfRange(fccTypeList, 4,
                    fccTypeList.length);
            // Only the terminator remains after this type, so this atom is the answer.
            if (fccTypeList.length - 8 == 0) {
                sizeOffsetArray[0] = ckSize;
                sizeOffsetArray[1] = offset;

                return sizeOffsetArray;
            }

            // The search for the next type is bounded by the found atom's payload size.
            sizeOffsetArray = findAtomList(reduceFccType, offset, ckSize);

        }
        return sizeOffsetArray;
    }

    /**
     * Scans sibling atoms from offset, counting each as header plus payload, until findSize bytes
     * are covered, or until an atom smaller than its header (size 0, such as zero padding), which
     * would not move on. Returns {payload size, payload offset} of the first atom of type fccType,
     * else {0, 0}. At least one header is always read, even when findSize is 0.
     */
    private static long[] findAtom(long fccType, long offset, long findSize) {
        long[] tempArray = new long[2];
        int totalSize = 0;
        long needFccType = 0;
        int ckSize = 0;
        do {
            long[] dataArray = readFccTypeSize(offset);
            needFccType = dataArray[0];
            offset = dataArray[1];
            ckSize = (int) dataArray[2];
            if (fccType == needFccType) {
                tempArray[0] = ckSize;
                tempArray[1] = offset;
                return tempArray;
            }
            // move on to the next sibling atom
            offset += ckSize;
            // Each sibling counts its header too, e.g. a 24-byte payload adds 32 toward findSize.
            totalSize += ckSize + 8;
        } while (ckSize >= 0 && totalSize < findSize);
        tempArray[0] = 0;
        tempArray[1] = 0;
        return tempArray;
    }

    /**
     * Returns the object parse last filled, null until the first parse runs.
     */
    public static GpsInfoChuck getGpsInfoChuck() {
        return gpsInfoChuck;
    }

    /**
     * Runs at the start of each parse, before the file is opened.
     */
    private static void clear() {
        ullGpsDataOffset = 0;
        ullGsensorDataOffset = 0;
        ullGsensorDataSize = 0;
        wImageWidth = 0;
        wImageHeight = 0;
        ullFileSize = 0;
        uiTimeInMs = 0;
        bIditExist = false;
    }

    /**
     * Reads one 32-byte GPS record at vPos and returns the position after it.
     */
    private static long readGPS(long vPos, GpsInfoChuck info) {
        // Record layout: bytes 0-7 latitude and 8-15 longitude as little-endian doubles, 16-19
        // altitude as a big-endian int, 22-28 the UTC fields; bytes 20-21 and 29-31 are not read.
        byte[] data = getData(vPos, GPSSIZEPERDATA);
        byte[] latitude_bytes = Arrays.copyOfRange(data, 0, 8);
        byte[] longitude_bytes = Arrays.copyOfRange(data, 8, 16);
        byte[] altitude_bytes = Arrays.copyOfRange(data, 16, 20);

        info.dwLat = toDouble(latitude_bytes);
        info.dwLon = toDouble(longitude_bytes);
        altitude = toInt(altitude_bytes);

        // The year byte counts from 2000, since parse adds 2000 before validating.
        info.sUTC.iYear = data[22];
        info.sUTC.iMon = data[23];
        info.sUTC.iDay = data[24];
        info.sUTC.iHour = data[25];
        info.sUTC.iMin = data[26];
        info.sUTC.iSec = data[27];
        info.sUTC.iHsec = data[28];

        vPos = vPos + 32;
        return vPos;
    }

    /**
     * Written as length <= fileSize - pos rather than pos + length <= fileSize so a large length
     * cannot overflow; e.g. pos 100, length 50 in a 120-byte file fails since 50 > 20.
     */
    private static boolean isWithinFile(long pos, long length) {
        return pos >= 0 && length >= 0 && length <= ullFileSize - pos;
    }

    /**
     * Seeks to an absolute position and returns the new file pointer, or 0 if seeking fails, which
     * parse treats as a stop.
     */
    private static long skipSize(long pos) {
        try {
            randomAccessFile.seek(pos);
            return randomAccessFile.getFilePointer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rebuilds the first int of an intToByte array: its little-endian bytes fed to parserFourCC
     * give the same int back.
     */
    private static long getFccType(byte[] array) {
        return parserFourCC(array[0], array[1], array[2], array[3]);
    }

    /**
     * Fills a new buffer of length bytes from pos; bytes past the end of the file or after an I/O
     * error stay 0, and a negative length throws.
     */
    public static byte[] getData(long pos, int length) {
        byte[] data = new byte[length];
        try {
            randomAccessFile.seek(pos);
            randomAccessFile.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Packs four bytes with the first lowest, the same order mkTag uses for characters.
     */
    private static long parserFourCC(int i, int m, int n, int l) {
        return i | (m << 8) | (n << 16) | l << 24;
    }

    /**
     * Same packing as parserFourCC, with input4 as the top byte; callers pass bytes in reverse to
     * read big-endian values and mask with 0xFF so a negative byte does not set the upper bits.
     */
    private static long parserSize(int input1, int input2, int input3,
                                   int input4) {
        return input1 | (input2 << 8) | (input3 << 16) | input4 << 24;
    }

    /**
     * Settings from the gpsa chunk; ubStoreFrep is also normalised when the first valid GPS time
     * is seen.
     */
    private static class GPSAttribute {
        private byte ubStoreFrep;
        public byte[] ubDummy = new byte[3];
    }

    /**
     * Settings from the gsea chunk, one byte each.
     */
    private static class GsensorAttribute {
        public byte ubStoreFreq;
        public byte ubRange;
        public byte ubSensitive;
        public byte ubDummy;
    }

    private static class MainAVIHeader {
        public int dwMicroSecPerFrame;
        public int dwMaxBytesPerSec;
        public int dwReserved1;
        public int dwFlags;

        public int dwTotalFrames;
        public int dwInitialFrames;
        public int dwStreams;
        public int dwSuggestedBufferSize;

        public int dwWidth;
        public int dwHeight;

        public int dwScale;
        public int dwRate;
        public int dwStart;
        public int dwLength;
    }

    /**
     * One G-sensor sample as signed bytes.
     */
    private static class GsensorInfo {
        byte x;
        byte y;
        byte z;
    }

    /**
     * Reads 8 bytes as a little-endian IEEE 754 double.
     */
    private static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    }

    /**
     * ByteBuffer defaults to big-endian, so bytes[0] is the most significant of the first 4 bytes
     * read.
     */
    public static int toInt(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.getInt();
    }

    /**
     * Writes each int as 4 little-endian bytes, e.g. 4 ints give 16 bytes, the form findAtomList
     * consumes.
     */
    private static byte[] intToByte(int[] intData) {
        ByteBuffer buffer = ByteBuffer.allocate(intData.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        IntBuffer intBuffer = buffer.asIntBuffer();
        intBuffer.put(intData);
        return buffer.array();
    }

    /**
     * Splits degrees.minutes at the point: the whole part is degrees and the fraction times 100 is
     * minutes, divided by 60; e.g. 22.335 gives 22 + 33.5 / 60 = 22.5583. Negative input truncates
     * toward zero, so the sign carries through both parts.
     */
    private static double gpsDmsToDd(double gpsVal) {
        int intPart = (int) gpsVal;
        double floatVal = gpsVal - intPart;
        floatVal = (floatVal * 100) / 60;

        double ddDegree = intPart + floatVal;
        return ddDegree;
    }

    /**
     * Checks each field against a fixed range only, so day 31 passes in any month and year has no
     * upper bound.
     */
    private static boolean isDateTimeValid(int year, int month, int day,
                                           int hour, int minute, int second) {
        if (year >= 1900
                && month >= 1
                && month <= 12
                && day >= 1
                && day <= 31
                && hour >= 0
                && hour <= 23
                && minute >= 0
                && minute <= 59
                && second >= 0
                && second <= 59) {
            return true;
        }
        return false;
    }
}
