/*
 * Parses JPEG byte arrays segment by segment to copy an Exif block from one image into another and
 * to read the Exif orientation as a rotation in degrees. Every scanner walks markers from the
 * start of the array. It skips 0xFF fill bytes and steps over 0xD8 and 0x01 markers. It reads each
 * segment's big-endian two-byte length and stops at its target segment or at SOS (0xDA) or EOI
 * (0xD9). The public methods build a new array that begins with the two SOI bytes, then the copied
 * segments, then image data. pack decodes the multi-byte integers for every scanner.
 */
package dalbefen.Lib.enhancementutils;

import android.util.Log;

import java.nio.ByteBuffer;

public class Exif {
	private final static String TAG = "CameraExif";
	
	/**
	 * Returns null when either input is null, when the source has no Exif segment, or when the
	 * destination has no SOS segment. Otherwise the result holds SOI, the destination's APP0
	 * segment if it has one, the source's Exif segment, and then the destination from its SOS
	 * marker to the end.
	 */
	public static byte [] transferExifData( byte [] srcJPEG, byte [] dstJPEG )
	{
		byte [] combinedJPEG = null;
		
		if( srcJPEG == null || dstJPEG == null )
		{
			return null;
		}
		
		Log.i(TAG, "srcJPEG length " + srcJPEG.length + " dstJPEG length " + dstJPEG.length);
		byte [] exifData = saveExifData( srcJPEG );
		if( exifData != null )
		{
			byte [] jfifData = saveJfifData( dstJPEG );
			
			byte [] streamData = saveStreamData( dstJPEG );
			if( streamData != null )
			{
				
				combinedJPEG = combineData( exifData, jfifData, streamData);
				
				Log.i(TAG, "combined length " + combinedJPEG.length);
			}
		}
		
		return combinedJPEG;
	}
	
	/**
	 * Inserts the source's Exif segment directly after the destination's first two bytes, which
	 * are taken to be SOI without checking. The buffer size fits exactly: 2 + exif + (dst - 2).
	 * For example, a 1000-byte destination and a 300-byte Exif segment give 1300 bytes.
	 */
	public static byte [] addExifData( byte [] srcJPEG, byte [] dstJPEG )
	{
		Log.i(TAG, "adding exif data" );
		
		// Without exif data in the source the destination is returned unchanged
		byte [] exifImageData = dstJPEG;
		
		if( srcJPEG == null || dstJPEG == null )
		{
			Log.i(TAG, "Exif error" );
			return null;
		}
		
		Log.i(TAG, "srcJPEG length " + srcJPEG.length + " dstJPEG length " + dstJPEG.length);
		byte [] exifData = saveExifData( srcJPEG );
		if( exifData != null )
		{
			// Edits exifData in place, so the copy written below already has its link to the next
			// IFD cleared; the return value is not used.
			removeThumbnail( exifData );
			
			int allocSize = dstJPEG.length + exifData.length;
			ByteBuffer mergedImage = ByteBuffer.allocate( allocSize );
			mergedImage.put((byte)0xff);
			mergedImage.put((byte)0xd8);
			
			// Add exif data
			mergedImage.put(exifData,0, exifData.length);
			
			// Add jpeg data
			mergedImage.put(dstJPEG, 2, dstJPEG.length - 2);
			
			exifImageData = mergedImage.array();
		}
		
		return exifImageData;
	}
	
	
	/**
	 * Sizes the buffer as 2 SOI bytes plus every non-null part. For example, JFIF 18, Exif 300 and
	 * stream 5000 give 5320 bytes, written in that order.
	 */
	private static byte [] combineData( byte [] exifData, byte [] jfifData, byte [] streamData )
	{
		ByteBuffer mergedImage;
		int allocSize = 2 + streamData.length;
		if( jfifData != null )
		{
			allocSize +=  jfifData.length;
		}
		
		if( exifData != null )
		{
			allocSize +=  exifData.length;
		}
		
		mergedImage = ByteBuffer.allocate( allocSize );
		mergedImage.put((byte)0xff);
		mergedImage.put((byte)0xd8);
		
		if( jfifData != null )
		{
			mergedImage.put(jfifData,0, jfifData.length);
			Log.i(TAG, "jfif length " + jfifData.length);
		}
		if( exifData != null )
		{
			mergedImage.put(exifData,0, exifData.length);
			Log.i(TAG, "exif length " + exifData.length);
		}
		
		Log.i(TAG, "stream length " + streamData.length);
		mergedImage.put(streamData,0, streamData.length);
		
		return mergedImage.array();
	}
	
