package com.telvinex.OSMPUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class voOSUniqID
{
    private static final String PREFS_FILE 				= "voosmp_data.xml";
    private static final String PREFS_DEVICE_ID 		= "review_policy";
    /**
     * Static and shared by every instance, so only the first constructor call with a context
     * computes it.
     */
    private static UUID uuid;

    private static String prefix = null;

    public voOSUniqID(Context context )
    {
        // Builds a UUID for this device once and keeps it in the prefs file.
        // Derived from the android id, or the telephony device id when the
        // android id is missing or the known shared value, otherwise random.
        synchronized(voOSUniqID.class) 
        {
            // With a null context, uuid keeps whatever it held. If none was ever built,
            // getDeviceUUIDString() returns "" and getDeviceUUID() returns null.
            if( null == context )
            {
                voLog.e2("Fatal error, context is null, please check init code at app side.");
                return;
            }
            if( uuid == null )
            {
                final SharedPreferences prefs = context.getSharedPreferences( PREFS_FILE, 0);
                final String id = prefs.getString(PREFS_DEVICE_ID, null );

                if(id != null)
                {
                    // Reusing the stored string keeps the id the same across runs, even though the
                    // random fallback differs each time.
                    uuid = UUID.fromString(id);
                }
                else
                {
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    try
                    {
                        if (androidId != null && !"9774d56d682e549c".equals(androidId))
                        {
                            // nameUUIDFromBytes is deterministic, so the same input always gives
                            // the same UUID.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                        }
                        else
                        {
                            final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                            uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                        // Falls back to a random id. It is still written below, so it stays fixed
                        // from then on.
                        uuid = UUID.randomUUID();
                    }

                    // Write the value out to the prefs file
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString() ).commit();
                }
            }
        }
    }
    public UUID getDeviceUUID()
    {
        return uuid;
    }
    public String getDeviceUUIDString()
    {
        if( null == uuid )
        {
            return "";
        }
        else
        {
            return uuid.toString();
        }
    }

    // set in APP layer, prefix limit size is 20
    public static void setDrmUUIDPrefix(String pre)
    {
        // Longer prefixes keep only the first 20 characters; for example, a 25-character prefix
        // loses its last 5.
        int maxLength = 20;

        if( pre.length() > maxLength )
        {
            prefix = pre.substring(0, maxLength);
        }
        else
        {
            prefix = pre;
        }
    }

    // get drm UUID, add prefix at the beginning of UUID
    public String getDrmUUIDString()
    {
        // With no uuid this yields the prefix alone. Without a prefix it yields the plain UUID.
        String strUUID = null == uuid ? "" : uuid.toString();

        if( null == prefix )
        {
            // prefix has not been set
            return strUUID;
        }
        else
            return prefix + strUUID;
    }

}
