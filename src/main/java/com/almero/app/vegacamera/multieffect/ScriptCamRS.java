/*
 * Runs RenderScript kernels on a Bitmap for the filters that PreviewFilterData marks
 * CAPTURE_USE_SCRIPT. The constructor creates one RenderScript context and nine compiled scripts.
 * applyFilter copies a bitmap into an Allocation, runs the kernel chosen by filter id and writes
 * the result back into the same bitmap. finish and destroy act on the shared context.
 */
package com.almero.app.vegacamera.multieffect;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import com.almero.app.vegacamera.ActivityBase;
import com.almero.app.vegacamera.capture.ScriptC_filter_ansel;
import com.almero.app.vegacamera.capture.ScriptC_filter_blackandwhite;
import com.almero.app.vegacamera.capture.ScriptC_filter_cartoon;
import com.almero.app.vegacamera.capture.ScriptC_filter_edges;
import com.almero.app.vegacamera.capture.ScriptC_filter_georgia;
import com.almero.app.vegacamera.capture.ScriptC_filter_posterize;
import com.almero.app.vegacamera.capture.ScriptC_filter_retro;
import com.almero.app.vegacamera.capture.ScriptC_filter_sahara;
import com.almero.app.vegacamera.capture.ScriptC_filter_sketch;

public class ScriptCamRS {

    public boolean mbIs_full_screen;
    public int mFSIndex;
    
    private RenderScript mRS;
    private ScriptC_filter_ansel mFilterAnsel;
    private ScriptC_filter_blackandwhite mFilterBlackAndWhite;
    private ScriptC_filter_cartoon mFilterCartoon;
    private ScriptC_filter_edges mFilterEdges;
    private ScriptC_filter_georgia mFilterGeorgia;
    private ScriptC_filter_retro mFilterRetro;
    private ScriptC_filter_sahara mFilterSahara;
    private ScriptC_filter_sketch mFilterSketch;
    private ScriptC_filter_posterize mFilterPosterize;

    /**
     * Each script is found by a resource name such as "raw/filter_ansel"; these names lack the _fs
     * suffix of the preview resources in PreviewFilterData.
     */
    public ScriptCamRS(ActivityBase mActivity) {
        mRS = RenderScript.create(mActivity);
        mFilterAnsel = new ScriptC_filter_ansel(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_ansel", "raw", mActivity.getPackageName()));
        mFilterBlackAndWhite = new ScriptC_filter_blackandwhite(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_blackandwhite", "raw", mActivity.getPackageName()));
        mFilterCartoon = new ScriptC_filter_cartoon(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_cartoon", "raw", mActivity.getPackageName()));
        mFilterEdges = new ScriptC_filter_edges(mRS, mActivity.getResources(), mActivity.getResources().getIdentifier("raw/filter_edges", "raw", mActivity.getPackageName()));
        mFilterGeorgia = new ScriptC_filter_georgia(mRS, mActivity.getResources(), mActivity.getResources().getIdentifier("raw/filter_georgia", "raw", mActivity.getPackageName()));
        mFilterRetro = new ScriptC_filter_retro(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_retro", "raw", mActivity.getPackageName()));
        mFilterSahara = new ScriptC_filter_sahara(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_sahara", "raw", mActivity.getPackageName()));
        mFilterSketch = new ScriptC_filter_sketch(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_sketch", "raw", mActivity.getPackageName()));
        mFilterPosterize = new ScriptC_filter_posterize(mRS, mActivity.getResources(),mActivity.getResources().getIdentifier("raw/filter_posterize", "raw", mActivity.getPackageName()));
    }

    public void applyFilter(Bitmap bitmap, int index) {
        Allocation mInAllocationSrc;
        // Holds the bitmap's pixels, receives the kernel output and is copied back at the end; its
        // Type supplies the width and height that the Cartoon, Edges and Sketch cases pass to
        // their scripts.
        Allocation mInAllocationFin = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        int mWidth = mInAllocationFin.getType().getX();
        int mHeight = mInAllocationFin.getType().getY();
        
        // index is a PreviewFilterData id; an id with no case, such as FILTER_NORMAL or any
        // CAPTURE_USE_JNI filter, runs no kernel, and the pixels are copied back as they were.
        switch (index) {
        case PreviewFilterData.FILTER_ANSEL:
            // Single-allocation cases run root over mInAllocationFin alone, with no source or
            // dimensions set.
            mFilterAnsel.forEach_root(mInAllocationFin);
            break;
        case PreviewFilterData.FILTER_CARTOON:
            // A second allocation built from the same bitmap is bound as gIn with the width and
            // height; forEach_root is given only mInAllocationFin, so gIn stays a separate copy of
            // the original pixels, and it is destroyed right after the pass.
            mInAllocationSrc = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mFilterCartoon.set_gIn(mInAllocationSrc);
            mFilterCartoon.set_gWidth(mWidth);
            mFilterCartoon.set_gHeight(mHeight);
            mFilterCartoon.forEach_root(mInAllocationFin);
            mInAllocationSrc.destroy();
            break;
        case PreviewFilterData.FILTER_BLACKANDWHITE:
            mFilterBlackAndWhite.forEach_root(mInAllocationFin);
            break;
        case PreviewFilterData.FILTER_EDGES:
            mInAllocationSrc = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mFilterEdges.set_gIn(mInAllocationSrc);
            mFilterEdges.set_gWidth(mWidth);
            mFilterEdges.set_gHeight(mHeight);
            mFilterEdges.forEach_root(mInAllocationFin);
            mInAllocationSrc.destroy();
            break;
        case PreviewFilterData.FILTER_GEORGIA:
            mFilterGeorgia.forEach_root(mInAllocationFin);
            break;
        case PreviewFilterData.FILTER_RETRO:
            mFilterRetro.forEach_root(mInAllocationFin);
            break;
        case PreviewFilterData.FILTER_SAHARA:
            mFilterSahara.forEach_root(mInAllocationFin);
            break;
        case PreviewFilterData.FILTER_POSTERIZE:
            mFilterPosterize.forEach_root(mInAllocationFin);
            break;
        case PreviewFilterData.FILTER_SKETCH:
            mInAllocationSrc = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mFilterSketch.set_gIn(mInAllocationSrc);
            mFilterSketch.set_gWidth(mWidth);
            mFilterSketch.set_gHeight(mHeight);
            mFilterSketch.forEach_root(mInAllocationFin);
            mInAllocationSrc.destroy();
            break;
        default:
            break;
        }
        // Copying into the caller's bitmap is how the result is returned; each call then destroys
        // the allocation it created.
        mInAllocationFin.copyTo(bitmap);
        mInAllocationFin.destroy();
    }

    /**
     * Blocks until work queued on the context has completed.
     */
    public void finish() {
        mRS.finish();
    }

    /**
     * Releases the context that all nine scripts were created on; no method here makes a new one,
     * so applyFilter must not be called afterwards.
     */
    public void destroy() {
        mRS.destroy();
    }
}
