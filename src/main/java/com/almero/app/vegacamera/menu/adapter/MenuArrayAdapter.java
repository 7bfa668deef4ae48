/*
 * Builds menu rows from a list of SubItemInfoClass entries, one row per entry. Each row's title
 * image, selection marker, title text and camera or video badge are chosen from the entry's fields
 * and from state the caller sets on the adapter: the selected position, an orientation, a
 * selection drawable and a metaphor switch. The setters that call notifyDataSetChanged redraw
 * every row, so getView reapplies that state each time a row is bound.
 */
package com.almero.app.vegacamera.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.menu.data.SubItemInfoClass;
import com.almero.app.vegacamera.ui.RotateLayout;

import java.util.List;

public class MenuArrayAdapter extends ArrayAdapter<SubItemInfoClass> {

	/**
	 * A CurrTitleImage value equal to this hides both the title image and the selection marker.
	 */
	final static private int NOT_CURRENT_TITLE_IMAGE = 0;
	final static private boolean NOT_USED_TYPE_ICON	= false;
	
    /**
     * Caches the child views of one inflated row in the row's tag, so a recycled row is not
     * searched with findViewById again. Any field stays null when the layout lacks that id, and
     * getView skips that part of the row.
     */
    class ViewHolder {
    	public RotateLayout rlItemG = null;
    	public ImageView rlUsedCamera = null;
    	public ImageView rlUsedVideo = null;
        public ImageView ivCurrImage = null;
        public ImageView ivCurrImageSelectd = null;
        public TextView tvCurrTitle = null;        
    }
	
    /**
     * Holds only the holder of the row bound most recently; each getView call overwrites it.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater = null;
    private int iLayoutId = -1;
    
    private int iOrientation = 0;
    
    /**
     * The default of -1 matches no position, so no row is drawn as selected until
     * SetSelectedPosition is called.
     */
    private int iSelectedPos = -1;
    /**
     * The default of -1 means no selection drawable, and the selection marker then stays hidden
     * even on the selected row.
     */
    private int iSelectedRes = -1;
    
	/**
	 * When true, the title image comes from CurrMetaphor for every row, selected or not.
	 */
	private boolean bMetaphorDisp = false;
    
    /**
     * The resource id passed here is the row layout that getView inflates.
     */
    public MenuArrayAdapter(Context context, int textViewResourceId, List<SubItemInfoClass> arrays) {
        super(context, textViewResourceId, arrays);
        inflater = LayoutInflater.from(context);
        iLayoutId = textViewResourceId;
    }
    
    /**
     * These four overrides only pass the call on to ArrayAdapter.
     */
    public int getCount() {
		return super.getCount();
	}

