/*
 * Shows four spinners that display and change the camera settings held in the shared preferences
 * file. onResume reads the stored strings with read_PST and maps each through a DefaultHashMap
 * table to a spinner row, falling back to row 0 for unknown strings. Picking a row works the other
 * way: the listener turns the row id back into its string with getKey and broadcasts it under
 * PST_INTENT, with mode "writePST" and that single extra. The four static tables are the only link
 * between row numbers and setting strings.
 */
package com.almero.app.vegacamera.pst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

import java.util.HashMap;
import java.util.Iterator;

public class PstCameraTest extends Activity {

    private static final String TAG = "PstCameraTest";
    /**
     * Action for write requests; the mode and extra keys set below match those read by the
     * writePST branch of PstCamera.
     */
    private static final String PST_INTENT = "android.intent.action.PSTCAMERA";
    private SharedPreferences mPrefLocal;

    /*pref values*/
    private String mSize = null;
    private String mShutterSound = null;
    private String mWB = null;
    private String mFlash = null;

    Spinner mS1 = null;
    Spinner mS2 = null;
    Spinner mS3 = null;
    Spinner mS4 = null;

    /**
     * Each table maps a setting string to its spinner row, so its numbers must follow the row
     * order of the matching array resource, or the shown selection and the written value disagree.
     */
    private static final DefaultHashMap<String, Integer> PST_SIZE_TABLE =
            new DefaultHashMap<String, Integer>();

    private static final DefaultHashMap<String, Integer> PST_SHUTTERSOUND_TABLE =
            new DefaultHashMap<String, Integer>();

    private static final DefaultHashMap<String, Integer> PST_WB_TABLE =
            new DefaultHashMap<String, Integer>();

    private static final DefaultHashMap<String, Integer> PST_FLASH_TABLE =
            new DefaultHashMap<String, Integer>();

    void showToast(CharSequence text) {
        Toast.makeText(this, text, -1).show();
    }



    /**
     * Fills the static tables, which all instances share; put replaces an existing entry, so
     * building the activity again rewrites the same pairs. putDefault makes row 0 the answer for
     * strings not in a table.
     */
    public PstCameraTest() {
        PST_SIZE_TABLE.put("2560x1920", 0);
        PST_SIZE_TABLE.put("2000x1200", 1);
        PST_SIZE_TABLE.put("1600x1200", 2);
        PST_SIZE_TABLE.put("1280x960", 3);
        PST_SIZE_TABLE.put("800x480", 4);
        PST_SIZE_TABLE.put("640x480", 5);
        PST_SIZE_TABLE.putDefault(0);

        PST_SHUTTERSOUND_TABLE.put("on", 0);
        PST_SHUTTERSOUND_TABLE.put("off", 1);
        PST_SHUTTERSOUND_TABLE.putDefault(0);

        PST_WB_TABLE.put("auto", 0);
        PST_WB_TABLE.put("daylight", 1);
        PST_WB_TABLE.put("cloudy-daylight", 2);
        PST_WB_TABLE.put("fluorescent", 3);
        PST_WB_TABLE.put("incandescent", 4);
        PST_WB_TABLE.putDefault(0);

        PST_FLASH_TABLE.put("auto", 0);
        PST_FLASH_TABLE.put("on", 1);
        PST_FLASH_TABLE.put("off", 2);
        PST_FLASH_TABLE.putDefault(0);
    }



