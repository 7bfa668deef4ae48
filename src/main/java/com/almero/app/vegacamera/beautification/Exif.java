/*
 * Reads and moves JPEG metadata segments by walking the marker segments in a byte array. Each
 * scanner steps from marker to marker using the two-byte big-endian segment length, stops at start
 * of scan or end of image, and copies out one segment including its marker bytes. transferExifData
 * and addExifData rebuild a JPEG from a start-of-image marker, copied segments and image data.
 * getOrientation walks the first TIFF directory of the APP1 Exif segment for the orientation tag,
 * and pack does every multi-byte read in either byte order.
 */
package com.almero.app.vegacamera.beautification;

import android.util.Log;

import java.nio.ByteBuffer;

public class Exif {

	private static final String TAG = "CameraExif";

	/**
	 * Rebuilds dstArray in this order: start-of-image, its own APP0 segment if any, the APP1 Exif
	 * segment from srcArray, then dstArray from its start-of-scan marker to the end. Returns null
	 * if either input is null, if src has no Exif segment, or if dst has no scan.
	 */
	public static byte[] transferExifData(byte[] srcArray, byte[] dstArray) {
		if (srcArray == null || dstArray == null)
			return null;

		Log.i(TAG, "srcJPEG length " + srcArray.length + " dstJPEG length "
				+ dstArray.length);

		byte[] exif = saveExifData(srcArray);
		if (exif == null)
			return null;

		byte[] jfif = saveJfifData(dstArray);
		byte[] stream = saveStreamData(dstArray);
		byte[] combinedData = null;
		if (stream != null) {
			combinedData = combineData(exif, jfif, stream);
			Log.i(TAG, "combined length " + combinedData.length);
		}
		return combinedData;
	}

	/**
	 * Puts the Exif segment from srcArray, with its thumbnail link cleared, right after dst's
	 * start-of-image marker, and follows it with the rest of dst unchanged. The sizing works out
	 * exactly: 2 marker bytes, plus exif, plus dst minus its own 2-byte marker, equals dst.length
	 * + exif.length.
	 */
	public static byte[] addExifData(byte[] srcArray, byte[] dstArray) {
		if (srcArray == null || dstArray == null)
			return null;

		Log.i(TAG, "srcJPEG length " + srcArray.length + " dstJPEG length "
				+ dstArray.length);

		byte[] exif = saveExifData(srcArray);
		if (exif == null)
			return null;
		
		// Edits the copied segment in place. Its return value is not used.
		removeThumbnail(exif);

		byte[] combinedData = null;
		
		ByteBuffer buffer = ByteBuffer.allocate(dstArray.length + exif.length);
		
		buffer.put((byte) 0xFF);
		buffer.put((byte) 0xD8);
		buffer.put(exif, 0, exif.length);
		// Skips the first two bytes of dst, which are taken to be its own start-of-image marker.
		buffer.put(dstArray, 2, dstArray.length - 2);
		
		combinedData = buffer.array();
		
		return combinedData;
	}

	private static byte[] combineData(byte[] exif, byte[] jfif, byte[] stream) {
		// The 2 extra bytes are for the start-of-image marker written first.
		int size = 2 + stream.length;

		if (jfif != null)
			size += (jfif.length);

		if (exif != null)
			size += (exif.length);

		ByteBuffer buffer = ByteBuffer.allocate(size);

		buffer.put((byte) 0xFF);
		buffer.put((byte) 0xD8);

		if (jfif != null) {
			buffer.put(jfif, 0, jfif.length);
			Log.i(TAG, "jfif length " + jfif.length);
		}

		if (exif != null) {
			buffer.put(exif, 0, exif.length);
			Log.i(TAG, "exif length " + exif.length);
		}

		Log.i(TAG, "stream length " + stream.length);
		buffer.put(stream, 0, stream.length);

		return buffer.array();
	}