	public SubItemInfoClass getItem(int position) {
		return super.getItem(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public int getPosition(SubItemInfoClass item) {
		return super.getPosition(item);
	}
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	
    	// A new row is inflated with no parent, and its holder is saved with setTag. A recycled
    	// row reuses the holder already stored in its tag.
    	if(v == null) {
    		viewHolder = new ViewHolder();
	        v = inflater.inflate(iLayoutId, null);
	        viewHolder.rlItemG = (RotateLayout)v.findViewById(R.id.item_rotate_l);
	        viewHolder.rlUsedCamera = (ImageView)v.findViewById(R.id.used_camera_image);
	        viewHolder.rlUsedVideo = (ImageView)v.findViewById(R.id.used_video_image);
	        viewHolder.ivCurrImage = (ImageView) v.findViewById(R.id.current_image);
	        viewHolder.ivCurrImageSelectd = (ImageView) v.findViewById(R.id.current_image_selected);
	        viewHolder.tvCurrTitle = (TextView)v.findViewById(R.id.current_title);
	        v.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) v.getTag();
    	}
    	
    	if(viewHolder.rlItemG != null) {
    		viewHolder.rlItemG.setOrientation(iOrientation);
    	}
    	
    	// Each branch sets visibility explicitly, because a recycled row may still carry the
    	// visibility of the entry it showed before.
    	if(viewHolder.ivCurrImage != null) {
			if ( getItem(position).CurrTitleImage() == NOT_CURRENT_TITLE_IMAGE ) {
				viewHolder.ivCurrImage.setVisibility(View.GONE);
			} else {
				if(bMetaphorDisp) {	// Metaphor On/Off
					viewHolder.ivCurrImage.setImageResource(getItem(position).CurrMetaphor());
				}
				else {
					// A selected row shows CurrTitleSetImage if it is not -1; otherwise it falls
					// back to CurrTitleImage. For example, if position 2 is selected and its set
					// image is -1, row 2 looks the same as when it is not selected.
					if(GetSelectedPosition() == position) {
						if(getItem(position).CurrTitleSetImage() != -1) {
							viewHolder.ivCurrImage.setImageResource(getItem(position).CurrTitleSetImage());
						}
						else
						{
							viewHolder.ivCurrImage.setImageResource(getItem(position).CurrTitleImage());
						}
					}
					else {
						viewHolder.ivCurrImage.setImageResource(getItem(position).CurrTitleImage());
					}
				}
				viewHolder.ivCurrImage.setVisibility(View.VISIBLE);
			}
    		
		}
    	
    	// The marker appears only when the row has a title image, is the selected row and a
    	// selection drawable has been set; in every other case it is hidden.
    	if(viewHolder.ivCurrImageSelectd != null) {
			if ( getItem(position).CurrTitleImage() == NOT_CURRENT_TITLE_IMAGE ) {
				viewHolder.ivCurrImageSelectd.setVisibility(View.GONE);
			} else if(GetSelectedPosition() == position && iSelectedRes != -1) {
				viewHolder.ivCurrImageSelectd.setBackgroundResource(iSelectedRes);
				viewHolder.ivCurrImageSelectd.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivCurrImageSelectd.setVisibility(View.GONE);
			}    		
		}
    	
    	// Titled rows are also marked selected; a null title hides the text and clears the
    	// selected state.
    	if(viewHolder.tvCurrTitle != null) {
			if ( getItem(position).CurrTitle() == null ) {
				viewHolder.tvCurrTitle.setVisibility(View.GONE);
				viewHolder.tvCurrTitle.setSelected(false);
			} else {
				
				if(GetSelectedPosition() == position) {
					viewHolder.tvCurrTitle.setTextColor(getContext().getResources().getColor(R.color.menu_popup_modes_item_text_color_select));
				} else {
					viewHolder.tvCurrTitle.setTextColor(getContext().getResources().getColor(R.color.menu_popup_modes_item_text_color_normal));
				}					

				viewHolder.tvCurrTitle.setText(getItem(position).CurrTitle());
				viewHolder.tvCurrTitle.setVisibility(View.VISIBLE);
				viewHolder.tvCurrTitle.setSelected(true);
			}				
    	}
    	
    	// The camera badge shows only when UsedTypeIcon is true and CurrUsedType is exactly
    	// "camera_only". The video badge below follows the same rule with "video_only", so no
    	// entry shows both badges.
    	if(viewHolder.rlUsedCamera != null) {
    		if(!getItem(position).UsedTypeIcon()) {
    			viewHolder.rlUsedCamera.setVisibility(View.GONE);
    		} else {
    			if ( getItem(position).CurrUsedType() == null ) {
    				viewHolder.rlUsedCamera.setVisibility(View.GONE);
    			} else {
    				if ( getItem(position).CurrUsedType().equals("camera_only")) {
    					viewHolder.rlUsedCamera.setVisibility(View.VISIBLE);
    				} else {
    					viewHolder.rlUsedCamera.setVisibility(View.GONE);
    				}
    			}
    		}
    	}
    	
    	if(viewHolder.rlUsedVideo != null) {
    		if(!getItem(position).UsedTypeIcon()) {
    			viewHolder.rlUsedVideo.setVisibility(View.GONE);
    		} else {
    			if ( getItem(position).CurrUsedType() == null ) {
    				viewHolder.rlUsedVideo.setVisibility(View.GONE);
    			} else {
    				if ( getItem(position).CurrUsedType().equals("video_only")) {
    					viewHolder.rlUsedVideo.setVisibility(View.VISIBLE);
    				} else {
    					viewHolder.rlUsedVideo.setVisibility(View.GONE);
    				}
    			}
    		}
    	}

		return v;
	}
    
	/**
	 * References are cleared before the superclass finalizer runs. The finally block runs
	 * super.finalize even when _Free throws, and the error is still passed on.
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
    	inflater = null;
    	viewHolder = null;
    	iLayoutId = -1;
    }
	
    /**
     * Redraws only when the value changes, so two calls with the same orientation cause a single
     * refresh.
     */
    public void SetOrientation(int orientation) {
    	if(iOrientation != orientation) {
    		iOrientation = orientation;
    		notifyDataSetChanged();
    	}
    }
    
    public void SetSelectedPosition(int pos) {
    	iSelectedPos = pos;
    	notifyDataSetChanged();
    }
    
    public int GetSelectedPosition() {
    	return iSelectedPos;
    }
    
	/**
	 * Neither this setter nor SetMetaphorDisp calls notifyDataSetChanged, so its effect appears
	 * only at the next redraw, for example after SetSelectedPosition.
	 */
	public void SetSelectedRes(int res) {
		iSelectedRes = res;
	}
	
	public void SetMetaphorDisp(boolean set) {
		bMetaphorDisp = set;
	}
	
}
