/*
 * Shows a help note over the camera screen, built from two copies of the same view tree: a
 * portrait-named (_p) one and a landscape-named (_l) one. The constructor inflates both into the
 * activity's decor view. putNoteDialog fills both copies with the same string resources. The
 * setters hide any slot whose text is null or empty. showDialog and setOrientation choose which
 * copy is visible from the stored angle and move the click listeners to it. A tap on the visible
 * copy's outer root is reported once through Listener.onCancelListener.
 */
package com.almero.app.vegacamera.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.vegacamera.R;
import com.almero.app.vegacamera.util.CameraLog;

public class RotateNoteDialog implements RotateDialog, View.OnClickListener, View.OnTouchListener {

		
	/**
	 * Log tag passed to CameraLog for every message this class writes.
	 */
	private static final String TAG = "RotatNoteDialog";	
	/**
	 * The only type value that wires click listeners and shows the title bar during inflation; any
	 * other type inflates both layouts with neither done.
	 */
	public static final int DIALOG_NORMAL = 0;

	/**
	 * Fields ending in _p belong to the portrait-named layout and fields ending in _l to the
	 * landscape-named one; each pair is set from matching ids and kept in step by the paired
	 * setters.
	 */
	private RotateLayout mRotateNoteDialog_p;
	private View mNoteDialogRootLayout_p;
	private RelativeLayout mRotateNoteDialog_pp;
	private LinearLayout mTitleLayout_p;	
	private TextView mTopTitleView_p;
	private TextView mTitleView1_p;
	private TextView mTitleView2_p;
	private TextView mTitleView3_p;
	private TextView mTitleView4_p;
	private TextView mTitleView5_p;
	private TextView mMessageView1_p;
	private TextView mMessageView2_p;
	private TextView mMessageView3_p;
	private TextView mMessageView4_p;
	private TextView mMessageView5_p;
	private TextView mPsView_p;
	private RotateLayout mRotateNoteDialog_l;
	private View mNoteDialogRootLayout_l;
	private RelativeLayout mRotateNoteDialog_ll;
	private LinearLayout mTitleLayout_l;	
	private TextView mTopTitleView_l;	
	private TextView mTitleView1_l;
	private TextView mTitleView2_l;
	private TextView mTitleView3_l;
	private TextView mTitleView4_l;
	private TextView mTitleView5_l;
	private TextView mMessageView1_l;
	private TextView mMessageView2_l;
	private TextView mMessageView3_l;
	private TextView mMessageView4_l;
	private TextView mMessageView5_l;
	private TextView mPsView_l;	
	
	private Activity mActivity;
	private Context mCon;
	/**
	 * Last accepted angle, one of 0, 90, 180 or 270; it starts at 0, so the first showDialog shows
	 * the _l copy.
	 */
	private int mOrientation = 0;
	private int mType;
	
	
	private Listener mListener;

	
	/**
	 * Inflation happens here, so every view field is set before any other method runs.
	 */
	public RotateNoteDialog(Activity activity, Context context,int type) {
		mCon = context;
		mActivity = activity;
		mType = type;
		inflateDialogLayout();
	}	
	

