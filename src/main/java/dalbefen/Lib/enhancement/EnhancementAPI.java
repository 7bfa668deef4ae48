package dalbefen.Lib.enhancement;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * This class provides the Java face processing API.
 */

public class EnhancementAPI {

    /**
     * Initialization state
     */
    public enum InitState {
        /** Initialization was successful */
        OK(0),
        /** Initialization failed */
        FAILED(1);
        private final int value;

        private InitState(int value) {
            this.value = value;
        }

        public int getState() {return value;}
    }

    /**
     * Release state
     */
    public enum ReleaseState {
        /** Release was successful */
        OK(0),
        /** Release failed */
        FAILED(1);
        private final int value;

        private ReleaseState(int value) {
            this.value = value;
        }

        public int getState() {return value;}
    }

    /**
     * Beautification state
     */
    public enum EnhanceState {
        /** Face processing was successful */
        OK(0),
        /** Processing failed */
        FAILED(1);
        private final int value;

        private EnhanceState(int value) {
            this.value = value;
        }

        public int getState() {return value;}
    }

    /**
     * Operational mode for face processing
     */
    public enum Mode {
        /** Still image */
        STILL(0),
        /** Video */
        VIDEO(1);
        private final int value;

        private Mode(int value) {
            this.value = value;
        }
        public int getValue() {return value;}
    }

    /**
     * Available enhancement effects
     */
    public enum Enhancements {
        /** Skin smoothing */
        SKIN_SMOOTHING(0, "Skin smoothing", 1),
        /** Spot smoothing */
        SPOT_SMOOTHING(1, "Spot smoothing", 0),
        /** Face contouring */
        FACE_CONTOURING(2, "Face contouring", 0),
        /** Teeth whitening */
        TEETH_WHITENING(3, "Teeth whitening", 0),
        /** Eye enlargement */
        EYE_SHAPING(4, "Eye enlargement", 0),
        /** Cheek blushing */
        CHEEK_BLUSHING(5, "Cheek blushing", 0),
        /** Skin tone adjusting */
        SKIN_TONE_ADJUSTING(6, "Skin tone adjusting", 50),
        /** Mouth shaping */
        MOUTH_SHAPING(7, "Mouth shaping", 0),
        /** Nose shaping */
        NOSE_SHAPING(8, "Nose shaping", 50),
        /** Eyebrow shaping */
        EYEBROW_SHAPING(9, "Eyebrow shaping",0);

        /**
         * This id is compared with Enhancement.getValue() in the list-based overloads. Ids run
         * from 0 to 9 with no gaps.
         */
        private final int value;
        private final String name;
        /**
         * Used when a list does not mention this effect. Most effects default to 0, skin smoothing
         * to 1, and skin tone and nose shaping to 50.
         */
        private final int defaultStrength;

        private Enhancements(int value, String name, int defaultStrength) {
            this.value = value;
            // getName() returns this display label. Enum.name() still returns the constant name,
            // such as "SKIN_SMOOTHING".
            this.name = name;
            this.defaultStrength = defaultStrength;
        }
        public int getValue() {return value;}
        public String getName() {return name;}
        public int getDefaultStrength() {return defaultStrength;}
    }

    /**
     * Initialize face processing
     *
     * @param width Width of the images to be processed
     * @param height Height of the images to be processed
     * @param mode Operation mode
     * @return Initialization state
     */
    public static InitState initialize(int width, int height, Mode mode){
        // Release previous initialization before new initialization.
        releaseNative();
        int val = initializeNative(width, height, mode.getValue());
        // The native return code is used directly as an ordinal. 0 maps to OK and 1 to FAILED, so
        // the constants must keep that order, and any other code throws
        // ArrayIndexOutOfBoundsException.
        return InitState.values()[val];
    }

    /**
     * Release the initialization for face processing
     *
     * @return Release state
     */
    public static ReleaseState release(){
        int val = releaseNative();
        // The native return code maps to a state by ordinal, the same way as in initialize.
        return ReleaseState.values()[val];
    }