	private static byte[] saveStreamData(byte[] jpeg) {
		if (jpeg == null)
			return null;

		int position = 0;
		int marker = 0;
		int length = 0;
		// Stops while at least four bytes remain, enough for a marker pair plus a two-byte length.
		while ((position + 3) < jpeg.length) {
			if ((jpeg[position++] & 0xFF) != 0xFF)
				break;

			marker = jpeg[position] & 0xFF;
			// Padding byte: read it again as the next marker prefix
			if (marker == 0xFF)
				continue;
			position++;
			Log.i(TAG, "marker found " + Integer.toHexString(marker));
			// Start-of-image and 0x01 markers carry no length field, so only the marker pair is
			// skipped.
			if (marker == 0xD8 || marker == 0x01)
				continue;
			if (marker == 0xD9)
				return null;
			if (marker == 0xDA)
				break;
			// The length counts its own two bytes but not the marker, so adding it to position
			// lands on the next marker.
			length = pack(jpeg, position, 2, false);
			if (length < 2 || (position + length) > jpeg.length) {
				Log.e(TAG, "Invalid length");
				return null;
			}
			position += length;
		}
		// Also reached when a non-marker byte or the end of the array ends the walk.
		if (marker != 0xDA) {
			Log.i(TAG, "No stream data found");
			return null;
		}
		// position is just past the 0xDA byte, so position - 2 is the 0xFF that opens the scan
		// segment. The copy runs to the end of the array, including the image data and the end
		// marker.
		ByteBuffer buffer = ByteBuffer.allocate(jpeg.length - (position - 2));

		buffer.put(jpeg, position - 2, jpeg.length - (position - 2));
		return buffer.array();
	}

	private static byte[] saveJfifData(byte[] jpeg) {
		if (jpeg == null)
			return null;

		int position = 0;
		int marker = 0;
		int length = 0;
		while ((position + 3) < jpeg.length) {
			if ((jpeg[position++] & 0xFF) != 0xFF)
				break;

			marker = jpeg[position] & 0xFF;
			if (marker == 0xFF)
				continue;
			position++;
			if (marker == 0xD8 || marker == 0x01)
				continue;
			if (marker == 0xD9 || marker == 0xDA)
				break;
			length = pack(jpeg, position, 2, false);
			if (length < 2 || (position + length) > jpeg.length) {
				Log.e(TAG, "Invalid length");
				return null;
			}
			if (marker == 0xE0) {
				break;
			}
			position += length;
			// Resetting length after each skipped segment makes length == 0 mean nothing was
			// found, however the loop ended.
			length = 0;
		}
		if (length == 0) {
			Log.i(TAG, "No Jfif data found");
			return null;
		}

		// length + 2 adds the two marker bytes in front of the length field; for example, an APP0
		// length of 16 yields an 18-byte copy.
		ByteBuffer buffer = ByteBuffer.allocate(length + 2);

		buffer.put(jpeg, position - 2, length + 2);
		return buffer.array();
	}

	private static byte[] saveExifData(byte[] jpeg) {
		if (jpeg == null)
			return null;

		int position = 0;
		int marker = 0;
		int length = 0;
		while ((position + 3) < jpeg.length) {
			if ((jpeg[position++] & 0xFF) != 0xFF)
				break;

			marker = jpeg[position] & 0xFF;
			if (marker == 0xFF)
				continue;
			position++;
			if (marker == 0xD8 || marker == 0x01)
				continue;
			if (marker == 0xD9 || marker == 0xDA)
				break;
			length = pack(jpeg, position, 2, false);
			if (length < 2 || (position + length) > jpeg.length) {
				Log.e(TAG, "Invalid length");
				return null;
			}
			// An APP1 segment counts only if it holds the Exif identifier followed by two zero
			// bytes after its length field.
			if (marker == 0xE1 && length >= 8
					&& pack(jpeg, position + 2, 4, false) == 0x45786966
					&& pack(jpeg, position + 6, 2, false) == 0) {
				break;
			}
			position += length;
			length = 0;
		}
		if (length == 0) {
			Log.i(TAG, "No Exif data found");
			return null;
		}

		ByteBuffer buffer = ByteBuffer.allocate(length + 2);

		// The copy starts at the marker's 0xFF, so offset 10 of the result is the TIFF header,
		// after 2 marker bytes, 2 length bytes and 6 identifier bytes. removeThumbnail relies on
		// this layout.
		buffer.put(jpeg, position - 2, length + 2);
		return buffer.array();
	}

