/*
 * Wraps a compiled RenderScript grayscale script so Java code can drive it. The constructor loads
 * the 32- and 64-bit bitcode. set_rsAllocationInput binds the source image to exported global slot
 * 0 and caches it for the getter. forEach launches kernel slot 1 into an output allocation. The
 * launch passes no input allocation, so the input global must be set before forEach is called.
 */
package ly.img.android;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

/**
 *	自动生成的所有java代码，用于实现图片的灰度处理
 */
public class ScriptC_render_grayscale extends ScriptC {
    private static final String resourceName = "render_grayscale";

    // 字段打包器，allocation类型
    private FieldPacker fieldPackerAllocation;
    
    // 字段元素，allocation类型
    private Element elementAllocation;
    // 字段元素，U8_4类型
    private Element elementU8_4;

    // getter和setter函数标识
    private final static int mExportVarIdx_rsAllocationInput = 0;
    private Allocation mExportVar_rsAllocationInput;
    
    // kernel函数的标识, rgbaToGrayscaleWithoutAlpha
    private final static int mExportForEachIdx_rgbaToGrayscaleWithoutAlpha = 1;

    /**
	 * 加载render_grayscale的32位和64位位码
     */
    public ScriptC_render_grayscale(RenderScript rs) {
        super(rs, resourceName, render_grayscaleBitCode.getBitCode32(), render_grayscaleBitCode.getBitCode64());
        elementAllocation = Element.ALLOCATION(rs);
        // Kept so each launch can check the output's element type without building a new Element
        // every time.
        elementU8_4 = Element.U8_4(rs);
    }

    /**
	 * set_rsAllocationInput的实现
     */
    public synchronized void set_rsAllocationInput(Allocation v) {
        // The value is pushed to the script before it is cached. If setVar throws, the getter
        // keeps returning the previous value.
        setVar(mExportVarIdx_rsAllocationInput, v);
        mExportVar_rsAllocationInput = v;
    }

    /**
	 * get_rsAllocationInput的实现
     */
    public Allocation get_rsAllocationInput() {
        // Returns the Java-side cache only, not a value read back from the script.
        return mExportVar_rsAllocationInput;
    }

    /**
	 * getFieldID_rsAllocationInput的实现
     */
    public Script.FieldID getFieldID_rsAllocationInput() {
        return createFieldID(mExportVarIdx_rsAllocationInput, null);
    }

    /**
	 * getKernelID_rgbaToGrayscaleWithoutAlpha的实现
     */
    public Script.KernelID getKernelID_rgbaToGrayscaleWithoutAlpha() {
        return createKernelID(mExportForEachIdx_rgbaToGrayscaleWithoutAlpha, 58, null, null);
    }

    /**
	 * forEach_rgbaToGrayscaleWithoutAlpha的实现
     */
    public void forEach_rgbaToGrayscaleWithoutAlpha(Allocation aout) {
        // Null launch options make the kernel run over every cell of aout.
        forEach_rgbaToGrayscaleWithoutAlpha(aout, null);
    }

    /**
	 * forEach_rgbaToGrayscaleWithoutAlpha的实现
     */
    public void forEach_rgbaToGrayscaleWithoutAlpha(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(elementU8_4)) {
            // A non-U8_4 output fails here in Java, before anything is sent to the script.
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // The input slot is null because the kernel reads its pixels from the global set through
        // set_rsAllocationInput.
        forEach(mExportForEachIdx_rgbaToGrayscaleWithoutAlpha, (Allocation) null, aout, null, sc);
    }
}
