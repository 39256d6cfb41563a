package ru.raltalio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class MyWebView extends WebView {

    final String LOG_TAG = "myLogs";

    private OnScrollChangedCallback mOnScrollChangedCallback;
    
	public MyWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
 
	public MyWebView(final Context context) {
		super(context);
	}

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Both offsets are forwarded. With no callback set, scroll changes are only handled by
		// WebView itself.
		if(mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t);				
	}
 
	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return mOnScrollChangedCallback;
	}
 
	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}


    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public float getViewProgress() {
        float positionTopView = this.getTop();
        float contentHeight = this.getContentHeight() * this.getScale();
        
        float positionTopScroll = this.getScrollY();        
        
        // Content height is in page units, so it is scaled to screen pixels like scrollY. Example:
        // scrollY 600, top 0, content height 1200 and scale 2 give 0.25. A content height of zero
        // makes the float division yield Infinity or NaN.
        float returnValue = (positionTopScroll - positionTopView) / contentHeight;				
        
        Log.d(LOG_TAG, "Back result percent: (" + positionTopScroll+ " - " + positionTopView + ") / " + contentHeight + " = " + returnValue);
        
        return returnValue;
    }
 
}