	/**
	 * Returns null on EOI before SOS, on a bad segment length, or when a segment does not start
	 * with 0xFF.
	 */
	private static byte [] saveStreamData( byte [] srcJPEG )
	{
		if(  srcJPEG == null )
		{
			return null;
		}
		
		int offset = 0;
		int marker = 0;
		while(offset +3 < srcJPEG.length) {
		    if((srcJPEG[offset++] & 0xFF) != 0xFF) break;
		    marker = srcJPEG[offset] & 0xFF;
		    
		    // Skip fill bytes
		    if( marker == 255 )
		    {
		    	// offset already points at the repeated 0xFF, so the next pass reads it as the
		    	// marker prefix.
		    	continue;
		    }

		    Log.i(TAG, "marker found " + Integer.toHexString(marker));
		    // After this step srcJPEG[offset-1] is the marker code and offset is the high byte of
		    // the segment length.
		    offset++;
		    if( (srcJPEG[offset-1] & 0xFF) == 0xD8 )
		    {
		    	continue;
		    }
		    
		    if( (srcJPEG[offset-1] & 0xFF) == 0x01 )
		    {
		    	continue;
		    }
		    
		    if( (srcJPEG[offset-1] & 0xFF) == 0xD9 )
		    {
		    	return null;
		    }
		    
		    if( (srcJPEG[offset-1] & 0xFF) == 0xDA )
		    {
		    	break;
		    }
		    
		    // The length counts its own two bytes, so offset + length lands on the next marker's
		    // 0xFF. For example, FF E0 00 10 gives 16, and offset moves past the 14 payload bytes.
		    int length = pack(srcJPEG, offset, 2, false);
		    if(!(length >= 2 && offset + length <= srcJPEG.length)) {
		        Log.e("CameraExif", "Invalid length");
		        return null;
		    }
		    
		    offset += length;
		}

		// marker holds 0xDA only when the loop broke at SOS.
		if (marker == 0xDA) {
		    // Found stream data.
			ByteBuffer streamBuffer = ByteBuffer.allocate(srcJPEG.length - (offset -2));
			streamBuffer.put(srcJPEG, offset -2, srcJPEG.length - (offset -2));
			return streamBuffer.array();
		}
		Log.i(TAG, "No stream data found");
		
		return null;
	}
	
	/**
	 * Returns the first APP0 segment with its two marker bytes, that is length + 2 bytes; only the
	 * marker code is checked, not the segment's content.
	 */
	private static byte [] saveJfifData( byte [] srcJPEG )
	{
		if(  srcJPEG == null )
		{
			return null;
		}
		
		int offset = 0, length = 0;
		while(offset +3 < srcJPEG.length) {
		    if((srcJPEG[offset++] & 0xFF) != 0xFF) break;
		    int marker = srcJPEG[offset] & 0xFF;
		    
		    // Skip fill bytes
		    if( marker == 255 )
		    {
		    	continue;
		    }

		    offset++;
		    if( (srcJPEG[offset-1] & 0xFF) == 0xD8 )
		    {
		    	continue;
		    }
		    
		    if( (srcJPEG[offset-1] & 0xFF) == 0x01 )
		    {
		    	continue;
		    }
		    
		    if( (srcJPEG[offset-1] & 0xFF) == 0xD9 )
		    {
		    	break;
		    }
		    
		    if( (srcJPEG[offset-1] & 0xFF) == 0xDA )
		    {
		    	break;
		    }
		    
		    length = pack(srcJPEG, offset, 2, false);
		    if(!(length >= 2 && offset + length <= srcJPEG.length)) {
		        Log.e("CameraExif", "Invalid length");
		        return null;
		    }
		    
		    // Break if the marker is JFIF APP0.
		    if( (srcJPEG[offset-1] & 0xFF) == 0xE0 )
		    {
		    	break;
		    }
		    
		    offset += length;
		    // Resetting length here means a nonzero length after the loop can only come from the
		    // APP0 break.
		    length = 0;
		}

		if (length == 0) {
			Log.i(TAG, "No Jfif data found");
			return null;
		}
		
		ByteBuffer jfifBuffer = ByteBuffer.allocate( length + 2);
		jfifBuffer.put(srcJPEG, offset -2, length + 2 );
		return jfifBuffer.array();
	}
	
