/*
 * Loads on/off camera feature flags from an XML resource into a static map and answers feature
 * queries from that map. Initialize must run first: it parses each element under the root
 * "camera-features" element and stores one name/value pair per element. Nearly every query method
 * looks up one fixed key and tests whether its value equals "yes". The only exception is the fixed
 * default size query, which returns the stored string itself. The map is shared static state, with
 * no locking, for the whole process.
 */
package com.almero.app.vegacamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.almero.app.vegacamera.util.CameraLog;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CameraFeatures {
    private static final String TAG = "CameraFeatures";
    /**
     * XML resource that Initialize parses; it must have a "camera-features" root element or
     * loading stops with a logged parse error.
     */
    private static final int CAMERA_FEATURE_RESOURCE = R.xml.camera_features;

    /**
     * Maps feature name to the raw value string read from the XML. _LoadCameraFeatures fills it
     * and every query reads it. It is never cleared, so calling Initialize again overwrites keys
     * that reappear and keeps all others.
     */
    private static final HashMap<String, String> CAMERA_FEATURES = new HashMap<String, String>();

    /**
     * Each key must match a name string in the XML exactly, since HashMap lookup on String keys is
     * case-sensitive.
     */
    public static final String FEATURE_SUPPROTED_BESTFACE_SHOT      = "bestface-shot";
    public static final String FEATURE_SUPPROTED_BEAUTY_SHOT        = "beauty-shot";
    public static final String FEATURE_SUPPROTED_REMOTE             = "remote";
    public static final String FRATURE_SUPPROTED_DOUBLETAP_ZOOM     = "doubletap-zoom";
    public static final String FRATURE_SUPPROTED_USED_BOTTOM_BAR    = "used-bottom-bar";

    public static final String FEATURE_SUPPROTED_SELF_SHOT          = "self-shot";
    public static final String FEATURE_SUPPROTED_VOICE_RECOGNITION  = "voice-recognition";
    public static final String FEATURE_SUPPROTED_NOTE               = "note";
    public static final String FEATURE_SUPPROTED_COLOR_EXTRACTION   = "color-extraction";
    public static final String FEATURE_SUPPROTED_IA_MODE            = "ia-mode";
    public static final String FEATURE_SUPPROTED_DUAL_CAMERA        = "dual-camera"; 
    public static final String FEATURE_SUPPROTED_FACE_EFFECT        = "face-effect"; 
    public static final String FEATURE_SUPPORTED_FACE_TAGGING       = "face-tagging";
    public static final String FEATURE_SUPPORTED_CARTOON            = "cartoon";
    public static final String FEATURE_SUPPORTED_MULTIEFFECT        = "multi-effect";
    public static final String FEATURE_SUPPORTED_MODE_MENU_GRID_TYPE= "mode-menu-grid-type";
    public static final String FEATURE_SUPPROTED_DUAL_CAMERA_RECORDING_SWITCH = "dual-camera-recording-switch";

    public static final String FEATURE_SUPPORTED_RECORDING_PAUSE    = "recording-pause";
    public static final String FEATURE_SUPPORTED_CONFIG_ALL_RESET   = "config-all-reset"; 
    public static final String FEATURE_SUPPORTED_LED_SKYLIGHT_PATTERNPLAYER = "led-used-skyLightPatternPlayer"; 
    public static final String FEATURE_SUPPORTED_LED_LEDINFO        = "led-used-ledInfo"; 
    public static final String FEATURE_SUPPORTED_VIDEO_ENCODER_PROFILE = "video-encoder-profile";
    public static final String FEATURE_SUPPORTED_CHECK_THERMAL_SENSOR = "check-thermal-sensor"; 
    public static final String FEATURE_SUPPORTED_LOCKCAMERA_BLOCK_PHOTOPAGE = "block-photopage-in-lockcamera";
    public static final String FEATURE_SUPPORTED_GOTO_GALLERY_WITHOUT_RESOLVER     = "goto-gallery-without-resolver";
    public static final String FEATURE_SUPPROTED_USED_ZOOM_CTL_KEY      = "used-zoom-ctl-key"; 
    public static final String FEATURE_SUPPROTED_TIMER_SHOT_ATT         = "timer-shot-att";
    public static final String FEATURE_SUPPORTED_LOW_LIGHT_SHOT         = "low-light-shot"; 
    public static final String FEATURE_SUPPORTED_VIDEO_HIGH_FRAME_RATE  = "video-hfr";
    public static final String FEATURE_SUPPROTED_FIXED_CAMERA_DEFAULT_SIZE = "fixed-camera-default-size";
    /**
     * Unlike the flag keys, this key's value is a size string and not "yes".
     * IsGetFixedCameraDefaultSize reads it.
     */
    public static final String FEATURE_FIXED_CAMERA_DEFAULT_SIZE        = "camera-default-size";
    
    public static final String FEATURE_SUPPROTED_USED_GESTURE_LT_AF_AE_LOCK = "used-gesture-longtap-af-ae-lock";
    public static final String FEATURE_SUPPROTED_USED_ANTIBANDING       = "used-antibanding";
    public static final String FEATURE_SUPPROTED_USED_METADATACB        = "used-metadatacb";
    public static final String FEATURE_SUPPROTED_USED_OBJECT_TRACKING   = "used-object-tracking";
    public static final String FEATURE_SUPPORTED_BESTSHOT_ORIENTATION   = "bestshot-orientation";
    public static final String FEATURE_SUPPROTED_USED_FACE_DETECTION    = "used-face-detection";
    public static final String FRATURE_SUPPROTED_USED_BURST_SOUND       = "burst-sound";
    public static final String FEATURE_SUPPROTED_HARDWARE_ISP           = "hardware-ISP";
    public static final String FRATURE_SUPPROTED_USED_VOLUME_KEY        = "used-volume-key";
    public static final String FRATURE_SUPPROTED_NON_WINDOW_FLIP        = "non-window-flip";
    public static final String FRATURE_SUPPROTED_STORAGE_POPUP          = "storage-popup";
    public static final String FEATURE_SUPPROTED_BURST_GROUPID          = "burst-Groupid";     
    public static final String FEATURE_CHECK_CONFIGURATION_ORIENTATION = "check-configuration-orientation"; 
    
    /**
     * Value that marks a feature as on. String.equals is exact and case-sensitive, so "Yes",
     * "true" or "1" all read as off.
     */
    public static final String FEATURE_SUPPORTED = "yes";
    public static final String BEAUTY_SHOT_DEFAULT_FRONT = "beauty-shot-defalult-front"; 

    /**
     * Private so the class is used only through its static members.
     */
    private CameraFeatures() {
    }

    /**
     * Needs a Context only to reach the app resources; call it once before any query, or every
     * query finds an empty map.
     */
    public static void Initialize(Context context){
        _LoadCameraFeatures(context, CAMERA_FEATURE_RESOURCE);
    }
    /**
     * Every flag query follows this pattern: look up the key, then compare the value with "yes".
     * If the key is absent, or Initialize has not run, get returns null and calling equals on it
     * throws NullPointerException, so each key queried must be present in the XML. The ternary
     * returns exactly what equals returns.
     */
    public static final boolean CheckConfigurationOrientation(){
        return (CAMERA_FEATURES.get(FEATURE_CHECK_CONFIGURATION_ORIENTATION)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedColorExtraction(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_COLOR_EXTRACTION)).equals(FEATURE_SUPPORTED)?true:false;
    }        
    public static final boolean IsSupportedVoiceRecognition(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_VOICE_RECOGNITION)).equals(FEATURE_SUPPORTED)?true:false;
    }        
    public static final boolean IsSupportedLedPattern(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_LED_SKYLIGHT_PATTERNPLAYER)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedLedInfo(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_LED_LEDINFO)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedBestFaceShot(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_BESTFACE_SHOT)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedBeautyShot(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_BEAUTY_SHOT)).equals(FEATURE_SUPPORTED)?true:false;
    }
	/**
	 * Reads a separate key, so this answer does not depend on whether beauty-shot itself is on.
	 */
	public static final boolean BeautyShotDefaultFront(){
        return (CAMERA_FEATURES.get(BEAUTY_SHOT_DEFAULT_FRONT)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedRemote(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_REMOTE)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedSelfShot(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_SELF_SHOT)).equals(FEATURE_SUPPORTED)?true:false;
    }   
    public static final boolean IsSupportedNote(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_NOTE)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedIAMode(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_IA_MODE)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedDualCamera(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_DUAL_CAMERA)).equals(FEATURE_SUPPORTED)?true:false;
    }      
    public static final boolean IsSupportedDualCameraRecordingSwitch(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_DUAL_CAMERA_RECORDING_SWITCH)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedFaceEffect(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_FACE_EFFECT)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedFaceTagging(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_FACE_TAGGING)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedCartoon(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_CARTOON)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedMultiEffect(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_MULTIEFFECT)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedModeMenuGridType(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_MODE_MENU_GRID_TYPE)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedRecordingPause(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_RECORDING_PAUSE)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedConfigAllReset(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_CONFIG_ALL_RESET)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedDoubleTapZoom(){
        return (CAMERA_FEATURES.get(FRATURE_SUPPROTED_DOUBLETAP_ZOOM)).equals(FEATURE_SUPPORTED)?true:false;
    } 
    public static final boolean IsSupportedLockCameraBlockPhotopage(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_LOCKCAMERA_BLOCK_PHOTOPAGE)).equals(FEATURE_SUPPORTED)?true:false;
    }    
    
    public static final boolean IsSupportedGotoGalleryWithoutResolver() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_GOTO_GALLERY_WITHOUT_RESOLVER)).equals(FEATURE_SUPPORTED)?true:false;
    }
    
    public static final boolean IsSupportedVideoEncoderProfile() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_VIDEO_ENCODER_PROFILE)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedCheckThermalSensor(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_CHECK_THERMAL_SENSOR)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedUsedZoomCtlKey(){
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_USED_ZOOM_CTL_KEY)).equals(FEATURE_SUPPORTED)?true:false;
    }
	
	public static final boolean IsSupportedTimerShotATT() {
	     return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_TIMER_SHOT_ATT)).equals(FEATURE_SUPPORTED)?true:false;
	}
	/**
	 * Says only whether a fixed size is configured; IsGetFixedCameraDefaultSize supplies the size
	 * itself.
	 */
	public static final boolean IsSupportedFixedCameraDefaultSize() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_FIXED_CAMERA_DEFAULT_SIZE)).equals(FEATURE_SUPPORTED)?true:false;
    }
    /**
     * Returns the stored string as is, or null when the key is absent. There is no "yes" test
     * here, so a missing key does not throw.
     */
    public static final String IsGetFixedCameraDefaultSize() {
        return CAMERA_FEATURES.get(FEATURE_FIXED_CAMERA_DEFAULT_SIZE);
    }

    public static final boolean IsSupportedUsedGestureLongTapAfAeLock() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_USED_GESTURE_LT_AF_AE_LOCK)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedUsedAntiBanding() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_USED_ANTIBANDING)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedUsedMetaDataCb() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_USED_METADATACB)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedUsedObjectTracking() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_USED_OBJECT_TRACKING)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedBestshotOrientation() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_BESTSHOT_ORIENTATION)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedUsedFaceDetection() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_USED_FACE_DETECTION)).equals(FEATURE_SUPPORTED)?true:false;
    }

    public static final boolean IsSupportedUsedBurstSound() {
        return (CAMERA_FEATURES.get(FRATURE_SUPPROTED_USED_BURST_SOUND)).equals(FEATURE_SUPPORTED)?true:false;
    }
     
    public static final boolean IsSupportedHardWareISP() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_HARDWARE_ISP)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedSettingMenuVolumeKey() {
        return (CAMERA_FEATURES.get(FRATURE_SUPPROTED_USED_VOLUME_KEY)).equals(FEATURE_SUPPORTED)?true:false;
    }
    
    public static final boolean IsSupportedSettingMenuBottomBar() {
        return (CAMERA_FEATURES.get(FRATURE_SUPPROTED_USED_BOTTOM_BAR)).equals(FEATURE_SUPPORTED)?true:false;
    }
    
    public static final boolean IsSupportedNonWindowFlip() {
        return (CAMERA_FEATURES.get(FRATURE_SUPPROTED_NON_WINDOW_FLIP)).equals(FEATURE_SUPPORTED)?true:false;
    }
    
    public static final boolean IsSupportedSettingMenuStorage() {
        return (CAMERA_FEATURES.get(FRATURE_SUPPROTED_STORAGE_POPUP)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedGroupID() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPROTED_BURST_GROUPID)).equals(FEATURE_SUPPORTED)?true:false;
    }
    /**
     * The operator || binds tighter than ?:, so this parses as A ? true : ((false || B) ? true :
     * false), which is A || B. For example, if the skylight pattern player key is "yes", the
     * result is true and the ledInfo key is never read. If it is "no", the result is whatever the
     * ledInfo test gives, and that key must then exist.
     */
    public static final boolean IsSupportedLed() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_LED_SKYLIGHT_PATTERNPLAYER)).equals(FEATURE_SUPPORTED)?true:false
               || (CAMERA_FEATURES.get(FEATURE_SUPPORTED_LED_LEDINFO)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedLowLightShot() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_LOW_LIGHT_SHOT)).equals(FEATURE_SUPPORTED)?true:false;
    }
    public static final boolean IsSupportedVideoHFR() {
        return (CAMERA_FEATURES.get(FEATURE_SUPPORTED_VIDEO_HIGH_FRAME_RATE)).equals(FEATURE_SUPPORTED)?true:false;
    }

    /**
     * Moves the parser to the document's first start tag and checks its name. On return the parser
     * sits on the root element, so its depth can serve as the loop boundary in
     * _LoadCameraFeatures.
     */
    private static final void _BeginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        // Skips the prolog, comments and whitespace; it stops at the first start tag or at the end
        // of the document.
        while ((type=parser.next()) != XmlPullParser.START_TAG
                                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // Reaching END_DOCUMENT here means the resource has no elements at all.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        // For example, a root named "features" instead of "camera-features" throws here, and the
        // caller then loads nothing.
        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                                             ", expected " + firstElementName);
        }
    }

    /**
     * Walks every start tag nested inside the root at any depth and reads two styled attributes
     * from each. Every element is treated as a feature entry, whatever its tag name.
     */
    private static void _LoadCameraFeatures(Context context, int xmlResourceId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResourceId);
        try {
            // This view tracks the parser's position, so obtainStyledAttributes below reads the
            // attributes of whichever element the parser currently sits on.
            AttributeSet attrs = Xml.asAttributeSet(parser);

            _BeginDocument(parser, "camera-features");

            // Depth of the root element; the loop ends at the end tag whose depth is not greater
            // than this, which is the root's own closing tag.
            final int depth = parser.getDepth();
            int type;

            // The loop keeps going past end tags of nested elements because their depth is greater
            // than the root's. It also stops at END_DOCUMENT, so a truncated file cannot loop
            // forever.
            while (((type=parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                // Text, comments and end tags carry no attributes, so only start tags are read.
                if(type != XmlPullParser.START_TAG){
                    continue;
                }

                // Resolves the current element's attributes against the CameraFeatures styleable;
                // each index below is a position in that styleable array.
                TypedArray sa = context.obtainStyledAttributes(attrs,
                        R.styleable.CameraFeatures);

                // Index 0 is stored as the feature name and index 1 as its value. Either one is
                // null when the element lacks that attribute.
                String feature_name = sa.getString(0);
                String feature_supproted = sa.getString(1);
                // Recycles the TypedArray once both strings are taken out, because the strings
                // stay valid after recycling.
                sa.recycle();

                CameraLog.i(TAG, "Feature name : " + feature_name
                                         + "  Feature supported : " + feature_supproted);

                // A repeated name replaces the earlier value, so the last element wins. A null
                // name becomes HashMap's null key.
                CAMERA_FEATURES.put(feature_name, feature_supproted);
            }
        } catch (XmlPullParserException e) {
            CameraLog.w(TAG, "Got exception parsing CameraFeature Item.", e);
        } catch (IOException e) {
            CameraLog.w(TAG, "Got exception parsing CameraFeature Item.", e);
        } finally {
            // Runs on success and on error, so the resource parser is always closed.
            parser.close();
        }
    }
}
