/*
 * Stand-in for the phone firmware's addition to android.media.MediaRecorder (setEncoderProfile,
 * the H.264 profile alone). The standard recorder takes a profile only with a level: the highest
 * level an AVC encoder offers for that profile; with no such encoder the default stays.
 */
package android.media;

public final class VendorMediaRecorder {

	private VendorMediaRecorder() {
	}

	public static void setEncoderProfile(MediaRecorder recorder, int profile) {
		int level = 0;
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (!info.isEncoder()) continue;
			for (String type : info.getSupportedTypes()) {
				if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) continue;
				for (MediaCodecInfo.CodecProfileLevel pl : info.getCapabilitiesForType(type).profileLevels) {
					if (pl.profile == profile) level = Math.max(level, pl.level);
				}
			}
		}
		if (level > 0) recorder.setVideoEncodingProfileLevel(profile, level);
	}
}