	/**
	 * Returns the first APP1 segment that carries the Exif identifier, marker bytes included, or
	 * null if no such segment comes before SOS or EOI.
	 */
	private static byte[] saveExifData(byte[] jpeg) {
	    if (jpeg == null) {
	        return null;
	    }

	    // Find the APP1 tag of EXIF
	    int offset = 0, length = 0;
	    while (offset + 3 < jpeg.length) {
	        if ((jpeg[offset++] & 0xFF) != 0xFF) break;
	        int marker = jpeg[offset] & 0xFF;
	        // Skip fill bytes
	        if( marker == 255 )
		    {
		    	continue;
		    }

	        offset++;

	        // Check if the marker starts a new image.
	        if((jpeg[offset-1] & 0xFF) == 0xD8 || (jpeg[offset-1] & 0xFF) == 0x01) {
	            continue;
	        }

	        // Check if the marker is the end of the APP0/1 tags.
	        if ((jpeg[offset-1] & 0xFF) == 0xD9 || (jpeg[offset-1] & 0xFF) == 0xDA) {
	            break;
	        }

	        // Get the length and check if it is reasonable.
	        length = pack(jpeg, offset, 2, false);
	        // length >= 2 makes every step advance, and the upper bound keeps the next offset
	        // inside the array.
	        if(!(length >= 2 && offset + length <= jpeg.length)) {
	            Log.e("CameraExif", "Invalid length");
	            return null;
	        }

	        // Break if the marker is EXIF APP1.
	        if ((jpeg[offset-1] & 0xFF) == 0xE1 && length >= 8 &&
	                pack(jpeg, offset + 2, 4, false) == 0x45786966 &&
	                pack(jpeg, offset + 6, 2, false) == 0) {
	            break;
	        }

	        // Skip other markers.
	        offset += length;
	        length = 0;
	    }

	    if (length == 0) {
	    	Log.i(TAG, "No Exif data found");
	        return null;
	    }
	    
	    ByteBuffer exifBuffer = ByteBuffer.allocate( length + 2);
	    exifBuffer.put(jpeg, offset -2, length + 2 );
	    return exifBuffer.array();

	}
	
