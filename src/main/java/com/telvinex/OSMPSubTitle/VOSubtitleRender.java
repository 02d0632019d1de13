/*
 * Turns subtitle JSON into Android views laid over a video surface. render and previewSubtitle
 * parse the JSON with VOSubTitleJsonParser, keep the newest VOSubtitleInfo as the single pending
 * item, and requestDisplay builds views either directly on the main thread or through
 * MessageHandler. A RelativeLayout window added to the surface's parent holds a full-size
 * TextOutLinesView, which paints text rows, backgrounds and non-ID3 pictures on its canvas, plus
 * bordered rows that hold decoded ID3 pictures as ImageViews. Positions in the data are
 * percentages of the drawing width and height, and each frame is drawn in two passes: the first
 * measures block rects, the second shifts by bounding-box alignment or lifts off the bottom edge,
 * then paints. setSurfaceView must supply a surface before anything is shown, since it provides
 * the application context, the parent layout and the size.
 */
package com.telvinex.OSMPSubTitle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinex.OSMPSubTitle.DataObject.ImageStore;
import com.telvinex.OSMPSubTitle.DataObject.JSSubTitleObject;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleDisplayInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleImageInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfo;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleInfoEntry;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleTextInfoEntry;
import com.telvinex.OSMPSubTitle.DataObject.VOSubtitleTextRowInfo;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSPreviewSubtitleInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subtitle render
 * 
 */
public class VOSubtitleRender {
	private final static String TAG = "VOSubtitleRender";

	/**
	 * Subtitle currently shown. createImageView and previewSubtitle replace it and reset sets it
	 * to null; every drawing routine of TextOutLinesView reads it, and doRenderSubtitle draws
	 * nothing while it is null.
	 */
	private VOSubtitleInfo mSubtitleInfo = null;
	
	/**
	 * Pending subtitle; handleRawData and previewSubtitle clear it and add one item, so only index
	 * 0 is ever read, by requestDisplay. setSurfaceView replays it when a new surface with a
	 * layout arrives.
	 */
	private ArrayList<VOSubtitleInfo> mSubtitleInfoArray = new ArrayList<VOSubtitleInfo>();

	/**
	 * Application context
	 */
	private static Context sApplicationContext = null;

	/**
	 * Reference to a main layout that will be needed to show the subtitle
	 * views.
	 */	
	private ViewGroup rlMain = null;

	/**
	 * Sub-layout placed in the main layout that holds the subtitle text view
	 * and the image rows.
	 */
	private RelativeLayout llWindow1 = null;


	/**
	 * View height.
	 */
	private int height = 0;

	/**
	 * View width.
	 */
	private int width = 0;
	/**
	 * Width-to-height ratio of the drawing area, recomputed by doRenderSubtitle from width and
	 * height whenever height is positive.
	 */
	private float xyRate = 1.33f;
	
	/**
	 * Base size for em-encoded font sizes, measured once from the text view or a fresh Paint and
	 * raised to at least 24; zero means not measured yet.
	 */
	private float fontSizeDefault = 0;

	// text view for the first row.
	private TextOutLinesView textViewOfRows = null;

	/**
	 * Surface size seen by the last checkxyRate call; a difference from the current surface size
	 * is what marks a layout change.
	 */
	private int heightOld = 0;
	private int widthOld = 0;
	
	/**
	 * Font sizes carry their unit as an offset: above 30000 an em percentage, above 20000 a
	 * percentage of one twelfth of the height, above 10000 pixels, and between 1000 and 10000 a
	 * percentage of the row. getFontSize subtracts the offset, e.g. 30150 means 150 percent.
	 */
	private static final int SCALE_FOR_FONT_EM_SIZE = 30000;
	private static final int SCALE_FOR_FONT_PIXEL_SIZE = 10000;
	private static final int SCALE_FOR_FONT_C_SIZE = 20000;
	private static final int SCALE_FOR_FONT_SIZE = 1000;
	
	/**
	 * Video surface the subtitles cover. Its parent becomes rlMain and its context supplies
	 * sApplicationContext; createImageView and doRenderSubtitle do nothing while it is null.
	 */
	private View vwSurface = null;

	/**
	 * True while a preview string is shown; it keeps the preview surface when a null view is set,
	 * stops doClearSubtitle from hiding the window, and makes the drawing code skip alignment and
	 * take the surface size.
	 */
	private boolean mIsPreview = false;

	/**
	 * Reentrant because handleRawData holds it while requestDisplay may call createImageView and
	 * then createAndShowChildViews, which locks again on the same thread.
	 */
	private final ReentrantLock mLock = new ReentrantLock();
	
	/**
	 * True when the last non-empty subtitle was ID3 metadata. It makes requestDisplay always post
	 * to the handler, makes createImageView decode pictures into ImageViews, and makes drawPicture
	 * skip them on the canvas.
	 */
	private boolean metadata_Arrive = false;
	/**
	 * Gate for createImageView; render turns it on for a non-empty subtitle and off for an empty
	 * one of the current kind, previewSubtitle turns it on and reset turns it off.
	 */
	private boolean m_enableDraw = false;
	
	/**
	 * Message code for hiding the window; any other code is treated as a display request carrying
	 * a VOSubtitleInfo.
	 */
	private final int WM_CLEAR_WIDGET = 1001;
	
	/**
	 * Runs clear and display requests on the looper chosen in the constructor, so calls from other
	 * threads reach the views through this queue.
	 */
	class MessageHandler extends Handler {  
        public MessageHandler(Looper looper) {
        	super(looper);
        }  
        
        @Override	
        public void handleMessage(Message msg) {
			// Display requests from requestDisplay use code 1 and carry the subtitle in obj; the
			// text view's per-frame state is reset before the picture rows are rebuilt.
			if(msg.what == WM_CLEAR_WIDGET){
				doClearSubtitle();
			}else{
				if(textViewOfRows != null)
					textViewOfRows.reset();
				createImageView((VOSubtitleInfo)msg.obj);
			}
        }
	}
	/**
	 * Hides the window without removing it, so checkPrevWindow can show it again when the next
	 * subtitle is built. Works under mLock and does nothing in preview mode, which keeps a preview
	 * visible until preview mode is left.
	 */
	private void doClearSubtitle(){
		if(voLog.enablePrintLog()) {
			voLog.d(TAG, "+doClearSubtitle");
		}

		mLock.lock();
		try { 
			if(mIsPreview){
				return;
			}
			if(llWindow1 != null){
				llWindow1.setVisibility(View.INVISIBLE);
				if(voLog.enablePrintLog()){
					voLog.i(TAG, "llWindow1.setVisibility(View.INVISIBLE)");
				}
			}
		} finally {
			mLock.unlock();	
		}
	}
	
