/*
 * Pairs an EnhancementAPI.Enhancements entry, which supplies name, value and default strength,
 * with a mutable strength that starts at that default.
 */
package dalbefen.Lib.enhancement;

public class Enhancement
{
    private EnhancementAPI.Enhancements mEnhancement = null;
    private int mStrength = -1;
    public Enhancement(EnhancementAPI.Enhancements enhamcement)
    {
        mEnhancement = enhamcement;
        setStrength(mEnhancement.getDefaultStrength());
    }

    public String getName()
    {
        return mEnhancement.getName();
    }

    public int getValue()
    {
        return mEnhancement.getValue();
    }

    public int getStrength() {
        return mStrength;
    }

    public void setStrength(int strength) {
        mStrength = strength;
    }

    /**
     * Restores the default strength and returns true only if the strength actually changed, so
     * callers can skip work when it was already at the default.
     */
    public boolean resetToDefaultStrength() {
        boolean wasDifferent = false;
        if(mStrength != mEnhancement.getDefaultStrength()) {
            mStrength = mEnhancement.getDefaultStrength();
            wasDifferent = true;
        }
        return wasDifferent;
    }
}