	/**
	 * inflate(resource, root) with a non-null root attaches the layout to root and returns root
	 * itself, so v is the whole decor view and findViewById searches all of it. The null checks
	 * keep a second call from adding another copy.
	 */
	private void inflateDialogLayout() {
		ViewGroup layoutRoot = (ViewGroup)mActivity.getWindow().getDecorView();					
		LayoutInflater inflater = mActivity.getLayoutInflater();

		if (null == mNoteDialogRootLayout_p) {
			View v = inflater.inflate(R.layout.rotate_notedialog_portrait, layoutRoot);
			mNoteDialogRootLayout_p = v.findViewById(R.id.rotate_notedialog_root_layout_portrait);
			mRotateNoteDialog_p = (RotateLayout) v.findViewById(R.id.rotate_notedialog_layout_p);
			mRotateNoteDialog_pp = (RelativeLayout)v.findViewById(R.id.rotate_notedialog_layout_pp);
			mTitleLayout_p = (LinearLayout)v.findViewById(R.id.topPanel_p);
			mTopTitleView_p = (TextView) v.findViewById(R.id.noteTitle_p);
			mTitleView1_p = (TextView) v.findViewById(R.id.title1_p);
			mTitleView2_p = (TextView) v.findViewById(R.id.title2_p);
			mTitleView3_p = (TextView) v.findViewById(R.id.title3_p);
			mTitleView4_p = (TextView) v.findViewById(R.id.title4_p);
			mTitleView5_p = (TextView) v.findViewById(R.id.title5_p);
			mMessageView1_p = (TextView) v.findViewById(R.id.message1_p);
			mMessageView2_p = (TextView) v.findViewById(R.id.message2_p);
			mMessageView3_p = (TextView) v.findViewById(R.id.message3_p);
			mMessageView4_p = (TextView) v.findViewById(R.id.message4_p);
			mMessageView5_p = (TextView) v.findViewById(R.id.message5_p);
			mPsView_p = (TextView)v.findViewById(R.id.ps_p);
				
			switch (mType) {
			case DIALOG_NORMAL:
				CameraLog.i(TAG, "[RotateNoteDialog] inflateDialogLayout():mTitleLayout_p");				
				// A click listener makes the inner panel clickable, so taps inside the note body
				// are consumed there and do not fall through to the root, which would cancel the
				// note.
				mRotateNoteDialog_pp.setOnClickListener(this);
				mNoteDialogRootLayout_p.setOnClickListener(this);
				mTitleLayout_p.setVisibility(View.VISIBLE);
				break;
		
			}
						
		}

		if (null == mNoteDialogRootLayout_l) {
			View v = inflater.inflate(R.layout.rotate_notedialog_land, layoutRoot);
			mNoteDialogRootLayout_l = v.findViewById(R.id.rotate_notedialog_root_layout_land);
			mRotateNoteDialog_l = (RotateLayout) v.findViewById(R.id.rotate_notedialog_layout_l);
			mRotateNoteDialog_ll = (RelativeLayout)v.findViewById(R.id.rotate_notedialog_layout_ll);	
			mTitleLayout_l = (LinearLayout)v.findViewById(R.id.topPanel_l);
			mTopTitleView_l = (TextView) v.findViewById(R.id.noteTitle_l);			
			mTitleView1_l = (TextView) v.findViewById(R.id.title1_l);
			mTitleView2_l = (TextView) v.findViewById(R.id.title2_l);
			mTitleView3_l = (TextView) v.findViewById(R.id.title3_l);
			mTitleView4_l = (TextView) v.findViewById(R.id.title4_l);
			mTitleView5_l = (TextView) v.findViewById(R.id.title5_l);		
			mMessageView1_l = (TextView) v.findViewById(R.id.message1_l);
			mMessageView2_l = (TextView) v.findViewById(R.id.message2_l);
			mMessageView3_l = (TextView) v.findViewById(R.id.message3_l);
			mMessageView4_l = (TextView) v.findViewById(R.id.message4_l);
			mMessageView5_l = (TextView) v.findViewById(R.id.message5_l);
			mPsView_l = (TextView)v.findViewById(R.id.ps_l);	
				
			switch (mType) {
		
			case DIALOG_NORMAL:
				CameraLog.i(TAG, "[RotateNoteDialog] inflateDialogLayout():mTitleLayout_l");				
				mRotateNoteDialog_ll.setOnClickListener(this);	
				mNoteDialogRootLayout_l.setOnClickListener(this);
				mTitleLayout_l.setVisibility(View.VISIBLE);
				break;						
			}

					
		}

	}