	/**
	 * Reconciles llWindow1 with rlMain before views are built: a window still under rlMain is made
	 * visible again after doClearSubtitle hid it, while one under any other parent is emptied and
	 * forgotten.
	 */
	private void checkPrevWindow(){
		//check previous widget should destroy
		if(llWindow1 != null){
			// Dropping the reference makes the next createImageView or previewSubtitle build a new
			// window and text view inside the current rlMain.
			if(llWindow1.getParent() != rlMain) { 
				llWindow1.removeAllViews();
				llWindow1 = null;
			}else if(llWindow1.getVisibility() != View.VISIBLE) {
				llWindow1.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Created once in the constructor; clearSubtitle and requestDisplay post to it when they are
	 * not on the main thread, and requestDisplay also for every ID3 cue.
	 */
	private MessageHandler m_handlerEvent = null;
	public VOSubtitleRender(){
		if(voLog.enablePrintLog()){
			voLog.i(TAG, " voSubTitleManager Construct");
		}

		// Uses the constructing thread's looper when it has one, otherwise the main looper, so the
		// handler always has a queue.
		if(m_handlerEvent == null)
			m_handlerEvent =  new MessageHandler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}	
	
	/**
	 * Sets the subtitle object to null. 
	 */
	private void setSubtitleObjectNull() {
		mSubtitleInfo = null;
		invalidateView();
	}

	/**
	 * Typeface set through setTypeface; while non-null it overrides every font name in the data.
	 */
	private Typeface fontTypeface = null;
	/**
	 * Result of the last name lookup in fromName, so consecutive segments with one font name
	 * resolve it only once.
	 */
	private Typeface fontTypefaceLast = null;
	private String nameLast = "";
	/**
	 * Resolves a subtitle font name: the setTypeface override wins, then the cached result for the
	 * same name, then the parser's family id through fromID, and for an unknown id (-1) a font
	 * asset named after the font, falling back to Typeface.DEFAULT when none loads.
	 */
	private Typeface fromName(String name) {
		if (null != fontTypeface) {
			return fontTypeface;
		}
			
		// The name is stored before the lookup so the result computed below is cached under it.
		if (nameLast.equals(name) && null != fontTypefaceLast) {
			return fontTypefaceLast;
		} else {
			nameLast = name;
		}
		
		int id = VOSubTitleJsonParser.mappingFontFamily(name);
		if (-1 == id) {
			fontTypefaceLast = getCustomTypeface(name);
			if (null == fontTypefaceLast) {
				fontTypefaceLast = Typeface.DEFAULT;
			}
			return fontTypefaceLast;
		} else {		
			fontTypefaceLast = fromID(id);
			return fontTypefaceLast;
		}
		
	}	
	
	/**
	 * Maps family ids from VOSubTitleJsonParser.mappingFontFamily to platform typefaces; several
	 * ids share a family, e.g. 1 and 14 both give courier, and 0 or any id outside the table gives
	 * Typeface.DEFAULT.
	 */
	private Typeface fromID(int id) {
		switch (id) {
		case 1:
		case 14:
			return Typeface.create("courier", Typeface.NORMAL);
		case 2:
		case 10:
		case 12:
			return Typeface.SERIF;
		case 3:
		case 15:
			return Typeface.create("helvetica", Typeface.NORMAL);
		case 4:
		case 16:
			return Typeface.create("arial", Typeface.NORMAL);
		case 5:
		case 17:
			return Typeface.create("casual", Typeface.NORMAL);
		case 6:
		case 18:
			return Typeface.create("cursive", Typeface.NORMAL);
		case 7:
		case 19:
			return Typeface.create("sans-serif-smallcaps", Typeface.NORMAL);
		case 8:
		case 20:
			return Typeface.MONOSPACE;
		case 9:
		case 11:
			return Typeface.SANS_SERIF;
		case 13:
			return Typeface.create("times new roman", Typeface.NORMAL);
		case 0:
			return Typeface.DEFAULT;
		default:
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, " Font Style is " + id + ", ui set to default.");
			}
			return Typeface.DEFAULT;
		}
	}
	
	/**
	 * Looks for an asset named strFontName plus .ttf and loads it as a typeface; returns null when
	 * the asset cannot be opened, so fromName can fall back. Needs sApplicationContext, which
	 * setSurfaceView sets.
	 */
	private Typeface getCustomTypeface(String strFontName) {
		Typeface newTypeface = null;
		
		String filename = strFontName + ".ttf";
		
		InputStream inputStream = null;
		try {
			 // The stream is opened only to test whether the asset exists, and closed again. A
			 // missing file throws IOException and returns null.
			 inputStream = sApplicationContext.getAssets().open(filename);

			if (inputStream != null) {
				inputStream.close();
				newTypeface = Typeface.createFromAsset(sApplicationContext.getAssets(), strFontName + ".ttf");
				if(voLog.enablePrintLog()){
	                voLog.i(TAG, "OK> getCustomTypeface from Assets");
	            }
			}else {
				if(voLog.enablePrintLog()) {
	                voLog.i(TAG, "Fail> getCustomTypeface InputStreamis==null setFontName:"+ strFontName);
	            }
			}
		}catch (IOException e) {
			if(voLog.enablePrintLog()) {
				voLog.w(TAG, "CloseCaption no font in Assets");
			}
        }

		return newTypeface;
	}

	/**
	 * Shows one subtitle string on the given view outside normal playback and returns 0. Preview
	 * mode is switched off first so the clear and the surface change take effect, and switched on
	 * again before views are built, so drawing then uses the surface size and skips alignment.
	 */
	public int previewSubtitle(String subtitleString, Object obj) {
		if(voLog.enablePrintLog()){
			voLog.i(TAG, " var previewSubtitle = " + subtitleString);
		}

		// leave preview mode while switching
		this.mIsPreview = false;

		// clear current subtitle
		doClearSubtitle();

		View view = null;
		// obj is either a voOSPreviewSubtitleInfo supplying the view or the View itself; any other
		// non-null type makes the cast below throw ClassCastException.
		if( obj instanceof voOSPreviewSubtitleInfo ) { 
			view = ((voOSPreviewSubtitleInfo)obj).getView();
		}else { 
			view = (View)obj;
		}
		
		// set surface over
		setSurfaceView(view);

		// parse subtitle string
		VOSubtitleInfo subtInfo = mSubtitleJsonParser.parseObj2SubtitleInfo(subtitleString);
        // The preview replaces whatever was pending, so a later setSurfaceView replays the preview
        // rather than an older cue.
        mSubtitleInfoArray.clear();
        mSubtitleInfoArray.add(subtInfo);
		mSubtitleInfo = subtInfo;
		
		// enable preview mode
		this.mIsPreview = true;
		this.m_enableDraw = true;

		// set xyRate
		setXYRate(1.f);

		// re-create views
		createAndShowChildViews();

		// The text view may remain from earlier playback with drawing turned off; turning it on
		// also makes it visible again.
		if(textViewOfRows != null) {
			textViewOfRows.enableDraw(true);
		}

		// doClearSubtitle hid the window above while preview mode was off, so it is shown again
		// here, or rebuilt if it belongs to another layout.
		checkPrevWindow();
		if(llWindow1 == null) {
			createAndShowChildViews();
		}
		
		// invalidate text view
		invalidateView();

		if(voLog.enablePrintLog()){
			voLog.i(TAG, " previewSubtitle");
		}

		return 0;
	}
	
	/**
	 * Hides the window at once on the main thread and defers to the handler from any other thread,
	 * since views may only be touched on the UI thread.
	 */
	private void clearSubtitle(String tag) {
		if(Looper.myLooper() == Looper.getMainLooper()){
			doClearSubtitle();
		}else {
			m_handlerEvent.sendEmptyMessage(WM_CLEAR_WIDGET);
		}
	} 
	
	/**
	 * Sets the layout the subtitle window is added to.
	 */
    public void setMainLayout(ViewGroup rl){
    	if(voLog.enablePrintLog()){
    		voLog.i(TAG, " setMainLayout ,shoud call");
    	}
        // The old window is hidden before the layout reference moves; checkPrevWindow later sees
        // that its parent differs from rlMain and drops it.
        clearSubtitle("setMainLayout");
		rlMain = rl;
    }
    
    /**
     * Sets the surface view.
     *
     * @param vw
     *            The surface.
     */
    public void setSurfaceView(View vw){
		if(voLog.enablePrintLog()){
			voLog.i(TAG, " enter setSurfaceView as :"+vw);
		}

		// keep the preview surface when no new view is given
		if(mIsPreview && vw == null)
		{
			return;
		}

		if(vw == vwSurface) {
			return;	// duplicate
		}

		// A genuinely new surface ends preview mode; the early returns above keep the preview when
		// the same view is re-sent or a null view arrives during preview.
		mIsPreview = false;	// disable preview mode

        // clear current subtitle
        clearSubtitle("setSurfaceView");

        // update view value
		vwSurface = vw;

        // The surface's parent ViewGroup becomes the main layout, and a pending subtitle is
        // requested again so it survives the surface change. A parent that is not a ViewGroup
        // gives no layout, and a surface without a parent leaves rlMain as it was.
        if(vwSurface != null) {
			Object parentObj = vwSurface.getParent();
			if(parentObj != null) {
				if(parentObj instanceof ViewGroup) { 
					ViewGroup rl = (ViewGroup)vwSurface.getParent();
					if(rl != null) {
					
						if(voLog.enablePrintLog()){
							voLog.i(TAG, " enter setSurfaceView setMainLayout ");
						}

						setMainLayout(rl);

						if( mSubtitleInfoArray.size() > 0)
							requestDisplay();
					}
				}else {
					setMainLayout(null);
				}
			}

			// The application context is captured only once and shared statically for creating
			// views and loading font assets.
			if(sApplicationContext == null){
	    		sApplicationContext =vwSurface.getContext().getApplicationContext();
	    	}
        }else {
			setMainLayout(null); 
		}
    }

	/**
	 * Redraws the subtitle view.
	 *
	 * @param rate
	 *            width to height rate
	 */ 
     public void setXYRate(float rate){
    	 // Only invalidates the text view; the size and ratio used for drawing are recomputed by
    	 // doRenderSubtitle on the next draw.
    	 if(voLog.enablePrintLog()){
    		voLog.i(TAG, " setXYRate+ ");	
    	}

    	// invalidate widget
    	invalidateView();

    	if(voLog.enablePrintLog()){
    		voLog.i(TAG, " setXYRate- ");	
    	}
    }    

    /**
     * Parser used by render and previewSubtitle; it also owns the picture map that deposit and
     * withdraw edit.
     */
    private VOSubTitleJsonParser mSubtitleJsonParser = new VOSubTitleJsonParser();
 
	/** 
	 * @param id	picture ID
	 * @param picType	picture type
	 * @param width		picture width 		
	 * @param height	picture height
	 * @param size		picture size
	 * @param imageData	picture data
	 * 
	 * @return			Indicates whether or not this operation succeeded. 0 means OK.
	 */
    public int deposit(int id, int picType, int width, int height, int size, byte[] imageData) {
    	if(voLog.enablePrintLog()){
			voLog.d(TAG, "Received deposit id=" + id + ", picType:" + picType + ", w:" + width + ", h:" + height + ", size:" + size);
		}
		
    	// Pictures are keyed by the decimal string of id, so depositing the same id twice replaces
    	// the earlier picture; the method always returns 0.
    	ImageStore imgStore = new ImageStore(id, width, height, size, picType, imageData);
    	mSubtitleJsonParser.mImageStores.put(String.valueOf(id), imgStore);
    	
		return 0;
	}

	
	/** 
	 * @param id	picture id
     *
	 * @return			Indicates whether or not this operation succeeded. 0 means OK.
	 */
	public int withdraw(int id) { 
		if(voLog.enablePrintLog()){
			voLog.d(TAG, "Received withdraw id=" + id);
		}

		// Removing an id that was never deposited changes nothing; the method always returns 0.
		mSubtitleJsonParser.mImageStores.remove(String.valueOf(id));

		return 0;
	}

	/**
	 * When true, render logs the raw JSON through android.util.Log regardless of voLog's switch.
	 */
	private boolean DBG = false;
	/** Rendering
	 * @param jsonString subtitle raw data
     *
	 * @return			Indicates whether or not this operation succeeded. 0 means OK.
	 */
    public int render(String jsonString){
    	if(DBG)
    	{
    		Log.i(TAG , "var inputObject = " + jsonString);
    	} else {
    		if(voLog.enablePrintLog()){
    			voLog.i(TAG , "var inputObject = " + jsonString);
    		}
    	}

    	// When the parser returns null the call changes nothing and still returns 0.
    	VOSubtitleInfo subtitleInfo = mSubtitleJsonParser.parseObj2SubtitleInfo(jsonString);

		if(null!=subtitleInfo){
			if(voLog.enablePrintLog()) {
				voLog.i(TAG, "isForID3: " + subtitleInfo.isForID3);
			}

			// An empty entry list acts as a clear command; it turns drawing off, so a display
			// request still queued builds nothing.
			if(subtitleInfo.subtitleEntryList.size() < 1){  
				if(voLog.enablePrintLog()) {
					voLog.i(TAG, "Received emptySubtitle");
				}

				// clear only when the empty subtitle is of the current kind
				if(subtitleInfo.isForID3 == metadata_Arrive){
					m_enableDraw = false;
					clearSubtitle("render");
				}

			}else {
				// A non-empty cue decides which kind, ID3 or not, is current before display is
				// requested, because requestDisplay and the drawing code branch on
				// metadata_Arrive.
				metadata_Arrive = subtitleInfo.isForID3;
				m_enableDraw = true;
				handleRawData(subtitleInfo);
			}
		}
    	return 0 ;
    }

	/** Prepare subtitle data for display.
	 * @param subtitleInfo subtitle data
     *
	 * @return			Indicates whether or not this operation succeeded.
	 *
	 */
    public boolean handleRawData(VOSubtitleInfo subtitleInfo) {
    	// Replaces the pending subtitle with this one under mLock and requests display; returns
    	// false only for null input, in which case nothing changes.
    	boolean result = true;
		mLock.lock();
		try {
			if (null == subtitleInfo) {
				result = false;
			} else {
                mSubtitleInfoArray.clear();
                mSubtitleInfoArray.add(subtitleInfo);

				// Render
                requestDisplay();
			}
		} finally {
			mLock.unlock();	
		}

    	return result;
    }


	private void requestDisplay(){
        // Only non-ID3 subtitles on the main thread are built synchronously; ID3 cues and any call
        // from another thread go through the handler with a 10 ms delay.
        if(Looper.myLooper() == Looper.getMainLooper() && !metadata_Arrive){
            if(textViewOfRows != null){
                textViewOfRows.reset();
            }
			createImageView(mSubtitleInfoArray.get(0));
		}	else {
            // The subtitle object is captured in the message now, so a later handleRawData that
            // replaces the list does not change what this request shows.
            Message msg = m_handlerEvent.obtainMessage(1, 0, 0, mSubtitleInfoArray.get(0));
            m_handlerEvent.sendMessageDelayed(msg,10);
		}
	}

	/**
	 * Reverses character order for right-to-left print directions, e.g. abc becomes cba.
	 */
	private String reverseString(CharSequence csText) {
		return new StringBuilder(csText).reverse().toString();
	}
	
	/**
	 *  Forces a view to be redrawn.
	 */
	private void invalidateView() {		
		if(textViewOfRows != null) {
			// invalidate must run on the UI thread; postInvalidate schedules the same redraw from
			// any other thread.
			if(Looper.myLooper() == Looper.getMainLooper()) {
				textViewOfRows.invalidate();

			}else {
				textViewOfRows.postInvalidate(); 
			}
		}
	}
	
    /**
     * Checks whether the layout changed, and handles it.
     */
    public void checkLayoutChanged() {
    	// Hook for size or parent changes: adopts the surface's current parent as the main layout,
    	// then invalidates when checkxyRate reports a new surface size. Does nothing until a main
    	// layout exists.
    	if (rlMain == null)	{
    		return;
    	}
    		    	
    	if( vwSurface != null ) {
    		ViewParent p = vwSurface.getParent();
    		ViewGroup rl = null;
    		
    		if (p != null && p instanceof ViewGroup)	{
    			rl = (ViewGroup)p;
    		}
    		
    		if (rl != rlMain) {
    			setMainLayout(rl);
    		}
    	}
    	
    	if(checkxyRate()) {
    		if(voLog.enablePrintLog()){
    			voLog.i(TAG, " checkxyRate ");
    		}

    		setXYRate(xyRate);
    	}
    }
      
    /**
     * Checks whether the surface size changed and updates width and height.
     */
    private boolean checkxyRate(){ 
    	// Returns true when the surface size differs from the last size seen, after copying it
    	// into width and height. First it forces the text view to the window's size when they
    	// differ, so its canvas covers the whole window. Example: a surface going from 1280x720 to
    	// 1920x1080 returns true once, then false.
    	if(textViewOfRows != null && llWindow1 != null && (textViewOfRows.getWidth() !=  llWindow1.getWidth() || textViewOfRows.getHeight() != llWindow1.getHeight())) {
    		try { 
    			textViewOfRows.layout(0,0, llWindow1.getWidth(),llWindow1.getHeight());
    		}catch(Exception e) {}

    		if(voLog.enablePrintLog()){
    			voLog.i(TAG, " textViewOfRows.getWidth()=" + textViewOfRows.getWidth() + ",textViewOfRows.getHeight()=" + textViewOfRows.getHeight());
    		}
    	}

    	if(vwSurface != null ) {
    		int width_new = vwSurface.getWidth();
    		int height_new = vwSurface.getHeight();
    		if( widthOld != width_new || heightOld != height_new) {
    			if(voLog.enablePrintLog()){
    				voLog.i(TAG, " width_new="+ width_new +
    						",width_old=" + width +
    						";height_new=" + height_new +
    						",height_old=" + height);
    			}

				width = width_new;
				height = height_new;

				// update old width/height
				heightOld = height_new;
				widthOld = width_new;

				return true;
			}
		}
    	
    	return false;
    }
        
    /**
     * Creates the image views of the subtitle.
     * 
     * @param subtitleInfo
     *            Subtitle information object.
     */
    private void createImageView(VOSubtitleInfo subtitleInfo) 
    {
        // Adopts a non-null subtitle as the current one, then, if drawing is enabled, ensures the
        // window exists and rebuilds picture rows for entries that carry pictures. Passing null
        // reuses mSubtitleInfo, which is how createAndShowChildViews calls it.
        VOSubtitleInfo subInfo = mSubtitleInfo;
        if (subtitleInfo != null) {
        	subInfo = subtitleInfo;
        	mSubtitleInfo = subInfo;
        }
    	
		// The subtitle is stored even when drawing is off, so the text view still reads the latest
		// one.
		if(!m_enableDraw){
			return;
		}
    	
        // check widget
		checkPrevWindow();
		
		// if widget null, create it and return
		if(llWindow1 == null) {
			// createAndShowChildViews builds the window and then calls this method again with
			// null, so returning here avoids building the rows twice.
			createAndShowChildViews();
			return;
		}

	  	View vwRoot = null;
        
	    if(vwSurface != null) { 
	    	vwRoot =  vwSurface.getRootView();
	    } else {
	    	if(voLog.enablePrintLog()){
	            voLog.e(TAG, "createImageView: reference vwSurface does not initialize.");
	        }
	        return;
	    }
	    
	    // Offsets that centre the drawing area (width by height) inside the root view, e.g. a
	    // 1920x1080 root around 1280x720 gives 320 and 180. They are used only when a picture rect
	    // has a zero right or bottom.
	    int width1 = vwRoot.getWidth();
		int height1 = vwRoot.getHeight();
		int xBegin = (width1-width)/2;
		int yBegin = (height1-height)/2;
		
        for (int i = 0; i < subInfo.subtitleEntryList.size(); i++)
        {
            VOSubtitleInfoEntry info = subInfo.subtitleEntryList.get(i);
            VOSubtitleDisplayInfo dispInfo = info.subtitleDispInfo;
            
            if(null == dispInfo.imageInfo) {
            	continue;
            }
            
            // Old rows are removed only when this entry has pictures, so an entry without pictures
            // leaves earlier picture rows in place.
            if (dispInfo.imageInfo.size() > 0) {
                removeImageViews();
            }

            boolean imageCreated = false;
            for (int j = 0; j < dispInfo.imageInfo.size(); j++) {            
	            // Add the image layout to the internal layout.
                VOSubtitleImageInfo imgInfo = dispInfo.imageInfo.get(j); 
                // Pictures without decoded data get no row.
                if ((null == imgInfo.imageData) || (imgInfo.imageData.getPicData() == null)) {
                	continue;
                }
                // entry layout
             
                LinearLayoutShowBorder llRow = new LinearLayoutShowBorder( sApplicationContext );
                // Rows are tagged with the window itself so removeImageViews can find and remove
                // them while leaving the untagged text view.
                llRow.setTag(llWindow1); 
                imageCreated = true;
                
                // Top-Left, Bottom-right point
                int nLeft = -1;
                int nRight = -1;
        		int nTop = -1;
        		int nBottom = -1;
        		
        		// rect layout param of the segment
            	
                if (imgInfo.imageInfoDescriptor != null) {                
                	// Picture rects are percentages of width and height; a right or bottom of 0
                	// means the surface's far edge, shifted by the centring offset.
                	nLeft = toRealX(imgInfo.imageInfoDescriptor.imageRectInfo.rect.left);
                    nRight = toRealX(imgInfo.imageInfoDescriptor.imageRectInfo.rect.right);               
                    if(imgInfo.imageInfoDescriptor.imageRectInfo.rect.right == 0) {
                    	nRight = vwSurface.getWidth() + xBegin;
                    }

                	nTop = toRealY(imgInfo.imageInfoDescriptor.imageRectInfo.rect.top);
            		nBottom = toRealY(imgInfo.imageInfoDescriptor.imageRectInfo.rect.bottom);

                    if(imgInfo.imageInfoDescriptor.imageRectInfo.rect.bottom == 0) {
                    	nBottom = vwSurface.getHeight() + yBegin; 
                    }

                    if(voLog.enablePrintLog())
                    {
                    	voLog.i(TAG, "Rect left is " + imgInfo.imageInfoDescriptor.imageRectInfo.rect.left +   
	                    			   ", top is " + imgInfo.imageInfoDescriptor.imageRectInfo.rect.top + 
	            					   ", right is " + imgInfo.imageInfoDescriptor.imageRectInfo.rect.right +
	            					   ", bottom is " + imgInfo.imageInfoDescriptor.imageRectInfo.rect.bottom +
	            					   ". \nReal rect left is " + nLeft +   
	            					   ", top is " + nTop + 
	            					   ", right is " + nRight +
	            					   ", bottom is" + nBottom);
                    }
                }

                // With no positive left or right edge (both stay -1 without a descriptor) the row
                // fills the window and centres its content; otherwise it also fills the window but
                // starts at margins taken from the rect's left and top.
                if(nLeft <=0 && nRight <=0) {
                	RelativeLayout.LayoutParams rlp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT); 
                	llRow.setVerticalGravity(Gravity.CENTER_VERTICAL);
                	llRow.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                	llWindow1.addView(llRow, rlp); 
                }else {
                	RelativeLayout.LayoutParams rlp= new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT); 
                	rlp.leftMargin = nLeft;
                	rlp.topMargin = nTop;
                	llWindow1.addView(llRow,rlp); 
                	llRow.setVerticalGravity(Gravity.CENTER_VERTICAL);
                	llRow.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
                }

                
                // display area background color        
                if(null != imgInfo.imageInfoDescriptor) {
                	// The descriptor's colour fills the row, and an edge type above 0 adds a 2 px
                	// outline in the edge colour.
                	llRow.setBackgroundColor( imgInfo.imageInfoDescriptor.imageRectInfo.color); 
                	if (imgInfo.imageInfoDescriptor.imageRectInfo.edgeType > 0) {
                		llRow.setBorder(2, imgInfo.imageInfoDescriptor.imageRectInfo.edgeColor);
                	}
                }

				// ID3 images are decoded with the Android API
				Bitmap bm = null;
				// ID3 pictures are decoded here and scaled to fit rlMain keeping their aspect
				// ratio; other pictures leave bm null and are painted by drawPicture, so their row
				// shows only its background.
				if(metadata_Arrive){
					Matrix mt = new Matrix();

					BitmapFactory.Options options = new BitmapFactory.Options();
    	            int h = this.rlMain.getHeight();
    	            int w = this.rlMain.getWidth();

					Bitmap resizeBmp = BitmapFactory.decodeByteArray(imgInfo.imageData.picData, 0, imgInfo.imageData.picData.length, options);
					if(resizeBmp != null) {
						float scale;
						// Cross-multiplying compares aspect ratios without division; true when the
						// bitmap is relatively wider than the layout. Example: layout 1280x720 and
						// bitmap 640x480 give 460800 against 614400, so the height is fitted with
						// scale 1.5 and the bitmap becomes 960x720.
						if(h * resizeBmp.getWidth() > w * resizeBmp.getHeight()) {	//fit width
							scale = ((float)w / resizeBmp.getWidth());
						}else {		//fit height
							scale = ((float)h / resizeBmp.getHeight());
						}

						mt.postScale(scale, scale);
						// The matrix makes createBitmap return a scaled copy; the filter flag
						// smooths the scaling.
						bm = Bitmap.createBitmap(resizeBmp, 0, 0, resizeBmp.getWidth(), resizeBmp.getHeight(), mt, true);

						if(voLog.enablePrintLog()){
							voLog.i(TAG, "1subtitle decodeByteArray " + llWindow1.getWidth() +"," + llWindow1.getHeight());
						}

						if(llWindow1 != null && height != 0){
							setXYRate((float)w/(float)h);
						}

						if(voLog.enablePrintLog()){
							voLog.i(TAG, "2subtitle decodeByteArray " + llWindow1.getWidth() +"," + llWindow1.getHeight()
									+","+w+","+h);
							voLog.i(TAG, "3subtitle decodeByteArray " + resizeBmp.getWidth()+","+resizeBmp.getHeight()+","+
									bm.getWidth() + "," +bm.getHeight());
						}
					}else { 
						if(voLog.enablePrintLog()){
							voLog.e(TAG, " subtitle decodeByteArray return null");
						}
					}
				}

                if (bm!=null) {
                	ImageView iv = new ImageView(sApplicationContext); 

                	iv.setImageBitmap(bm);
                	iv.setScaleType(ImageView.ScaleType.CENTER); 

                	llRow.addView(iv);
                	// ID3 pictures sit on black, other pictures on a transparent row.
                	llRow.setBackgroundColor(metadata_Arrive ? Color.BLACK : Color.TRANSPARENT);
                	llRow.setGravity(Gravity.CENTER);

                	// With an explicit position the image view is sized to the rect, e.g. left
                	// 100, right 500, top 50, bottom 250 gives 400 by 200. getLayoutParams is
                	// non-null here because addView has already assigned LinearLayout params.
                	if(nLeft > 0 || nRight > 0) {   
                		ViewGroup.LayoutParams para; 
                		para = iv.getLayoutParams();
                		para.width = nRight - nLeft;
                		para.height = nBottom - nTop;
                		iv.setLayoutParams(para);
                	}
                }
            } 
            
            
            // Rows are added after the text view, so bringing it to the front keeps the text above
            // the picture rows.
            if (textViewOfRows != null) {
    			textViewOfRows.bringToFront(); 
    		}
        }

