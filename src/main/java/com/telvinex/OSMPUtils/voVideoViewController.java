/*
 * Binds a video output view (a SurfaceView, a TextureView or a GLSurfaceView swapped in for render
 * type 3) to an onViewChangeListener, sizes that view to a destination rectangle and forwards
 * parameter ids to the listener. The size of the space around the view is learned from a
 * voLayoutAdapter added to the view's parent, a global layout listener and the surface callbacks.
 * A resize that moves the view by more than 3 pixels waits for the next surface change (id 4135)
 * before the completion index is reported. Calls that touch views run directly on the main thread
 * and are otherwise posted to EventHandler. mLock is reentrant, so locked methods can call each
 * other.
 */
package com.telvinex.OSMPUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telvinex.OSMPRender.voGLRenderWrapper;
import com.telvinex.OSMPSensor.voSphericalVideoView;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements onGLRenderListener so the voGLRenderWrapper made in initGLView can call back into
 * onGLInitFinish once GL setup is done.
 */
public class voVideoViewController implements voGLRenderWrapper.onGLRenderListener{
	/**
	 * Made in the constructor; after destroy sets it to null, handleMessage drops any message
	 * still queued.
	 */
	private EventHandler mEventHandler;
	/**
	 * Last destination rectangle accepted by setVideoDestBox, which only stores rectangles of
	 * non-zero width and height; reset clears it, and refreshDisplayOnMain does nothing while it
	 * is null.
	 */
	private voOSRect   		mDestRect;
	/**
	 * Reentrant because locked paths nest, for example setVideoDestBox holds it while
	 * refreshDisplayOnMain and isDestChanged lock it again.
	 */
	private final ReentrantLock mLock = new ReentrantLock();
	private Context 		mContext;
	private View			mView;
	private View            mSecondView;
	private SurfaceHolder	mSurfaceHolder;
	private boolean 		mbKeepAspectRatio;
	private boolean 		mbEnforceSWVideoScaling;
	/**
	 * 1 is both the default and the value reset restores; 5 places the view by margins inside a
	 * RelativeLayout, and 0 or 1 decide whether software scaling sizes are sent.
	 */
	private int 			mZoomMode = 1;
	/**
	 * Size of the container around the video view, taken from layout measurement when the view has
	 * a ViewGroup parent, else from setViewSize.
	 */
	private int 			mScreenWidth;
	private int 			mScreenHeight;
	/**
	 * Width and height last applied by refreshDisplayOnMain; isDestChanged needs both these and
	 * the view's real size to match before it reports no change.
	 */
	private int 			mLastSetViewWidth;
	private int 			mLastSetViewHeight;
	/**
	 * Video size from setVideoSize, 0 until then and after reset; setFixedSizeInternal reads it.
	 */
	private int 			mWidthVideo;
	private int 			mHeightVideo;
	
	//by default, use this value;
	private int 			mRenderType = 1;
	
	/**
	 * Largest index waiting for a surface change; id 4135 reports it and puts it back to 0, so a
	 * report without a pending index carries 0.
	 */
	private int             mUpdateVideoDestIndex = 0;
	/**
	 * Set when a resize differs by more than 3 pixels and cleared by id 4135 or stop; while set
	 * and recent, unchanged requests join the pending index instead of reporting at once.
	 */
	private boolean         mWaitingSurfaceChange = false;
	/**
	 * Time in milliseconds of the last such resize; the wait above counts only for 200 ms after
	 * it.
	 */
	private long			lastResizeTime = 0;
	
	/**
	 * Message codes handled by EventHandler.handleMessage, used only to move work onto the
	 * handler's thread.
	 */
	private static final int messageAddSecondView = 0xF0F00008;
	private static final int messageSetRenderType = 0xF0F00009;	
	private static final int messageUpdateDisplaySize = 0xF0F0000B;
	private static final int messageCleanUI = 0xF0F0000C;	
	private static final int messageSetViewSize = 0xF0F0000D;	
	private static final int messageNotifyUpdateVideoDestBoxFinish = 0xF0F0000F;
	/**
	 * Receives every id that SetParam forwards; most reads and writes happen under mLock so
	 * destroy can clear it while callbacks run.
	 */
	private onViewChangeListener mViewChangeListener;
	private boolean mbSphericalEnable = false;
	private boolean mbCubeEnable = false;
	/**
	 * True while the original view is translated off screen behind the GL view; mTranslationX and
	 * mTranslationY keep the translation that enableGLView(false) restores.
	 */
	private boolean mbViewReposition = false;	
	/**
	 * Kept so that a GL wrapper created later in initGLView gets the same spherical view.
	 */
	private voSphericalVideoView SphericalView_ = null;
	
	private float   mTranslationX = 0;
	private float   mTranslationY = 0;
	
	private final static String TAG = "@@@voVideoViewController";

	/**
	 * True after withSurfaceView and after a configuration change; while true, onMeasure updates
	 * the size when either dimension differs, otherwise both must differ. The global layout
	 * listener clears it on API 18 and above.
	 */
	private boolean useMeasure = false;
	
	/**
	 * Set by the global layout listener when the parent's measured size changes; while true,
	 * isDestChanged treats every request as a real change.
	 */
	private boolean screenSizeChanged = false;

	/*
	 * The application's own SurfaceTextureListener of the first TextureView.
	 * A TextureView holds only one listener, so its callbacks are forwarded to it.
	 */
	private WeakReference<Object> mAppSurfaceTextureListener = new WeakReference<Object>(null);

	/**
	 * Matches the two kinds of view this controller inserts into the video view's parent.
	 */
	private static boolean isVOObject(Object obj)
	{
		return ((obj instanceof  voLayoutAdapter) || (obj instanceof  voLicenseDisplayRender));
	}	

	/**
	 * Clears this controller's own adapters and license overlays from the parent of mView, so
	 * binding a view again does not stack duplicates next to it.
	 */
	private void removeOldVOObject()
	{
		if(null != this.mView && this.mView.getParent() != null)
		{
			ViewGroup vg = (ViewGroup)this.mView.getParent();
			// The index only advances when nothing is removed, because removeViewAt shifts the
			// next child into slot i; with children A, adapter, B the loop checks A, removes the
			// adapter, then checks B at index 1.
			for(int i = 0; i <vg.getChildCount();)
			{
				View v = vg.getChildAt(i);
				if(isVOObject(v))
				{ 
					vg.removeViewAt(i);
				}
				else
				{					
					i++;
				}
			}
		}
		
	}