    /**
     * Beautify the faces in the JPEG image with the default filter set.
     * Skin smoothing and skin tone adjusting use fixed strengths, the other filters
     * use the default strength from "Enhancements" class.
     *
     * @param jpegImage Image in jpeg format containing faces
     * @return Returns the beautified image, or null on failure.
     */
    public static byte[] enhanceFacesWithDefaultFilters(byte[] jpegImage) {
        // Always true here, so this overload applies its filters the same way on every call.
        boolean forceFiltering = true;
        // Fixed override: 35 instead of the SKIN_SMOOTHING default of 1.
        int skinSmoothing = 35;
        int spotSmoothing = Enhancements.SPOT_SMOOTHING.getDefaultStrength();
        int faceContouring = Enhancements.FACE_CONTOURING.getDefaultStrength();
        int teethWhitening = Enhancements.TEETH_WHITENING.getDefaultStrength();
        int eyeEnlargement = Enhancements.EYE_SHAPING.getDefaultStrength();
        int cheekBlushing = Enhancements.CHEEK_BLUSHING.getDefaultStrength();
        // Fixed override: 70 instead of the SKIN_TONE_ADJUSTING default of 50.
        int colorAdjusting = 70;
        int mouthShaping = Enhancements.MOUTH_SHAPING.getDefaultStrength();
        int noseShaping = Enhancements.NOSE_SHAPING.getDefaultStrength();
        int eyeBrowShaping = Enhancements.EYEBROW_SHAPING.getDefaultStrength();

        // Beautify the picture
        byte output[] = enhanceFaces(jpegImage, forceFiltering, skinSmoothing, spotSmoothing, faceContouring ,
                teethWhitening, eyeEnlargement, cheekBlushing, colorAdjusting, mouthShaping, noseShaping, eyeBrowShaping);

        // return beautified image, or null on failure.
        return output;
    }

    /**
     * Beautify the faces in the JPEG image.
     * @param jpegImage Image in jpeg format containing faces
     * @param enhancements List of beautification filters
     * @return Returns the beautified image, or null on failure.
     */
    public static byte[] enhanceFaces(byte[] jpegImage, ArrayList<Enhancement> enhancements, boolean forceFiltering) {
        // Every effect starts at its enum default. Only effects named in the list are replaced.
        int skinSmoothing = Enhancements.SKIN_SMOOTHING.getDefaultStrength();
        int spotSmoothing = Enhancements.SPOT_SMOOTHING.getDefaultStrength();
        int faceContouring = Enhancements.FACE_CONTOURING.getDefaultStrength();
        int teethWhitening = Enhancements.TEETH_WHITENING.getDefaultStrength();
        int eyeEnlargement = Enhancements.EYE_SHAPING.getDefaultStrength();
        int cheekBlushing = Enhancements.CHEEK_BLUSHING.getDefaultStrength();
        int colorAdjusting = Enhancements.SKIN_TONE_ADJUSTING.getDefaultStrength();
        int mouthShaping = Enhancements.MOUTH_SHAPING.getDefaultStrength();
        int noseShaping = Enhancements.NOSE_SHAPING.getDefaultStrength();
        int eyeBrowShaping = Enhancements.EYEBROW_SHAPING.getDefaultStrength();

        // Entries are applied in list order, so a later entry for the same effect overrides an
        // earlier one. Ids outside 0..9 are ignored, an empty list keeps all defaults, and a null
        // list throws NullPointerException.
        for(int i = 0; i < enhancements.size(); i++) {
            int enhancement = enhancements.get(i).getValue();
            if (Enhancements.SKIN_SMOOTHING.getValue() == enhancement) {
                skinSmoothing = enhancements.get(i).getStrength();
            } else if (Enhancements.SPOT_SMOOTHING.getValue() == enhancement) {
                spotSmoothing = enhancements.get(i).getStrength();
            } else if (Enhancements.FACE_CONTOURING.getValue() == enhancement) {
                faceContouring = enhancements.get(i).getStrength();
            } else if (Enhancements.TEETH_WHITENING.getValue() == enhancement) {
                teethWhitening = enhancements.get(i).getStrength();
            } else if (Enhancements.EYE_SHAPING.getValue() == enhancement) {
                eyeEnlargement = enhancements.get(i).getStrength();
            } else if (Enhancements.CHEEK_BLUSHING.getValue() == enhancement) {
                cheekBlushing = enhancements.get(i).getStrength();
            } else if (Enhancements.SKIN_TONE_ADJUSTING.getValue() == enhancement) {
                colorAdjusting = enhancements.get(i).getStrength();
            } else if (Enhancements.MOUTH_SHAPING.getValue() == enhancement) {
                mouthShaping = enhancements.get(i).getStrength();
            } else if (Enhancements.NOSE_SHAPING.getValue() == enhancement) {
                noseShaping = enhancements.get(i).getStrength();
            } else if (Enhancements.EYEBROW_SHAPING.getValue() == enhancement) {
                eyeBrowShaping = enhancements.get(i).getStrength();
            }
        }

        // Beautify the picture
        byte output[] = enhanceFaces(jpegImage, forceFiltering, skinSmoothing, spotSmoothing, faceContouring ,
                teethWhitening, eyeEnlargement, cheekBlushing, colorAdjusting, mouthShaping, noseShaping, eyeBrowShaping);

        // return beautified image, or null on failure.
        return output;
    }