    	// refresh view
        invalidateView();
    }
    
    
    /**
     * Creates the subtitle window and the text view if needed and shows the
     * child views.
     */
    private void createAndShowChildViews() 
    {
        // Needs the context, a subtitle and a main layout; otherwise nothing is created.
        if( sApplicationContext == null || mSubtitleInfo == null)
        {
            return;
        }

        if(rlMain == null) {
			return;
		}
                
    	mLock.lock();
    	try { 
    		// The window and text view are created together and both fill their parents, so the
    		// text view's canvas covers the whole window.
    		if(llWindow1 == null){
    			llWindow1 =  new RelativeLayout(sApplicationContext);    	
            	
            	ViewGroup.LayoutParams rlp= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
            		
    			rlMain.addView(llWindow1, rlp); 
    			 
    			textViewOfRows = new TextOutLinesView(sApplicationContext);      		
                RelativeLayout.LayoutParams rlp2= new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
    			llWindow1.addView(textViewOfRows, rlp2); 
    		}

    		if(mSubtitleInfo == null || mSubtitleInfo.subtitleEntryList == null) {
    			return;
    		}
    		
    		// text area
    		for (int i = 0; i < mSubtitleInfo.subtitleEntryList.size(); i++)
            {
                VOSubtitleInfoEntry info = mSubtitleInfo.subtitleEntryList.get(i);
                VOSubtitleDisplayInfo dispInfo = info.subtitleDispInfo;

                if(dispInfo.lineTextRowInfoList != null)
                {
                	for (int j = 0; j < dispInfo.lineTextRowInfoList.size(); j++)
                    {
                        VOSubtitleTextRowInfo rowInfo = dispInfo.lineTextRowInfoList.get(j);
                        // Each row's effect runs on the whole window, so when several rows have
                        // effects the last one started is the one that plays.
                        startAnimation(rowInfo, llWindow1);
                    }
                }
            }
			invalidateView();
			
			// Builds the picture rows for mSubtitleInfo now that the window exists.
			createImageView(null);

        }finally {
        	mLock.unlock();
        } 
    }
    
 
    /**
     * Clears children image views.
     */
    private void removeImageViews() {
        // Removes every row tagged with the window, one findViewWithTag lookup at a time, until
        // none is left; the text view has no tag and stays.
        if( llWindow1 == null) {
			return;
		}
        
        View vw = null;

		invalidateView();
			
		while(true) {
        	vw = llWindow1.findViewWithTag(llWindow1);
			if(vw == null) {
				break;
			}

			llWindow1.removeView(vw);		
        }
    }
    
    
    /**
     * Starts animation of child views.
     * 
     * @param rowInfo
     *            Row information.
     */
    private void startAnimation(VOSubtitleTextRowInfo rowInfo, RelativeLayout llRow)
    {
		//Display effect
		if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectType>0) {
			// Effect 1 fades the window in from 10 to 100 percent opacity over effectSpeed
			// seconds, e.g. 2 gives 2000 ms.
			if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectType==1) { 
				AlphaAnimation myAnimation_Alpha = new AlphaAnimation(0.10f,1.0f);
				myAnimation_Alpha.setDuration(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectSpeed*1000);
				llRow.startAnimation(myAnimation_Alpha);
			}
			
			if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectType==2) {
				float toXDelta = 0.0f;
				float fromXDelta = 0.0f;
				float fromYDelta = 0.0f;
				float toYDelta = 0.0f;
				
				// Effect 2 slides the window in from one full width or height away: direction 0
				// from the left, 1 from the right, 2 from above and 3 from below.
				if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectDirection==0) {
					fromXDelta = -width;
				}
				
				if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectDirection==1) {
					fromXDelta = width;
				}
				
				if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectDirection==2) {
					fromYDelta = -height;
				}
				
				if(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectDirection==3) {
					fromYDelta = height;
				}
				
				TranslateAnimation myAnimation_wipe = new TranslateAnimation( fromXDelta, toXDelta, fromYDelta, toYDelta); 
				myAnimation_wipe.setDuration(rowInfo.textRowDes.dataBox.rectDisplayEffect.effectSpeed*1000);
				llRow.startAnimation(myAnimation_wipe);
			}
		} 
    }
      
    /**
     * @param percentageX Rate of the x.
     * @return Specific position of the x.
     */
    private int toRealX(int percentageX){
    	// Converts a percentage of the drawing width to pixels, multiplying before dividing so
    	// integer division loses less, e.g. 25 of 1280 gives 320.
    	return width *  percentageX / 100;
    }
    
    /**
     * @param percentageY Rate of the y.
     * @return Specific position of the y.
     */
    private int toRealY(int percentageY){
    	// Same conversion against the height, e.g. 90 of 720 gives 648.
    	return height *  percentageY / 100;
    }
    
    /**
     * Returns a font size as a fraction of availableHeight, which callers multiply by that height.
     * Sizes below 1 are already fractions and are returned unchanged, as are values from 1 through
     * 1000 and exactly 10000.
     */
    private float getFontSize(VOSubtitleTextInfoEntry segmentTextInfo, int availableHeight) {
    	float fontRate = segmentTextInfo.stringInfo.fontInfo.fontSize;
    	if(segmentTextInfo.stringInfo.fontInfo.fontSize < 1) {
			return fontRate;
		}

		int nFont = (int)segmentTextInfo.stringInfo.fontInfo.fontSize;
		// Between the offsets 1000 and 10000 the rest is a percentage of the row scaled by 0.9,
		// e.g. 1050 gives 0.45, so a 72 px row gets a 32.4 px font.
		if(nFont > SCALE_FOR_FONT_SIZE && nFont < SCALE_FOR_FONT_PIXEL_SIZE) {
			int nRate = nFont - SCALE_FOR_FONT_SIZE;

			fontRate = 0.9f*nRate/100;
		}

		if(nFont > SCALE_FOR_FONT_PIXEL_SIZE) {
			// The default size for em values is measured only once and kept at 24 px or more.
			if(fontSizeDefault < 1.f) {
				if(textViewOfRows != null) {
					fontSizeDefault = textViewOfRows.getTextSize();
				}else {
					Paint sPaint= new Paint();
					fontSizeDefault = sPaint.getTextSize();
				}

				if(fontSizeDefault < 24.f) {
					fontSizeDefault = 24.f;
				}
			}

			// Em values, e.g. 30150 is 1.5 times a 24 px default, 36 px, which on a 60 px row is a
			// rate of 0.6. Without a positive available height the rate is 0.9.
			if(nFont > SCALE_FOR_FONT_EM_SIZE) {
				int nFontSize = nFont - SCALE_FOR_FONT_EM_SIZE;

				float fFactor = nFontSize/100.f;
				// factor * D
				nFontSize = (int)(fFactor * fontSizeDefault);

				fontRate = 0.9f;
				if(availableHeight > 0) {
					fontRate = nFontSize / (float)availableHeight;
				}
			}else if(nFont > SCALE_FOR_FONT_C_SIZE) {
				// Values above 20000 are a percentage of one twelfth of the drawing height, e.g.
				// 20100 with height 720 gives 60 px.
				int nFontSize = nFont - SCALE_FOR_FONT_C_SIZE;
				float fFactor = nFontSize/100.f;
				// factor * D
				nFontSize = (int)(fFactor * (height /12) );

				fontRate = 0.9f;
				if(availableHeight > 0) {
					fontRate = nFontSize / (float)availableHeight;
				}
			}else {
				// pixel size
				int nFontSize = nFont - SCALE_FOR_FONT_PIXEL_SIZE;

				// Remaining values above 10000 are pixels, e.g. 10032 on an 80 px row gives 0.4.
				fontRate = 0.9f;
				if(availableHeight > 0) {
					fontRate = nFontSize / (float)availableHeight;
				}
			}
		}

		return fontRate;
	}

	/**
	 * Row container for pictures that can draw a rectangular outline along its four edges.
	 */
	private class LinearLayoutShowBorder extends LinearLayout {
		int m_nWidth = 0;
		public LinearLayoutShowBorder(Context context) {
			super(context);
		}

		public LinearLayoutShowBorder(Context context, AttributeSet attrs) {
				super(context, attrs);

		}

		Paint paintBorder = new Paint();
		/**
		 * A width of 0, the initial value, means no outline; createImageView passes 2 when the
		 * descriptor has an edge type.
		 */
		public void setBorder(int nWidth, int nColor) {
			m_nWidth = nWidth;

			paintBorder.setStrokeWidth(nWidth);
			paintBorder.setColor(nColor); 
		}

		@Override
		protected void onDraw(Canvas canvas) {
			 super.onDraw(canvas);
			if(m_nWidth == 0)
				return;

			// draw lines
			canvas.drawLine(0, 0, getWidth(), 0, paintBorder);
			canvas.drawLine(0, 0, 0, getHeight(), paintBorder);
			canvas.drawLine( getWidth(), 0, getWidth(), getHeight(), paintBorder);
			canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paintBorder);
		}
	}
	
	/**
	 * Full-window TextView that does not draw its own text but paints the current subtitle in
	 * onDraw: text rows, their backgrounds and, for non-ID3 data, pictures.
	 */
	private class TextOutLinesView extends TextView 
    { 
		private boolean enableDraw = true;
		/**
		 * Turning drawing off also takes the view out of layout with GONE.
		 */
		public void enableDraw(boolean enableD) { 
			enableDraw = enableD;
			setVisibility(enableD? View.VISIBLE : View.GONE);
		}

		// initialize parameters
		public void reset() {
			// Clears the origin, bounding-box shift, overlap tracking and block rects;
			// requestDisplay and the handler call it before each display request is built.
			enableDraw = true;
			xBegin = 0;
			yBegin = 0;

			xBeginBoundBox = 0;
			yBeginBoundBox = 0;

			oldBottomSet = false;
			nOldBottom = -1;
			nOldTop = -1;
			nOldLeft = -1;
			nOldRight = -1;

			maxFontSize = 0;

			mBlockWindowRectList.clear();
		}
		
		/**
		 * Drawing origin in pixels, taken from the subtitle's rectLeft and rectTop; drawText,
		 * drawRect and drawPicture add it to every drawn coordinate.
		 */
		private int xBegin = 0;
		private int yBegin = 0;

		/**
		 * Extra shift from bounding-box alignment, set by computeBoundBox in the second pass and
		 * also added to every drawn coordinate.
		 */
		private int xBeginBoundBox = 0;
		private int yBeginBoundBox = 0;

		/**
		 * Rect of the previous row in the current block, used to push an overlapping row down;
		 * oldBottomSet says whether it holds a row, and doRenderSubtitle clears it for each block.
		 */
		private boolean oldBottomSet = false;

		private int nOldBottom = -1;
		private int nOldTop = -1;
		private int nOldLeft = -1;
		private int nOldRight = -1;
		
		/**
		 * Largest row font size seen during a draw; half of it plus 6 px widens block and
		 * vertical-text backgrounds on the right.
		 */
		private int maxFontSize = 0;
        	    
        public TextOutLinesView(Context context, AttributeSet attrs) {
            super(context, attrs);        
        }    
    
      	public TextOutLinesView(Context context) {
            super(context);        
        }
		
		/**
		 * Cursor for one text row while its segments are drawn: horizontal span, current line's
		 * top and bottom, the row's alignment, and the last segment's top and right used to make
		 * adjacent segments meet.
		 */
		class DrawingLineInfo {
			int rWinRectLeft;
			int rWinRectRight;

			int winRectTop;
			int winRectBottom;

			int alignmentH; //Horizontal alignment
			int nTopOld;
			int nRightOld;
		} 

		// set text and style
        private int setTextViewByTextInfo(VOSubtitleTextRowInfo lineRowInfo, 
        		                            VOSubtitleTextInfoEntry segmentTextInfo,
        		                            Paint textPaint, Paint strokePaint)
        {
        	// text color
        	int color = segmentTextInfo.stringInfo.fontInfo.fontColor;
        	// Configures the paints for one segment and returns its font size in whole pixels:
        	// colour, typeface with bold and italic, size from the row's extent, underline and
        	// edge effect.
        	textPaint.setColor(color);
        	
            //flags char_Effect 
            int tpFont = Typeface.NORMAL;
            if(segmentTextInfo.stringInfo.charEffect.isItalic){ 
            	tpFont |= Typeface.ITALIC;
            } 
            if(segmentTextInfo.stringInfo.charEffect.isBold){ 
            	tpFont |= Typeface.BOLD;
            }
            
            // Bold and italic go into the typeface style and are also synthesised on the paint:
            // fake bold for any bold combination and a -0.5 skew for italic.
            Typeface fontTf = Typeface.create(fromName(segmentTextInfo.stringInfo.fontInfo.fontName), tpFont);
               
            textPaint.setFakeBoldText(tpFont == Typeface.BOLD || tpFont == Typeface.BOLD_ITALIC);
            if((tpFont & Typeface.ITALIC) != 0) { 
            	textPaint.setTextSkewX(-0.5f);
            }

           	textPaint.setTypeface(fontTf); 

           	if (strokePaint != null) { 
           		strokePaint.setTypeface(fontTf);
		        strokePaint.setFakeBoldText((tpFont & Typeface.BOLD) != 0);
           		if((tpFont & Typeface.ITALIC) != 0) { 
           			strokePaint.setTextSkewX(-0.5f);
           		}
           	}

        	boolean bVertical = false;
        	Rect rt = null;
           	// Print directions above 1 are vertical, and their font size comes from the row's
           	// width instead of its height.
           	if (lineRowInfo.textRowDes.printDirection > 1){                
        	   bVertical = true;
           	}
           	
           	rt = getRowRect(lineRowInfo.textRowDes.dataBox.rect, false, lineRowInfo.textRowDes.horizontalAlignment, lineRowInfo.textRowDes.verticalAlignment);
           	 
           	float fontSizePx;
           	
           	if(bVertical) {
           		
           		int nLeft = toRealX(rt.left);
           		int nRight = toRealX(rt.right);
           		// A size string ending in px is taken as pixels, e.g. 24px gives 24. Otherwise
           		// getFontSize's rate is applied to the row's extent: a row from 80 to 90 percent
           		// of a 720 px height is 72 px tall, and a rate of 0.45 gives 32.4 px.
           		if(segmentTextInfo.stringInfo.fontInfo.fontSizeStr.indexOf("px", segmentTextInfo.stringInfo.fontInfo.fontSizeStr.length() - 2) != -1) {
        			fontSizePx = segmentTextInfo.stringInfo.fontInfo.fontSize;
        		} else 
        		{
        			float fontRate =getFontSize(segmentTextInfo, nRight - nLeft);

        			fontSizePx = (nRight - nLeft) * fontRate; 
        		}
        		
        		textPaint.setTextSize(fontSizePx);
           		if (strokePaint != null) {
           			strokePaint.setTextSize(fontSizePx);
           		}
        	} else {
        		int nTop = toRealY(rt.top);
        		int nBottom = toRealY(rt.bottom);
        		if(segmentTextInfo.stringInfo.fontInfo.fontSizeStr.indexOf("px", segmentTextInfo.stringInfo.fontInfo.fontSizeStr.length() - 2) != -1) {
        			fontSizePx = segmentTextInfo.stringInfo.fontInfo.fontSize;
        		} else 
        		{
        			float fontRate =getFontSize(segmentTextInfo, nBottom - nTop);

        			fontSizePx = (nBottom - nTop) * fontRate; 
        		}
        		
        		textPaint.setTextSize( fontSizePx); 
        		if (strokePaint != null) {
           			strokePaint.setTextSize(fontSizePx);
           		}
        	}
        	// Truncated size used for edge widths and returned to the caller.
        	int nFntSize = (int)fontSizePx; 
        	
        	if(segmentTextInfo.stringInfo.charEffect.hasUnderline) {
        		textPaint.setUnderlineText(true);
        	}else {
        		textPaint.setUnderlineText(false);
        	}
        	
        	int edgeType = segmentTextInfo.stringInfo.charEffect.edgeType;
        	if(edgeType != VOSubTitleJsonParser.EDGE_TYPE_NONE) {
        		color = segmentTextInfo.stringInfo.charEffect.edgeColor;
				if(edgeType == VOSubTitleJsonParser.EDGE_TYPE_UNIFORM) {
					textPaint.setStrokeJoin(Paint.Join.ROUND);

					// Uniform edges get a stroke one ninth of the font size, at least 2 px, e.g.
					// 32 px text gives 3; drawSegmentTextInfo switches the paint to stroke style
					// when it draws that outline.
					int nWid = (nFntSize) / 9;
					if(nWid < 2){
						nWid = 2;
					}

					textPaint.setStrokeWidth(nWid);
				}else {
					// Other edges use a blur radius of one ninth of the size, at least 1.8; drop
					// shadows are offset 2 px down and 2 px left or right in the edge colour.
					float radius = 1.8f;
					if( nFntSize / 9.f > radius) {
						radius = nFntSize / 9.f;
					}

					// Raised and depressed edges draw their outline with the separate stroke paint
					// in the edge colour.
					if((edgeType == VOSubTitleJsonParser.EDGE_TYPE_DEPRESSED || edgeType == VOSubTitleJsonParser.EDGE_TYPE_RAISED)&& null != strokePaint)
					{
						strokePaint.setColor(color);
					}
					
        			if(edgeType == VOSubTitleJsonParser.EDGE_TYPE_LEFT_DROP_SHADOW) {
            			textPaint.setShadowLayer(radius, -2.0f, 2.0f, color);
            		} 
            			
            		if(edgeType == VOSubTitleJsonParser.EDGE_TYPE_RIGHT_DROP_SHADOW) {
            			textPaint.setShadowLayer(radius, 2.0f, 2.0f, color);
            		} 
				}
				
        	} 
			
        	return nFntSize;
        }   
        
        /**
         * Draws a picture, or only adds its area to rtUpdated when that is given.
         * 
         * @param canvas
         *            Canvas used to draw the picture.
         * @param blockDisplayInfo
         *            Block display information object.
         * @param rtUpdated
         *            Rect to be extended by the picture area, or null to draw.
         */
        private void drawPicture(Canvas canvas, VOSubtitleDisplayInfo blockDisplayInfo, Rect rtUpdated){
			// Paints non-ID3 pictures, or with rtUpdated given only extends it by each picture's
			// rect so the first pass can measure the block. ID3 pictures are shown as ImageViews
			// instead, and nothing happens until the drawing area has a size.
			if (blockDisplayInfo.imageInfo == null ||
				metadata_Arrive
			   )
			{
				return;
			}

			if( width <= 0 ||
				height <= 0
				) {
				return;
			}

			// Starts empty, so the first picture never counts as overlapping.
			Rect lastDrawingRect = new Rect();	//Record the last rect had been drawn.

			for (int j = 0; j < blockDisplayInfo.imageInfo.size(); j++)
            {
				
                VOSubtitleImageInfo imgInfo = blockDisplayInfo.imageInfo.get(j);    

                if(null == imgInfo || null == imgInfo.getBitmap() ) {
                	continue;
                }  

        		int nLeft = -1;
        		int nRight = -1;
        		int nTop = -1;
        		int nBottom = -1;
        		
        		if(imgInfo.imageInfoDescriptor != null)
             	{
        			// A positive right edge marks an explicitly placed picture; each non-negative
        			// corner is converted from percent to pixels and the others stay -1.
        			if(imgInfo.imageInfoDescriptor.imageRectInfo.rect.right > 0) {
        				Rect rDraw = imgInfo.imageInfoDescriptor.imageRectInfo.rect;

                		Rect rt = getRowRect(rDraw, true,-1, -1);

                 		if(imgInfo.imageInfoDescriptor.imageRectInfo.rect.right >= 0) {
                 			if(rt.left >= 0) {
                 				nLeft = toRealX(rt.left);
                 			}

                 			if(rt.right >= 0) {
                 				nRight = toRealX(rt.right);
                 			}

                 			if(rt.top >= 0) {
                 				nTop = toRealY(rt.top);
                 			}

                 			if(rt.bottom >= 0) {
                 				nBottom = toRealY(rt.bottom);
                 			}
                 		}
                 	}
             	}

        		
        		int nHeightBmp = imgInfo.getBitmap().getHeight();
        		int nWidthBmp = imgInfo.getBitmap().getWidth();
        		if(nHeightBmp <= 0 || nWidthBmp <= 0) {
        			// no image size
        			continue;
        		}
            	Rect dst = new Rect();
            	// With no position given, the image is scaled by scaleFactor in percent (100
            	// without a descriptor) and centred. If the result is larger than the view, it is
            	// fitted instead, keeping the aspect ratio.
            	if(nLeft <= 0 && nRight <= 0) { 
            		Point src = new Point(nWidthBmp, nHeightBmp);
            		Point dest = new Point(width, height);
					// Example: a 400x100 bitmap at 150 percent becomes 600x150, which fits a
					// 1280x720 area and is placed at left 340, top 285.
					Point pt = StretchByScale(src, imgInfo.imageInfoDescriptor != null ? imgInfo.imageInfoDescriptor.scaleFactor : 100);
					if(width < pt.x || height < pt.y) {
						pt = StretchToMax(src, dest);
					}

					//Centralized display
					dst.top = (height - pt.y) / 2;
					dst.left = (width - pt.x)/2; 

					dst.bottom = dst.top + pt.y;
					dst.right = dst.left + pt.x;

            	}else if(nRight == -1) { //keep the bitmap size
                	// Without a resolved right edge the bitmap keeps its own size at the given
                	// top-left corner.
                	dst.top = nTop;
					dst.left = nLeft; 
					dst.bottom = dst.top + nHeightBmp;
					dst.right = dst.left + nWidthBmp;
            	}
            	else
                {
                	// With both corners known the bitmap is stretched into the rect.
                	dst.top = nTop;
    				dst.left = nLeft; 
    				dst.bottom = nBottom;
    				dst.right = nRight;
                }
				
            	if(rtUpdated == null) {
                	Paint paint = new Paint();
    				paint.setAntiAlias(true);
    				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG)); 
    				

					// Only the drawing pass adds the origin and bounding-box shift; the measuring
					// pass records rects in local coordinates.
					dst.left = dst.left + xBegin+xBeginBoundBox;
					dst.right = dst.right + xBegin+xBeginBoundBox;
					dst.top = dst.top + yBegin+yBeginBoundBox; 
					dst.bottom = dst.bottom + yBegin+yBeginBoundBox; 

					// A picture overlapping the one drawn just before is moved down to start at
					// its bottom, keeping its height; e.g. a previous 100 to 200 and a new 150 to
					// 250 becomes 200 to 300.
					boolean isOverLap = (dst.bottom > lastDrawingRect.top && dst.top < lastDrawingRect.bottom
													&& dst.right > lastDrawingRect.left && dst.left < lastDrawingRect.right);
					if(isOverLap) {
						int imgH = dst.bottom - dst.top;

						dst.top = lastDrawingRect.bottom;
						dst.bottom = dst.top + imgH;
					}

					canvas.drawBitmap(imgInfo.getBitmap(), null, dst, paint);

					// record last rect
					lastDrawingRect.left = dst.left;
					lastDrawingRect.right = dst.right;
					lastDrawingRect.top = dst.top;
					lastDrawingRect.bottom = dst.bottom;
        		}else {
    				// check image rect
    				CheckRect(rtUpdated, dst);
        		}
        	}
		}
			
        /**
         * Draws a string of text at the given position, moved by the anchor.
         * 
         * @param canvas
         *            Canvas used to draw the text.
         * @param text
         *            Text string to be drawn.
         * @param x
         *            Left position.
         * @param y
         *            Baseline position.
         * @param paint
         *            Style of the text.
         */
		private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
			// Layout works in local coordinates and the origin plus bounding-box shift are added
			// only here and in drawRect, so computeBoundBox can move everything by setting two
			// fields.
			canvas.drawText(text, x+xBegin+xBeginBoundBox, y+yBegin+yBeginBoundBox, paint);
		}

		/**
		 * Draw filled rect.
		 * 
		 * @param canvas
		 * @param rect
		 * @param paint
		 * @param nRightAdd
		 */
		private void drawRect(Canvas canvas, Rect rect, Paint paint, int nRightAdd) {
			// nRightAdd widens the rect to the right, used to pad block backgrounds and
			// vertical-text backgrounds.
			Rect r = new Rect();
			r.left = rect.left + xBegin+xBeginBoundBox;
			r.right = rect.right + xBegin+xBeginBoundBox + nRightAdd; 
			r.top = rect.top + yBegin+yBeginBoundBox; 
			r.bottom = rect.bottom + yBegin+yBeginBoundBox; 

			canvas.drawRect(r, paint);
		}

		/**
		 * Gets suggested size according to alignment.
		 * 
		 * @param rtIn	subtitle rect origin in ( -1, 0, or bounding value specified)	
		 * @param bPicture	is picture?
		 * @param horizontal	horizontal alignment
		 * @param vertical		vertical alignment
		 * @return				rect with specified alignment
		 */
		private Rect getRowRect(Rect rtIn, boolean bPicture, int horizontal, int vertical) {
			// Returns a copy of rtIn aligned in the bounding box, or in the full 0 to 100 area
			// without one. Only horizontal alignment applies: LEFT and RIGHT move the matching
			// edge to the box edge, with pictures keeping their width, and CENTER moves pictures
			// only, e.g. a 10 to 30 picture in a 0 to 100 box becomes 40 to 60.
			Rect r = new Rect(rtIn);  
			
			if(mIsPreview) {
				return r;
			}
			
			// Nothing to align against when no alignment is given and there is no bounding box.
			if(horizontal == -1 && vertical == -1 && mSubtitleInfo.boundingBoxRect == null) {
				return r;
			}

			Rect rOld = null;
			if(mSubtitleInfo.boundingBoxRect != null) {
				rOld = new Rect(mSubtitleInfo.boundingBoxRect.left, mSubtitleInfo.boundingBoxRect.top, mSubtitleInfo.boundingBoxRect.right, mSubtitleInfo.boundingBoxRect.bottom); 
					
			}else {
				rOld = new Rect(0, 0, 100, 100); 
			}

			int nWidth = r.width();
			if(horizontal == JSSubTitleObject.HAlignmentType.LEFT.getValue()) {
				r.left =  rOld.left;
				if(bPicture) {
					r.right = r.left + nWidth;
				}
			}else if(horizontal == JSSubTitleObject.HAlignmentType.CENTER.getValue()) {
				if(bPicture) {
					r.left =  rOld.left + (rOld.right - rOld.left - nWidth) / 2; 

					r.right = r.left + nWidth;
				}
			}else if(horizontal == JSSubTitleObject.HAlignmentType.RIGHT.getValue()) { 
				r.right = rOld.right; 
				if(bPicture) {
					r.left = r.right - nWidth;
				}
			}
			
			return r;
		}
		
		/**
		 * Gets the most height of text-row.
		 * 
		 * @param lineRowInfo	text-row info item
		 * @param nRowHeight	height of text-row
		 * @return	the largest font size of text-row
		 */
		private int getFontMaxSize(VOSubtitleTextRowInfo lineRowInfo,int nRowHeight) {
			// Takes the largest segment size in pixels, from a size string containing px or from
			// the rate times the row height, then enlarges it toward the row: under three quarters
			// of the row it grows by 4/3, otherwise it becomes the row height. Example: a 72 px
			// row with 32 px text gives 42, with 60 px text 72; zero falls back to the row height.
			int nFontMaxSize = 0;
			for (int k = 0; k < lineRowInfo.segmentTextInfoList.size(); k++)
	        {	        	
	        	VOSubtitleTextInfoEntry segmentTextInfo = lineRowInfo.segmentTextInfoList.get(k);
	        	int tmp = 0;
	    		if(segmentTextInfo.stringInfo.fontInfo.fontSizeStr.toLowerCase().indexOf("px") != -1) {
	    			tmp = (int)(segmentTextInfo.stringInfo.fontInfo.fontSize);
	    		}else {
	    			tmp = (int)(getFontSize(segmentTextInfo, nRowHeight) * nRowHeight);
	    		}
	    		if(tmp > nFontMaxSize) {
	    			nFontMaxSize = tmp;
	    		}
	        }

			if(nFontMaxSize > 0 && nFontMaxSize < nRowHeight) {
				if(nFontMaxSize < nRowHeight*3/4) {
					nFontMaxSize = (nFontMaxSize*4)/3;
				} else {
					nFontMaxSize = nRowHeight;
				}
			}

			if(nFontMaxSize <= 0){
				nFontMaxSize = nRowHeight;	//default
			}
			
			return nFontMaxSize;
		}
		
		/**
		 * Gets horitontal alignment
		 * 
		 * @param lineRowInfo element for get alignment
		 * @return	negtive: not specified. others: specified
		 */
		private int getHorizontalAlignment(VOSubtitleTextRowInfo lineRowInfo) {
			// Rows without info count as left-aligned.
			int n = JSSubTitleObject.HAlignmentType.LEFT.getValue();
			if(lineRowInfo  != null) {
				n = lineRowInfo.textRowDes.horizontalAlignment;
			}

			return n;
		}
		
		/**
		 * Judging whether rect of BoundingBox specified.
		 * @return rect initialized?
		 */
		private boolean isBoundingBoxEnabled() {
			// A box of exactly 0, 0, 100, 100 covers the whole area and counts as no box; needs
			// mSubtitleInfo to be non-null.
			if(mSubtitleInfo.boundingBoxRect == null) {
				return false;
			}
			
			// not specified
			if(mSubtitleInfo.boundingBoxRect.top == 0
				&& mSubtitleInfo.boundingBoxRect.left == 0
				&& mSubtitleInfo.boundingBoxRect.right == 100
				&& mSubtitleInfo.boundingBoxRect.bottom == 100 )
			{
				return false;
			}
			
			return true;
		}

		/**
		 * Moves xBeginBoundBox and
		 * yBeginBoundBox to fit BoundingBox.
		 * 
		 * @param arrRect Rects of the drawn blocks
		 * @param horizontal Alignment of BoundingBox
		 * @param vertical Alignment of BoundingBox
		 */
		private boolean computeBoundBox(ArrayList<Rect> arrRect, int horizontal, int vertical) {
			boolean b = false;

			// Both shifts start at zero, so preview mode, an empty list, or no alignment with no
			// box leave drawing unshifted; otherwise the union of the block rects is moved within
			// the box converted to pixels.
			xBeginBoundBox = 0;
			yBeginBoundBox = 0;
			
			if(mIsPreview) {
				return b;
			}

			Rect r = null;
			if(!arrRect.isEmpty()) {
				if(horizontal == -1 && vertical == -1 && mSubtitleInfo.boundingBoxRect == null) {
					return b; 
				}

				r = new Rect(arrRect.get(0));
				for(int i = 1; i < arrRect.size(); i++) {
					Rect r2 = arrRect.get(i);
					if(r2.top < r.top) {
						r.top = r2.top;
					}

					if(r2.left < r.left) {
						r.left = r2.left;
					}

					if(r2.bottom > r.bottom) {
						r.bottom = r2.bottom;
					}

					if(r2.right > r.right) {
						r.right = r2.right;
					}
				}

				Rect rOld = null;
				if(mSubtitleInfo.boundingBoxRect != null) {
					rOld = new Rect(mSubtitleInfo.boundingBoxRect.left, mSubtitleInfo.boundingBoxRect.top, mSubtitleInfo.boundingBoxRect.right, mSubtitleInfo.boundingBoxRect.bottom);
				}else {
					rOld = new Rect(0, 0, 100, 100); 
				} 

				// Example for CENTER: a box from 10 to 90 percent of 1000 px is 100 to 900; a
				// union from 300 to 500 gets shift (800 - 200) / 2 + 100 - 300 = 100 and lands at
				// 400 to 600.
				Rect rectSett = new Rect(toRealX(rOld.left), toRealY(rOld.top), toRealX(rOld.right), toRealY(rOld.bottom));
				int nH = rectSett.height();
				int nW = rectSett.width();

				if(horizontal == JSSubTitleObject.HAlignmentType.LEFT.getValue()) {
					xBeginBoundBox = rectSett.left - r.left;
				}else if(horizontal == JSSubTitleObject.HAlignmentType.CENTER.getValue()) {
					xBeginBoundBox = (nW - (r.right - r.left)) / 2 + rectSett.left - r.left;
				}else if(horizontal == JSSubTitleObject.HAlignmentType.RIGHT.getValue()){
					xBeginBoundBox = rectSett.right - r.right;
				}
				 
				if(vertical == JSSubTitleObject.VAlignmentType.TOP.getValue()) {
					yBeginBoundBox = rectSett.top - r.top;
				}else if(vertical == JSSubTitleObject.VAlignmentType.CENTER.getValue()){
					yBeginBoundBox = (nH - (r.bottom - r.top)) / 2 + rectSett.top - r.top;
				}else if(vertical == JSSubTitleObject.VAlignmentType.BOTTOM.getValue()) {
					yBeginBoundBox = rectSett.bottom - r.bottom;
				}else { 
					// Without vertical alignment an explicit box only pulls the text inside it:
					// down when it starts above the box top, otherwise up when it ends below the
					// box bottom.
					if(isBoundingBoxEnabled()) {
						if(rectSett.top > r.top) {
							yBeginBoundBox = rectSett.top - r.top;
						}else if(rectSett.bottom < r.bottom) {
							yBeginBoundBox = rectSett.bottom - r.bottom;
						}
					}
				}
			}

			return b;
		}
		 
		/**
		 * Checks rect and update rect parameter.
		 * 
		 * @param rtUpdated Update rect's left or right or top and bottom parameters in function.
		 * @param rtChecked Parameter's value be depend on that to set rtUpdated's one.
		 */
		private void CheckRect(Rect rtUpdated, Rect rtChecked) {
			// Grows rtUpdated to include rtChecked, with -1 meaning an edge not set yet. Example:
			// an unset rect checked against 10, 20, 110, 60 becomes that rect, and then against 0,
			// 50, 80, 90 becomes 0, 20, 110, 90.
			if(rtUpdated.right == -1) {
				rtUpdated.right = rtChecked.right;
			}else if(rtUpdated.right < rtChecked.right) {
				rtUpdated.right = rtChecked.right;
			}

			if(rtUpdated.bottom == -1) {
				rtUpdated.bottom = rtChecked.bottom;
			}else if(rtUpdated.bottom < rtChecked.bottom) {
				rtUpdated.bottom = rtChecked.bottom;
			}

			if(rtUpdated.left == -1) {
				rtUpdated.left = rtChecked.left;
			}else if(rtUpdated.left > rtChecked.left) {
				rtUpdated.left = rtChecked.left;
			}

			if(rtUpdated.top == -1) {
				rtUpdated.top = rtChecked.top;
			}else if(rtUpdated.top > rtChecked.top) {
				rtUpdated.top = rtChecked.top;
			}
		}
		
		/**
		 * Blockwindow rect list.
		 */
		private ArrayList<Rect> mBlockWindowRectList = new ArrayList<Rect>();   

		/**
		 * Draws the current subtitle in two passes over every block. Pass 0 only measures,
		 * collecting each block's occupied rect in mBlockWindowRectList; pass 1 uses those rects
		 * for the bounding-box shift or a lift off the bottom edge, paints block backgrounds, then
		 * draws pictures and text with the same layout code.
		 */
		private void doRenderSubtitle(Canvas canvas) {

			if(!enableDraw) { 
				return;  
			}
			
			if(vwSurface == null) {
				return;
			}

			// In preview the view's own size is used, falling back to 600x90 when the surface has
			// no height yet.
			if(mIsPreview) {
				width = canvas.getWidth();
				height = canvas.getHeight();

				if(vwSurface != null) {
					width = vwSurface.getWidth();
					height = vwSurface.getHeight();
				}
				
				if(height > 0) {
					xyRate = (float)width / (float)height;
				}else {
					// candidate value
					width = 600;
					height = 90;

					xyRate = (float)width / (float)height;
				}
			}else if(mSubtitleInfo != null) { 
				// Outside preview, the subtitle's own rect gives the size and the drawing origin.
				// After reset there is none, and the check below ends the draw.
				width = mSubtitleInfo.rectRight - mSubtitleInfo.rectLeft;
				height = mSubtitleInfo.rectBottom - mSubtitleInfo.rectTop;
				if(height > 0) { 
					xyRate = (float)width / (float)height; 
				}

				xBegin = mSubtitleInfo.rectLeft;
				yBegin = mSubtitleInfo.rectTop;
			}
			
			VOSubtitleInfo subtitleInfo = mSubtitleInfo;
			if(sApplicationContext == null || mSubtitleInfo == null || mSubtitleInfo.subtitleEntryList == null) {
				return;
			}
			
			mBlockWindowRectList.clear();
			
			int maxBottomMove = 0;
			// Reset per draw and grown by drawLineTextRowInfo in both passes, so the backgrounds
			// in pass 1 use the largest size found while measuring.
			maxFontSize = 0;
			// first pass measures the block rects, second pass draws
			for(int ii=0; ii<2; ii++){
				if(1 == ii){		//after we got the line rect
					if(!mBlockWindowRectList.isEmpty()) { 
						// The first block's alignment decides how the union of all blocks is
						// placed.
						int HA = -1, VA = -1;
						if(subtitleInfo.subtitleEntryList != null && subtitleInfo.subtitleEntryList.size() > 0){
							HA = subtitleInfo.subtitleEntryList.get(0).horizontalAlignment;
							VA = subtitleInfo.subtitleEntryList.get(0).verticalAlignment;
						}
						computeBoundBox(mBlockWindowRectList,
								   HA,
								   VA);
						
						// check bottom over range
						if(xBeginBoundBox == 0 && yBeginBoundBox == 0) {
							// With no shift, a last block ending below the area lifts every row
							// and background by the overflow, e.g. a bottom at 760 with height 720
							// gives -40.
							int nMax = mBlockWindowRectList.get(mBlockWindowRectList.size() - 1).bottom;
							int nH = height;
							
							if(nMax > nH) {
								maxBottomMove = nH - nMax;
							}
						}
					}
					//paint background here
					drawBackground(canvas , subtitleInfo, mBlockWindowRectList, maxBottomMove,maxFontSize/2 + 6);
				}
				
				// Backgrounds must use the measured rects before this clear; the list is then
				// refilled with one rect per block in order, which keeps its indexes aligned with
				// subtitleEntryList.
				mBlockWindowRectList.clear();
				
				for (int i = 0; i < subtitleInfo.subtitleEntryList.size(); i++)
	            {
					// Edges of -1 mean not yet occupied; CheckRect fills them in as pictures and
					// text are laid out.
					Rect rtEntry = new Rect(-1,-1,-1,-1);
					mBlockWindowRectList.add(rtEntry);
					
					// Overlap tracking restarts for each block, so rows are only pushed apart
					// within one block.
					oldBottomSet = false;
					nOldBottom = -1;
					nOldTop = -1;
					nOldRight = -1;
					nOldLeft = -1;
					
	                VOSubtitleInfoEntry block = subtitleInfo.subtitleEntryList.get(i);
	                drawBlockTextInfo(canvas, block, rtEntry, maxFontSize, maxBottomMove,ii);
	       
	            } 
	            
			}
		}
		
		@Override
		public void onDraw(Canvas canvas) 
        {        
            if (canvas == null) 
            {
            	if(voLog.enablePrintLog()){
    				voLog.e(TAG, "canvas can not be null onDraw!");
    			}
            }

			doRenderSubtitle(canvas);
        }	
	
		/**
		 * Draws block text info. 
		 * 
		 * @param canvas
		 * @param block
		 * @param rtEntry Update rect's right or bottom in function. It is value of actual occupied space.
		 */
		private void drawBlockTextInfo(Canvas canvas,
									  VOSubtitleInfoEntry block, 
									  Rect rtEntry, int maxFontSize, int maxBottomMove, int ii) {
			   // Lays out one block: its pictures, measured in pass 0 and drawn in pass 1, then
			   // each text row with the block's rect so rows can be kept within its left and right
			   // edges.
			   VOSubtitleDisplayInfo blockDisplayInfo = block.subtitleDispInfo;
			   
				if( ii == 1 ){ 
					drawPicture(canvas, blockDisplayInfo, null);
				}else
					drawPicture(canvas, blockDisplayInfo, rtEntry);
			  
			   if(blockDisplayInfo.lineTextRowInfoList == null) {
				   return;
			   }
	           
	           // for each text-row 
	           for(int j = 0; j < blockDisplayInfo.lineTextRowInfoList.size(); j++)
	           {
	           		VOSubtitleTextRowInfo lineRowInfo = blockDisplayInfo.lineTextRowInfoList.get(j);   
					 
					drawLineTextRowInfo(canvas, 
								 lineRowInfo,
								 rtEntry, maxBottomMove,ii, block.getSubtitleRectInfo().rect);
				    
               } 
		}

		/**
		 * Draws LineTextRowInfo 
		 * 
		 * @param canvas
		 * @param lineRowInfo
		 * @param rtLeftTop Update rect's left and top in function. It is value of actual occupied space.
		 */
		private void drawLineTextRowInfo(Canvas canvas,
										VOSubtitleTextRowInfo lineRowInfo, 
										Rect rtLeftTop, 
										int maxBottomMove, int ii, Rect blockRect){
			//1. check
          	if(lineRowInfo == null || lineRowInfo.segmentTextInfoList == null) {
          		return;
          	}
         
          	// Places one text row: computes its pixel rect, pushes it below an overlapping earlier
          	// row, sets its height from the font, finds where its text starts for its alignment,
          	// then draws each segment and records the block's rect as the previous row.
          	int rLineWindowRectRight = 0, rLineWindowRectBottom = 0;
          	int rLineWindowRectLeft = 0, rLineWindowRectTop = 0;
          	{
          		//Position
          		Rect lineWindowRect = lineRowInfo.textRowDes.dataBox.rect;
               	rLineWindowRectLeft = toRealX(lineWindowRect.left);
               	rLineWindowRectRight = toRealX(100);	// right limit of the line is ignored
              	rLineWindowRectTop = toRealY(lineWindowRect.top);
              	rLineWindowRectBottom = toRealY(lineWindowRect.bottom);
              	
              	// A negative maxBottomMove lifts the row with the rest of the subtitle.
              	if(maxBottomMove < 0) {
              		rLineWindowRectTop += maxBottomMove;
              		rLineWindowRectBottom += maxBottomMove;
              	}
              	
              	if(oldBottomSet){
              		boolean isOverLap = (rLineWindowRectBottom > nOldTop && rLineWindowRectTop < nOldBottom
												&& rLineWindowRectRight > nOldLeft && rLineWindowRectLeft < nOldRight);
              		// An overlapping row is pushed down to start at the previous row's bottom,
              		// keeping its height; e.g. a row from 600 to 650 after one ending at 640 moves
              		// to 640 to 690.
              		if(isOverLap) {
						if( rLineWindowRectTop < nOldBottom){
							int nRowGap = nOldBottom - rLineWindowRectTop;
	              			rLineWindowRectTop = nOldBottom;
	              			rLineWindowRectBottom += nRowGap;
						} 
              		}
              	}
                
          		//line-height
          		int rLineWindowRectHeight = rLineWindowRectBottom - rLineWindowRectTop;
          		
          		int nFontMaxSize = getFontMaxSize(lineRowInfo, rLineWindowRectHeight);
          		if(nFontMaxSize > maxFontSize) {
          			maxFontSize = nFontMaxSize;
          		}
          		
          		if(nFontMaxSize > 0) {
          			// Row height is 1.2 times the largest font size, e.g. 42 px text gives a 50 px
          			// row.
          			rLineWindowRectHeight = (int)(nFontMaxSize * 1.2f);
          		}

          		rLineWindowRectBottom = rLineWindowRectTop + rLineWindowRectHeight; 
          	}
			  
          	int nLeftFirst = rLineWindowRectLeft;
          	{
	        	// seg-rect
				int lengthOfOneLine = 0;
				
	          	// The total width of all segments, each measured with its own paint, is needed to
	          	// right-align or centre the row as a whole.
	          	for(int k = 0; k < lineRowInfo.segmentTextInfoList.size(); k++)
	          	{    
					Paint textPaint = new Paint();            
					textPaint.setAntiAlias(true);       
					Paint strokePaint = null;
			     	VOSubtitleTextInfoEntry segmentTextInfo = lineRowInfo.segmentTextInfoList.get(k); 
			     	String strText = segmentTextInfo.text;
			     	setTextViewByTextInfo(lineRowInfo, segmentTextInfo, textPaint, strokePaint);
		
					textPaint.setTextAlign(Paint.Align.LEFT);
					lengthOfOneLine += (int)textPaint.measureText(strText);
				}
	          	
	          	int horizonAlignment = getHorizontalAlignment(lineRowInfo);
	          	if ((horizonAlignment == JSSubTitleObject.HAlignmentType.RIGHT.getValue())
	    				|| (horizonAlignment == JSSubTitleObject.HAlignmentType.CENTER.getValue()))
	    		{
					if( horizonAlignment == JSSubTitleObject.HAlignmentType.RIGHT.getValue()) {
						if(isBoundingBoxEnabled()){
							// Right-aligned rows end at the nearest of the area's, the box's and
							// the block's right edges and start one text width to the left.
							rLineWindowRectRight = Math.min(rLineWindowRectRight, toRealX(mSubtitleInfo.boundingBoxRect.right));
						}

						if(blockRect != null) {  
							rLineWindowRectRight = Math.min(rLineWindowRectRight, toRealX(blockRect.right));
						}
						rLineWindowRectLeft = rLineWindowRectRight - lengthOfOneLine;
					}
					
		    		if( horizonAlignment == JSSubTitleObject.HAlignmentType.CENTER.getValue()) {
						// Centred rows are centred in the whole drawing width; both cases keep at
						// least 2 px from the left edge, and nLeftFirst records where wrapped
						// lines restart.
						rLineWindowRectLeft = (width - lengthOfOneLine) /2;
					}

					rLineWindowRectLeft = Math.max(2, rLineWindowRectLeft);
					nLeftFirst = rLineWindowRectLeft;
				}else {
					// Left-aligned rows are kept at or to the right of the box's and block's left
					// edges.
					if(isBoundingBoxEnabled() || blockRect != null){
						int leftEdge = -1;
						if(isBoundingBoxEnabled()){
							leftEdge = Math.max(toRealX(mSubtitleInfo.boundingBoxRect.left), leftEdge);
						} 
				
						if(blockRect != null) {  
							leftEdge = Math.max(toRealX(blockRect.left), leftEdge);
						}
						
						if(rLineWindowRectLeft < leftEdge) {
							rLineWindowRectLeft = leftEdge;
						}
					}
				} 
			} 

			DrawingLineInfo drawingLineInfo = new DrawingLineInfo();
			//Record nTopOld and nRightOld to fix line-spacing
          	drawingLineInfo.nTopOld = -1;
          	drawingLineInfo.nRightOld = -1;
          	drawingLineInfo.rWinRectRight = rLineWindowRectRight;
          	drawingLineInfo.rWinRectLeft = rLineWindowRectLeft;
          	
          	drawingLineInfo.winRectBottom = rLineWindowRectBottom;
          	drawingLineInfo.winRectTop = rLineWindowRectTop;
          	
          	drawingLineInfo.alignmentH = getHorizontalAlignment(lineRowInfo);
          	for(int k = 0; k < lineRowInfo.segmentTextInfoList.size(); k++)
          	{
	          	drawSegmentTextInfo(canvas,
	          			lineRowInfo, rtLeftTop, 
	          			maxFontSize,ii,k,nLeftFirst,drawingLineInfo);
			} 
          	
          	// The block's rect so far, not only this row, becomes the area the next row must not
          	// overlap.
          	nOldBottom = rtLeftTop.bottom;
			nOldTop = rtLeftTop.top;
			nOldLeft = rtLeftTop.left;
			nOldRight = rtLeftTop.right;
			
			oldBottomSet = true;
		}

				
		/**
		 * Splits on newlines, drops empty lines, and appends single-character lines to the line
		 * before when that line is short. Example: Hello, !, an empty line and World give Hello!
		 * and World.
		 */
		private ArrayList<String> reConcatenateWithoutNewLine(String strText) {
			ArrayList<String> textArray = new ArrayList<String>();

			String text[] = strText.split("\n");	
			
			for (int j1 = 0; j1 < text.length; j1++) {
				if (text[j1].length() > 1) {
					textArray.add(text[j1]);
				} else if (text[j1].length() == 1) {
					if (textArray.size() > 0) {
						String s = textArray.get(textArray.size() - 1);
						if (s.length() < 32) { // join single characters to lines shorter than 32 characters
							s += text[j1];
							textArray.set(textArray.size() - 1, s);
						} else {
							textArray.add(text[j1]);
						}
					} else {
						textArray.add(text[j1]);
					}
				}
			}

			return textArray;
		}

        /**
         * Draws segment text info.
         *
         * @param canvas
         * @param lineRowInfo
         * @param rtEntry
         * @param maxFontSize
         * @param ii
         * @param k
         * @param nLeftFirst
         * @param drawingLineInfo
         */
		private void drawSegmentTextInfo(Canvas canvas, 
											 VOSubtitleTextRowInfo lineRowInfo, 
											 Rect rtEntry, int maxFontSize,int ii,int k, int nLeftFirst, DrawingLineInfo drawingLineInfo) {
			
			// Lays out one segment of a row: prepares background, text and optional outline
			// paints, then places the text vertically one character at a time or horizontally with
			// wrapping, drawing only in pass 1 and extending rtEntry by the area used in both
			// passes.
			Paint paintBack = new Paint();
			paintBack.setTextAlign(Paint.Align.LEFT);

			// background paint, text row background
			int color = lineRowInfo.textRowDes.dataBox.color;
			paintBack.setColor(color);
			
			// A fully transparent row colour means no background is drawn.
			if(paintBack.getAlpha() == 0)
			{
				paintBack = null;
			}
			 
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			Paint strokePaint = null;
			VOSubtitleTextInfoEntry segmentTextInfo = lineRowInfo.segmentTextInfoList.get(k);

			int edgeType = segmentTextInfo.stringInfo.charEffect.edgeType;
			// Only raised and depressed edges get a separate outline paint.
			if (edgeType == VOSubTitleJsonParser.EDGE_TYPE_RAISED || edgeType == VOSubTitleJsonParser.EDGE_TYPE_DEPRESSED) {
				strokePaint = new Paint();
				strokePaint.setAntiAlias(true);
				strokePaint.setTextAlign(Paint.Align.LEFT);
			}

			Rect rtBack= null;
			String strText = segmentTextInfo.text;
			boolean bVertical = false;  
			if (lineRowInfo.textRowDes.printDirection > 1){                
				bVertical = true;
			}

			// reverse the text for right-to-left directions
			if (lineRowInfo.textRowDes.printDirection == 1 || lineRowInfo.textRowDes.printDirection == 3) {
				strText = reverseString(strText);
			} 

			int nFntSize = setTextViewByTextInfo(lineRowInfo, 
												  segmentTextInfo,
												  textPaint, 
												  strokePaint);
			
	  		if(strokePaint != null) { 
	  			strokePaint.setTextAlign(Paint.Align.LEFT);
	  			strokePaint.setStyle(Paint.Style.STROKE);
	        	strokePaint.setStrokeWidth(4.0f); 
	        }  
		
			textPaint.setTextAlign(Paint.Align.LEFT); 
			
			// Baseline offset from the row bottom: half the descent, later raised by half the
			// row's spare height. Example: a 50 px row, 32 px font and descent of 8 give 4 + 9 =
			// 13, so the baseline sits 13 px above the row bottom.
			int desc = (int)textPaint.descent() / 2;
			
			rtBack = new Rect();
			
			if(bVertical) { //Vertical
				int nLen = strText.length();
				
				// Each character takes a cell as tall as the column is wide; e.g. a 40 px column
				// gets cells at top, top + 40 and top + 80, with baselines a quarter cell above
				// each cell's bottom, and the next segment starts below them.
				if(nFntSize < drawingLineInfo.rWinRectRight - drawingLineInfo.rWinRectLeft 
					&& (drawingLineInfo.rWinRectRight - drawingLineInfo.rWinRectLeft - nFntSize) > 0) {
					desc += (drawingLineInfo.rWinRectRight - drawingLineInfo.rWinRectLeft - nFntSize) / 2;
				}   

				rtBack.left = drawingLineInfo.rWinRectLeft - 3;	//Filter edge jaggies
				
				int width = drawingLineInfo.rWinRectRight - drawingLineInfo.rWinRectLeft;
				
				for(int i_char = 0; i_char < nLen; i_char++) {
					char szChar = strText.charAt(i_char); 
					String str = "";
					str += szChar;	//char array to string 
					
					if(paintBack != null && ii ==1) {  
						rtBack.top = drawingLineInfo.winRectTop + width * i_char;
						rtBack.bottom = drawingLineInfo.winRectTop + width * (i_char + 1);
						rtBack.right = rtBack.left +  (int)textPaint.measureText(str);
						
						drawRect(canvas, rtBack, paintBack, maxFontSize/2+ 6); 
					}  
					   
					// add stroke to edge
					if(strokePaint != null && ii ==1) {
						drawText(canvas, str,  
								(drawingLineInfo.rWinRectLeft
	                 					+ 2),
	                					(drawingLineInfo.winRectTop
	                							+ width * (i_char + 1)) - width / 4,
	                					strokePaint);    
					}
					
					if(ii ==1)
					{
						drawText(canvas, 
								str, // only draw one char
	                 			(drawingLineInfo.rWinRectLeft
	                 					+ 2),
	                					(drawingLineInfo.winRectTop
	                							+ width * (i_char + 1)) - width / 4,
	                			textPaint);  
					}
				} 
					
				//Update top of the line
				drawingLineInfo.winRectTop = drawingLineInfo.winRectTop + width * nLen; 
			} else  { //Horizontal   
				if(nFntSize < drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop 
				   && (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop - nFntSize) > 0) {
					desc += (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop - nFntSize) / 2;
				}  
				// Each newline-separated line goes on its own row, offset by its index times the
				// row height.
				ArrayList<String> textArray = reConcatenateWithoutNewLine(strText);
				int leftNow = drawingLineInfo.rWinRectLeft;
				
				for (int j1 = 0; j1 < textArray.size(); j1++) {
					String sUse = textArray.get(j1);
					if (sUse.length() > 0) {
						boolean bNeedSplit = false;
						String strLeft = sUse;
						// separate substring
						boolean bNextLine = false;
						while (strLeft.length() > 0) {
							int widthOfText = (int) textPaint.measureText(strLeft);

							// A line needs splitting when it would pass the subtitle's rectRight
							// value or is wider than the drawing area; breakText then counts how
							// many characters fit in the space right of the current position.
							bNeedSplit = (widthOfText + leftNow > mSubtitleInfo.rectRight) || (widthOfText > width);

							if (bNeedSplit) {
								int nPos = textPaint.breakText(strLeft, true, width - leftNow, null);
									
								if (nPos > 0) {
									sUse = strLeft.substring(0, nPos);
									// The break moves back to the last space, or else tab, inside
									// the fitting part, and the remainder keeps that space at its
									// start; with no usable space the line is cut at the fitting
									// count.
									int newLine = sUse.lastIndexOf(" ");
									if (newLine == -1) {
										newLine = sUse.lastIndexOf("\t");
									}

									if (newLine > 0) {
										strLeft = strLeft.substring(newLine); 
										sUse = sUse.substring(0, newLine);
									} else {
										strLeft = strLeft.substring(nPos);
									}
									bNextLine = true;
								} else {
									// When nothing fits, the whole remainder is drawn on this
									// line, which also ends the loop.
									sUse = strLeft;
									strLeft = "";
									bNextLine = false;
								}

								widthOfText = (int) textPaint.measureText(sUse);
							} else {
								sUse = strLeft;
								strLeft = "";
								bNextLine = false;
							}

							// A row with a single segment is re-aligned for each wrapped piece,
							// since each piece has its own width; rows of several segments keep
							// the left set by drawLineTextRowInfo.
							if ((lineRowInfo.segmentTextInfoList.size() == 1)
									&& (drawingLineInfo.alignmentH == JSSubTitleObject.HAlignmentType.RIGHT.getValue())) {
								leftNow = drawingLineInfo.rWinRectRight - widthOfText;
								if (leftNow < 2)
									leftNow = 2;
							} else if ((lineRowInfo.segmentTextInfoList.size() == 1)
									&& (drawingLineInfo.alignmentH == JSSubTitleObject.HAlignmentType.CENTER.getValue())) { 
								leftNow = (width - widthOfText) / 2;
								if (leftNow < 2)
									leftNow = 2;
							}

							rtBack.left = leftNow;
							rtBack.top = drawingLineInfo.winRectTop
									+ (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop)
									* j1;
							rtBack.bottom = drawingLineInfo.winRectTop
									+ (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop)
									* (j1 + 1);
							rtBack.right = rtBack.left + widthOfText;
						
							// A segment on a new top starts a new line; one on the same top whose
							// rect starts inside the previous segment is moved to start at its
							// right edge, so adjacent segments meet without overlap.
							if(drawingLineInfo.nTopOld != rtBack.top && drawingLineInfo.nTopOld != -1) {	//-1:new line
								drawingLineInfo.nRightOld = -1;
							} else {
								if(drawingLineInfo.nRightOld >= 0 && rtBack.left < drawingLineInfo.nRightOld
										&& rtBack.right >= drawingLineInfo.nRightOld) {
									rtBack.left = drawingLineInfo.nRightOld;
								}
								drawingLineInfo.nRightOld = rtBack.right;
							}
						
							drawingLineInfo.nTopOld = rtBack.top;

							if(ii==1 && paintBack != null) {
								drawRect(canvas, rtBack, paintBack, 0);
							}

							if (strokePaint != null) {
								int topAdd = 0;
								// Edge types above 3 draw the outline paint beneath the text;
								// lower ones draw an offset copy in the edge colour, nWid px (row
								// height / 30, at least 2) down-right for depressed and up-left
								// for raised.
								if (edgeType > 3) {
									if(ii == 1) {
										drawText(canvas, 
												sUse, 
												leftNow,
												(drawingLineInfo.winRectTop
														+ (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop)
														* (j1 + 1)) - desc + topAdd,
												strokePaint);
									}
								} else {
									int c =textPaint.getColor();
									textPaint.setColor(segmentTextInfo.stringInfo.charEffect.edgeColor);
									int nWid = (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop) / 30;
									if(nWid < 2) { 
										nWid = 2;
									}   
									
									if (edgeType == VOSubTitleJsonParser.EDGE_TYPE_DEPRESSED && ii == 1) {
										drawText(canvas, sUse, 
												leftNow + nWid,
												(drawingLineInfo.winRectTop
														+ (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop)
														* (j1 + 1)) - desc + nWid, textPaint);
									} else if (edgeType == VOSubTitleJsonParser.EDGE_TYPE_RAISED && ii == 1) {
										drawText(canvas, sUse, 
												leftNow - nWid,
												(drawingLineInfo.winRectTop
														+ (drawingLineInfo.winRectBottom
																- drawingLineInfo.winRectTop)
														* (j1 + 1)) - desc - nWid, textPaint);
									}

									textPaint.setColor(c);  	
								}
							} 

							if(ii ==1){
								// Uniform edges draw the text in stroke style and edge colour
								// first, then the fill in the text colour on top.
								if(edgeType == VOSubTitleJsonParser.EDGE_TYPE_UNIFORM) {
									int c =textPaint.getColor();
									textPaint.setColor(segmentTextInfo.stringInfo.charEffect.edgeColor);
									textPaint.setStyle(Paint.Style.STROKE);
									drawText(canvas, sUse, 
										leftNow, 
										(drawingLineInfo.winRectTop
												+ (drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop)
												* (j1 + 1)) - desc,
										textPaint);
									
									textPaint.setStyle(Paint.Style.FILL);
									textPaint.setColor(c); 
								}
								drawText(canvas, sUse, leftNow,
									(drawingLineInfo.winRectTop
											+ (drawingLineInfo.winRectBottom
													- drawingLineInfo.winRectTop)
											* (j1 + 1)) - desc,
									textPaint); 
							}

							// Runs in both passes, so pass 0 measures exactly what pass 1 draws.
							CheckRect(rtEntry, rtBack);
								
							// next segment starts right of this one
							if (lineRowInfo.segmentTextInfoList.size() > 1) {
								// In a row of several single-line segments the next segment starts
								// after this one, plus a third of the font size after italic text
								// to clear its slant.
								if(textArray.size() == 1) {
									drawingLineInfo.rWinRectLeft += widthOfText;
									
									if(segmentTextInfo.stringInfo.charEffect.isItalic) {
										drawingLineInfo.rWinRectLeft += nFntSize / 3;	
									}
								}
							}
							if(bNextLine) {
								// next line
								drawingLineInfo.rWinRectLeft = nLeftFirst;
								leftNow = nLeftFirst;

								int nH = drawingLineInfo.winRectBottom - drawingLineInfo.winRectTop;
								drawingLineInfo.winRectTop = rtBack.bottom;
								drawingLineInfo.winRectBottom += nH;
								// After a wrap the new line becomes the previous row for the next
								// row's overlap check.
								nOldBottom = drawingLineInfo.winRectBottom;
								nOldTop = drawingLineInfo.winRectTop;
								nOldLeft = drawingLineInfo.rWinRectLeft;
								nOldRight = drawingLineInfo.rWinRectRight;
								oldBottomSet = true;
							} else {
								// Without a wrap only the bottom is taken from the block rect.
								nOldBottom = rtEntry.bottom;  
								oldBottomSet = true;
							}
						}
					}
				}
			}
		}
		
		/**
		 * Draws the block backgrounds.
		 * 
		 * @param canvas
		 * @param subtitleInfo
		 * @param arrRect
		 * @param maxBottomMove
		 * @param nRightAdd
		 */
		private void drawBackground(Canvas canvas
									   ,VOSubtitleInfo subtitleInfo, 
									   ArrayList<Rect> arrRect
									   ,int maxBottomMove,int nRightAdd) {
			
			// S-Blocks list
			for (int i = 0; i < subtitleInfo.subtitleEntryList.size(); i++)
	        {
	         	// Paints each block's box colour behind its text, for blocks with a non-zero
	         	// alpha, some non-empty text and a measured rect. The painted rect is the union of
	         	// the measured rect, clamped at 0, and the block's box from getRowRect, lifted
	         	// with everything else by maxBottomMove and widened by nRightAdd.
	         	VOSubtitleInfoEntry blockInfo = subtitleInfo.subtitleEntryList.get(i);
	           	VOSubtitleDisplayInfo dispInfo = blockInfo.subtitleDispInfo;

			   // display area background color   	
			   Paint paint = new Paint();
			   paint.setTextAlign(Paint.Align.LEFT);
			   int color = blockInfo.subtitleRectInfo.color;
			   paint.setColor(color);
			
				// judge whether there is string existing or not
				boolean bHasText = false;
				
				if(paint.getAlpha() != 0) {
					if(dispInfo.lineTextRowInfoList != null) {
						for(int j = 0; j < dispInfo.lineTextRowInfoList.size(); j++) {
							VOSubtitleTextRowInfo rowInfo = dispInfo.lineTextRowInfoList.get(j);
							if(rowInfo != null && rowInfo.segmentTextInfoList != null) {
								for(int k = 0; k < rowInfo.segmentTextInfoList.size(); k++) {
							     	if(rowInfo.segmentTextInfoList.get(k) != null
							     		&& rowInfo.segmentTextInfoList.get(k).text != null
							     		&& rowInfo.segmentTextInfoList.get(k).text.length()>0) {

										bHasText = true;
										break;
							     	}
								}
							}
						}
					}

					// if not empty, draw background beneath text
					if(bHasText && ( arrRect.get(i).left != -1 || arrRect.get(i).top != -1 
						|| arrRect.get(i).bottom != -1 || arrRect.get(i).right != -1) ) { 
	           			//Block box's rect
	               		Rect rtDraw = getRowRect(blockInfo.subtitleRectInfo.rect, false, blockInfo.horizontalAlignment, blockInfo.verticalAlignment);

	               		int nLeftW = toRealX(rtDraw.left);
	               		int nRightW = toRealX(rtDraw.right);
	               		// A right edge left of the left edge is pulled up to it, giving zero width
	               		// instead of a reversed rect.
	               		if(nRightW < nLeftW) {
	               			nRightW = nLeftW;
	               		}
	               		int nTopW = toRealY(rtDraw.top);
	               		int nBottomW = toRealY(rtDraw.bottom);
	               		
						Rect rtBack = new Rect();
						rtBack.left = arrRect.get(i).left;
						if(rtBack.left < 0) {
							rtBack.left = 0;
						}

						rtBack.right = arrRect.get(i).right;
						rtBack.top = arrRect.get(i).top;
						if(rtBack.top < 0) {
							rtBack.top = 0;
						}

						rtBack.bottom = arrRect.get(i).bottom;

						// extend to the block box
						if(rtBack.left > nLeftW) {
							rtBack.left = nLeftW;
						}

						if(rtBack.top > nTopW) {
							rtBack.top = nTopW;
						}

						if(rtBack.right< nRightW) {
							rtBack.right = nRightW;
						}

						if(rtBack.bottom < nBottomW) {
							rtBack.bottom = nBottomW;
						}
		   
						if(maxBottomMove < 0) {
							rtBack.bottom += maxBottomMove;
							rtBack.top += maxBottomMove;
						}
	   
						drawRect(canvas,rtBack, paint, nRightAdd);
					}
				}
			}
		}
    } 
  
	/**
	 * Largest size with src's aspect ratio that fits dest. Example: 1600x400 (ratio 4) into
	 * 1280x720 (about 1.78) fits the width and gives 1280x320.
	 */
	private static Point StretchToMax(Point src, Point dest)
	{
		Point pt = new Point(0,0);
		
        float fSrc = ((float)(src.x) / (float)(src.y));
        float fDest = ((float)(dest.x) / (float)(dest.y));

		if(fSrc > fDest) { //fit width
			pt.x = dest.x;
			pt.y = (int)(pt.x / fSrc);			
		}else {			   //fit height
			pt.y = dest.y;
			pt.x = (int)(fSrc * pt.y);
		}

		return pt;
	}
	
	/**
	 * Scales both sides by a percentage, e.g. 400x100 at 150 gives 600x150.
	 */
	private Point StretchByScale(Point src, double scale)
	{
		Point pt = new Point(0,0);
        pt.x = (int)(src.x*(scale / 100));
		pt.y = (int)(src.y*(scale / 100));

		return pt;
	}

	/**
	 * Scales a percentage rect about its centre, caps the width near 100 and slides the result
	 * back inside 0 to 100. Example: 40 to 60 scaled by 2 becomes 30 to 70; 80 to 100 scaled by 2
	 * would reach 110, so it becomes 60 to 100.
	 */
	private static Rect scaleRect(Rect rt, float scaleRate)
	{
		Rect r = new Rect(rt);
		int nW = r.width();
		int nH = r.height();
	    
		int xCenter = r.centerX();
		int yCenter = r.centerY();

		// A scaled width over 100 lowers the rate so the width becomes about 100; the height uses
		// the same lowered rate, and the compound assignments truncate to int.
		if(nW * scaleRate > 100.0f && nW > 0) {
			scaleRate = 100.0f / nW;
		}

		nW *= scaleRate;
		nH *= scaleRate;

		r.left = xCenter - nW/2;
		r.right = r.left + nW;

		if(r.right > 100) {
			r.right = 100;
			r.left = r.right - nW;
		}
		if(r.left < 0) {
			r.left = 0;
			r.right = nW;
		}

		r.top = yCenter - nH/2;
		r.bottom = r.top + nH;

		if(r.bottom > 100) {
			r.bottom = 100;
			r.top = r.bottom - nH;
		}
		if(r.top < 0) {
			r.top = 0;
			r.bottom = nH;
		}

		return r;
	} 

	/**
	 * Forwards the trim characters to the parser; reset passes an empty string.
	 */
	public void setSubtitleTrim(String trimChars) { 
        mSubtitleJsonParser.setSubtitleTrim(trimChars); 
    }

    /**
     * @param tf
     * 				Typeface
     */  
	public void setTypeface(Typeface tf) {
		// A non-null typeface replaces every font family from the data on the next draw; null
		// returns to name-based lookup.
		fontTypeface = tf;
		invalidateView();
	}

    /**
     * Resets the values.
     */  
	public void reset() {
		// Returns to the initial state under mLock: empty trim string, no subtitle, drawing and
		// preview off, and the window hidden. The window, layout and surface are kept, so a later
		// render reuses them.
		mLock.lock();
		try {
			setSubtitleTrim("");

			if(textViewOfRows != null) {
				textViewOfRows.reset();
            }

			m_enableDraw = false;
			mIsPreview = false;

            mSubtitleInfoArray.clear();
			mSubtitleInfo = null;
			
			clearSubtitle("reset");
		} finally {
			mLock.unlock();	
		}
	}
}