	/**
	 * Shared by onMeasure and the global layout listener: stores the size, reapplies the fixed
	 * surface size and sends id 98 with the rectangle {0, 0, width, height}.
	 */
	private void updateDetectedScreenSize(int width, int height)
	{
		mScreenWidth = width;
		mScreenHeight = height;

		setFixedSizeInternal();
		
		SetParam(98L, new int[]{0, 0, mScreenWidth, mScreenHeight});
	}
	
	/**
	 * Reads the measured size of the video view's parent after each layout pass and pushes any
	 * change through updateDetectedScreenSize.
	 */
	public class voGlobalLayoutListener implements 
	ViewTreeObserver.OnGlobalLayoutListener
	{
        public void onGlobalLayout() 
        {
        	if(mView == null)
        	{        		
        		return;
        	}
        	
        	View layout = (View)mView.getParent();
        	if(layout != null)
        	{       		
        		int width = layout.getMeasuredWidth();
        		int height = layout.getMeasuredHeight();

        		// An unchanged size also clears screenSizeChanged, so isDestChanged goes back to
        		// comparing sizes.
        		if ((mScreenWidth == width) && (mScreenHeight == height))
        		{
        			screenSizeChanged = false;
        		}
        		else
        		{
        			screenSizeChanged = true;
        			updateDetectedScreenSize(width, height);
        		
        			if(voLog.enablePrintLog()) {
        				voLog.i(TAG, "#VideoDes === globalLayoutListener w:%d h:%d", width, height);
        			}
        		}
        	}        	       	
        	
     	   // From API 18 the first global layout pass turns useMeasure off, after which onMeasure
     	   // only reacts when both dimensions change.
     	   if(Build.VERSION.SDK_INT >= 18) {                 
                useMeasure = false;
     
         }
            	
        }    	
	}
	
	/**
	 * FrameLayout added to the video view's parent with MATCH_PARENT, so its measured size is the
	 * space that parent offers. mChildrenLock keeps mController steady while destroy detaches it.
	 */
	public class voLayoutAdapter extends FrameLayout
	{
		public voLayoutAdapter(Context context) 
		{
			super(context);
		}
		private voVideoViewController mController = null;
		private ReentrantLock mChildrenLock = new ReentrantLock();

		public void setController(voVideoViewController controller)
		{
			mChildrenLock.lock();
			mController = controller;
			mChildrenLock.unlock();
		}
		