    /**
     * Builds each spinner from its array resource and attaches a listener that writes the chosen
     * value; the four blocks differ only in view id, resource, table and extra key.
     */
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.pst_test);
        mS1 = (Spinner)findViewById(R.id.pst_size);

        ArrayAdapter<CharSequence> Size = ArrayAdapter.createFromResource(this,
                R.array.pref_pst_size,
                android.R.layout.simple_spinner_item);
        Size.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mS1.setAdapter(Size);
        mS1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent in2 = new Intent(PST_INTENT);
                in2.putExtra("mode", "writePST");
                // ArrayAdapter uses an item's position as its id, so id is the row index: row 3
                // gives getKey(3) = "1280x960". A row with no table entry yields null, which the
                // writer skips.
                in2.putExtra("size", PST_SIZE_TABLE.getKey((int)id));
                PstCameraTest.this.sendBroadcast(in2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mS2 = (Spinner)findViewById(R.id.pst_shuttersound);

        ArrayAdapter<CharSequence> ShutterSound = ArrayAdapter.createFromResource(this,
                R.array.pref_pst_shuttersound,
                android.R.layout.simple_spinner_item);
        ShutterSound.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mS2.setAdapter(ShutterSound);
        mS2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent in2 = new Intent(PST_INTENT);
                in2.putExtra("mode", "writePST");
                in2.putExtra("shuttersound", PST_SHUTTERSOUND_TABLE.getKey((int)id));
                PstCameraTest.this.sendBroadcast(in2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mS3 = (Spinner)findViewById(R.id.pst_wb);

        ArrayAdapter<CharSequence> WB = ArrayAdapter.createFromResource(this,
                R.array.pref_pst_wb,
                android.R.layout.simple_spinner_item);
        WB.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mS3.setAdapter(WB);
        mS3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent in2 = new Intent(PST_INTENT);
                in2.putExtra("mode", "writePST");
                in2.putExtra("wb", PST_WB_TABLE.getKey((int)id));
                PstCameraTest.this.sendBroadcast(in2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        mS4 = (Spinner)findViewById(R.id.pst_flash);

        ArrayAdapter<CharSequence> Flash = ArrayAdapter.createFromResource(this,
                R.array.pref_pst_flash,
                android.R.layout.simple_spinner_item);
        Flash.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mS4.setAdapter(Flash);
        mS4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent in2 = new Intent(PST_INTENT);
                in2.putExtra("mode", "writePST");
                in2.putExtra("flash", PST_FLASH_TABLE.getKey((int)id));
                PstCameraTest.this.sendBroadcast(in2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        super.onCreate(savedInstanceState);
    }

    protected void onResume() {

        // Must run before the lookups below, because it fills the four fields they read.
        read_PST(this);

        // A stored "1280x960" gives row 3; a string missing from the table gets the default row 0,
        // so the first row is shown instead of the stored value.
        int quality = PST_SIZE_TABLE.get(mSize);
        mS1.setSelection(quality);

        int shuttersound = PST_SHUTTERSOUND_TABLE.get(mShutterSound);
        mS2.setSelection(shuttersound);

        int wb = PST_WB_TABLE.get(mWB);
        mS3.setSelection(wb);

        int flash = PST_FLASH_TABLE.get(mFlash);
        mS4.setSelection(flash);

        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Frees any drawing cache held by the four spinners that onCreate set up.
     */
    protected void onDestroy() {
        mS1.destroyDrawingCache();
        mS2.destroyDrawingCache();
        mS3.destroyDrawingCache();
        mS4.destroyDrawingCache();
        super.onDestroy();
    }

    /**
     * Loads all four settings into the fields using the same keys and defaults as the read helpers
     * in PstCamera; it returns true in every case.
     */
    protected boolean read_PST(Context context) {
        boolean result = true ;
        CameraLog.w(TAG, "[PSTCamera] read_PST");

        String prefName = "com.almero.app.vegacamera_preferences_0";

        mPrefLocal = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        mSize = mPrefLocal.getString("pref_setting_picture_size",
                "2560x1920");
        mShutterSound= mPrefLocal.getString("pref_setting_shutter_sound","on");
        mWB = mPrefLocal.getString("pref_setting_wb", "auto");
        mFlash = mPrefLocal.getString("pref_flash_mode_camera", "auto");

        CameraLog.w(TAG, "[PSTCamera] read_PST done");
        CameraLog.w(TAG, "[PSTCamera] mSize : " + mSize + " mShutterSound : " + mShutterSound + " mWB : " + mWB + " mFlash : " + mFlash);

        return result;
    }

    // HashMap that returns a default value for missing keys and supports reverse lookup
    static class DefaultHashMap<K,V> extends HashMap<K,V> {
        private static final long serialVersionUID = -7583026081341360212L;
        /**
         * The value get returns for a missing key; it stays null until putDefault is called.
         */
        private V mDefaultValue;

        public void putDefault(V defaultValue) {
            mDefaultValue = defaultValue;
        }
        /**
         * Substitutes the default both for a missing key and for a key stored with a null value,
         * since super.get returns null in each case.
         */
        @Override
        public V get(Object key) {
            V value = super.get(key);
            if (value == null) {
                value = mDefaultValue;
            }
            return value;
        }
        /**
         * Reverse lookup by a linear scan of the keys, returning the first key whose value equals
         * toCheck, or null if none matches. HashMap iteration order is unspecified, so duplicate
         * values could return any of their keys; each table here has distinct values. The scan
         * calls the overridden get, so a stored null becomes the default before it is compared.
         */
        public K getKey(V toCheck) {
            Iterator<K> it = keySet().iterator();
            while (it.hasNext()) {
                K test = it.next();
                V val = get(test);
                if(val.equals(toCheck)){
                    return test;
                }
            }
            return null;
        }
    }

}
