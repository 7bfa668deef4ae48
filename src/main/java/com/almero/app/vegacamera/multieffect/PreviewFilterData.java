/*
 * Defines integer filter ids, builds one PreviewFilter per effect and arranges the effects into
 * two pages of nine for selection by page and slot. Each PreviewFilter is given an id, a capture
 * mode, a raw resource path and a label string, and the ids are what ScriptCamRS.applyFilter
 * switches on. The constructor also fills a shared table that maps resolution strings to integers.
 * getPagePreview and the subclass PreviewInfo read the page arrays, so a page and slot pair picks
 * the same filter only while the arrays keep their order.
 */
package com.almero.app.vegacamera.multieffect;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.video.VideoHashMap;

public class PreviewFilterData {
    /**
     * ScriptCamRS.applyFilter matches on these values, so they must stay distinct and in step with
     * its cases.
     */
    public static final int FILTER_NORMAL = 0;
    public static final int FILTER_SEPIA = 1;
    public static final int FILTER_EDGES = 2;
    public static final int FILTER_ANSEL = 3;
    public static final int FILTER_BLACKANDWHITE = 4;
    public static final int FILTER_CARTOON = 5;
    public static final int FILTER_GEORGIA = 6;
    public static final int FILTER_POLAROID = 7;
    public static final int FILTER_RETRO = 8;
    public static final int FILTER_SAHARA = 9;
    public static final int FILTER_SEPIA2 = 10;
    public static final int FILTER_BLACKANDWHITE2 = 11;
    public static final int FILTER_BRIGHTNESS = 12;
    public static final int FILTER_COLORTEMPERATURE = 13;
    public static final int FILTER_CROSSPROCESS = 14;
    public static final int FILTER_DOCUMENTARY = 15;
    public static final int FILTER_DUOTONE = 16;
    public static final int FILTER_FILLLIGHT = 17;
    public static final int FILTER_FISHEYE = 18;
    public static final int FILTER_LOMOISH = 19;
    public static final int FILTER_NEGATIVE = 20;
    public static final int FILTER_POSTERIZE = 21;
    public static final int FILTER_SATURATE = 22;
    public static final int FILTER_SHARPEN = 23;
    public static final int FILTER_TINT = 24;
    public static final int FILTER_VIGNETTE = 25;
    public static final int FILTER_SKETCH = 26;
    public static final int FILTER_EMBOSS = 27;
    
    /**
     * Each filter marked CAPTURE_USE_SCRIPT has a case in ScriptCamRS.applyFilter; an id marked
     * CAPTURE_USE_JNI falls to that switch's default, so the bitmap comes back unchanged.
     */
    public static final int CAPTURE_USE_SCRIPT = 1;
    public static final int CAPTURE_USE_JNI = 2;

    /**
     * Static, so all instances share one table, yet only the instance constructor fills it: the
     * table stays empty until the first PreviewFilterData or PreviewInfo is built, and each later
     * construction puts the same pairs again.
     */
    public static final VideoHashMap.DefaultHashMap<String,Integer> 
        VIDEORESOLUTION_QUALITY_TABLE = new VideoHashMap.DefaultHashMap<String,Integer>();

