/*
 * Collects fixed int codes grouped by prefix: render types, private callback IDs, private
 * parameter IDs, source parameter IDs and one adaptive streaming event ID. Two enums pair each
 * constant with an explicit int code and offer a valueOf(int) lookup that falls back to their MAX
 * constant when no code matches. A small holder class with public fields carries wall-clock
 * reference settings.
 */
package com.telvinex.OSMPUtils;

public class voOSTypePrivate
{
    /**
     * Read only by the mismatch log in VOOSMP_I_FRAME_MODE.valueOf(int).
     */
    private final static String TAG = "@@@voOSTypePrivate";
   
    /**
     * The render type codes are not contiguous (0, 2, 5 and 6), so they cannot be used as array
     * indices or looped over as a range.
     */
    public static final int VOOSMP_RENDER_TYPE_JAVA         = 0x00000000;
    public static final int VOOSMP_RENDER_TYPE_BITMAP       = 0x00000002;
    public static final int VOOSMP_RENDER_TYPE_HW_RENDER    = 0x00000005;
    public static final int VOOSMP_RENDER_TYPE_JMHW_RENDER    = 0x00000006;

    /**
     * Start marker of the private callback range; each callback ID below shares its 0x0500 upper
     * half.
     */
    public static final int VOOSMP_CB_DRM_PRIVATE_START = 0x05000000;
    public static final int VOOSMP_CB_OUTPUT_CONTROL_DOWN_RESOLUTION = 0x05000002;    // for video output down resolution
    public static final int VOOSMP_CB_ANALYTICS_LISTENER                            = 0x05000004;
    public static final int VOOSMP_CB_VIDEO_DEST_BOX = 0x0500000a;

    // Private Interface ID
    public static final int VOOSMP_PID_PRIVATE_START                    = 0x00010000;
    public static final int VOOSMP_PID_REFER_SYSTEM_CLOCK               = 0x00010002;
    public static final int VOOSMP_PID_GET_ANALYTICS_URL_SESSIONID      = 0x00010003;
    public static final int VOOSMP_PID_GET_ENGINE_INFO                  = 0x00010005;
    public static final int VOOSMP_PID_HDCP_POLICY                      = 0x00010006;
    public static final int VOOSMP_PID_ANTI_MIRROR                      = 0x00010007;
    public static final int VOOSMP_PID_GET_DATASOURCE_INFO              = 0x0001000a;
    public static final int VOOSMP_PID_ADAPTIVESTREAMING_INTERNAL_SEEK_POS   = 0x0001000e;
    public static final int VOOSMP_PID_HWDECODER_MAX_RESOLUTION              = 0x00010010;
    public static final int VOOSMP_PID_PLAYBACK_SPEED                        = 0x00010013;
    public static final int VOOSMP_PID_I_FRAME_MODE                          = 0x00010014;
    public static final int VOOSMP_PID_ENABLE_SPHERICAL_VIDEO                = 0x00010018;
    public static final int VOOSMP_PID_SPHERICAL_VIDEO_VIEW                  = 0x00010019;
    public static final int VOOSMP_PID_REGISTER_VOISERVICE                   = 0x00010020;
    public static final int VOOSMP_PID_GET_DECODER_TYPE                      = 0x00010021;
    public static final int VOOSMP_PID_UPDATE_VIDEO_DEST_BOX_FINISH          = 0x00010023; //update video box done in SV
    public static final int VOOSMP_PID_ENABLE_CARD_BOARD_VIDEO               = 0x00010026; //cardboard mode


    public static final int VOOSMP_PID_GET_VIDEO_DATA = 0x00011001;
    public static final int VOOSMP_PID_GET_AUDIO_DATA = 0x00011002;
    public static final int VOOSMP_PID_SET_JAVAVM = 0x00011003;
    public static final int VOOSMP_PID_SET_SUBTITLE_RENDER_OBJ = 0x00011004;
    public static final int VOOSMP_PID_SET_ANA_RENDER_OBJ = 0x00011005;
    public static final int VOOSMP_PID_ENABLE_MC = 0x00011006;

    public static final int VOOSMP_PID_GLRENDER_WRAPPER                 = 0x00011008;
    public static final int VOOSMP_PID_GET_ENGINE_POSITION_NATIVE       = 0x00011009;
    /**
     * 0x00011010 is hexadecimal, sixteen above 0x00011000, so it follows 0x00011009 with a gap
     * rather than being the tenth ID.
     */
    public static final int VOOSMP_PID_VIDEO_VSYNC_HELPER       = 0x00011010;
    public static final int VOOSMP_PID_SET_VIEW_OBJ = 0x00011011;
    public static final int VOOSMP_PID_SET_TIMELISTENER_OBJ             = 0x00011012;

