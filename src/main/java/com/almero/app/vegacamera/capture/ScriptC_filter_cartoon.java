/*
 * Binds a RenderScript kernel stored as the raw resource filter_cartoon. It exposes two int
 * globals and one allocation global, plus a root kernel that writes a U8_4 output allocation. Each
 * setter pushes the value into the script with setVar and keeps a Java-side copy. The getters
 * return only that copy and never read from the script. forEach_root checks the output element
 * type before launching the kernel over the output.
 */
package com.almero.app.vegacamera.capture;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_filter_cartoon extends ScriptC {
    private static final String __rs_resource_name = "filter_cartoon";
    // Constructor
    public  ScriptC_filter_cartoon(RenderScript rs) {
        // The resource ID is looked up by name in the app package at runtime. If no raw resource
        // has that name, getIdentifier returns 0.
        this(rs,
             rs.getApplicationContext().getResources(),
             rs.getApplicationContext().getResources().getIdentifier(
                 __rs_resource_name, "raw",
                 rs.getApplicationContext().getPackageName()));
    }

    /**
     * The Element objects are created once per instance so that forEach_root can compare against
     * them.
     */
    public  ScriptC_filter_cartoon(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __I32 = Element.I32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __I32;
    private Element __ALLOCATION;
    private Element __U8_4;
    private FieldPacker __rs_fp_I32;
    private FieldPacker __rs_fp_ALLOCATION;
    /**
     * The indices 0, 1 and 2 identify gWidth, gHeight and gIn in the script's variable table for
     * setVar.
     */
    private final static int mExportVarIdx_gWidth = 0;
    private int mExportVar_gWidth;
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
        return mExportVar_gHeight;
    }

    private final static int mExportVarIdx_gIn = 2;
    private Allocation mExportVar_gIn;
    public synchronized void set_gIn(Allocation v) {
        setVar(mExportVarIdx_gIn, v);
        mExportVar_gIn = v;
    }

    public Allocation get_gIn() {
        return mExportVar_gIn;
    }

    private final static int mExportForEachIdx_root = 0;
    public void forEach_root(Allocation aout) {
        // An output of four unsigned bytes per cell, such as RGBA_8888 pixels, passes. A float
        // allocation throws before the kernel launches.
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // Passing null as input means the kernel runs over the output allocation's cells only,
        // with no extra parameters packed.
        forEach(mExportForEachIdx_root, (Allocation) null, aout, (FieldPacker) null);
    }

}