    /**
     * The page arrays below name these fields, and Java rejects an initialiser that reads an
     * instance field declared after it, so these must stay above the arrays.
     */
    private final PreviewFilter Filter_Normal =
        new PreviewFilter(FILTER_NORMAL, CAPTURE_USE_JNI,
                "raw/filter_default_fs",
                R.string.multiE_None);
    /**
     * Named Sepia but built with FILTER_SEPIA2, so code keyed on the id sees 10, not FILTER_SEPIA
     * (1).
     */
    private final PreviewFilter Filter_Sepia =
        new PreviewFilter(FILTER_SEPIA2, CAPTURE_USE_JNI,
                "raw/filter_sepia_fs2",
                R.string.multiE_Sepia);
    private final PreviewFilter Filter_CrossProcess =
        new PreviewFilter(FILTER_CROSSPROCESS, CAPTURE_USE_JNI,
                "raw/filter_crossprocess_fs2",
                R.string.multiE_Nostalgia);
    private final PreviewFilter Filter_Documentary =
        new PreviewFilter(FILTER_DOCUMENTARY, CAPTURE_USE_JNI,
                "raw/filter_documentary_fs2",
                R.string.multiE_Noir);
    private final PreviewFilter Filter_Duotone =
        new PreviewFilter(FILTER_DUOTONE, CAPTURE_USE_JNI,
                "raw/filter_duotone_fs2",
                R.string.multiE_Mild); 
    private final PreviewFilter Filter_FillLight =
        new PreviewFilter(FILTER_FILLLIGHT, CAPTURE_USE_JNI,
                "raw/filter_filllight_fs2",
                R.string.multiE_Shiny);
    private final PreviewFilter Filter_ColorTemperature =
        new PreviewFilter(FILTER_COLORTEMPERATURE, CAPTURE_USE_JNI,
                "raw/filter_colortemperature_fs2",
                R.string.multiE_Cafe);
    private final PreviewFilter Filter_Lomoish =
        new PreviewFilter(FILTER_LOMOISH, CAPTURE_USE_JNI,
                "raw/filter_lomoish_fs2",
                R.string.multiE_Toy);
    private final PreviewFilter Filter_Negative =
        new PreviewFilter(FILTER_NEGATIVE, CAPTURE_USE_JNI,
                "raw/filter_negative_fs2",
                R.string.multiE_X_ray);
    /**
     * One of the nine CAPTURE_USE_SCRIPT filters (Posterize, Edges, Ansel, Cartoon, Georgia,
     * Retro, Sahara, BlackandWhite, Sketch), matching the nine scripts ScriptCamRS builds.
     */
    private final PreviewFilter Filter_Posterize =
        new PreviewFilter(FILTER_POSTERIZE, CAPTURE_USE_SCRIPT,
                "raw/filter_posterize_fs",
                R.string.multiE_posterize);
    private final PreviewFilter Filter_Vignette =
        new PreviewFilter(FILTER_VIGNETTE, CAPTURE_USE_JNI,
                "raw/filter_vignette_fs2",
                R.string.multiE_Vignette);
    private final PreviewFilter Filter_Edges =
        new PreviewFilter(FILTER_EDGES, CAPTURE_USE_SCRIPT,
                "raw/filter_edges_fs",
                R.string.multiE_Neon);
    private final PreviewFilter Filter_Ansel =
        new PreviewFilter(FILTER_ANSEL, CAPTURE_USE_SCRIPT,
                "raw/filter_ansel_fs",
                R.string.multiE_Charcoal);
    private final PreviewFilter Filter_Cartoon =
        new PreviewFilter(FILTER_CARTOON, CAPTURE_USE_SCRIPT,
                "raw/filter_cartoon_fs",
                R.string.multiE_Cartoon);
    private final PreviewFilter Filter_Georgia =
        new PreviewFilter(FILTER_GEORGIA, CAPTURE_USE_SCRIPT,
                "raw/filter_georgia_fs",
                R.string.multiE_Warmth);
    private final PreviewFilter Filter_Retro =
        new PreviewFilter(FILTER_RETRO, CAPTURE_USE_SCRIPT,
                "raw/filter_retro_fs",
                R.string.multiE_Cloudy);
    private final PreviewFilter Filter_Sahara =
        new PreviewFilter(FILTER_SAHARA, CAPTURE_USE_SCRIPT,
                "raw/filter_sahara_fs",
                R.string.multiE_Calm);  
    private final PreviewFilter Filter_BlackandWhite =
        new PreviewFilter(FILTER_BLACKANDWHITE, CAPTURE_USE_SCRIPT,
                "raw/filter_blackandwhite_fs",
                R.string.multiE_Classic);
    private final PreviewFilter Filter_Sketch =
        new PreviewFilter(FILTER_SKETCH, CAPTURE_USE_SCRIPT,
                "raw/filter_sketch_fs2",
                R.string.multiE_Sketch);

    /**
     * The position in this array is the slot number callers pass, so inserting an entry shifts
     * every later slot; Filter_Normal sits at slot 2.
     */
    protected PreviewFilter[] mPagePreview_0 = 
    { 
        Filter_Sepia, Filter_ColorTemperature,
        Filter_Normal, Filter_BlackandWhite, Filter_Georgia,
        Filter_Retro, Filter_CrossProcess, Filter_Sahara, Filter_Ansel,
    };
    /**
     * Also nine entries, matching the nine slots of page 0.
     */
    protected PreviewFilter[] mPagePreview_1 = 
    {
        Filter_Edges, Filter_Negative, Filter_Lomoish,
        Filter_Vignette, Filter_Posterize, Filter_Cartoon, Filter_Sketch,
        Filter_Duotone, Filter_Documentary
    };

    public PreviewFilterData() {
        VIDEORESOLUTION_QUALITY_TABLE.put("3840x2160", 12);
        VIDEORESOLUTION_QUALITY_TABLE.put("1920x1080", 6);
        VIDEORESOLUTION_QUALITY_TABLE.put("1280x720", 5);
        VIDEORESOLUTION_QUALITY_TABLE.put("720x480", 4);
        VIDEORESOLUTION_QUALITY_TABLE.put("800x480", 9);
        VIDEORESOLUTION_QUALITY_TABLE.put("640x480", 10);
        VIDEORESOLUTION_QUALITY_TABLE.put("352x288", 3);
        VIDEORESOLUTION_QUALITY_TABLE.put("320x240", 7);
        VIDEORESOLUTION_QUALITY_TABLE.put("176x144", 2);
        VIDEORESOLUTION_QUALITY_TABLE.putDefault(0);
    }

    /**
     * Returns the shared filter object at that slot, for example (1, 4) gives Filter_Posterize.
     * Any page other than 0 or 1 returns null, and a slot outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public PreviewFilter getPagePreview(int PageNum, int mFSIndex) {
        PreviewFilter currentpage = null;

        switch (PageNum) {   
        case 0:
            currentpage = mPagePreview_0[mFSIndex];
            break;
        case 1:
            currentpage = mPagePreview_1[mFSIndex];
            break;
        }
        
        return currentpage;
    };
}
