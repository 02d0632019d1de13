package com.telvinex.OSMPUtils;

/**
 * Read-only view of the chunk most recently downloaded. Every getter reports on that same chunk,
 * so values read from one instance belong to one download. ErrorType gives the category as an
 * enum, while ErrorCode gives the number as a plain int.
 */
public interface voOSChunkInfo {
	/**
	 * <p>Get the type of stream that was most recently downloaded.</p>
	 * 
	 * @return The type of stream that was most recently downloaded.
	 */
	public int Type();

	/**
	 * <p>Get the root URL of the chunk that was most recently downloaded.</p>
	 * 
	 * @return The root URL of the chunk that was most recently downloaded.
	 */
	public String RootUrl();

	/**
	 * <p>Get the URL  of the chunk that was most recently downloaded.</p>
	 * 
	 * @return The URL of the chunk that was most recently downloaded.
	 */
	public String Url();

	/**
	 * <p>Get the start time of the chunk that was most recently downloaded.
	 * 
	 * @return The start time of the chunk that was most recently downloaded.
	 */
	public long StartTime();

	/**
	 * <p>Get the period sequence number of the chunk that was most recently downloaded.
	 * 
	 * @return The period sequence number of the chunk that was most recently downloaded.
	 */
	public int PeriodSequenceNumber();

	/**
	 * <p>Get the duration of the chunk that was most recently downloaded.
	 * 
	 * @return The duration of the chunk that was most recently downloaded.
	 */
	public long Duration();

	/**
	 * <p>Get the time scale of the chunk that was most recently downloaded.
	 * 
	 * @return The time scale of the chunk that was most recently downloaded.
	 */
	public long TimeScale();

	/**
	 * <p>Get the error type of the chunk that was most recently downloaded.
	 * 
	 * @return The error type of the chunk that was most recently downloaded.
	 * 
	 * @see voOSType.VOOSMP_STREAMING_ERROR_TYPE
	 */
	public voOSType.VOOSMP_STREAMING_ERROR_TYPE ErrorType();

	/**
	 * <p>Get the error code of the chunk that was most recently downloaded.
	 * 
	 * @return The error code of the chunk that was most recently downloaded.
	 */
	public int ErrorCode();

	/**
	 * <p>Get the ID of the chunk that was most recently downloaded.
	 * 
	 * @return The ID of the chunk that was most recently downloaded.
	 */
	public long ChunkID();

	/**
	 * <p>Get the download time of the chunk that was most recently downloaded.
	 * 
	 * @return The download time of the chunk that was most recently downloaded.
	 */
	public long DownloadTime();

	/**
	 * <p>Get the download size of the chunk that was most recently downloaded.
	 * 
	 * @return The download size of the chunk that was most recently downloaded.
	 */
	public int DownloadSize();

	/**
	 * <p>Get the bitrate of the chunk that was most recently downloaded.
	 * 
	 * @return The bitrate of the chunk that was most recently downloaded.
	 */
	public int Bitrate();

}