	/**
	 * The array holds the marker, the length and the 6-byte identifier, so the TIFF header starts
	 * at index 10. For example, an IFD0 offset of 8 gives count 10 and offset 20; the entry count
	 * sits at 18. The loop then steps over the 12-byte entries, and the 4 bytes after them are
	 * zeroed.
	 */
	private static int removeThumbnail(byte[] exif) {
		
	    if (exif == null || exif.length < 18) {
	    	return 0;
	    }

	    // Identify the byte order.
	    int offset = 10;
	    int tag = pack(exif, offset, 4, false);
	    if (tag != 0x49492A00 && tag != 0x4D4D002A) {
	        Log.e("CameraExif", "Invalid byte order");
	        return 0;
	    }
	    boolean littleEndian = (tag == 0x49492A00);

	    // Get the offset and check if it is reasonable.
	    int count = pack(exif, offset + 4, 4, littleEndian) + 2;
	    // count >= 10 puts IFD0 at least 8 bytes into the TIFF data, past its header.
	    if (!(count >= 10 && count <= exif.length - offset)) {
	        Log.e("CameraExif", "Invalid offset");
	        return 0;
	    }
	    offset += count;
	    int length = exif.length - offset;

	    // Get the count and go through all the elements.
	    for (count = pack(exif, offset - 2, 2, littleEndian); count > 0 && length >= 12; count--) {
	        tag = pack(exif, offset, 2, littleEndian);
	        Log.i(TAG, "tag found: " + Integer.toHexString(tag));
	        offset += 12;
	        length -= 12;
	    }

	    if (offset > exif.length - 4) {
	        Log.e("CameraExif", "Invalid offset");
	        return 0;
	    }

	    // Clear the offset to the next IFD so the thumbnail is dropped
	    exif[offset] = exif[offset + 1] = exif[offset + 2] = exif[offset + 3] = 0;
	   
	    return 0;
	}
	/**
	 * Finds the Exif APP1 segment the same way saveExifData does, then searches IFD0 for tag
	 * 0x0112. Values 1, 3, 6 and 8 map to 0, 180, 90 and 270; any other value, a missing tag or a
	 * parse failure gives 0. It also logs each APP0 payload byte.
	 */
	public static int getOrientation(byte[] jpeg) {
	    if (jpeg == null) {
	        return 0;
	    }

	    int offset = 0;
	    int length = 0;
	    while (offset + 3 < jpeg.length) {
	        if ((jpeg[offset++] & 0xFF) != 0xFF) break;
	        int marker = jpeg[offset] & 0xFF;
	        // Skip fill bytes
	        if( marker == 255 )
		    {
		    	continue;
		    }



	        offset++;
	        // Check if the marker starts a new image.
	        if((jpeg[offset-1] & 0xFF) == 0xD8 || (jpeg[offset-1] & 0xFF) == 0x01) {
	            continue;
	        }

	        // Check if the marker is the end of the APP0/1 tags.
	        if ((jpeg[offset-1] & 0xFF) == 0xD9 || (jpeg[offset-1] & 0xFF) == 0xDA) {
	            break;
	        }

	        // Get the length and check if it is reasonable.
	        length = pack(jpeg, offset, 2, false);
	        if(!(length >= 2 && offset + length <= jpeg.length)) {
	            Log.e("CameraExif", "Invalid length");
	            return 0;
	        }
	        
	        if ((jpeg[offset-1] & 0xFF) == 0xE0 )
	        {
	        	Log.i(TAG, "JFIF section found. length " + length );
		        for( int i = 0; i < length; i++ )
		        {
		        	Log.i(TAG, jpeg[offset + i] + "");
		        }
	        }

	        // Break if the marker is EXIF APP1.
	        if ((jpeg[offset-1] & 0xFF) == 0xE1 && length >= 8 &&
	                pack(jpeg, offset + 2, 4, false) == 0x45786966 &&
	                pack(jpeg, offset + 6, 2, false) == 0) {
	        	Log.i(TAG, "EXIF section found. length " + length );
	        	// offset was at the length field; 8 skips the two length bytes and the 6-byte
	        	// identifier, leaving offset at the TIFF header and length as the TIFF data size.
	        	offset += 8;
	            length -= 8;
	            break;
	        }

	        // Skip other markers.
	        offset += length;
	        length = 0;
	    }

	    // length stays nonzero only after the Exif break, so this needs more than the 8-byte TIFF
	    // header.
	    if (length > 8) {
	        // Identify the byte order.
	        int tag = pack(jpeg, offset, 4, false);
	        if (tag != 0x49492A00 && tag != 0x4D4D002A) {
	            Log.e("CameraExif", "Invalid byte order");
	            return 0;
	        }
	        boolean littleEndian = (tag == 0x49492A00);

	        // Get the offset and check if it is reasonable.
	        int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
	        // Keeps the start of the IFD0 entries inside the segment.
	        if (!(count >= 10 && count <= length)) {
	            Log.e("CameraExif", "Invalid offset");
	            return 0;
	        }

	        offset += count;
	        length -= count;

	        // Get the count and go through all the elements.
	        for (count = pack(jpeg, offset - 2, 2, littleEndian); count > 0 && length >= 12; count--) {
	            // Get the tag and check if it is orientation.
	            if (pack(jpeg, offset, 2, littleEndian) == 0x0112) {
	                // The value field starts 8 bytes into the 12-byte entry; a short value sits in
	                // its first two bytes.
	                int orientation = pack(jpeg, offset + 8, 2, littleEndian);
	                switch (orientation) {
	                    case 1: return 0;
	                    case 3: return 180;
	                    case 6: return 90;
	                    case 8: return 270;
	                }
	                Log.i(TAG, "Unsupported orientation: " + orientation);
	                return 0;
	            }
	            offset += 12;
	            length -= 12;
	        }
	    }

	    Log.i(TAG, "Orientation not found");
	    return 0;
	}

	/**
	 * Builds an int from length bytes, most significant first. Little-endian starts at the last
	 * byte and steps backward: bytes 01 02 give 258 big-endian and 513 little-endian. There is no
	 * bounds check, so callers check lengths first, and at most 4 bytes fit in the result.
	 */
	private static int pack( byte[] bytes, int offset, int length,
            boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
}
}
