/*
 * Extends SimpleAdapter so that menu rows bound from key-to-view maps also rotate, mark the
 * selected row and color their text. getView lets SimpleAdapter do its usual binding, which goes
 * through the setViewImage and setViewText overrides. It then makes a second pass over the same
 * from and to arrays, which puts Bitmap values into ImageViews and sets text colors from the
 * selected position and the chosen color type. Selection, orientation and color type are state
 * that the caller sets.
 */
package com.almero.app.vegacamera.menu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.ui.RotateLayout;

import java.util.List;
import java.util.Map;

public class MenuSimpleAdapter extends SimpleAdapter {

	/**
	 * Values for SetTextColorType. Any value other than TEXT_COLOR_BLACK, including null, gives
	 * the white color to rows that are not selected.
	 */
	public static final String TEXT_COLOR_BLACK = "text_black_color"; 
	public static final String TEXT_COLOR_WHITE = "text_white_color";
	
    private int iResource = 0;
    private int iOrientation = 0;		// Rotate
    private int iSelectedPos = -1;
    private int iSelectedRes = -1;

    private String sTextColorType = null;
    
    /**
     * Copies of the constructor's to and from arrays; _BindView pairs them index by index, so from
     * must be at least as long as to.
     */
    private int[] mTo = null;
	private String[] mFrom = null;
    
	private Context mContext = null;
	
	/**
	 * Scratch references that are overwritten for each row in getView; they hold no state between
	 * rows.
	 */
	private RotateLayout rlItemG = null;
	private ImageView ivCurrImageSelected = null;
	
	/**
	 * The list given to the constructor. _BindView reads its entries by position, so position must
	 * be a valid index.
	 */
	private List<? extends Map<String, ?>> mData = null;
	
	public MenuSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		iResource = resource;
		mData = data;
		mTo = to;
		mFrom = from;
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// SimpleAdapter first inflates or reuses the row and binds it. The extra pass then adds
		// Bitmap images and text colors.
		View v = super.getView(position, convertView, parent);
		v = _CreateViewFromResourceEx(v, position, convertView, parent, iResource);
		
		if(v != null) {
			rlItemG = (RotateLayout)v.findViewById(R.id.item_rotate_l);
			if(rlItemG != null) {
				rlItemG.setOrientation(iOrientation);
			}
			
			ivCurrImageSelected = (ImageView)v.findViewById(R.id.current_image_selected);
			if(ivCurrImageSelected != null) {
				// The selected row uses the drawable from SetSelectedRes, or
				// camera_effect_color_selected if none was set (-1). Every other row hides the
				// marker.
				if(GetSelectedPosition() == position) {
					if(iSelectedRes != -1) {
						ivCurrImageSelected.setBackgroundResource(iSelectedRes);
					} else {
						ivCurrImageSelected.setBackgroundResource(R.drawable.camera_effect_color_selected);
					}
					ivCurrImageSelected.setVisibility(View.VISIBLE);
				} else {
					ivCurrImageSelected.setVisibility(View.GONE);
				}
			}
		}
		
