/*
 * Watches touches on their way to the child views without taking them over, since every event
 * still goes to the RelativeLayout default, and turns a tap into a panel toggle. A gesture counts
 * as a tap when the finger never moved more than 20 dp on either axis between down and up; a tap
 * inside the middle band, clear of panelHeight pixels at top and bottom, calls
 * togglePanelVisibility on the listener if one is set.
 */
package com.belneza.kompas.official.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belneza.kompas.official.interfaces.IWebviewPanel;

public class CustomRelativeLayoutForWebview extends RelativeLayout {
    private final float MOVE_THRESHOLD_DP = 20f * getResources().getDisplayMetrics().density; // 20 dp converted to pixels
    private float mDownPosX;
    private float mDownPosY;
    private boolean mMoveOccured;
    private int _panelHeight        = 0;
    public IWebviewPanel iWebviewPanel  = null;

    public CustomRelativeLayoutForWebview(Context context) {
        super(context);
    }

    public CustomRelativeLayoutForWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelHeight(int heightInPixels){
        this._panelHeight   = heightInPixels;
    }

    public int getPanelHeight(){
        return this._panelHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mMoveOccured = false;
                mDownPosX = ev.getX();
                mDownPosY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownPosX) > MOVE_THRESHOLD_DP || Math.abs(ev.getY() - mDownPosY) > MOVE_THRESHOLD_DP) {
                    mMoveOccured = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mMoveOccured) {
                    // Example: height 1000 px and panel height 120 give a band from y 120 to 880;
                    // with panel height 0 the whole view counts.
                    if(ev.getY() >= getPanelHeight() && ev.getY() <= (getHeight() - getPanelHeight())) {
                        if(iWebviewPanel != null){
                            iWebviewPanel.togglePanelVisibility();
                        }
                    }
                    // Runs for every tap, inside the band or not.
                    performClick();
                }
                break;

            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

}