    // Source private interface id

    public final static int VOOSMP_SRC_PID_PRIVATE_START = 0x0301_0000;
    public final static int VOOSMP_SRC_PID_PRIVATE_OUTPUT_CONTROL_DOWN_RESOLUTION = 0x0301_0001;

    public final static int VOOSMP_SRC_PID_ADSINFO_CALLBACK = 0x0301_0003;
    public final static int VOOSMP_SRC_PID_DRMLICMGR_CALLBACK = 0x0301_0004;
    public final static int VOOSMP_SRC_PID_ADSCTRL_CALLBACK = 0x0301_0005;
    public final static int VOOSMP_SRC_PID_DRM_HASHMAP = 0x0301_0006;
    public final static int VOOSMP_SRC_PID_URL_REGEX_PATTERN = 0x0301_0007;
    public final static int VOOSMP_SRC_PID_URL_SUBS_PATTERN = 0x0301_0008;
    public final static int VOOSMP_SRC_PID_SET_DOWNLOAD_DIRECTORY = 0x0301_0009;
    public final static int VOOSMP_SRC_PID_SET_REPLACE_URL = 0x0301_0017;


    // Adaptive streaming info Event ID
    public static final int VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_INTERNAL_SEEK_POS                      = 0x00001389; // 5001



    /**
     * Each constant carries an explicit int code returned by getValue; VOOSMP_HDCP_MAX at
     * 0x7FFFFFFF also serves as the lookup result for unknown codes.
     */
    public enum VOOSMP_HDCP_POLICY
    {
        VOOSMP_HDCP_NO_CHECK(0x00000001),
        VOOSMP_HDCP_NON_COMPLIANT_DOWNRES(0x00000002),
        VOOSMP_HDCP_NON_COMPLIANT_BLOCK(0x00000003),        /* no protection, block it if necessary*/
        VOOSMP_HDCP_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_HDCP_POLICY(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        /**
         * Overloads the generated valueOf(String) and scans values() in declaration order,
         * returning the first constant whose code matches. For example, 2 gives
         * VOOSMP_HDCP_NON_COMPLIANT_DOWNRES, while an unknown code such as 0 silently yields
         * VOOSMP_HDCP_MAX, so callers cannot tell that fallback from a real MAX.
         */
        public static VOOSMP_HDCP_POLICY valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_HDCP_POLICY.values().length; i++)
            {
                if (VOOSMP_HDCP_POLICY.values()[i].getValue() == value)
                {
                    return VOOSMP_HDCP_POLICY.values()[i];
                }
            }

            return VOOSMP_HDCP_MAX;
        }
    };

    /**
     * Mutable holder whose public fields default to both flags false and an adjust time of 0 ms;
     * it has no methods, so callers set the fields directly.
     */
    public static class VOMP_REFER_WALL_CLOCK
    {
        public boolean  bEnable = false;      /*!< Tell core engine to run refer to ticktimer */
        public boolean  bLowLatency = false;    /*!< Tell core engine to run low latency model, need nVideoAdjustTime. */
        public int nVideoAdjustTime=0;              /*!< Adaptive adjust the live point to player, more litter means more sync to the live point but possible make more video drop, Unit: ms*/
    }

    /**
     * Uses the same code-to-constant pattern as VOOSMP_HDCP_POLICY, with code 0 meaning disabled.
     */
    public enum VOOSMP_I_FRAME_MODE
    {
        VOOSMP_I_FRAME_MODE_DISABLED(0x00000000),        /* disable I frame mode*/
        VOOSMP_I_FRAME_MODE_FORWARD(0x00000001),     /* forward */
        VOOSMP_I_FRAME_MODE_BACKWARD(0x00000002),        /* backword */
        VOOSMP_I_FRAME_MODE_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_I_FRAME_MODE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        /**
         * Same linear scan as the HDCP lookup, except that a miss is logged in hexadecimal before
         * VOOSMP_I_FRAME_MODE_MAX is returned; for example, 3 logs id = 3 and -1 logs id =
         * ffffffff.
         */
        public static VOOSMP_I_FRAME_MODE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_I_FRAME_MODE.values().length; i++)
            {
                if (VOOSMP_I_FRAME_MODE.values()[i].getValue() == value)
                {
                    return VOOSMP_I_FRAME_MODE.values()[i];
                }
            }

            // The log is gated by voLog.enablePrintLog(), but the fallback is returned whether or
            // not it prints.
            if( voLog.enablePrintLog())
                voLog.e(TAG, "VOOSMP_I_FRAME_MODE does not match. id = " + Integer.toHexString(value) );

            return VOOSMP_I_FRAME_MODE_MAX;
        }
    };
};