		return v;
	}
	
    /**
     * Drop-down rows get the same data binding and text colors, but no rotation and no selection
     * marker.
     */
    @Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	View v = super.getDropDownView(position, convertView, parent);
		return _CreateViewFromResourceEx(v, position, convertView, parent, iResource);
	}
    
	@Override
	public void setViewImage(ImageView v, int value) {
		// Made visible first, because a recycled view may have been hidden by the String overload
		// below.
		v.setVisibility(View.VISIBLE);
		super.setViewImage(v, value);
	}
	
	@Override
	public void setViewImage(ImageView v, String value) {
		// SimpleAdapter passes an empty string when a key has no value: a null value becomes "",
		// and the ImageView is then hidden instead of loaded.
		if("".equals(value)) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
			super.setViewImage(v, value);
		}
	}

	@Override
	public void setViewText(TextView v, String text) {
		super.setViewText(v, text);
	}

    
    private View _CreateViewFromResourceEx(View v, int position, View convertView, ViewGroup parent,
            int resource) {
    	View view;

    	view = v;

        _BindView(position, view);
        
        return view;
    }
	
    private void _BindView(int position, View view) {
        // A null map for this position leaves the row exactly as SimpleAdapter bound it.
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        final ViewBinder binder = getViewBinder();
        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;

        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                final Object data = dataSet.get(from[i]);
                // The value text is passed to a ViewBinder in the same form SimpleAdapter uses: ""
                // for null data, and "" again if toString returns null.
                String text = data == null ? "" : data.toString();
                if (text == null) {
                    text = "";
                }

                boolean bound = false;
                if (binder != null) {
                    // When a ViewBinder is set and returns true, this pass skips that view
                    // entirely, including its text color.
                    bound = binder.setViewValue(v, data, text);
                }

                if (!bound) {
                    if (v instanceof ImageView) {
                        // Only Bitmap values are set here. Integer and String image values were
                        // already handled by SimpleAdapter through setViewImage.
                        if (data instanceof Bitmap) {
                            _SetViewImage((ImageView) v, (Bitmap) data);
                        }
                    }
                    
                    if (v instanceof TextView) {
						// The selected row gets the select color. Other rows get black only when
						// the type is exactly TEXT_COLOR_BLACK, otherwise white.
						if(GetSelectedPosition() == position) { 					
							((TextView)v).setTextColor(mContext.getResources().getColor(R.color.menu_popup_button_vert_list_item_text_color_select));
						} else {
							if(_GetTextColorType() != null && _GetTextColorType().equals( TEXT_COLOR_BLACK )) {
								((TextView)v).setTextColor(mContext.getResources().getColor(R.color.menu_popup_list_item_text_color_black));
							} else {
								((TextView)v).setTextColor(mContext.getResources().getColor(R.color.menu_popup_list_item_text_color_white));
							}
						}					
                    }
                }
            }
        }
    }

    private void _SetViewImage(ImageView iv, Bitmap bitmap) {
    	iv.setImageBitmap(bitmap);
    }
    
	/**
	 * Clears the references and resets the selection, then always runs the superclass finalizer in
	 * the finally block; any error from _Free is passed on.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			_Free();
		} catch(Throwable t) {
			throw t;
		} finally {
			super.finalize();
		}
	}

	private void _Free() {
		iResource = 0;
		mTo = null;
		mFrom = null;
		mData = null;
		mContext = null;
		rlItemG = null;
		ivCurrImageSelected = null;
		iSelectedPos = -1;
		sTextColorType = null;
	}
	
	/**
	 * Redraws only on a change of value. The new orientation reaches each row's RotateLayout in
	 * getView.
	 */
	public void SetOrientation(int orientation) {
		if(iOrientation != orientation) {
			iOrientation = orientation;
			notifyDataSetChanged();
		}
	}
    
	/**
	 * Always redraws, so the marker and the text colors move to the new position even if the value
	 * is unchanged.
	 */
	public void SetSelectedPosition(int pos) {
    	iSelectedPos = pos;
    	notifyDataSetChanged();
    }
    
    public int GetSelectedPosition() {
    	return iSelectedPos;
    }
    
    /**
     * Text color Option
     * @return TEXT_COLOR_BLACK / TEXT_COLOR_WHITE
     */
    private String _GetTextColorType() {
    	return sTextColorType;
    }
    
    /**
     * Does not redraw by itself; the new color applies to rows bound afterwards.
     */
    public void SetTextColorType(String type) {
    	sTextColorType = type;
    }
    
	/**
	 * A value of -1 brings back the default drawable for the selected row. This setter does not
	 * redraw.
	 */
	public void SetSelectedRes(int res) {
		iSelectedRes = res;
	}
	
}
