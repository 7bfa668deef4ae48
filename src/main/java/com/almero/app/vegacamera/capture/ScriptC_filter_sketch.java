/*
 * Runs the image kernel stored as the raw resource "filter_sketch" over an output allocation, with
 * width, height and input allocation passed in as script globals. Each setter writes the script
 * global and caches the value for its getter, which never reads back from the script. The launch
 * takes no input allocation, so the globals are the kernel's only route to source data and should
 * be set first.
 */
package com.almero.app.vegacamera.capture;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_filter_sketch extends ScriptC {
    private static final String __rs_resource_name = "filter_sketch";
    // Constructor
    public  ScriptC_filter_sketch(RenderScript rs) {
        // The resource id is looked up by name in the application package at construction; an
        // unmatched name yields 0.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    public  ScriptC_filter_sketch(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __I32 = Element.I32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        // Of these elements, only U8_4 is read again, by the compatibility check in forEach_root.
        __U8_4 = Element.U8_4(rs);
    }

    private Element __I32;
    private Element __ALLOCATION;
    private Element __U8_4;
    private FieldPacker __rs_fp_I32;
    private FieldPacker __rs_fp_ALLOCATION;
    private final static int mExportVarIdx_gWidth = 0;
    private int mExportVar_gWidth;
    /**
     * Writes slot 0 in the script and then the cache; synchronized so the two stay paired between
     * threads.
     */
    public synchronized void set_gWidth(int v) {
        setVar(mExportVarIdx_gWidth, v);
        mExportVar_gWidth = v;
    }

    public int get_gWidth() {
        return mExportVar_gWidth;
    }

    private final static int mExportVarIdx_gHeight = 1;
    private int mExportVar_gHeight;
    public synchronized void set_gHeight(int v) {
        setVar(mExportVarIdx_gHeight, v);
        mExportVar_gHeight = v;
    }

    public int get_gHeight() {
        // Returns the last value passed to set_gHeight, or 0 if it was never set.
        return mExportVar_gHeight;
    }

    private final static int mExportVarIdx_gIn = 2;
    private Allocation mExportVar_gIn;
    /**
     * Slot 2 holds an allocation reference rather than a number.
     */
    public synchronized void set_gIn(Allocation v) {
        setVar(mExportVarIdx_gIn, v);
        mExportVar_gIn = v;
    }

    public Allocation get_gIn() {
        return mExportVar_gIn;
    }

    private final static int mExportForEachIdx_root = 0;
    public void forEach_root(Allocation aout) {
        // The check runs on the Java side, so a wrongly typed output fails with RSRuntimeException
        // and the script never sees it.
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Index 0 selects the root kernel, which runs once for each cell of aout.
        forEach(mExportForEachIdx_root, (Allocation) null, aout, (FieldPacker) null);
    }

}
