/*
 * Six id enums share one pattern: the constructor sets a private int code, getValue reads it, and
 * a static valueOf(int) scans values() in declaration order. Where an enum has constants besides
 * _MAX, their codes start at 0 and rise by one, and _MAX sits at 0x7FFFFFFF, the largest int. Each
 * valueOf(int) overloads the generated valueOf(String), which takes a constant name instead of a
 * code.
 */
package com.telvinex.OSMPUtils;

/**
 * Public enums of ids. Each constant carries its int code; valueOf(int) maps an unknown code to
 * the _MAX constant.
 */
public class voOSType
{
    /**
     * Output kinds whose connection status is reported to the player.
     */
    public enum VOOSMP_OUTPUT_CONTROL_TYPE
    {
        /**
         * HDMI has code 0, so valueOf(0) gives HDMI. No two constants share a code, so the scan
         * has only one match.
         */
        VOOSMP_OUTPUT_CONTROL_TYPE_HDMI(0x00000000),
        VOOSMP_OUTPUT_CONTROL_TYPE_HDCP(0x00000001),
        VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING(0x00000002),
        VOOSMP_OUTPUT_CONTROL_TYPE_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_OUTPUT_CONTROL_TYPE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        /**
         * Only exact matches count, so a negative code, or 3 here, gives the _MAX constant. A
         * caller cannot tell that result apart from an input of 0x7FFFFFFF.
         */
        public static VOOSMP_OUTPUT_CONTROL_TYPE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_OUTPUT_CONTROL_TYPE.values().length; i++)
            {
                if (VOOSMP_OUTPUT_CONTROL_TYPE.values()[i].getValue() == value)
                {
                    return VOOSMP_OUTPUT_CONTROL_TYPE.values()[i];
                }
            }

            return VOOSMP_OUTPUT_CONTROL_TYPE_MAX;
        }
    };

    /**
     * Decoder kinds. Video and audio kinds have distinct values, and each fits in 16 bits.
     */
    public enum VOOSMP_AV_DECODER_TYPE
    {
        /**
         * 0 means no decoder, 1 to 4 are video decoders and 5 to 7 are audio ones, so a code tells
         * its media kind. For example, valueOf(6) gives VOOSMP_DEC_AUDIO_IOMX.
         */
        VOOSMP_DEC_NONE(0x00000000),
        VOOSMP_DEC_VIDEO_SW(0x00000001),
        VOOSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x00000002),
        VOOSMP_DEC_VIDEO_IOMX(0x00000003),
        VOOSMP_DEC_VIDEO_MEDIACODEC(0x00000004),
        VOOSMP_DEC_AUDIO_SW(0x00000005),
        VOOSMP_DEC_AUDIO_IOMX(0x00000006),
        VOOSMP_DEC_AUDIO_MEDIACODEC(0x00000007),
        VOOSMP_DEC_MAX(0x7FFFFFFF);

        /**
         * Set once per constant by the constructor; nothing else in the enum writes it.
         */
        private int value;
        VOOSMP_AV_DECODER_TYPE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        public static VOOSMP_AV_DECODER_TYPE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_AV_DECODER_TYPE.values().length; i++)
            {
                if (VOOSMP_AV_DECODER_TYPE.values()[i].getValue() == value)
                {
                    return VOOSMP_AV_DECODER_TYPE.values()[i];
                }
            }

            return VOOSMP_DEC_MAX;
        }
    };

    /**
     * Audio coding types.
     */
    public enum VOOSMP_AUDIO_CODINGTYPE
    {
        /**
         * This is the only constant, so valueOf(int) returns it for every code.
         */
        VOOSMP_AUDIO_CODINGTYPE_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_AUDIO_CODINGTYPE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        public static VOOSMP_AUDIO_CODINGTYPE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_AUDIO_CODINGTYPE.values().length; i++)
            {
                if (VOOSMP_AUDIO_CODINGTYPE.values()[i].getValue() == value)
                {
                    return VOOSMP_AUDIO_CODINGTYPE.values()[i];
                }
            }

            return VOOSMP_AUDIO_CODINGTYPE_MAX;
        }
    };

    /**
     * Encoded picture kinds of subtitle images.
     */
    public enum VOOSMP_IMAGE_TYPE
    {
        /**
         * VOOSMP_IMAGE_MAX is also the initial imageType of VOSubtitleImageInfoData, so it marks a
         * picture whose kind was never set.
         */
        VOOSMP_IMAGE_JPEG(0x00000000),
        VOOSMP_IMAGE_PNG(0x00000001),
        VOOSMP_IMAGE_BMP(0x00000002),
        VOOSMP_IMAGE_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_IMAGE_TYPE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        /**
         * valueOf(1) gives VOOSMP_IMAGE_PNG, and any code from 3 up to just below 0x7FFFFFFF gives
         * VOOSMP_IMAGE_MAX.
         */
        public static VOOSMP_IMAGE_TYPE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_IMAGE_TYPE.values().length; i++)
            {
                if (VOOSMP_IMAGE_TYPE.values()[i].getValue() == value)
                {
                    return VOOSMP_IMAGE_TYPE.values()[i];
                }
            }

            return VOOSMP_IMAGE_MAX;
        }
    };

    /**
     * Kinds of downloaded playlist.
     */
    public enum VOOSMP_SRC_PLAYLIST_TYPE
    {
        /**
         * Master has code 0 and media has code 1, and any other code maps to the _MAX constant.
         */
        VOOSMP_SRC_PLAYLIST_TYPE_MASTER(0x00000000),
        VOOSMP_SRC_PLAYLIST_TYPE_MEDIA(0x00000001),
        VOOSMP_SRC_PLAYLIST_TYPE_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_SRC_PLAYLIST_TYPE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        public static VOOSMP_SRC_PLAYLIST_TYPE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_SRC_PLAYLIST_TYPE.values().length; i++)
            {
                if (VOOSMP_SRC_PLAYLIST_TYPE.values()[i].getValue() == value)
                {
                    return VOOSMP_SRC_PLAYLIST_TYPE.values()[i];
                }
            }

            return VOOSMP_SRC_PLAYLIST_TYPE_MAX;
        }
    };

    /**
     * Streaming error categories.
     */
    public enum VOOSMP_STREAMING_ERROR_TYPE
    {
        /**
         * NONE has code 0, so a zero code maps to NONE, not to MAX.
         */
        VOOSMP_STREAMING_ERROR_NONE(0x00000000),
        VOOSMP_STREAMING_ERROR_PLAYLIST_DOWNLOAD(0x00000001),
        VOOSMP_STREAMING_ERROR_CHUNK_DOWNLOAD(0x00000002),
        VOOSMP_STREAMING_ERROR_MAX(0x7FFFFFFF);

        private int value;
        VOOSMP_STREAMING_ERROR_TYPE(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return this.value;
        }
        public static VOOSMP_STREAMING_ERROR_TYPE valueOf(int value)
        {
            for (int i = 0; i < VOOSMP_STREAMING_ERROR_TYPE.values().length; i++)
            {
                if (VOOSMP_STREAMING_ERROR_TYPE.values()[i].getValue() == value)
                {
                    return VOOSMP_STREAMING_ERROR_TYPE.values()[i];
                }
            }

            return VOOSMP_STREAMING_ERROR_MAX;
        }
    };
};
