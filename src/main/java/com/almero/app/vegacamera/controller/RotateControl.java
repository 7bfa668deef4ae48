/*
 * Holds a list of rotatable views and applies one orientation to all of them. Views are added once
 * each with addObject; setDegree dispatches by concrete type to setDegree or setOrientation.
 * onRelease empties and drops the list, after which the instance can no longer be used.
 */
package com.almero.app.vegacamera.controller;

import android.content.Context;
import android.view.View;

import com.almero.app.vegacamera.ui.BrightControlBar;
import com.almero.app.vegacamera.ui.RotateImageView;
import com.almero.app.vegacamera.ui.RotateLayout;
import com.almero.app.vegacamera.ui.RotateTextView;
import com.almero.app.vegacamera.ui.VerticalZoomControlBar;
import com.almero.app.vegacamera.ui.ZoomControlBar;

import java.util.ArrayList;

public class RotateControl {
    private ArrayList<View> mListView = null;

    public RotateControl(Context c){
        // The list starts empty; the Context argument is not used here.
        if(mListView==null){
            mListView = new ArrayList<View>();
        } 
    }
    public void addObject(View v){
        // Duplicates are skipped, so each view is rotated once per setDegree call.
        if(!mListView.contains(v)){
            mListView.add(v);
        }
    }
    
    public void setDegree(int degree){
        int cnt = mListView.size();
        View v = null ;
        for(int i = 0 ; i<cnt ; i++){    
            try{
                v = mListView.get(i);           

                // Checks run in the order written and only the first matching type is called; a
                // view matching none of them is left unchanged.
                if(v instanceof RotateImageView ){
                    ((RotateImageView) v).setDegree(degree);
                }else if(v instanceof RotateTextView ) {
                    ((RotateTextView) v).setDegree(degree);
                }else if(v instanceof RotateLayout) {
                    ((RotateLayout) v).setOrientation(degree);
                }else if(v instanceof ZoomControlBar){
                    ((ZoomControlBar) v).setOrientation(degree);
                }else if(v instanceof VerticalZoomControlBar){
                    ((VerticalZoomControlBar) v).setOrientation(degree);
                }else if(v instanceof BrightControlBar){
                    ((BrightControlBar) v).setOrientation(degree);
                }
            }catch(Exception e){
            }
        }
    }
    
    public void onRelease(){
        if(mListView!=null){
             mListView.clear();
             // After this addObject and setDegree would throw on the null list, so the instance
             // must not be reused.
             mListView = null;
        }
       
    }
}
