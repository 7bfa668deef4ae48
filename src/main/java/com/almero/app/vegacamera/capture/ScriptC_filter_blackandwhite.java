package com.almero.app.vegacamera.capture;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

/**
 * Binds the filter_blackandwhite script. Its kernel works on each output pixel alone, so it exports no
 * variables and needs no input allocation.
 */
public class ScriptC_filter_blackandwhite extends ScriptC {
    public  ScriptC_filter_blackandwhite(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __U8_4;
    private final static int mExportForEachIdx_root = 0;
    public void forEach_root(Allocation aout) {
        // The output must hold four unsigned bytes per cell, or the launch is refused with an
        // RSRuntimeException.
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_root, (Allocation) null, aout, (FieldPacker) null);
    }

}
