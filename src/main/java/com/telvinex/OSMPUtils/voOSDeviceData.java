package com.telvinex.OSMPUtils;

/**
 * One device of the decoder whitelist, or the current device: model, release, platform, the
 * codec solution ("iomx", "mediacodec" or "none") and whether a texture view may be used.
 */
public class voOSDeviceData {

	private String mModel;
	private String mVersion;
	private String mPlatform;
	private String mRenderType;
	private String mTextureView;

	public String getModel() {
		return mModel;
	}

	public void setModel(String model) {
		mModel = model;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getPlatform() {
		return mPlatform;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public String getRenderType() {
		return mRenderType;
	}

	public void setRenderType(String renderType) {
		mRenderType = renderType;
	}

	public String getTextureView() {
		return mTextureView;
	}

	public void setTextureView(String textureView) {
		mTextureView = textureView;
	}
}