	/**
	 * Only a click on the outer root of either copy cancels; clicks on the inner panels end here
	 * with no effect. setListener must have been called before the note can be tapped, because
	 * mListener is used without a check.
	 */
	@Override
	public void onClick(View v) {
		switch(mType){
		case DIALOG_NORMAL:
		if ((v == mNoteDialogRootLayout_p)&&(v != mRotateNoteDialog_pp)) {
		     CameraLog.i(TAG, "[RotateNoteDialog] onClick p");	
		     mListener.onCancelListener();		     	     
		} else {
			if ((v == mNoteDialogRootLayout_l)&&(v != mRotateNoteDialog_ll)){
			     CameraLog.i(TAG, "[RotateNoteDialog] onClick l");	
			     mListener.onCancelListener();
			     }
			}		
			break;
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;		
	}	

	    @Override
	public void setMessage(String message) {
	}


	/**
	 * Normalises the angle modulo 360 and redraws only when it differs from the stored one. For
	 * example, 450 % 360 = 90 stores 90 and switches to the _p copy. A value matching none of the
	 * four cases, such as -90 (its remainder is -90) or 45, leaves mOrientation unchanged but
	 * still hides and re-shows the current copy.
	 */
	@Override
	public void setOrientation(int orientation) {		
		if(orientation != mOrientation){
		    if(orientation%360 == 90){
		        mOrientation = 90;
		    }else if(orientation%360 == 180){
		        mOrientation = 180;
		    }else if(orientation%360 == 270){
		        mOrientation = 270;
		    }else if(orientation%360 == 0){
		        mOrientation = 0;
		    }	
		    // Hiding both copies first clears the old state, so showDialog never leaves both
		    // copies visible at once.
		    dismissDialog();
		    showDialog();
		    
		}
		
	}


	/**
	 * The _p copy is shown for 90 and 270 and the _l copy for 0 and 180. The hidden copy is made
	 * INVISIBLE and loses its listeners, so only the visible copy can trigger a cancel. The shown
	 * RotateLayout then receives the angle.
	 */
	@Override
	public void showDialog() {
		if(mOrientation == 90 || mOrientation == 270){	
			mNoteDialogRootLayout_l.setVisibility(View.INVISIBLE);
			mNoteDialogRootLayout_l.setOnClickListener(null);
			mRotateNoteDialog_ll.setOnClickListener(null);
			mNoteDialogRootLayout_p.setVisibility(View.VISIBLE);
			mNoteDialogRootLayout_p.setOnClickListener(this);
			mRotateNoteDialog_pp.setOnClickListener(this);
	        mRotateNoteDialog_p.setOrientation(mOrientation);
		}else if(mOrientation == 0 || mOrientation == 180){	
			mNoteDialogRootLayout_p.setVisibility(View.INVISIBLE);
			mNoteDialogRootLayout_p.setOnClickListener(null);
			mRotateNoteDialog_pp.setOnClickListener(null);
			mNoteDialogRootLayout_l.setVisibility(View.VISIBLE);
			mNoteDialogRootLayout_l.setOnClickListener(this);
			mRotateNoteDialog_ll.setOnClickListener(this);
	        mRotateNoteDialog_l.setOrientation(mOrientation);
		    }		
	}


	@Override
	public void dismissDialog() {

		// Each copy is hidden only if it is not already GONE, so repeated calls do nothing. The
		// root keeps this as its click listener while the inner panel's listener is cleared.
		if (mNoteDialogRootLayout_p != null && mNoteDialogRootLayout_p.getVisibility() != View.GONE) {
			mNoteDialogRootLayout_p.setVisibility(View.GONE);
			mNoteDialogRootLayout_p.setOnClickListener(this);
			mRotateNoteDialog_pp.setOnClickListener(null);
		}
		if (mNoteDialogRootLayout_l != null && mNoteDialogRootLayout_l.getVisibility() != View.GONE) {
			mNoteDialogRootLayout_l.setVisibility(View.GONE);
			mNoteDialogRootLayout_l.setOnClickListener(this);
			mRotateNoteDialog_ll.setOnClickListener(null);
		}	
	}

	@Override
	public boolean isShowDialog() {
        // True once either layout has been inflated, which the constructor always does; the
        // current visibility is not checked.
        return (mNoteDialogRootLayout_p != null || mNoteDialogRootLayout_l != null);	
        }
	
	@Override
	public void Release() {		
	}

	/**
	 * Loads all twelve strings once from mCon and writes the same text to both copies, so the
	 * content stays the same when setOrientation switches copies.
	 */
	public void putNoteDialog() {
		String	toptitle = mCon.getString(R.string.local_voice_note_top_title);
		String  title1 =  mCon.getString(R.string.local_voice_note_title_capture);
		String	title2 =  mCon.getString(R.string.local_voice_note_title_record);
		String	title3 =  mCon.getString(R.string.local_voice_note_title_change);
		String	title4 =  mCon.getString(R.string.local_voice_note_title_zoom);
		String	title5 =  mCon.getString(R.string.local_voice_note_title_gallery);
		String	msg1 =mCon.getString(R.string.local_voice_note_msg_capture) ;
		String	msg2 =mCon.getString(R.string.local_voice_note_msg_record) ;
		String	msg3 =mCon.getString(R.string.local_voice_note_msg_change) ;
		String	msg4 =mCon.getString(R.string.local_voice_note_msg_zoom) ;
		String	msg5 =mCon.getString(R.string.local_voice_note_msg_gallery) ;
		String	ps = mCon.getString(R.string.local_voice_note_ps) ;
		
		
		setTopTitle_p(toptitle);
		setTitle_p(1, title1);
		setTitle_p(2, title2);
		setTitle_p(3, title3);
		setTitle_p(4, title4);
		setTitle_p(5, title5);
		setMessage_p(1, msg1);
		setMessage_p(2, msg2);
		setMessage_p(3, msg3);
		setMessage_p(4, msg4);
		setMessage_p(5, msg5);
		setPs_p(ps);
		
		setTopTitle_l(toptitle);
		setTitle_l(1, title1);
		setTitle_l(2, title2);
		setTitle_l(3, title3);
		setTitle_l(4, title4);
		setTitle_l(5, title5);
		setMessage_l(1, msg1);
		setMessage_l(2, msg2);
		setMessage_l(3, msg3);
		setMessage_l(4, msg4);
		setMessage_l(5, msg5);
		setPs_l(ps);

	}
	
	
	/**
	 * Null or empty text hides the view with GONE and leaves its old text in place; the _p version
	 * behaves the same way.
	 */
	public void setTopTitle_l(String title){
		
	    if(title != null && title.length() > 0){
		    mTopTitleView_l.setText(title);
                    mTopTitleView_l.setVisibility(View.VISIBLE);
		}else{
		    mTopTitleView_l.setVisibility(View.GONE);
		}				
	}

	/**
	 * id picks one of five title rows, from 1 to 5; any other id changes nothing. A null or empty
	 * title collapses that row with GONE.
	 */
	public void setTitle_l(int id, String title){
	
	 if(id == 1){
	     if(title != null && title.length() > 0){
	            mTitleView1_l.setText(title);
		    mTitleView1_l.setVisibility(View.VISIBLE);
		}else{
	   	    mTitleView1_l.setVisibility(View.GONE);
		}
	} else if(id == 2 ){
	     if(title != null && title.length() > 0){
		    mTitleView2_l.setText(title);
		    mTitleView2_l.setVisibility(View.VISIBLE);
		}else{
		    mTitleView2_l.setVisibility(View.GONE);
		}				
	}else if(id == 3 ){
	     if(title != null && title.length() > 0){
		    mTitleView3_l.setText(title);
		    mTitleView3_l.setVisibility(View.VISIBLE);
		}else{
		    mTitleView3_l.setVisibility(View.GONE);
		}				
	}else if(id == 4 ){
	     if(title != null && title.length() > 0){
		    mTitleView4_l.setText(title);
		    mTitleView4_l.setVisibility(View.VISIBLE);
		}else{
		    mTitleView4_l.setVisibility(View.GONE);
		}				
	}else if(id == 5 ){
	     if(title != null && title.length() > 0){
		    mTitleView5_l.setText(title);
		    mTitleView5_l.setVisibility(View.VISIBLE);
		}else{
		    mTitleView5_l.setVisibility(View.GONE);
		}				
	}
			
	}

	/**
	 * Same 1 to 5 slot rule as setTitle_l, applied to the message rows; an id outside the range is
	 * ignored.
	 */
	public void setMessage_l(int id, String message){
		
	    
	if(id == 1 ){
	   if(message != null && message.length() > 0){
		mMessageView1_l.setText(message);
		mMessageView1_l.setVisibility(View.VISIBLE);
		}else{
		mMessageView1_l.setVisibility(View.GONE);
		}
	}else if(id == 2 ){
	   if(message != null && message.length() > 0){
		mMessageView2_l.setText(message);
		mMessageView2_l.setVisibility(View.VISIBLE);
		}else{
		mMessageView2_l.setVisibility(View.GONE);
		}
	}else if(id == 3 ){
	   if(message != null && message.length() > 0){
		mMessageView3_l.setText(message);
		mMessageView3_l.setVisibility(View.VISIBLE);
		}else{
		mMessageView3_l.setVisibility(View.GONE);
		}
	}else if(id == 4 ){
	   if(message != null && message.length() > 0){
		mMessageView4_l.setText(message);
		mMessageView4_l.setVisibility(View.VISIBLE);
		}else{
		mMessageView4_l.setVisibility(View.GONE);
		}
	}else if(id == 5 ){
	   if(message != null && message.length() > 0){
		mMessageView5_l.setText(message);
		mMessageView5_l.setVisibility(View.VISIBLE);
		}else{
		mMessageView5_l.setVisibility(View.GONE);
		}
	        }
			
	}


	/**
	 * The footnote row takes no slot id; empty or null text collapses it.
	 */
	public void setPs_l(String ps){
		
	    if(ps != null && ps.length() > 0){
    		mPsView_l.setText(ps);
		mPsView_l.setVisibility(View.VISIBLE);
	    }else{
		mPsView_l.setVisibility(View.GONE);
	    }			
	}
	
	public void setTopTitle_p(String title){
	    CameraLog.i(TAG, "[RotateNoteDialog] setTopTitle_p()");	
	    if(title != null && title.length() > 0){
		mTopTitleView_p.setText(title);
		mTopTitleView_p.setVisibility(View.VISIBLE);
	    }else{
		mTopTitleView_p.setVisibility(View.GONE);
	    }				
	}

	public void setTitle_p(int id, String title){
	     
	    if(id == 1){
	   	if(title != null && title.length() > 0){
		    mTitleView1_p.setText(title);
                    mTitleView1_p.setVisibility(View.VISIBLE);
		}else{
		    mTitleView1_p.setVisibility(View.GONE);
		}
	   } else if(id == 2 ){
	   	if(title != null && title.length() > 0){
	    	    mTitleView2_p.setText(title);
		    mTitleView2_p.setVisibility(View.VISIBLE);
		}else{
	            mTitleView2_p.setVisibility(View.GONE);
		}				
	   }else if(id == 3 ){
	     if(title != null && title.length() > 0){
		    mTitleView3_p.setText(title);
		    mTitleView3_p.setVisibility(View.VISIBLE);
		}else{
		    mTitleView3_p.setVisibility(View.GONE);
		}				
	   }else if(id == 4 ){
	      if(title != null && title.length() > 0){
		    mTitleView4_p.setText(title);
		    mTitleView4_p.setVisibility(View.VISIBLE);
		 }else{
		    mTitleView4_p.setVisibility(View.GONE);
		 }				
	    }else if(id == 5 ){
	      if(title != null && title.length() > 0){
		      mTitleView5_p.setText(title);
		      mTitleView5_p.setVisibility(View.VISIBLE);
		 }else{
		      mTitleView5_p.setVisibility(View.GONE);
		 }				
	       }
			
	}
	
	/**
	 * Mirror of setMessage_l for the _p copy; callers must update both copies to keep them
	 * matching.
	 */
	public void setMessage_p(int id, String message){
	  		
	    if(id == 1 ){
	   	if(message != null && message.length() > 0){
		    mMessageView1_p.setText(message);
		    mMessageView1_p.setVisibility(View.VISIBLE);
		}else{
		    mMessageView1_p.setVisibility(View.GONE);	          
		}
	    }else if(id == 2 ){
	    	if(message != null && message.length() > 0){
		    mMessageView2_p.setText(message);
		    mMessageView2_p.setVisibility(View.VISIBLE);
		}else{
		    mMessageView2_p.setVisibility(View.GONE);		
		}
	    }else if(id == 3 ){
	   	if(message != null && message.length() > 0){
		    mMessageView3_p.setText(message);
		    mMessageView3_p.setVisibility(View.VISIBLE);
		}else{
		    mMessageView3_p.setVisibility(View.GONE);
		}		
	} else if(id == 4 ){
		if(message != null && message.length() > 0){
		    mMessageView4_p.setText(message);
		    mMessageView4_p.setVisibility(View.VISIBLE);
		}else{
		    mMessageView4_p.setVisibility(View.GONE);
		}
	    }   else if(id == 5 ){
	   	if(message != null && message.length() > 0){
		    mMessageView5_p.setText(message);
		    mMessageView5_p.setVisibility(View.VISIBLE);
		}else{
		    mMessageView5_p.setVisibility(View.GONE);
		}
	    }
			
	}	
	
	public void setPs_p(String ps){
		
		if(ps != null && ps.length() > 0){
		    mPsView_p.setText(ps);
		    mPsView_p.setVisibility(View.VISIBLE);
		}else{
		    mPsView_p.setVisibility(View.GONE);
		}					
	}
			
/**
 * Must be called before a tap reaches onClick, which calls the listener without a null check.
 */
public void setListener(Listener listener) {
		this.mListener = listener;
}		

	/**
	 * Called when the user taps outside the note's inner panel.
	 */
	public interface Listener {
		void onCancelListener();
	}
}
