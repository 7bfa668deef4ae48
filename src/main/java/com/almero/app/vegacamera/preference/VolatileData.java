/*
 * Keeps typed settings in an in-memory map that is never persisted, with editor calls shaped like
 * those of SharedPreferences. Readers lock the VolatileData instance. An editor stages changes in
 * its own map, and they become visible only when Commit or Apply copies them in, taking the data
 * lock first and then the editor lock. A pending clear runs before the staged puts and removals,
 * so clearing and putting in one batch leaves only the new keys.
 */
package com.almero.app.vegacamera.preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolatileData {
    private Map<String, Object> mMap = new HashMap<String, Object>();

    public void Put(String key, Object value) {
        // Writes straight into the map, bypassing any editor and its batching.
        mMap.put(key, value);
    }

    public String GetString(String key, String defValue) {
        synchronized (this) {
            // The cast throws ClassCastException when the key holds another type; a missing key or
            // a stored null gives defValue, as in every getter here.
            String v = (String) mMap.get(key);
            return (v != null) ? v : defValue;
        }
    }

    public int GetInt(String key, int defValue) {
        synchronized (this) {
            Integer v = (Integer) mMap.get(key);
            return (v != null) ? v : defValue;
        }
    }

    public long GetLong(String key, long defValue) {
        synchronized (this) {
            Long v = (Long) mMap.get(key);
            return (v != null) ? v : defValue;
        }
    }

    public float GetFloat(String key, float defValue) {
        synchronized (this) {
            Float v = (Float) mMap.get(key);
            return (v != null) ? v : defValue;
        }
    }

    public boolean GetBoolean(String key, boolean defValue) {
        synchronized (this) {
            Boolean v = (Boolean) mMap.get(key);
            return (v != null) ? v : defValue;
        }
    }

    public boolean Contains(String key) {
        synchronized (this) {
            return mMap.containsKey(key);
        }
    }

    public VolatilePrefEditor Edit() {
        // Each call returns a new editor, so changes staged in different editors stay apart until
        // each is committed.
        return new VolatilePrefEditor();
    }

    public final class VolatilePrefEditor {
        /**
         * Staged changes by key: a later call for the same key replaces an earlier one, and the
         * editor itself as a value marks a removal.
         */
        private final Map<String, Object> mModified = new HashMap<String, Object>();
        private boolean mClear = false;

        public VolatilePrefEditor PutString(String key, String value) {
            synchronized (this) {
                mModified.put(key, value);
                return this;
            }
        }

        public VolatilePrefEditor PutInt(String key, int value) {
            synchronized (this) {
                mModified.put(key, value);
                return this;
            }
        }

        public VolatilePrefEditor PutLong(String key, long value) {
            synchronized (this) {
                mModified.put(key, value);
                return this;
            }
        }

        public VolatilePrefEditor PutFloat(String key, float value) {
            synchronized (this) {
                mModified.put(key, value);
                return this;
            }
        }

        public VolatilePrefEditor PutBoolean(String key, boolean value) {
            synchronized (this) {
                mModified.put(key, value);
                return this;
            }
        }

        // The editor itself marks a key for removal on commit
        public VolatilePrefEditor Remove(String key) {
            synchronized (this) {
                mModified.put(key, this);
                return this;
            }
        }

        public VolatilePrefEditor Clear() {
            synchronized (this) {
                // Only sets a flag; the map is cleared at commit time before the staged entries
                // are written, so puts made on this same editor survive.
                mClear = true;
                return this;
            }
        }

        public boolean Commit() {
            // Takes the data lock before the editor lock, in the same order as Apply. It returns
            // true in every case and resets the staged map and the clear flag, so the editor can
            // be reused.
            synchronized (VolatileData.this) {
                List<String> keysModified = new ArrayList<String>();
                synchronized (this) {
                    if (mClear) {
                    	VolatileData.this.mMap.clear();
                        mClear = false;
                    }
                    for (Map.Entry<String, Object> e : mModified.entrySet()) {
                        String k = e.getKey();
                        Object v = e.getValue();
                        // An identity check against the editor tells a removal marker apart from a
                        // stored value; Remove("x") followed by Commit deletes "x" from the map.
                        if (v == this) {
                        	VolatileData.this.mMap.remove(k);
                        } else {
                        	VolatileData.this.mMap.put(k, v);
                        }
                        keysModified.add(k);
                    }
                    mModified.clear();
                }
            }
            return true;
        }
        
        public boolean Apply() {
            // Does exactly what Commit does: the changes are in the map before the method returns.
            synchronized (VolatileData.this) {
                List<String> keysModified = new ArrayList<String>();
                synchronized (this) {
                    if (mClear) {
                    	VolatileData.this.mMap.clear();
                        mClear = false;
                    }
                    for (Map.Entry<String, Object> e : mModified.entrySet()) {
                        String k = e.getKey();
                        Object v = e.getValue();
                        if (v == this) {
                        	VolatileData.this.mMap.remove(k);
                        } else {
                        	VolatileData.this.mMap.put(k, v);
                        }
                        keysModified.add(k);
                    }
                    mModified.clear();
                }
            }
            return true;
        }
    }
}
