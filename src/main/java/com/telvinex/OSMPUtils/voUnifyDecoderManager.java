/*
 * Chooses the video and audio decoder types and the video render type for a player, and passes
 * each choice on through the registered listener. Callers set options through setParam and the
 * enable methods, may load an XML device list from a file, and then call setCodeType. For a video
 * decoder other than software, the current device's model, release and platform are matched
 * against that list, which falls back to the app's device.xml asset. The match can change or
 * reject hardware decoding. The listener, the context and the view controller must be set before
 * setCodeType, because the video path uses them without null checks.
 */
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class voUnifyDecoderManager
{
	private static final String TAG = "@@@voUnifyDecoderManager";
	/**
	 * Is ORed into the parameter id in setUnifyDecoder: 2359296 | 0xFFFF gives 0x24FFFF.
	 */
	final int DEFAULT_VIDEO_CODEC_TYPE = 0xFFFF;
	final int DEFAULT_AUDIO_CODEC_TYPE = 0xFFFF;

	/**
	 * onUnifyDecoderSetParam receives the packed parameter id and config value;
	 * onUnifyDecoderEvent receives -2147483632 when hardware decoding is refused.
	 */
	public static interface onUnifyDecoderListener
	{
		int onUnifyDecoderSetParam(long lPID, Object pParam);
		void onUnifyDecoderEvent(int nEventID, int nParam1, int nParam2, Object pObj);
	}
	
	/**
	 * A null value means no list has been loaded yet, so matchCurrentDeviceToWhiteList tries the
	 * device.xml asset.
	 */
	private List<voOSDeviceData> mWhiteListDeviceDatas = null;
	/**
	 * Is built once from Build fields and may then be replaced by a matching list entry. It is
	 * cleared when that entry marks hardware as unsupported, so the next video request builds and
	 * matches it again.
	 */
	private voOSDeviceData mDeviceDatas = null;
	
	private boolean mbAdaptivePlayback;
	private boolean m_bEnableSEIPostProcessVideo;
	private boolean m_bVerimatrixPostProcessVideo = false;
	private Context mContext;
	/**
	 * Starts at 1 after reset. setDecoderAndRender keeps it only when no other render rule
	 * applies.
	 */
	private int m_RenderType;
	private voVideoViewController mVideoViewCtrl = null;
	private onUnifyDecoderListener mListener = null;
	/**
	 * Any of the three 3D flags forces render type 3, except with IOMX, where the HW render
	 * combination is refused by an event.
	 */
	private boolean mCardBoard = false;
	private boolean mSphericalVideo = false;
	private boolean mCubeVideo = false;

	public voUnifyDecoderManager()
	{
		reset();
	}
	
	/**
	 * Leaves mDeviceDatas, the Verimatrix flag and the three 3D flags untouched, so they survive a
	 * null listener.
	 */
	private void reset()
	{
		if(voLog.enablePrintLog())
		{
			voLog.i(TAG,"reset vars..");
		}
		mbAdaptivePlayback = false;
		m_bEnableSEIPostProcessVideo = false;
		mContext = null;
		m_RenderType = 1;
		mVideoViewCtrl = null;
		mWhiteListDeviceDatas = null;
	}
	
	public void enableCardBoardVideo(boolean bEnable)
	{
		mCardBoard = bEnable;
	}
	public void enableSphericalVideo(boolean bEnable)
	{
		mSphericalVideo = bEnable;
	}
	public void enableCubemapVideo(boolean bEnable)
	{
		mCubeVideo = bEnable;
	}
	public enum VARSKEY
	{
		VARSKEY_ADAPTIVE_PLAYBACK(0),
		VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO(1),
		VARSKEY_CONTEXT(2),
		VARSKEY_RENDER_TYPE(3),
		VARSKEY_VIEW_CONTROL(4),
		VARSKEY_VERIMATRIX(5),
		VARSKEY_MAX(Integer.MAX_VALUE);

		private int value;
		private VARSKEY(int _value)
		{
			value = _value;
		}

		public int getValue()
		{
			return value;
		}

		public static VARSKEY valueOf(int value)
		{
			// Indexes by ordinal, which works because the declared values 0 to 5 equal their
			// ordinals. valueOf(3) gives VARSKEY_RENDER_TYPE, and 6 or more gives VARSKEY_MAX. A
			// negative value throws ArrayIndexOutOfBoundsException.
			return value < values().length ? values()[value] : VARSKEY_MAX;
		}
	}
	
	public void setListener(onUnifyDecoderListener listener)
	{
		mListener = listener;
		if(null == mListener)
		{
			reset();
		}
		if(voLog.enablePrintLog())
		{
			voLog.i(TAG,"set listener: "+ mListener);
		}
	}

	/**
	 * The value must be the boxed type for its key (Boolean, Context, Integer or
	 * voVideoViewController). Another type throws ClassCastException, and a null Boolean or
	 * Integer throws NullPointerException on unboxing. The method always returns 0.
	 */
	public int setParam(VARSKEY key,Object value)
	{
		switch(key)
		{
		case VARSKEY_ADAPTIVE_PLAYBACK:
			mbAdaptivePlayback= (Boolean)value;
			break;
		case VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO:
			m_bEnableSEIPostProcessVideo = (Boolean)value;
			break;
		case VARSKEY_CONTEXT:
			mContext = (Context)value;
			break;
		case VARSKEY_RENDER_TYPE:
			m_RenderType= (Integer)value;
			break;
		case VARSKEY_VIEW_CONTROL:
			mVideoViewCtrl = (voVideoViewController)value;
			break;
		case VARSKEY_VERIMATRIX:
			m_bVerimatrixPostProcessVideo = (Boolean)value;
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * Returns -2147483640 for a missing file, -2147483634 if it cannot be opened, and 0 otherwise.
	 * A parse error also gives 0 but leaves the list null, so the asset is used later instead.
	 */
	public int setSmoothBAWhiteListFile(String filePath)
	{
		int nRet;
		File file = new File(filePath);
		if(!file.exists())
		{
			if(voLog.enablePrintLog())
			{
				voLog.d(TAG, "setSmoothBAWhiteListFile fail,"+filePath+" doesn't exist.");
			}
			return -2147483640;
		}

		try 
		{
			FileInputStream is = new FileInputStream(file);
			nRet = readWhiteListDeviceData(is);
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			nRet = -2147483634;
		}
		
		return nRet;
	}
	
	/**
	 * Always returns 0, whether or not readXML produced a list.
	 */
	private int readWhiteListDeviceData(InputStream is)
	{
		int nRet = 0;
	
		mWhiteListDeviceDatas = readXML(is);

		return nRet;
	}
	
	/**
	 * Closes the stream. Returns null on any parse error, so the whole list is lost. Child tags
	 * outside an item are ignored, and a new item tag discards an unfinished one.
	 */
	private List<voOSDeviceData> readXML(InputStream inStream)
	{
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			List<voOSDeviceData> deviceDatas = null;
			voOSDeviceData currentDeviceData = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				switch (eventType) 
				{
					case XmlPullParser.START_DOCUMENT:
						// The parser starts at START_DOCUMENT, so the list exists before any item
						// end tag adds to it.
						deviceDatas = new ArrayList<voOSDeviceData>();
						break;
					case XmlPullParser.START_TAG:
						
						String name = parser.getName();
						if (name.equalsIgnoreCase("item")) 
						{
							currentDeviceData = new voOSDeviceData();
						} 
						else if (currentDeviceData != null) 
						{
							if (name.equalsIgnoreCase("model")) 
							{
								// nextText leaves the parser on the child's end tag, so the
								// following next() moves past it.
								currentDeviceData.setModel(parser.nextText());
							} 
							else if (name.equalsIgnoreCase("release")) 
							{
								currentDeviceData.setVersion(parser.nextText());
							}
							else if (name.equalsIgnoreCase("platform")) 
							{
								currentDeviceData.setPlatform(parser.nextText());
							}
							else if (name.equalsIgnoreCase("codecsolution")) 
							{
								currentDeviceData.setRenderType(parser.nextText());
							}
							else if (name.equalsIgnoreCase("textureview")) 
							{
								currentDeviceData.setTextureView(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("item") && currentDeviceData != null) 
						{
							deviceDatas.add(currentDeviceData);
							if(voLog.enablePrintLog())
							{
								voLog.i(TAG,"Parse Device Data, model %s, platform is %s, release is %s, rendertype is %s, textureview is %s.", 
										currentDeviceData.getModel(),currentDeviceData.getPlatform(),
										currentDeviceData.getVersion(),currentDeviceData.getRenderType(),
										currentDeviceData.getTextureView());
							}
							currentDeviceData = null;
						}
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
			return deviceDatas;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			try
			{
				inStream.close();
			}
			catch (IOException ioe)
			{
			}
		}
		
		return null;
		
	}

	public int setCodeType(int dwPID, int value)
	{
		switch (dwPID)
		{
		// Video parameter id. The requested type is normalised step by step below, and each later
		// rule can override an earlier one.
		case 2359296:
			int videoType = value;
			// No decoder requested is treated as the software decoder.
			if(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_NONE.getValue() == videoType)
			{
				videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue();
			}
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && videoType != voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue())
			{
				if(voLog.enablePrintLog())
				{
					voLog.w(TAG,"SDK version is below 14,don't run HW,change to run SW");
				}
				
				videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue();
			}
			
			// Auto selection becomes IOMX below API 17 and MediaCodec otherwise; the device list
			// and the API 23 rule below may still change it.
			if(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue() == videoType)
			{
				if (Build.VERSION.SDK_INT < 17)
				{
					videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_IOMX.getValue();
				}
				else
				{
					videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_MEDIACODEC.getValue();
				}
			}	
			
			if (voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue() != videoType)
			{
				getCurrentDeviceDatas();
				matchCurrentDeviceToWhiteList();
				// Unsupported hardware sends the refusal event and returns 0 without configuring
				// any decoder.
				if (!isDeviceHardwareSupport())
				{
					mDeviceDatas = null;
					mListener.onUnifyDecoderEvent(-2147483632,-1,-1,null);
					return 0;
				}
								
				// Tests the original value, not videoType, so only a request that came in as
				// auto-selected takes the list's codecsolution. For example, "iomx" on API 18
				// turns the MediaCodec choice into IOMX.
				if(null != mDeviceDatas && null != mDeviceDatas.getRenderType()
					&& voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue() == value)
				{
					if (mDeviceDatas.getRenderType().equalsIgnoreCase("iomx")	)
					{
						videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_IOMX.getValue();
					}
					else if (mDeviceDatas.getRenderType().equalsIgnoreCase("mediacodec"))
					{
						videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_MEDIACODEC.getValue();
					}
				}
				
				// From API 23 every hardware choice becomes MediaCodec, whatever the list said.
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					videoType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_MEDIACODEC.getValue();
				}
			}
			
			if (voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_IOMX.getValue() == videoType)
			{
				// A stored "checkIOMX" of "false" stops IOMX with -2147483638 before any decoder
				// is set. A missing key reads as "none" and passes.
				SharedPreferences pre = mContext.getSharedPreferences("IOMX", Context.MODE_PRIVATE);

				String strRet = pre.getString("checkIOMX", "none");
				if (strRet.equals("false"))
					return -2147483638;
				
			}
			
			setDecoderAndRender(videoType);
			break;
		
		case 2293760:
			int audioType = value;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && audioType !=voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_SW.getValue()	)
			{
				if(voLog.enablePrintLog())
				{
					voLog.w(TAG,"SDK version is below 14, change to run SW audio decoder");
				}
				audioType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_SW.getValue();
			}
			
			if (voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_IOMX.getValue() == audioType)
			{
				// IOMX audio becomes MediaCodec from API 23, except when the release string starts
				// with "6.0".
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Build.VERSION.RELEASE.startsWith("6.0"))
				{
					audioType = voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_AUDIO_MEDIACODEC.getValue();
				}
			}
			
			setUnifyDecoder(2293760,
					DEFAULT_AUDIO_CODEC_TYPE,audioType,0);
			break;
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * Render rules in order of priority are: IOMX gives HW render; a 3D flag gives 3; MediaCodec
	 * with neither post-process flag gives JMHW; otherwise API 26 and above give 3. Failing all of
	 * these, m_RenderType is kept.
	 */
	private int setDecoderAndRender(int videoType)
	{
		int renderType = m_RenderType;
		
		if (voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_IOMX.getValue() == videoType)
		{
			renderType = voOSTypePrivate.VOOSMP_RENDER_TYPE_HW_RENDER;
		}
		else if(mCardBoard || mSphericalVideo || mCubeVideo)
		{
			renderType = 3;
		}
		else if (voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_MEDIACODEC.getValue() == videoType && !m_bVerimatrixPostProcessVideo && !m_bEnableSEIPostProcessVideo)
		{
			renderType = voOSTypePrivate.VOOSMP_RENDER_TYPE_JMHW_RENDER;
		}
		else
		{
			if(android.os.Build.VERSION.SDK_INT >= 26){
				renderType = 3;
			}
		}
		
		// outputMode is 1 only for a hardware decoder rendered by neither HW nor JMHW. For
		// example, MediaCodec with SEI post-processing on API 24 keeps render type 1 and output
		// mode 1.
		int outputMode = 0;
		if(voOSTypePrivate.VOOSMP_RENDER_TYPE_JMHW_RENDER ==  renderType 
		|| voOSTypePrivate.VOOSMP_RENDER_TYPE_HW_RENDER == renderType)
		{
			if(mbAdaptivePlayback)
			{
				// The device list can clear adaptive playback before the second texture view is
				// added.
				checkDeviceAdaptivePlaybackSupport();
			}
			
			if(mbAdaptivePlayback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				mVideoViewCtrl.addSecondTextureView();
			}
		}
		else if(voOSType.VOOSMP_AV_DECODER_TYPE.VOOSMP_DEC_VIDEO_SW.getValue() != videoType)
		{
			outputMode = 1;		
		}
		
		if(1 == renderType)
		{
			// Render type 1 sends parameter 3 with 23 for the vtab1008 model and 26 for every
			// other model.
			String model = Build.MODEL.toLowerCase();
			if( model.compareToIgnoreCase("vtab1008") == 0)
			{
				mListener.onUnifyDecoderSetParam(3L, 23);
			}
			else
			{
				mListener.onUnifyDecoderSetParam(3L, 26);
			}
		}
		
		// Only IOMX yields HW render while a 3D flag is set, so this combination sends the refusal
		// event instead of configuring the decoder.
		if((mSphericalVideo || mCardBoard || mCubeVideo)
				&& voOSTypePrivate.VOOSMP_RENDER_TYPE_HW_RENDER == renderType)
		{
			mListener.onUnifyDecoderEvent(-2147483632,-1,-1,null);
			
		}
		else
		{
			setUnifyDecoder(2359296,
					DEFAULT_VIDEO_CODEC_TYPE, videoType,outputMode);
			
			mVideoViewCtrl.setRenderType(renderType);
		}
		
		return 0;
	}
	
	private void checkDeviceAdaptivePlaybackSupport()
	{
		// Only ever clears mbAdaptivePlayback, and only when the device record's textureview text
		// is "no", ignoring case.
		if(mDeviceDatas == null || mDeviceDatas.getTextureView() == null)
		{
			return;
		}
		
		if(mDeviceDatas.getTextureView().equalsIgnoreCase("no"))
		{
			mbAdaptivePlayback = false;
			if(voLog.enablePrintLog())
			{
				voLog.i(TAG,"Current device doesn't support textureview.");
			}
		}
		
	}
	
	/**
	 * Returns false only for a codecsolution of "none", ignoring case.
	 */
	public boolean isDeviceHardwareSupport() 
	{
		//Not match in DeviceXML, we consider the Device is hardware supported default.
		if(null == mDeviceDatas 
				|| null == mDeviceDatas.getRenderType())
			return true;
		else if(mDeviceDatas.getRenderType().equalsIgnoreCase("none"))
			return false;
		else
			return true;
	}

	/**
	 * Reads Android system properties through reflection on android.os.SystemProperties.get. The
	 * Method is looked up once under double-checked locking on a volatile field, and any failure
	 * returns the default.
	 */
	private static class SystemPropertyUtils {
        private static volatile Method getter = null;
        public static String get(String prop, String defaultValue) {
            String value = defaultValue;
            try {
                if (null == getter) {
                    synchronized (SystemPropertyUtils.class) {
                        if (null == getter) {
                            Class<?> clazz = Class.forName("android.os.SystemProperties");
                            getter = clazz.getDeclaredMethod("get", String.class, String.class);
                        }
                    }
                }
                // The method is static, so the receiver passed to invoke is null.
                value = (String) getter.invoke(null, prop, defaultValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return value;
        }
    }

	private void getCurrentDeviceDatas() 
	{
		if(mDeviceDatas != null)
		{
			// Keeps an existing record, including a list entry copied in by an earlier match.
			return;
		}

		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
        // Falls back to an empty platform string when the property cannot be read.
        String board_platform = SystemPropertyUtils.get("ro.board.platform", "");
        voLog.i(TAG, "Get platform via SystemProperties : " + board_platform);

		mDeviceDatas = new voOSDeviceData();
		mDeviceDatas.setModel(model);
		mDeviceDatas.setVersion(release);
		mDeviceDatas.setPlatform(board_platform);
		
		if(voLog.enablePrintLog())
		{
			voLog.i(TAG, "Current device info, model is %s, release is %s, platform is %s.", model, release,board_platform);
		}
	}
	
	private void matchCurrentDeviceToWhiteList() 
	{
		//If mWhiteListDeviceDatas is null, means setSmoothBAWhiteListFile not called, then we will read device.xml in assets folder.
		if(null == mWhiteListDeviceDatas)
		{
			try 
			{	
				// readWhiteListDeviceData stores the parsed list in the field. If parsing fails,
				// the field stays null and the asset is read again on the next call.
				InputStream is = mContext.getResources().getAssets().open("device.xml");
				readWhiteListDeviceData(is);
			}
			catch (IOException e) 
			{
				voLog.w(TAG, "device.xml not found.");
			}
		}
		
		if(mDeviceDatas == null || mWhiteListDeviceDatas == null)
		{
			return;
		}
		
		// A record that already has a render type or texture view, as a copied list entry would,
		// is not matched again. A missing model, release or platform also stops matching.
		if(mDeviceDatas.getRenderType() != null || mDeviceDatas.getTextureView() != null 
				|| mDeviceDatas.getModel() == null || mDeviceDatas.getVersion() == null || mDeviceDatas.getPlatform() == null)
		{
			return;
		}
		
		for(int i=0; i<mWhiteListDeviceDatas.size(); i++)
		{
			voOSDeviceData deviceData = mWhiteListDeviceDatas.get(i);

			/**
			 * Match device model name and platform; the current release only
			 * has to start with the listed release text, and an entry without one
			 * matches no device.
			 */
			if(mDeviceDatas.getModel().equalsIgnoreCase(deviceData.getModel()) && mDeviceDatas.getPlatform().equalsIgnoreCase(deviceData.getPlatform()) && deviceData.getVersion() != null && mDeviceDatas.getVersion().startsWith(deviceData.getVersion()))
			{
				// The list entry object itself replaces the device record, so its codecsolution
				// and textureview drive later decisions. The first match wins.
				mDeviceDatas = deviceData;
				break;
			}
		}
	}

	/**
	 * Packs the choice and hands it to the listener, returning the listener's result. For audio
	 * the config value is just the decoder type.
	 */
	private int setUnifyDecoder(int dwPID, int dwHeadCode, int dwDecA, int outputMode)
	{
		int nRet;
		if(voLog.enablePrintLog())
		{
			voLog.i(TAG,"setUnifyDecoder pid:%08x, codectype:%08x, dectype:%08x outputMode\uff1a%d",dwPID, dwHeadCode, dwDecA, outputMode);
		}
		// For video the decoder type goes in the high 16 bits and the output mode in the low bits
		int nConfig = (2359296 == dwPID) ? (outputMode | (dwDecA << 16)):dwDecA;
		// The parameter id is the PID ORed with the head code, for example 0x24FFFF for video. For
		// video, decoder type t with output mode 1 gives config (t << 16) | 1.
		nRet = mListener.onUnifyDecoderSetParam(dwPID | dwHeadCode, nConfig);

		return nRet;
	}
}