		@Override
		protected void onConfigurationChanged (Configuration newConfig)
		{
			mChildrenLock.lock();
			if(null != mController)
			{
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "#VideoDes === onConfigurationChanged w:%d h:%d", mController.mScreenWidth, mController.mScreenHeight);
				}
				// A configuration change such as rotation lets the next onMeasure accept a change
				// in just one dimension.
				mController.useMeasure = true;
			}
			mChildrenLock.unlock();
			super.onConfigurationChanged(newConfig);
		}
		
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			mChildrenLock.lock();
			// A gone or detached adapter measures itself and its children as 0 by 0 and changes no
			// size.
			if (getVisibility() == GONE || mController == null) 
			{
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "#VideoDes onMeasure GONE");
				}
				measureChildren(0, 0);
				setMeasuredDimension(0, 0);
			} 
			else 
			{
				measureChildren(widthMeasureSpec, heightMeasureSpec);
				// getDefaultSize takes the size from the spec for EXACTLY and AT_MOST modes, so an
				// exact 1920 by 1080 spec yields 1920 by 1080.
				int width  = getDefaultSize(getSuggestedMinimumWidth(),        widthMeasureSpec);
				int height = getDefaultSize(getSuggestedMinimumHeight(),       heightMeasureSpec);
				setMeasuredDimension(width, height);	
				// Stored 1920x1080 and measured 1080x1920 differ in both, so the size updates;
				// measured 1920x1000 differs only in height and updates only while useMeasure is
				// true.
				if(((mController.mScreenWidth != width || mController.mScreenHeight != height) && mController.useMeasure) || 
				   ((mController.mScreenWidth != width && mController.mScreenHeight != height)))
				{
					mController.updateDetectedScreenSize(width, height);
					if(voLog.enablePrintLog()) {
						voLog.i(TAG, "#VideoDes === onMeasure w:%d h:%d", mController.mScreenWidth, mController.mScreenHeight);
					}
				}					
			}
			mChildrenLock.unlock();
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) 
		{
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes onSizeChanged == w:%d h:%d ow:%d oh:%d", w,h,oldw,oldh);
			}
			super.onSizeChanged(w, h, oldw, oldh);
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
		{
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes onLayout == l:%d t:%d r:%d b:%d", left,top,right,bottom);	
			}
			super.onLayout(changed, left, top, right, bottom);
		}
	}
	
	voLayoutAdapter layoutAdapter_ = null;
	voGLRenderWrapper glWrapper = null;
	GLSurfaceView   glSurfaceView = null;
	private voLicenseDisplayRender mLicDisplayRender;
			
	/**
	 * Releases the GL renderer, removes the layout and surface hooks, and detaches the controller
	 * from its helper objects so their late callbacks reach nothing; the handler and listener are
	 * cleared last.
	 */
	public void destroy()
	{
		mLock.lock();
		if(glWrapper != null)
		{
			glWrapper.destroy();
			glWrapper = null;
		}
		
		glSurfaceView = null;
		removeGlobalListener();
		if(m_cbSurfaceHolder != null)
		{
			if(mView != null && mView instanceof SurfaceView)
			{
				((SurfaceView) mView).getHolder().removeCallback(m_cbSurfaceHolder);
			}
			// Clearing the controller makes a surfaceChanged that is already under way do nothing.
			m_cbSurfaceHolder.setController(null);
			m_cbSurfaceHolder = null;
		}
		
		if(layoutAdapter_ != null)
		{
			layoutAdapter_.setController(null);
			layoutAdapter_ = null;
		}
		
		mViewChangeListener = null;

		mEventHandler = null;
		mLicDisplayRender = null;
		mLock.unlock();
	}
	
	/**
	 * The handler runs on the constructing thread's looper when it has one, else on the main
	 * looper; posted work therefore runs on whichever thread was chosen here.
	 */
	public voVideoViewController()
	{
		Looper looper;
                if ((looper  = Looper.myLooper()) != null) {
                	mEventHandler = new  EventHandler(looper);
            		if(voLog.enablePrintLog()) {
            			voLog.v(TAG, "Looper.myLooper()");
            		}
        		} 
        		else if ((looper  = Looper.getMainLooper()) != null) {
        			mEventHandler = new  EventHandler(looper);
            		if(voLog.enablePrintLog()) {
            			voLog.v(TAG, "getMainLooper()");
            		}       		
        		} else {
        			mEventHandler = null;
        		}
	}
	
	/**
	 * Hides and drops the second texture view, clears the license overlay and turns off the GL
	 * view, which also puts the original view back at its saved translation.
	 */
	private void cleanUI() {
			if(null != mSecondView)
			{
				mSecondView.setVisibility(View.INVISIBLE);				
				mSecondView = null;
			}
			if(mLicDisplayRender != null)
			{
				mLicDisplayRender.clean();
		    }
			enableGLView(false);
	}
	
	
	/**
	 * Clears the pending-resize state and the spherical and cube flags at once; the view cleanup
	 * is queued when called off the main thread.
	 */
	public void stop()
	{
		mUpdateVideoDestIndex = 0;
		mWaitingSurfaceChange = false;
		mbSphericalEnable = false;
		mbCubeEnable = false;
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			cleanUI();
		}
		else
		{
			mEventHandler.sendMessage(mEventHandler.obtainMessage(messageCleanUI));
		}
	}
	
	/**
	 * Adds one voTextureView on top, beside mView in the same parent with the same layout params,
	 * and only while no second view exists; any exception, such as mView having no ViewGroup
	 * parent, is printed and leaves the state as it was.
	 */
	private void addSecondTextureViewInside()
	{
		if(voLog.enablePrintLog()) {
			voLog.i(TAG, "addSecondTextureView step 1 " + mSecondView);
		}
		if(mSecondView == null)
		{
			try {
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "addSecondTextureView step 2 " + mSecondView);
				}
				ViewGroup layout = (ViewGroup) mView.getParent();
				ViewGroup.LayoutParams lp = mView.getLayoutParams();
				mSecondView = new voTextureView(mContext);

				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "addSecondTextureView step 3 " + mSecondView);
				}
				layout.addView(mSecondView, lp);
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "addSecondTextureView step 4 " + mSecondView);
				}
				((voTextureView)mSecondView).setSurfaceTextureListener(new SecondSurfaceTextureListener());
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "addSecondTextureView step 5 " + mSecondView);
				}
				// Fully transparent until handleExternalMessage with id 42 and arg1 2 raises its
				// alpha.
				mSecondView.setAlpha(0);
				
				if(null != mView && mView instanceof voSurfaceView)
				{
					((voSurfaceView) mView).addRelevanceTextureView(mSecondView);
				}
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "Add second textureview, SURFACE");
				}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	
	static public interface onViewChangeListener
	{
		int onSetParam(long id, Object param);
	}
	
	public void setViewChangeListener(onViewChangeListener listener)
	{
		mLock.lock();
	    mViewChangeListener = listener;
	    mLock.unlock();
	}
	
	public void setZoomMode(int zoomMode) {
		mZoomMode = zoomMode;
	}
	
	/**
	 * Ignored while mView sits in a ViewGroup, because measurement then supplies the size.
	 */
	public void setViewSize(int width, int height)
	{	
		if(canDetectLayout(mView))
		{
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes setViewSize igore w:%d h:%d", width, height);
			}
			
			return;
		}		
		
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			setViewSizeInternal(width, height);
		}
		else
		{
			mEventHandler.sendMessage(mEventHandler.obtainMessage(messageSetViewSize, width, height, null));
		}
	}
	
	/**
	 * The parent's current size wins over the arguments when it can be read, which is why
	 * withSurfaceView passes 0, 0; with no parent those zeros become the size.
	 */
	private void setViewSizeInternal(int width, int height)
	{
		if(canDetectLayout(mView))
		{
			mScreenWidth = ((View)mView.getParent()).getWidth();
			mScreenHeight = ((View)mView.getParent()).getHeight();
		}
		else
		{
			mScreenWidth = width;
			mScreenHeight = height;
		}
		
		setFixedSizeInternal();
		
		SetParam(98L, new int[]{0, 0, mScreenWidth, mScreenHeight});
	}
	
	private voSurfaceCallBack m_cbSurfaceHolder;
	/**
	 * Only surfaceChanged acts: it sends id 4135 to the controller, which ends the wait for a
	 * resize and reports the pending index.
	 */
	private class voSurfaceCallBack implements SurfaceHolder.Callback
	{
		private voVideoViewController mController = null;
		private ReentrantLock mChildrenLock = new ReentrantLock();

		public void setController(voVideoViewController controller)
		{
			mChildrenLock.lock();
			mController = controller;
			mChildrenLock.unlock();
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
		}

		public void surfaceChanged(SurfaceHolder s, int format, int w, int h) {
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes surfaceChanged");
			}
			mChildrenLock.lock();
			if(mController != null)
			{
				mController.SetParam(4135L, 1);
			}
			mChildrenLock.unlock();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
	
	
	/**
	 * Stands in for the application's listener on the first TextureView and forwards each callback
	 * to it; a size change also sends id 4135 like surfaceChanged does.
	 */
	private class FirstSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, "onSurfaceTextureAvailable");
			}

			if (mAppSurfaceTextureListener.get() != null) {
				((TextureView.SurfaceTextureListener) mAppSurfaceTextureListener.get()).onSurfaceTextureAvailable(surface, width, height);
			}
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes SurfaceTextureSizeChanged");
			}

			SetParam(4135L, 1);

			if (mAppSurfaceTextureListener.get() != null) {
				((TextureView.SurfaceTextureListener) mAppSurfaceTextureListener.get()).onSurfaceTextureSizeChanged(surface, width, height);
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if (voLog.enablePrintLog()) {
				voLog.i(TAG, "onSurfaceTextureDestroyed");
			}

			if (mAppSurfaceTextureListener.get() != null) {
				((TextureView.SurfaceTextureListener) mAppSurfaceTextureListener.get()).onSurfaceTextureDestroyed(surface);
			}

			// Returning true lets the TextureView release the SurfaceTexture, whatever the
			// application's listener returned.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			if (mAppSurfaceTextureListener.get() != null) {
				((TextureView.SurfaceTextureListener) mAppSurfaceTextureListener.get()).onSurfaceTextureUpdated(surface);
			}
		}
	}

	/**
	 * Wraps the second view's SurfaceTexture in a Surface and hands it on with id 102, which
	 * SetParam forwards unchanged.
	 */
	private class SecondSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "onSurfaceTextureAvailable");
			}
			Surface sf = new Surface(surface);

			SetParam(102L, sf);
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "onSurfaceTextureSizeChanged");
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "onSurfaceTextureDestroyed");
			}

			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	}


	/**
	 * Handles the ids that affect this controller, then forwards to the listener. Ids 4135, 51 and
	 * 59 return without being forwarded here; id 4135 forwards completion as
	 * VOOSMP_PID_UPDATE_VIDEO_DEST_BOX_FINISH instead. Id 15 is forwarded and returns.
	 */
	public int SetParam(long id, Object param)
	{
		switch((int)id)
		{
			// Completion for a resize that waited on the surface: the pending index, or 0 when
			// none was recorded, is reported and the index reset.
			case 4135:
				mWaitingSurfaceChange = false;
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "#VideoDes VOOSMP_PID_SURFACE_CHANGED :%d", mUpdateVideoDestIndex);
				}
				mLock.lock();
				notifyUpdateVideoDestBoxFinish(mUpdateVideoDestIndex);				
				mUpdateVideoDestIndex = 0;
				mLock.unlock();
   				return 0;
			// Detaches the current view, then the id is still forwarded below.
			case 58:
			{
				withSurfaceView(null, null);				
				break;
			}
			case 102:
				break;
			case 51:
			case 59:
			{
				// The second view becomes visible but stays transparent until an exchange shows
				// it.
				if(mSecondView != null)
				{
					mSecondView.setVisibility(View.VISIBLE);
					mSecondView.setAlpha(0);
				}
				// Reapplies the current rectangle with index 0, which records no index for a later
				// completion.
				refreshDisplayOnMain(0);
			}
				return 0;
			case 15:
				// param must be an Integer, or the cast throws before the listener is told.
				mZoomMode = (int) param;
				mLock.lock();
				if(null != mViewChangeListener)
				{
					mViewChangeListener.onSetParam(id, param);
				}	 
				mLock.unlock();				
				return 0;			
			case 10498:
				// 1 turns aspect ratio keeping on and 0 turns it off; other values leave it as it
				// was, and the id is forwarded either way.
				int nParam = (Integer)param;
				if(nParam == 1)
					mbKeepAspectRatio = true;
				else if(nParam == 0)
					mbKeepAspectRatio = false;
				break;
		}
		
		// Ids handled above that reach here, and every id not listed, go to the listener
		// unchanged.
		mLock.lock();
		if(null != mViewChangeListener)
		{
			mViewChangeListener.onSetParam(id, param);
		}	 
		mLock.unlock();		
		return 0;
	} 

	public class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
			}

	@Override
	public void handleMessage(Message msg) {
		if (mEventHandler == null) {
			if(voLog.enablePrintLog()) {
				voLog.e(TAG, "voID3ContainerImpl went away with unhandled events");
			}
		return;
		}
	
		switch(msg.what) {
			case messageAddSecondView:
				addSecondTextureViewInside();
				break;
			case messageSetRenderType:
				setRenderTypePrivate(msg.arg1);
				break;
			case messageUpdateDisplaySize:
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "#VideoDes  messageUpdateDisplaySize:%d", msg.arg1);					
				}
        		refreshDisplayOnMain(msg.arg1);
				break;
			// Runs on into messageSetViewSize, so a queued cleanup also calls setViewSizeInternal
			// with the message's arguments, 0 and 0 for stop, which reads the parent's size again.
			case messageCleanUI: {
                cleanUI();
			}
			// fall through
			case messageSetViewSize: {
				setViewSizeInternal(msg.arg1, msg.arg2);
				break;
				}
			case messageNotifyUpdateVideoDestBoxFinish:
			{
            	// Reports completion on the handler's thread through SetParam.
            	SetParam(voOSTypePrivate.VOOSMP_PID_UPDATE_VIDEO_DEST_BOX_FINISH, msg.arg1);				
			}
                break;
		}
	}
}