    /**
     * Beautify the faces in the JPEG image and save it, updates media storage.
     * @param captureJpegData Image in jpeg format containing faces
     * @param enhancements  List of beautification filters and corresponding strength of the effect
     * @param context App context
     * @param pictureFile file for the beautified image
     */
    public static EnhanceState enhanceFacesAndSaveImageToMediaStorage(byte[] captureJpegData, ArrayList<Enhancement> enhancements, Context context, File pictureFile, boolean forceFiltering) {

        // Same list-to-strength mapping as in enhanceFaces(byte[], ArrayList, boolean).
        int skinSmoothing = Enhancements.SKIN_SMOOTHING.getDefaultStrength();
        int spotSmoothing = Enhancements.SPOT_SMOOTHING.getDefaultStrength();
        int faceContouring = Enhancements.FACE_CONTOURING.getDefaultStrength();
        int teethWhitening = Enhancements.TEETH_WHITENING.getDefaultStrength();
        int eyeEnlargement = Enhancements.EYE_SHAPING.getDefaultStrength();
        int cheekBlushing = Enhancements.CHEEK_BLUSHING.getDefaultStrength();
        int colorAdjusting = Enhancements.SKIN_TONE_ADJUSTING.getDefaultStrength();
        int mouthShaping = Enhancements.MOUTH_SHAPING.getDefaultStrength();
        int noseShaping = Enhancements.NOSE_SHAPING.getDefaultStrength();
        int eyeBrowShaping = Enhancements.EYEBROW_SHAPING.getDefaultStrength();

        for(int i = 0; i < enhancements.size(); i++) {
            int enhancement = enhancements.get(i).getValue();
            if (Enhancements.SKIN_SMOOTHING.getValue() == enhancement) {
                skinSmoothing = enhancements.get(i).getStrength();
            } else if (Enhancements.SPOT_SMOOTHING.getValue() == enhancement) {
                spotSmoothing = enhancements.get(i).getStrength();
            } else if (Enhancements.FACE_CONTOURING.getValue() == enhancement) {
                faceContouring = enhancements.get(i).getStrength();
            } else if (Enhancements.TEETH_WHITENING.getValue() == enhancement) {
                teethWhitening = enhancements.get(i).getStrength();
            } else if (Enhancements.EYE_SHAPING.getValue() == enhancement) {
                eyeEnlargement = enhancements.get(i).getStrength();
            } else if (Enhancements.CHEEK_BLUSHING.getValue() == enhancement) {
                cheekBlushing = enhancements.get(i).getStrength();
            } else if (Enhancements.SKIN_TONE_ADJUSTING.getValue() == enhancement) {
                colorAdjusting = enhancements.get(i).getStrength();
            } else if (Enhancements.MOUTH_SHAPING.getValue() == enhancement) {
                mouthShaping = enhancements.get(i).getStrength();
            } else if (Enhancements.NOSE_SHAPING.getValue() == enhancement) {
                noseShaping = enhancements.get(i).getStrength();
            } else if (Enhancements.EYEBROW_SHAPING.getValue() == enhancement) {
                eyeBrowShaping = enhancements.get(i).getStrength();
            }
        }

        // Beautify the picture
        byte enhancedPhoto[] = enhanceFaces(captureJpegData, forceFiltering, skinSmoothing, spotSmoothing, faceContouring ,
                teethWhitening, eyeEnlargement, cheekBlushing, colorAdjusting, mouthShaping, noseShaping, eyeBrowShaping);

        // Null comes back when the input bytes are null or the native call yields null, because
        // addExifData passes either null through.
        if (enhancedPhoto == null) {
            Log.e("EnhancementAPI", "enhancedPhoto == null");
            return EnhanceState.FAILED;
        }

        // Save the file to the given path.
        try
        {
            // Opening by path creates the file or truncates an existing one.
            FileOutputStream fos = new FileOutputStream(pictureFile.getPath());

            try {
                fos.write(enhancedPhoto, 0, enhancedPhoto.length);
            } finally {
                fos.close();
            }

        }
        catch (IOException e)
        {
            Log.e("EnhancementAPI", "Exception in image saving", e);
            return EnhanceState.FAILED;
        }

        // Add saved file to media storage of phone
        try {
            // scanFile only requests the scan and returns. The listener is empty, so OK is
            // returned without waiting for the media store entry.
            MediaScannerConnection.scanFile(context, new String[] { pictureFile.getPath().toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            Log.e("EnhancementAPI", "Exception in adding to mediastorage", e);
            e.printStackTrace();
            return EnhanceState.FAILED;
        }

        // OK means the file was written and a scan was requested.
        return EnhanceState.OK;
    }

    /**
     * Beautify the faces in the image.
     * Exif data of the source image is copied to the result.
     * @param jpegImage Image in jpeg format containing faces
     * @param forceFiltering If the Boolean value is set to TRUE, each filter is applied in the same order with the same parameter every time, and it results in the same output image.
     * @param skinSmoothing Skin smoothing effect level
     * @param spotSmoothing Blemish removal effect level
     * @param faceContouring Contour reduction effect level
     * @param teethWhitening Teethwhitening effect level
     * @param eyeEnlargement Eye size enhancing effect level
     * @param cheekBlushing Cheek blushing effect level
     * @param skinToneAdjusting Skin tone adjusting effect level
     * @param mouthShaping Mouth shaping effect level
     * @param noseShaping Nose shaping effect level
     * @param eyebrowShaping Eyebrow shaping effect level
     * @return Returns the beautified image, or null on failure.
     */
    public static byte[] enhanceFaces(byte[] jpegImage, boolean forceFiltering, int skinSmoothing, int spotSmoothing, int faceContouring,
                                               int teethWhitening, int eyeEnlargement, int cheekBlushing, int skinToneAdjusting, int mouthShaping, int noseShaping, int eyebrowShaping) {

        byte faceImage[];

        int isForceFiltering = 0;

        // The native layer takes the flag as an int: 1 for true, 0 for false.
        if(forceFiltering == true)
            isForceFiltering = 1;

        // A null result here becomes a null return, because addExifData returns null when either
        // argument is null.
        faceImage = enhanceFacesJPEGNative(jpegImage, isForceFiltering, skinSmoothing, spotSmoothing, faceContouring , teethWhitening,  eyeEnlargement,  cheekBlushing, skinToneAdjusting,  mouthShaping, noseShaping, eyebrowShaping);

        // Add Exif from source image to image with fixed faces
        byte[] retval = addExifData(jpegImage, faceImage);

        // Return beautified image, or null on failure.
        return retval;
    }

    /**
     * Beautify the faces in the jpeg image.
     * @param inputImage Image in jpeg format containing faces
     * @param forceFiltering 1 to apply each filter in the same order with the same parameter every time, otherwise 0
     * @param skinSmoothing Skin smoothing effect level
     * @param spotSmoothing Blemish removal effect level
     * @param faceContouring Contour reduction effect level
     * @param teethWhitening Teethwhitening effect level
     * @param eyeEnlargement Eye size enhancing effect level
     * @param cheekBlushing Cheek blushing effect level
     * @param skinToneAdjusting Skin tone adjusting effect level
     * @param mouthShaping Mouth shaping effect level
     * @param noseShaping Nose shaping effect level
     * @param eyebrowShaping Eyebrow shaping effect level
     * @return Returns the beautified image.
     */
    private static native byte[] enhanceFacesJPEGNative(byte[] inputImage, int forceFiltering, int skinSmoothing, int spotSmoothing, int faceContouring,
                                                        int teethWhitening, int eyeEnlargement, int cheekBlushing, int skinToneAdjusting, int mouthShaping, int noseShaping, int eyebrowShaping);

    /**
     * Beautify the faces in the bitmap image.
     * In this case, there is no additional Exif data transferred from source to result, because result is a bitmap and not a jpeg.
     * @param inputImage Image in Bitmap format containing faces
     * @param enhancements List of beautification filters and corresponding strength of the effect
     * @param forceFiltering If the Boolean value is set to TRUE, each filter is applied in the same order with the same parameter every time, and it results in the same output image.
     * @return Returns the beautification state.
     */
    public static EnhanceState enhanceFaces(Bitmap inputImage, ArrayList<Enhancement> enhancements, boolean forceFiltering) {

        // Same list-to-strength mapping as in the JPEG list overload.
        int skinSmoothing = Enhancements.SKIN_SMOOTHING.getDefaultStrength();
        int spotSmoothing = Enhancements.SPOT_SMOOTHING.getDefaultStrength();
        int faceContouring = Enhancements.FACE_CONTOURING.getDefaultStrength();
        int teethWhitening = Enhancements.TEETH_WHITENING.getDefaultStrength();
        int eyeEnlargement = Enhancements.EYE_SHAPING.getDefaultStrength();
        int cheekBlushing = Enhancements.CHEEK_BLUSHING.getDefaultStrength();
        int colorAdjusting = Enhancements.SKIN_TONE_ADJUSTING.getDefaultStrength();
        int mouthShaping = Enhancements.MOUTH_SHAPING.getDefaultStrength();
        int noseShaping = Enhancements.NOSE_SHAPING.getDefaultStrength();
        int eyeBrowShaping = Enhancements.EYEBROW_SHAPING.getDefaultStrength();

        for(int i = 0; i < enhancements.size(); i++) {
            int enhancement = enhancements.get(i).getValue();
            if (Enhancements.SKIN_SMOOTHING.getValue() == enhancement) {
                skinSmoothing = enhancements.get(i).getStrength();
            } else if (Enhancements.SPOT_SMOOTHING.getValue() == enhancement) {
                spotSmoothing = enhancements.get(i).getStrength();
            } else if (Enhancements.FACE_CONTOURING.getValue() == enhancement) {
                faceContouring = enhancements.get(i).getStrength();
            } else if (Enhancements.TEETH_WHITENING.getValue() == enhancement) {
                teethWhitening = enhancements.get(i).getStrength();
            } else if (Enhancements.EYE_SHAPING.getValue() == enhancement) {
                eyeEnlargement = enhancements.get(i).getStrength();
            } else if (Enhancements.CHEEK_BLUSHING.getValue() == enhancement) {
                cheekBlushing = enhancements.get(i).getStrength();
            } else if (Enhancements.SKIN_TONE_ADJUSTING.getValue() == enhancement) {
                colorAdjusting = enhancements.get(i).getStrength();
            } else if (Enhancements.MOUTH_SHAPING.getValue() == enhancement) {
                mouthShaping = enhancements.get(i).getStrength();
            } else if (Enhancements.NOSE_SHAPING.getValue() == enhancement) {
                noseShaping = enhancements.get(i).getStrength();
            } else if (Enhancements.EYEBROW_SHAPING.getValue() == enhancement) {
                eyeBrowShaping = enhancements.get(i).getStrength();
            }
        }
        // Beautify the picture
        int retval;

        int isForceFiltering = 0;

        if(forceFiltering == true)
            isForceFiltering = 1;

        // Only a state code comes back from this call. No new bitmap is returned.
        retval = enhanceFacesBitmapNative(inputImage, isForceFiltering, skinSmoothing, spotSmoothing, faceContouring ,
                teethWhitening, eyeEnlargement, cheekBlushing, colorAdjusting, mouthShaping, noseShaping, eyeBrowShaping);

        // return beautification state.
        return EnhanceState.values()[retval];
    }

    /**
     * Beautify the faces in the bitmap image.
     * In this case, there is no additional Exif data transferred from source to result, because result is a bitmap and not a jpeg.
     * @param inputImage Image in Bitmap format containing faces
     * @param forceFiltering If the Boolean value is set to TRUE, each filter is applied in the same order with the same parameter every time, and it results in the same output image.
     * @param skinSmoothing Skin smoothing effect level
     * @param spotSmoothing Blemish removal effect level
     * @param faceContouring Contour reduction effect level
     * @param teethWhitening Teethwhitening effect level
     * @param eyeEnlargement Eye size enhancing effect level
     * @param cheekBlushing Cheek blushing effect level
     * @param skinToneAdjusting Skin tone adjusting effect level
     * @param mouthShaping Mouth shaping effect level
     * @param noseShaping Nose shaping effect level
     * @param eyebrowShaping Eyebrow shaping effect level
     * @return Returns the beautification state.
     */

    public static EnhanceState enhanceFaces(Bitmap inputImage, boolean forceFiltering, int skinSmoothing, int spotSmoothing, int faceContouring,
                                       int teethWhitening, int eyeEnlargement, int cheekBlushing, int skinToneAdjusting, int mouthShaping, int noseShaping, int eyebrowShaping) {

        // Beautify the picture
        int retval;

        int isForceFiltering = 0;

        if(forceFiltering == true)
            isForceFiltering = 1;

        // The return code is mapped to EnhanceState by ordinal, as in the list-based overload.
        retval = enhanceFacesBitmapNative(inputImage, isForceFiltering, skinSmoothing, spotSmoothing, faceContouring , teethWhitening,  eyeEnlargement,  cheekBlushing, skinToneAdjusting,  mouthShaping, noseShaping, eyebrowShaping);

        // return beautification state.
        return EnhanceState.values()[retval];
    }

    /**
     * Beautify the faces in the bitmap image.
     * @param bm Image in bitmap format containing faces
     * @param forceFiltering 1 to apply each filter in the same order with the same parameter every time, otherwise 0
     * @param skinSmoothing Skin smoothing effect level
     * @param spotSmoothing Blemish removal effect level
     * @param faceContouring Contour reduction effect level
     * @param teethWhitening Teethwhitening effect level
     * @param eyeEnlargement Eye size enhancing effect level
     * @param cheekBlushing Cheek blushing effect level
     * @param skinToneAdjusting Skin tone adjusting effect level
     * @param mouthShaping Mouth shaping effect level
     * @param noseShaping Nose shaping effect level
     * @param eyebrowShaping Eyebrow shaping effect level
     * @return Returns the beautification state code.
     */
    private static native int enhanceFacesBitmapNative(Bitmap bm, int forceFiltering, int skinSmoothing, int spotSmoothing, int faceContouring,
                                                       int teethWhitening, int eyeEnlargement, int cheekBlushing, int skinToneAdjusting, int mouthShaping, int noseShaping, int eyebrowShaping);


    /**
     * Analyzes the faces from the image.
     * @param jpegImage Image in JPEG format containing face(s)
     * @return Returns a list of faceInfo for each face detected.
     */
    public static ArrayList<FaceInfo> analyzeFaces (byte[] jpegImage){

        // A zero or negative face count leaves this list empty.
        ArrayList<FaceInfo> faceList = new ArrayList<FaceInfo>();

        // analyzeFacesNative runs first. Faces are then read back one at a time by index
        // 0..count-1.
        int numberOfFaces = analyzeFacesNative(jpegImage);

        for (int i=0; i < numberOfFaces; i++) {
            int[] faceInfo =  getFaceInfoNative(i);
            // The name is always null for analyzed faces. The int array must follow the layout
            // FaceInfo(int[], String) reads.
            FaceInfo aface = new FaceInfo(faceInfo, null);
            faceList.add(aface);
        }

        return faceList;
    }

    /**
     * Copies the first Exif APP1 segment of src into dst, with the thumbnail link cleared. Returns
     * null if either input is null, and returns dst unchanged when src has no Exif segment.
     */
    private static byte[] addExifData(byte[] src, byte[] dst) {

        if (src == null || dst == null)
            return null;

        byte[] exifData = saveExifData(src);
        if (exifData != null) {
            // This edits the copy returned by saveExifData, so src itself is not changed.
            removeThumbnail(exifData);

            // The result holds 2 bytes of SOI, then the Exif segment, then dst minus its first 2
            // bytes, which totals dst.length + exifData.length. For example, a 1000-byte dst and a
            // 200-byte segment give 2 + 200 + 998 = 1200.
            int resultpos = dst.length + exifData.length;

            ByteBuffer improved = ByteBuffer.allocate(resultpos);
            // Writes a fresh SOI marker. The first two bytes of dst are taken as its own SOI and
            // skipped below.
            improved.put((byte) 0xFF);
            improved.put((byte) 0xD8);
            improved.put(exifData, 0, exifData.length);
            improved.put(dst, 2, dst.length - 2);

            // The buffer is filled exactly, so the backing array holds no trailing unused bytes.
            byte[] pictureData = improved.array();
            return pictureData;
        }

        return dst;


    }

    // Save the Exif block from the specified buffer.
    private static byte[] saveExifData(byte[] jpeg) {
        // Walks the marker segments from the start of the buffer. Returns the first Exif APP1
        // segment, including its FF E1 marker. Returns null when none appears before scan data or
        // when a segment length is invalid.
        if (jpeg != null) {
            int i = 0;
            // The bound i + 3 < length guarantees the marker byte and a two-byte length can be
            // read.
            while (i + 3 < jpeg.length) {

                // A byte that does not start a marker ends the walk, so entropy-coded data is
                // never scanned.
                if ((jpeg[i] & 0xFF) != 0xFF)
                    break;

                int marker = jpeg[i + 1] & 0xFF;

                // A run of 0xFF is fill before a marker, so step one byte and read again.
                if (marker == 0xff) {
                    ++i;
                    continue;
                }

                // Skip the marker bytes
                i += 2;

                // SOI (D8) and TEM (01) are standalone markers with no length field.
                if (marker == 0xd8 || marker == 0x01) {
                    continue;
                } else if (marker == 0xd9 || marker == 0xda) {
                    // EOI (D9) ends the image and SOS (DA) is followed by scan data, so no segment
                    // is read past them.
                    break;
                }

                // The segment length is big-endian and counts its own two bytes but not the
                // marker. A length below 2, or one running past the buffer, means the file is
                // malformed.
                int length = pack(jpeg, i, 2, false);
                if (length < 2 || i + length > jpeg.length) {
                    return null;
                }

                // Find Exif block header
                if (marker == 0xe1 && length >= 8 &&
                        pack(jpeg, i + 2, 4, false) == 0x45786966 &&
                        pack(jpeg, i + 6, 2, false) == 0) {

                    // The identifier checked above is "Exif" followed by two zero bytes, and
                    // length >= 8 ensures both fit in the segment. The copy starts at i - 2 to
                    // include the marker, so a length of 256 yields 258 bytes.
                    ByteBuffer bbuff = ByteBuffer.allocate(length + 2);
                    bbuff.put(jpeg, i - 2, length + 2);
                    byte[] exifData = bbuff.array();

                    return exifData;
                }

                // Skips the segment body, leaving i at the next marker.
                i += length;
            }
        }
        return null;
    }

    // Clears the link after the first IFD of the Exif block so that the thumbnail is dropped
    private static int removeThumbnail(byte[] jpeg) {
        // Expects the layout saveExifData returns: FF E1, two length bytes, six identifier bytes,
        // then the TIFF header at index 10. Edits the array in place and returns 0 on every path.
        if (jpeg != null) {
            int length = jpeg.length;
            int offset = 10;
            // 18 bytes cover the header through the first-IFD offset at indexes 14..17.
            if (length >= 18) {
                // TIFF header: "II*\0" or "MM\0*"
                int tag = pack(jpeg, offset, 4, false);
                if (tag == 0x49492A00 || tag == 0x4D4D002A) {
                    boolean littleEndian = tag == 0x49492A00;

                    // The first-IFD offset is relative to the TIFF header, and adding 2 skips the
                    // IFD's entry-count field. With the usual offset 8, count is 10 and the
                    // entries start at index 20.
                    int count = pack(jpeg, 14, 4, littleEndian) + 2;
                    // Offsets below 8 would point into the TIFF header itself. The upper bound
                    // keeps the IFD inside the array.
                    if (count >= 10 && count <= length - offset) {
                        offset += count;
                        length -= count;

                        // Number of entries in the first IFD
                        count = pack(jpeg, offset - 2, 2, littleEndian);
                        // Each IFD entry is 12 bytes, so after the loop offset points at the
                        // 4-byte link to the next IFD. For example, five entries starting at 20
                        // put the link at 80.
                        while (count-- > 0 && offset + 12 <= jpeg.length) {
                            pack(jpeg, offset, 2, littleEndian);
                            offset += 12;
                            length -= 12;
                        }

                        // Zeroing the link ends the IFD chain, so readers no longer reach the
                        // thumbnail IFD. A link past the array end is left as it is.
                        if (offset + 4 <= jpeg.length) {
                            jpeg[offset] = 0x00;
                            jpeg[offset + 1] = 0x00;
                            jpeg[offset + 2] = 0x00;
                            jpeg[offset + 3] = 0x00;
                        }
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Reads length bytes from offset as an unsigned number. It reads big-endian unless
     * littleEndian is set, in which case reading starts at the last byte. Bytes 12 34 give 0x1234
     * big-endian and 0x3412 little-endian. There is no bounds check, so offset + length must stay
     * within the array. A 4-byte value with the top bit set comes back negative.
     */
    private static int pack(byte bytes[], int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value;
        for (value = 0; length-- > 0; offset += step) {
            value = (value << 8) | (bytes[offset] & 0xFF);
        }
        return value;
    }

    /*
       Native methods
    */
    private static native int analyzeFacesNative (byte[] jpegImage);
    private static native int[] getFaceInfoNative(int faceIndex);
    private static native int initializeNative (int width, int height, int mode);
    private static native int releaseNative();

    // Load the native library
    static{
        // Runs when the class is first initialized. Every native method depends on it, and a
        // missing library makes class initialization fail.
        System.loadLibrary("VDEnhancementAPI-jni");
    }
} // class EnhancementAPI
