/*
 * Maps text keys for container format, video encoder, audio encoder and resolution strings to
 * MediaRecorder and CamcorderProfile integer constants and to bitrates, with each table falling
 * back to its own default for unknown keys. The five tables are static and shared, but only the
 * instance constructor fills them, so they stay empty, and every lookup returns null, until some
 * subclass instance is constructed. Lookups go through DefaultHashMap.get, and getKey runs a
 * mapping backwards by scanning its entries.
 */
package com.almero.app.vegacamera.video;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.util.HashMap;
import java.util.Iterator;

public abstract class VideoHashMap {

    /**
     * Keyed by file-extension strings such as "mp4"; the two resolution tables below are keyed by
     * "WIDTHxHEIGHT" strings.
     */
    public static final DefaultHashMap<String, Integer> OUTPUT_FORMAT_TABLE = new DefaultHashMap<String, Integer>();
    public static final DefaultHashMap<String, Integer> VIDEO_ENCODER_TABLE = new DefaultHashMap<String, Integer>();
    public static final DefaultHashMap<String, Integer> AUDIO_ENCODER_TABLE = new DefaultHashMap<String, Integer>();
    public static final DefaultHashMap<String, Integer> VIDEOQUALITY_BITRATE_TABLE = new DefaultHashMap<String, Integer>();
    public static final DefaultHashMap<String, Integer> VIDEORESOLUTION_QUALITY_TABLE = new DefaultHashMap<String, Integer>();

    /**
     * Each construction puts the same entries again, so building more than one instance leaves the
     * tables' contents unchanged.
     */
    public VideoHashMap() {
        OUTPUT_FORMAT_TABLE.put("3gp", MediaRecorder.OutputFormat.THREE_GPP);
        OUTPUT_FORMAT_TABLE.put("mp4", MediaRecorder.OutputFormat.MPEG_4);
        OUTPUT_FORMAT_TABLE.putDefault(MediaRecorder.OutputFormat.DEFAULT);

        VIDEO_ENCODER_TABLE.put("h263", MediaRecorder.VideoEncoder.H263);
        VIDEO_ENCODER_TABLE.put("h264", MediaRecorder.VideoEncoder.H264);
        VIDEO_ENCODER_TABLE.put("m4v", MediaRecorder.VideoEncoder.MPEG_4_SP);
        VIDEO_ENCODER_TABLE.putDefault(MediaRecorder.VideoEncoder.DEFAULT);

        AUDIO_ENCODER_TABLE.put("amrnb", MediaRecorder.AudioEncoder.AMR_NB);
        AUDIO_ENCODER_TABLE.put("qcelp", 7);
        AUDIO_ENCODER_TABLE.put("evrc", 6);
        AUDIO_ENCODER_TABLE.put("amrwb", MediaRecorder.AudioEncoder.AMR_WB);
        AUDIO_ENCODER_TABLE.put("aac", MediaRecorder.AudioEncoder.AAC);
        AUDIO_ENCODER_TABLE.putDefault(MediaRecorder.AudioEncoder.DEFAULT);

        // VIDEOQUALITY_BITRATE_TABLE
        VIDEOQUALITY_BITRATE_TABLE.put("3840x2160", 30000000); // UD  
        VIDEOQUALITY_BITRATE_TABLE.put("1920x1080", 18000000); // FHD 
        VIDEOQUALITY_BITRATE_TABLE.put("1280x720", 13000000); // HD  
        VIDEOQUALITY_BITRATE_TABLE.put("720x480", 2000000); // DVD 480P
        VIDEOQUALITY_BITRATE_TABLE.put("800x480", 2000000); // WVGA
        VIDEOQUALITY_BITRATE_TABLE.put("640x480", 2000000);// VGA 
        VIDEOQUALITY_BITRATE_TABLE.put("352x288", 720000); // CIF  
        VIDEOQUALITY_BITRATE_TABLE.put("320x240", 128000); // QVGA 
        VIDEOQUALITY_BITRATE_TABLE.put("176x144", 128000); // QCIF 
        // Any resolution not listed falls back to this value, e.g. get("1024x768") returns 320000.
        VIDEOQUALITY_BITRATE_TABLE.putDefault(320000);

        // VIDEORESOLUTION_QUALITY_TABLE
        VIDEORESOLUTION_QUALITY_TABLE.put("3840x2160", 12);
        VIDEORESOLUTION_QUALITY_TABLE.put("1920x1080", CamcorderProfile.QUALITY_1080P); // FHD
        VIDEORESOLUTION_QUALITY_TABLE.put("1280x720", CamcorderProfile.QUALITY_720P); // HD
        VIDEORESOLUTION_QUALITY_TABLE.put("720x480", CamcorderProfile.QUALITY_480P); // 480P
        VIDEORESOLUTION_QUALITY_TABLE.put("800x480", 9); // WVGA
        VIDEORESOLUTION_QUALITY_TABLE.put("640x480", 10); // VGA
        VIDEORESOLUTION_QUALITY_TABLE.put("352x288", CamcorderProfile.QUALITY_CIF); // CIF
        VIDEORESOLUTION_QUALITY_TABLE.put("320x240", CamcorderProfile.QUALITY_QVGA); // QVGA
        VIDEORESOLUTION_QUALITY_TABLE.put("176x144", CamcorderProfile.QUALITY_QCIF); // QCIF
        VIDEORESOLUTION_QUALITY_TABLE.putDefault(CamcorderProfile.QUALITY_LOW);
    }

    /**
     * HashMap whose get returns a per-map default instead of null when a key is absent or mapped
     * to null.
     */
    public static class DefaultHashMap<K,V> extends HashMap<K,V> {

        private static final long serialVersionUID = 1168328466507796713L;

        /**
         * Stays null until putDefault is called, so until then get behaves like a plain HashMap
         * lookup.
         */
        private V mDefaultValue;

        public DefaultHashMap() {
            super();
        }

        public void putDefault(V defaultValue) {
            mDefaultValue = defaultValue;
        }

        @Override
        public V get(Object key) {
            V value = super.get(key);
            if (null == value) {
                value = mDefaultValue;
            }
            return value;
        }

        /**
         * Reverse lookup by linear scan, returning null when nothing matches; the default value is
         * never returned as a key because it isn't stored as an entry. Several keys can share a
         * value, as 2000000 does for three resolutions, and HashMap iteration order then decides
         * which one comes back.
         */
        public K getKey(V value) {
            Iterator<K> it = keySet().iterator();
            while (it.hasNext()) {
                K key = it.next();
                V val = get(key);
                if (val.equals(value)) return key;
            }
            return null;
        }
    }

}