/**
 * Id 15 reapplies the fixed surface size, 46 draws license content with arg1 as its type and obj
 * as its text, and 42 swaps which view shows; other ids are ignored.
 */
public void handleExternalMessage(Message msg) {
        switch (msg.what)        {

        case 15:
        {
        	setFixedSizeInternal();
        }
        break;

        case 46:
            updateLicenseDisplay(msg.arg1, (String)msg.obj);
            break;
        case 42: {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		
				if((mView != null) && (mSecondView != null)){
					// arg1 1 shows the first view and 2 shows the second, by alpha only, and the
					// listener is told with VOOSMP_PID_SET_VIEW_OBJ which view now carries the
					// video. Other values change nothing.
					if(msg.arg1 == 1) {

						if (mView instanceof TextureView) {
							mView.setAlpha(1);
						}

						mSecondView.setAlpha(0);

						if (null != mViewChangeListener) {
							mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_SET_VIEW_OBJ, mView);
						}
					} else if (msg.arg1 == 2) {
						mSecondView.setAlpha(1);

						if (mView instanceof TextureView) {
							mView.setAlpha(0);
						}

						if (null != mViewChangeListener) {
							mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_SET_VIEW_OBJ, mSecondView);
						}
					}	

					if (voLog.enablePrintLog()) {
						voLog.i(TAG, "VOOSMP_CB_SURFACE_EXCHANGED, param1 = %d, First Surface alpha value is %f, Second Surface alpha value is %f.", msg.arg1, mView.getAlpha(), mSecondView.getAlpha());
					}
				}
			}
		}
        break;
        default:
            break;
        }
    }

    /**
     * Creates the overlay on first use, then puts it back into mView's parent on every call;
     * addView appends it as the last child, so it is drawn above the video views.
     */
    public void updateLicenseDisplay(int type, String strorpath) {
    	if(mView == null)
    	{
    		return;
    	}
    	
        if(mLicDisplayRender == null)
        {
        	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	mLicDisplayRender = new voLicenseDisplayRender(mContext);
        	mLicDisplayRender.setLayoutParams(lp);

        	((ViewGroup)mView.getParent()).addView(mLicDisplayRender);
        	if(voLog.enablePrintLog()) {
        		voLog.i(TAG, "Create license display view");
        	}

        }
        else
        {
        	ViewGroup viewGroup = (ViewGroup) mLicDisplayRender.getParent();

        	if(viewGroup != null ) {
				viewGroup.removeView(mLicDisplayRender);
				((ViewGroup)mView.getParent()).addView(mLicDisplayRender);
			} else {
				((ViewGroup)mView.getParent()).addView(mLicDisplayRender);
			}
        }
        
        if(voLog.enablePrintLog()) {
        	voLog.i(TAG, "License display type %d value %s",type, strorpath);
        }
        
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        
        int layoutWidth = ((View)mView.getParent()).getWidth();
        int layoutHeight = ((View)mView.getParent()).getHeight();
        // A positive layout width wins; MATCH_PARENT is -1, so a parent 1280 wide gives a video
        // width of 1280.
        int videoWidth = lp.width > 0 ?  lp.width : layoutWidth;
        int videoHeight = lp.height > 0 ?  lp.height : layoutHeight;
        switch(type)
        {
	        case 0:
	        {
	        	mLicDisplayRender.drawString(strorpath, videoWidth, videoHeight);
	        }
	        break;
	        case 1:
	        {
	        	mLicDisplayRender.drawIcon(layoutWidth, layoutHeight, videoWidth, videoHeight);
	        }
	        break;
	        default:
	        {
	        	if(voLog.enablePrintLog()) {
	        		voLog.w(TAG, "Unsupported license display option %d", type);
	            }
	        }
		}
    }
    /**
     * Applies only below API 23 or on a release starting with 6.0, above API 10, outside render
     * type 3, with a holder and either a known video size or a voSurfaceView. Screen 1280x720 with
     * video 640x360 uses 640x360 before Ice Cream Sandwich and 1280x720 after it.
     */
    private void setFixedSizeInternal()
    {
        if(3 == mRenderType)
        {
        	return;
        }

        if(Build.VERSION.SDK_INT <= 10)//android 2.x
		{
			return;
		}
			
		// API 23 with release 6.0.1 goes on; any later API level returns here.
		if((Build.VERSION.SDK_INT >= 23 && !Build.VERSION.RELEASE.startsWith("6.0")))
		{
			return;
		}
		

		if(voLog.enablePrintLog()) {
			voLog.i(TAG, "#VideoDes setFixedSizeInternal version:%d", Build.VERSION.SDK_INT);
		} 
		 
		 if(mSurfaceHolder != null && ((mWidthVideo > 0 && mHeightVideo > 0) || mView instanceof voSurfaceView))
		{
			  int w = mScreenWidth;
			  int h = mScreenHeight;
			  
			  if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH
				  && 0 < mWidthVideo && 0 < mHeightVideo && (mWidthVideo < w || mHeightVideo < h))
			  {
	              w = mWidthVideo;
			      h = mHeightVideo;
			  }
				  
			  if(voLog.enablePrintLog()) {
				  voLog.i(TAG, "#VideoDes setFixedSizeInternal w:%d h:%d", w, h); 
			  }
			  
			  mSurfaceHolder.setFixedSize(w, h);
		}		
    }
    
    /**
     * The layout adapter is built from the first non-null context only; later contexts are stored
     * but keep that adapter.
     */
    public voVideoViewController withContext(Context ctx)
    {
    	mContext = ctx;
    	
    	if(null != mContext 
    	   && null == this.layoutAdapter_)
    	{
    		layoutAdapter_ = new voLayoutAdapter(mContext);  
    		layoutAdapter_.setController(this);
    	}
    	
    	return this;
    }
    
    /**
     * Restores the defaults, including aspect ratio keeping on, before stop clears the resize
     * state and the UI.
     */
    public void reset()
    {
    	mDestRect = null;
    	mWidthVideo = 0;
    	mHeightVideo = 0;
    	mZoomMode = 1;
    	mbKeepAspectRatio = true;
    	
    	stop();
    }
			
	/**
	 * Reuses the GL view when it already shares the video view's parent. Otherwise the old
	 * renderer and view are torn down, and the listener is sent null for VOOSMP_PID_SET_VIEW_OBJ
	 * and VOOSMP_PID_GLRENDER_WRAPPER before a new view is built. Returns 0 or a negative error
	 * code.
	 */
	private int initGLView()
	{		
		if(null != glSurfaceView)
		{
			// A GL view that already shares mView's parent is kept as it is; one in another parent
			// is torn down below.
			if(mView.getParent().equals(glSurfaceView.getParent()))
			{
				return  0;
			}
			else
			{
				glWrapper.destroy();
				glWrapper = null;
				ViewGroup vg = (ViewGroup)glSurfaceView.getParent();
				if(vg != null)
				{
					vg.removeView(glSurfaceView);
				}
				glSurfaceView = null;
				if(this.mViewChangeListener != null)
				{
					this.mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_SET_VIEW_OBJ, null);
					this.mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_GLRENDER_WRAPPER, null);
				}				
			}
		}
		if(null != mView && null != mContext)
		{
			if(Activity.class.isInstance(mContext))
			{
				Activity activity = (Activity)mContext;
				ActivityManager activityManager =
					(ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
				ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
				// The GL ES check is made only when the context is an Activity; other contexts
				// skip it.
				final boolean supportsEs2 =
					configurationInfo.reqGlEsVersion >=
					0x20000 || voGLRenderWrapper.isProbablyEmulator();
				
				if(!supportsEs2)
				{
					return -2147483634;
				}
			}
			
			glSurfaceView = new GLSurfaceView(mContext);
			
			if(voGLRenderWrapper.isProbablyEmulator())
			{
				// Asks for 8 bits each of red, green, blue and alpha with a 16-bit depth buffer
				// and no stencil.
				glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			}
			
			glSurfaceView.setEGLContextClientVersion(2);			
			// An existing wrapper is reused, so its spherical and cube settings carry over.
			if(null == glWrapper)
			{
				glWrapper = new voGLRenderWrapper(this, mContext);
				glWrapper.setLibraryPath(null);
				glWrapper.setSpherical(mbSphericalEnable);
				glWrapper.setCube(mbCubeEnable);
				glWrapper.setSphericalVideoView(SphericalView_);				
			}
			
			// setEGLContextClientVersion has to precede setRenderer, which starts the GL thread;
			// the view is added to the layout later, by enableGLView.
			glSurfaceView.setRenderer(glWrapper);			
			
			return 0;
		}
		else
		{
			return -2147483639;
		}
	}
	
	/**
	 * Called by the wrapper once GL is ready; the listener gets the native wrapper first and then
	 * the GL view as the new video view.
	 */
	@Override
	public void onGLInitFinish() 
	{
		mLock.lock();
		if(null != mViewChangeListener)
		{
		   mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_GLRENDER_WRAPPER, glWrapper.getNativeWrapper());
		   mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_SET_VIEW_OBJ, glSurfaceView);
		}
		mLock.unlock();
		
	}
	
	/**
	 * Returns a negative code only when no GL view exists; the failure branch below is logged but
	 * still returns 0.
	 */
	public int enableGLView(boolean enable)
	{
		if(null == glSurfaceView)
		{
			return -2147483641;
		}
		
		
		ViewGroup vg = (ViewGroup)glSurfaceView.getParent();
		if(enable)
		{
			if(glSurfaceView.getVisibility() != View.VISIBLE)
			{
				glSurfaceView.setVisibility(View.VISIBLE);
			}
						
			// A GL view still attached from before is only shown again, and the original view
			// moved off screen again.
			if((null == vg || !mbViewReposition) && null != mView && null != mView.getParent())
			{
				ViewGroup viewGroup = (ViewGroup)mView.getParent();
				ViewGroup.LayoutParams params = 
					new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
		                ViewGroup.LayoutParams.MATCH_PARENT);
				if(null == vg)
				{
					// Index 1 puts the GL view just after the parent's first child, over it and
					// under any later children.
					viewGroup.addView(glSurfaceView, 1, params);
				}
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				// move the original view off screen while the GL view is shown
	        	mTranslationX = mView.getTranslationX();
	        	mTranslationY = mView.getTranslationY();
	        	
	        	// Moving by the view's size plus the display size puts it past any edge: a
	        	// 1280-wide view on a 1920-pixel display moves 3200 to the right.
	        	mView.setTranslationX(mView.getWidth() + dm.widthPixels);
	        	mView.setTranslationY(mView.getHeight() + dm.heightPixels);
	        	mbViewReposition = true;
				
			}
			else
			{
				voLog.e(TAG, "enableGLView fail");
			}
		}
		else
		{
			// The view is hidden, not removed, so a later enable shows it again in the same place.
			glSurfaceView.setVisibility(View.INVISIBLE);
			
			if(mbViewReposition && mView != null)
        	{
        		mView.setTranslationX(mTranslationX);
        		mView.setTranslationY(mTranslationY);
        		
        		mbViewReposition = false;
        	}
		}
		
		return 0;
	}
	
	/**
	 * mRenderType is set first because setRenderTypePrivate reads the field, not its argument. Off
	 * the main thread the view switch is queued, but id 22 reaches the listener at once.
	 */
	public void setRenderType(int renderType)
	{		
		mRenderType = renderType;
		voLog.i(TAG, "setRenderType: %d \n", renderType);
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			setRenderTypePrivate(renderType);
		}
		else
		{
			voLog.i(TAG, ": mEventHandler.obtainMessag %d \n", renderType);
			Message m = mEventHandler.obtainMessage(messageSetRenderType, renderType, -1, null);
			mEventHandler.sendMessage(m);
		}
		mLock.lock();
		if(null != mViewChangeListener)
		{
		   mViewChangeListener.onSetParam(22L, renderType);
		}
		mLock.unlock();
	}
	
	/**
	 * A queued cleanup runs now and is removed, so it cannot switch off a GL view enabled just
	 * after; its view size refresh is then skipped too.
	 */
	private void setRenderTypePrivate(int renderType)
	{
		if(mEventHandler.hasMessages(messageCleanUI))
		{
			cleanUI();
			mEventHandler.removeMessages(messageCleanUI);
		}
			
		if(3 == mRenderType) {
			// The result of initGLView is not checked; enableGLView returns an error when no GL
			// view was made.
			initGLView();
        	
        	enableGLView(true);
        } else {
        	enableGLView(false);


        }
		
	}
	/**
	 * Runs before mView is replaced because it unhooks the old view; it acts only while the layout
	 * adapter is attached to a ViewGroup.
	 */
	private void removeOldDetect()
	{
		if(canDetectLayout(layoutAdapter_))
		{		
			if(layoutAdapter_.getParent() instanceof ViewGroup)
			{
				((ViewGroup)layoutAdapter_.getParent()).removeView(layoutAdapter_);			
			}
			
			if(mView instanceof SurfaceView)
			{
				((SurfaceView) mView).getHolder().removeCallback(m_cbSurfaceHolder);	
				m_cbSurfaceHolder.setController(null);
				m_cbSurfaceHolder = null;
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (mView instanceof TextureView) {
					((TextureView) mView).setSurfaceTextureListener(null);
				}
			}
		}
	}
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	/**
	 * API 16 renamed the removal method, so older versions use the former name.
	 */
	private void removeGlobalListener()
	{
		if(mView != null)
		{
			if(Build.VERSION.SDK_INT >= 16)
			{
				mView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
			}
			else
			{
				mView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
			}			
		}
		globalLayoutListener = null;
	}
	
	/**
	 * True only for a non-null view whose parent is a ViewGroup, the only case in which layout can
	 * be measured.
	 */
	private boolean canDetectLayout(View view)
	{
		if(null != view && view.getParent() instanceof ViewGroup)
		{
			return true;
		}
		else
		{
			return false;
		}		
	}

	/**
	 * Binding the same view again only refreshes its size. A different view has the old hooks
	 * removed, the adapter and surface listeners attached, its render type reapplied and its size
	 * read; null detaches the current view.
	 */
	public voVideoViewController withSurfaceView(View view, final SurfaceHolder holder)
	{
		if(mView == view)
		{
			setViewSizeInternal(0,0);
			return this;
		}
		
		if(view != null)
		{
			removeOldDetect();
		}			
		
		removeGlobalListener();
		
		mLock.lock();
		mView = view;
		// Runs after mView points to the new view, so this controller's old overlays in the new
		// parent are cleared before the adapter is added.
		removeOldVOObject();
		mLock.unlock();
		
		if(canDetectLayout(mView))
		{
			if(mView.getParent() instanceof ViewGroup)
			{				
				ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);					
				((ViewGroup)mView.getParent()).addView(layoutAdapter_, lp);
			}

			if(mView instanceof SurfaceView)
			{
				if(m_cbSurfaceHolder == null)
				{
					m_cbSurfaceHolder = new voSurfaceCallBack();
					m_cbSurfaceHolder.setController(this);
				}
				
			    ((SurfaceView) mView).getHolder().addCallback(m_cbSurfaceHolder);

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mView instanceof TextureView) {
				if (voLog.enablePrintLog()) {
					voLog.i(TAG, "setSurfaceTextureListener");
				}

				TextureView textureView = (TextureView) mView;

				TextureView.SurfaceTextureListener originalSurfaceTextureListener;
				originalSurfaceTextureListener = textureView.getSurfaceTextureListener();
				// This controller's own listener is never recorded as the application's, so
				// calling withSurfaceView again cannot make it forward to itself. Only a weak
				// reference is kept, so the application must hold its listener for forwarding to
				// continue. A view without a listener of its own forwards to none.
				if (originalSurfaceTextureListener != null && !(originalSurfaceTextureListener instanceof FirstSurfaceTextureListener)) {
					mAppSurfaceTextureListener = new  WeakReference<Object>(originalSurfaceTextureListener);
					if (voLog.enablePrintLog()) {
						voLog.i(TAG, "setAppSurfaceTextureListener " + mAppSurfaceTextureListener.get());
					}
				} else if (originalSurfaceTextureListener == null) {
					mAppSurfaceTextureListener = new WeakReference<Object>(null);
				}

				textureView.setSurfaceTextureListener(new FirstSurfaceTextureListener());
			}
				
			ViewTreeObserver vto = mView.getViewTreeObserver();
			
			if(globalLayoutListener == null)
			{
				globalLayoutListener = new voGlobalLayoutListener();
			}

			vto.addOnGlobalLayoutListener(globalLayoutListener);
			
			// Lets the first onMeasure after binding accept a change in just one dimension.
			useMeasure = true;
		}	
		
		mSurfaceHolder = holder;
		
		if(mView != null)
		{
			setRenderType(mRenderType);
		}
		
		
		// For render type 3 the listener gets the GL view from onGLInitFinish instead, so the
		// plain view is announced only for other types.
		if(null != mViewChangeListener && 3 != mRenderType)
		{
	    		 mViewChangeListener.onSetParam(voOSTypePrivate.VOOSMP_PID_SET_VIEW_OBJ, mView);
		}
		
		setViewSizeInternal(0,0);			
		return this;
	}


	
	/**
	 * Always posted, so the view is added on the handler's thread later; without a handler nothing
	 * happens.
	 */
	public void addSecondTextureView()
	{
		if(null != mEventHandler)
		{
			mEventHandler.sendEmptyMessage(messageAddSecondView);			
		}
	}
	
	/**
	 * Only stores the size; it takes effect at the next setFixedSizeInternal.
	 */
	public void setVideoSize(int width, int height) {
		mWidthVideo = width;
		mHeightVideo = height;
		
		if(voLog.enablePrintLog()) {
			voLog.i(TAG, "#VideoDes setVideoSize w:%d h:%d", mWidthVideo, mHeightVideo); 
		}
	}
	
	public voVideoViewController withEnforceSWVideoScaling(boolean val)
	{
		mbEnforceSWVideoScaling = val;
		return this;
	}	
	
	/**
	 * Returns 0 without effect when no GL wrapper exists yet.
	 */
	public int setSphericalVideoView(float heading, float pitch, float fov)
	{
		if(null != glWrapper)
		{
			return glWrapper.setSphericalVideoView(heading, pitch, fov);
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Stored first, so a wrapper made later by initGLView gets the view too.
	 */
	public int setSphericalVideoView(voSphericalVideoView view)
	{
		SphericalView_ = view;
		
		if(null != glWrapper)
		{
			return glWrapper.setSphericalVideoView(view);
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Swaps the size when the device is landscape but the stored size is taller than wide:
	 * 1080x1920 becomes 1920x1080.
	 */
	private void checkOrientationAndScreenSize()
	{
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
			&&  mScreenWidth < mScreenHeight)//landscape, but width < height
		{
			int temp = mScreenWidth;
			mScreenWidth = mScreenHeight;
			mScreenHeight = temp;
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "Exchange screen width and height, new width is %d, new height is %d .", mScreenWidth, mScreenHeight);
			}
		}
	}
	/**
	 * Sizes both the video view and the second view, then sends id 65545 with {w, h} only when
	 * software scaling is enforced and zoom mode is 1, or 0 with aspect ratio keeping on.
	 */
	private void updateVideoViewSize(int w, int h)
	{
		if(null == mView)
		{
			return;
		}
		
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		lp.width = w;		
	    lp.height = h;
	    mView.setLayoutParams(lp);
	    
	    if(mSecondView != null)
	    {
	    	ViewGroup.LayoutParams lp2 = mSecondView.getLayoutParams();
			lp2.width = w;		
			lp2.height = h;
			mSecondView.setLayoutParams(lp2);
	    }
	    
	    if(mbEnforceSWVideoScaling 
	    	&& (mZoomMode == 1
	    	|| (mZoomMode == 0 && mbKeepAspectRatio)))
		{
	    	int[] intArray = new int[2];
	    	intArray[0] = w;
	    	intArray[1] = h;
	    	
	    	if(voLog.enablePrintLog()) {
	    		voLog.d(TAG, "VOOSMP_PID_VIDEO_OUTPUT_RESOLUTION intArray[0] = " + intArray[0] + " , intArray[1] = "  +  intArray[1]);
	    	}
	    	
	    	mLock.lock();
	    	if(null != mViewChangeListener)
			{
	    		mViewChangeListener.onSetParam(65545L, intArray);
			}
	    	mLock.unlock();
		}
	}
	
	/**
	 * Render type 3 accepts any rectangle and returns true; zero width or height returns false and
	 * stores nothing. The rectangle is stored before the comparison because isDestChanged reads
	 * mDestRect.
	 */
	public boolean setVideoDestBox(
			voOSRect rect, int index) 
	{		
		if(3 == mRenderType)
		{
			return true;
		}
		
		mLock.lock();
		try {		
			int w = rect.Right() - rect.Left();
			int h = rect.Bottom() - rect.Top();
			  	
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes setVideoDestBox :%d w:%d, h:%d", index, w, h);
			}

			if(0 == w || 0 == h) 
			{				
				return false;
			}
						
			mDestRect = rect;
			
			if(DEST_NO_CHANGE == isDestChanged(index))
			{
				return true;
			}
			
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				refreshDisplayOnMain(index);
				return true;
			}
			else
			{				
			   Message m = mEventHandler.obtainMessage(messageUpdateDisplaySize, index, -1, null);
               mEventHandler.sendMessage(m); 
               return true;
			}		
		} finally {
			mLock.unlock();
		}
	}
	
	/**
	 * Checks the change again, since the rectangle may have moved while the message was queued,
	 * then applies size and placement; with no view it only reports completion so the caller is
	 * not left waiting.
	 */
	private void refreshDisplayOnMain(int index)
	{		
		if(3 == mRenderType)
		{
			return;
		}
		
		if(null == mDestRect)
		{
			return;
		}			
		
		if(null == mView)
		{		
			notifyUpdateVideoDestBoxFinish(index);
			return;
		}
		
		mLock.lock();
		try {
			
			int changed = isDestChanged(index);
			
			if(DEST_NO_CHANGE == changed)
			{
				return;
			}
			
			// Rectangle left 100, top 50, right 740, bottom 410 gives w 640 and h 360.
			int w = mDestRect.Right() - mDestRect.Left();
		    int h = mDestRect.Bottom() - mDestRect.Top();
		    mLastSetViewWidth = w;
		    mLastSetViewHeight = h;
	    		       
		    
	        ViewGroup.LayoutParams lp = mView.getLayoutParams();
	        
		    updateVideoViewSize(w, h);
		    
		    if(voLog.enablePrintLog()) {
				voLog.i(TAG, "#VideoDes updateViewSize w:%d h:%d index:%d lp.width:%d, lp.height:%d, zm:%d",w, h, index, lp.width, lp.height, mZoomMode);
			}
			
		    if (mView instanceof voSurfaceView || mView instanceof SurfaceView || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mView instanceof TextureView)) {
		    	if(lp instanceof RelativeLayout.LayoutParams)
		    	{
		    		// Zoom mode 5 drops centering and places the view by margins: on a 1280x720
		    		// screen the rectangle above gives margins 100, 50, 540 and 310.
		    		if(5 == mZoomMode)
		    		{
		    			((RelativeLayout.LayoutParams)lp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);  
		    			((RelativeLayout.LayoutParams) lp).setMargins(mDestRect.Left(), mDestRect.Top(), mScreenWidth - mDestRect.Right(), mScreenHeight - mDestRect.Bottom());     
		    		}
		    		else
		    		{
		    			((RelativeLayout.LayoutParams)lp).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		    		}		    		
		    	}
		    	else if((lp instanceof ViewGroup.MarginLayoutParams) && (mView instanceof voSurfaceView))
		    	{
			        ((ViewGroup.MarginLayoutParams) lp).setMargins(mDestRect.Left(), mDestRect.Top(), mDestRect.Right(), mDestRect.Bottom());
		    	} else {
		    		if(voLog.enablePrintLog()) {
		    			voLog.i(TAG, "Skip setMargins. Didn't use voSurfaceView/RelativeLayout.");
		    		}
		        }
		       
			    mView.setLayoutParams(lp);
			    if(mSecondView != null)
			    {
			    	mSecondView.setLayoutParams(lp);
			    }
		    } else {
		    	if(voLog.enablePrintLog()) {
		    		voLog.i(TAG, "Skip setLayoutParams. Didn't use voSurfaceView/SurfaceView at all.");
		    	}
		    }
		    
		    licenseViewChange(w, h);
			
			// A change of 3 pixels or less is not expected to raise a surface change, so
			// completion is reported now; a bigger one waits for id 4135.
			if(DEST_NEAR == changed)
			{           		            			
		       notifyUpdateVideoDestBoxFinish(index);		 							
			}
			else
			{
				lastResizeTime = System.currentTimeMillis();
				mWaitingSurfaceChange = true;
				
				// Index 0 is not recorded, so the later completion reports whichever positive
				// index is pending.
				if(0 < index)
				{
					mUpdateVideoDestIndex = index;
				}
			}
		} finally {
			mLock.unlock();
		}
	}

	/**
	 * Results of isDestChanged: no change, a change of 3 pixels or less, or a bigger change.
	 */
	private static final int DEST_NO_CHANGE = 0; 
	private static final int DEST_NEAR = 1; 
	private static final int DEST_DIFF = 2;
	
	/**
	 * Compares the rectangle with the view's real size and the last applied size. On no change it
	 * reports completion, or inside the 200 ms wait raises the pending index instead. View 638x360
	 * against 640x360 is near; 600x360 is different.
	 */
	private int isDestChanged(int index)
	{
		mLock.lock();
		try 
		{
			// Nothing to size counts as no change and still reports completion.
			if(mView == null || null == mDestRect)
			{
				notifyUpdateVideoDestBoxFinish(index);
				return DEST_NO_CHANGE;
			}
			
			int w = mDestRect.Right() - mDestRect.Left();
			int h = mDestRect.Bottom() - mDestRect.Top();
			
			if (screenSizeChanged)
			{
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "#VideoDes screenSizeChanged = true, skip comparison.");
				}
				return DEST_DIFF;
			}
			
			// Both must match: a view already 640x360 but last set to another size falls through
			// to the near or different checks.
			if(mView.getWidth() == w && mView.getHeight() == h
				&& mLastSetViewWidth == w && mLastSetViewHeight == h)
			{				
				if(mWaitingSurfaceChange
				   && System.currentTimeMillis() - lastResizeTime < 200/*timeout*/)
				{
					if(index > mUpdateVideoDestIndex)
					{
					   mUpdateVideoDestIndex = index;
					    if(voLog.enablePrintLog()) {
					    	voLog.i(TAG, "#VideoDes update index to :%d", mUpdateVideoDestIndex);
					    }
					}
				}
				else
				{
					notifyUpdateVideoDestBoxFinish(index);
				}
				
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "#VideoDes no changed :%d, w = %d, h = %d", index, w, h); 
				}
				return DEST_NO_CHANGE;
			}
			else if(Math.abs(mView.getWidth() - w) > 3 || Math.abs(mView.getHeight() - h) > 3)
			{ 
				
				return DEST_DIFF;
			}
			else
			{			
			
				return DEST_NEAR;
			}
		} finally 
		{
			mLock.unlock();
		}		
	}


	/**
	 * Tells the license overlay the current screen and video sizes so it can redraw to fit.
	 */
	private void licenseViewChange(int w, int h)
	{
		if(mLicDisplayRender != null && mView != null)
		{
			mLicDisplayRender.
			onScreenOrVideoSizeChanged(
				mScreenWidth, 
				mScreenHeight, 
				w, h);		
		}
	}
	
	/**
	 * Completion is always sent through SetParam with VOOSMP_PID_UPDATE_VIDEO_DEST_BOX_FINISH, so
	 * it reaches the listener.
	 */
	private void notifyUpdateVideoDestBoxFinish(int index)
	{		
		SetParam(voOSTypePrivate.VOOSMP_PID_UPDATE_VIDEO_DEST_BOX_FINISH, index);
	}
	
	/**
	 * Stored for a wrapper made later and applied to the current one at once; stop clears the flag
	 * without touching an existing wrapper.
	 */
	public void setSphericalEnable(boolean bEnable)
	{
		this.mbSphericalEnable = bEnable;
		
		if(glWrapper != null)
		{
			glWrapper.setSpherical(bEnable);
		}
	}

	public void setCubemapEnable(boolean bEnable)
	{
		this.mbCubeEnable = bEnable;
		
		if(glWrapper != null)
		{
			glWrapper.setCube(bEnable);
		}
	}
}