	private static int removeThumbnail(byte[] jpeg) {
		// Input is a segment as returned by saveExifData, not a whole JPEG.
		if (jpeg == null || jpeg.length <= 10)
			return 0; // No exif data

		int offset = 10;
		int size = jpeg.length - offset;

		boolean littleEndian;
		int count;
		int length;
		int pack = pack(jpeg, offset, 4, false);

		// The TIFF byte order mark, II or MM followed by the value 42, decides how the rest is
		// read.
		if (pack == 0x49492A00)
			littleEndian = true;
		else if (pack == 0x4D4D002A)
			littleEndian = false;
		else {
			Log.e(TAG, "Invalid byte order");
			return 0;
		}

		// Get the offset to the first image file directory
		count = pack(jpeg, offset + 4, 4, littleEndian);
		// The offset is relative to the TIFF header, and adding 2 skips the directory's entry
		// count. A value under 10 would point inside the 8-byte header. A 4-byte offset with its
		// top bit set reads as negative and is rejected as well.
		count += 2;
		if (count < 8 + 2 || count > size) {
			Log.e(TAG, "Invalid offset");
			return 0;
		}
		offset += count;
		size -= count;
		count = pack(jpeg, offset - 2, 2, littleEndian);
		// Each directory entry is 12 bytes, and the loop only steps over them, logging each tag.
		// For example, a big-endian header with IFD0 at 8 gives count 10 and offset 20; the entry
		// count is read from bytes 18-19, and five entries move offset to 80.
		while (--count >= 0 && size >= 12) {
			length = pack(jpeg, offset, 2, littleEndian);
			Log.i(TAG, "tag found: " + Integer.toHexString(length));
			offset += 12;
			size -= 12;
		}

		if (size < 4) {
			Log.e(TAG, "Invalid size");
			return 0;
		}
		// Zeros the 4-byte next-directory offset after the last entry, which detaches the
		// following directory that holds the thumbnail. In the example above these are bytes
		// 80-83.
		for (int i = 0; i < 4; i++) {
			jpeg[offset + i] = 0;
		}
		return 0;
	}
	
	public static int getOrientation(byte[] jpeg) {
		if (jpeg == null)
			return 0;

		int position = 0;
		int marker = 0;
		int length = 0;
		while ((position + 3) < jpeg.length) {
			if ((jpeg[position++] & 0xFF) != 0xFF)
				break;

			marker = jpeg[position] & 0xFF;
			if (marker == 0xFF)
				continue;
			position++;
			if (marker == 0xD8 || marker == 0x01)
				continue;
			if (marker == 0xD9 || marker == 0xDA)
				break;
			length = pack(jpeg, position, 2, false);
			if (length < 2 || (position + length) > jpeg.length) {
				Log.e(TAG, "Invalid length");
				return 0;
			}
			if (marker == 0xE0) {
				Log.i(TAG, "JFIF section found. length " + length);
				for (int i = 0; i < length; i ++){
					Log.i(TAG, ""+jpeg[position+i]);
				}
			}
			if (marker == 0xE1 && length >= 8
					&& pack(jpeg, position + 2, 4, false) == 0x45786966
					&& pack(jpeg, position + 6, 2, false) == 0) {
				Log.i(TAG, "EXIF section found. length " + length);
				// Skips the length field and the 6-byte identifier, so position lands on the TIFF
				// header and length counts only TIFF bytes.
				position += 8;
				length -= 8;
				break;
			}
			position += length;
			length = 0;
		}

		int offset = 0;
		int size = 0;
		boolean littleEndian;
		int count;
		// The segment must be larger than the 8-byte TIFF header to hold a directory.
		if (length > 8) {
			offset = position;
			size = length;

			int pack = pack(jpeg, offset, 4, false);
			if (pack == 0x49492A00)
				littleEndian = true;
			else if (pack == 0x4D4D002A)
				littleEndian = false;
			else {
				Log.e(TAG, "Invalid byte order");
				return 0;
			}
			// Get the offset to the first image file directory
			count = pack(jpeg, offset + 4, 4, littleEndian);
			count += 2;
			if (count < 8 + 2 || count > size) {
				Log.e(TAG, "Invalid offset");
				return 0;
			}
			offset += count;
			size -= count;
			count = pack(jpeg, offset - 2, 2, littleEndian);
			while (--count >= 0 && size >= 12) {
				// Check tag for orientation
				if (pack(jpeg, offset, 2, littleEndian) == 0x0112) {
					// The SHORT value sits in the first two bytes of the entry's value field, 8
					// bytes into the entry. Only the four unmirrored rotations map to degrees;
					// mirrored values fall to the default and give 0.
					int orientation = pack(jpeg, offset + 8, 2, littleEndian);
					switch (orientation) {
					case 1:
						return 0;
					case 3:
						return 180;
					case 6:
						return 90;
					case 8:
						return 270;
					default:
						Log.i(TAG, "Unsupported orientation: " + orientation);
						return 0;
					}
				}
				offset += 12;
				size -= 12;
			}

		}
		Log.i(TAG, "Orientation not found");
		return 0;
	}

	private static int pack(byte[] bytes, int offset, int length,
			boolean littleEndian) {
		// Big-endian reads forward, while little-endian starts at the last byte and reads
		// backward, so bytes 12 34 give 0x1234 or 0x3412. Four-byte reads can come out negative.
		int step = 1;
		int value = 0;
		if (littleEndian) {
			offset += length - 1;
			step = -1;
		}

		while (length-- > 0) {
			value = (value << 8) | (bytes[offset] & 0xFF);
			offset += step;
		}
		return value;
	}
}
