/*
 * Exposes a failed download's URL, reason, response text and raw response bytes. The reason is an
 * enum whose codes run from 0 to 2, plus a MAX marker.
 */
package com.telvinex.OSMPUtils;

/**
 * Description of a failed download: the reason, the server's response and the URL.
 */
public interface voOSIOFailedDesc
{
    public String getURL();

    public VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason();

    public String getResponse();

    public byte[] getResponsePayload();

    /**
     * Why a download failed.
     */
    public enum VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON
    {
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON_CONNECT_FAIL(0x00000000),
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON_DOWNLOAD_FAIL(0x00000001),
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON_AUTH_FAIL(0x00000002),
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        /**
         * Overloads the generated valueOf(String), which looks up a name. This version scans the
         * constants in declaration order, so 5 or -1 gives the _MAX constant, and so does
         * 0x7FFFFFFF itself.
         */
        public static VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.values().length; i++)
            {
                if (VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.values()[i].getValue() == value)
                {
                    return VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.values()[i];
                }
            }

            return VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON_MAX;
        }
    };
}
