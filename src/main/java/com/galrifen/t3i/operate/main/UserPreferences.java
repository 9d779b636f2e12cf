/*
 * Stores the app's settings in a private SharedPreferences file named "userpreferences" through
 * static getters and savers. The constructor puts the preferences object and a single editor into
 * static fields, so it must run once with a Context before any static method is called; until then
 * those fields are null and every call throws NullPointerException. Each getter returns a fixed
 * default when its key is absent, and each saver writes one key and commits it immediately. The
 * nested enums provide ordinals, plus a unit letter for temperature, that line up with some of
 * these defaults.
 */
package com.galrifen.t3i.operate.main;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences
{
    private static final String SHARED_PREFS = "userpreferences";
    /**
     * These fields are shared by all instances; each new UserPreferences replaces both with
     * objects for the Context it was given.
     */
    private static SharedPreferences usersettings;
    private static SharedPreferences.Editor usersettingseditor;

    public UserPreferences(Context context)
    {
        usersettings = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
        // One editor is reused by every saver, and its commit writes the pending change to storage
        // synchronously before returning.
        usersettingseditor = usersettings.edit();
    }

    public static Long getLastSyncTimestamp()
    {
        // Returns 0 when no sync time has been recorded, boxed into a Long.
        return usersettings.getLong("lastsynctimestamp", 0);
    }
    public static void setLastSyncTimestamp(long timestamp)
    {
        usersettingseditor.putLong("lastsynctimestamp", timestamp);
        usersettingseditor.commit();
    }
    public static String getLastConnectedDeviceName()
    {
        return usersettings.getString("lastconnecteddevicename", "");
    }
    public static String getLastConnectedDeviceFullName()
    {
        return usersettings.getString("lastconnecteddevicefullname", "");
    }
  public static String getLastConnectedDeviceAddr()
    {
        return usersettings.getString("lastconnecteddeviceaddr", "");
    }
    public static Long getLastConnectedDateAndTime()
    {
        return usersettings.getLong("lastconnecteddate",0);
    }
    public static Boolean getRememberPasswordOption()
    {
        return usersettings.getBoolean("RememberPasswordOption",false);
    }
    public static String getPassword()
    {
        return usersettings.getString("Password","");
    }
  public static void saveLastConnectedDeviceName(String text)
    {
        // Inserts a hyphen after the third character, so "ABC123" is saved as "ABC-123". A
        // non-empty name must have at least three characters or substring throws, and an empty
        // name is stored unchanged.
        if (!text.isEmpty())
            text = text.substring(0,3) + "-" + text.substring(3,text.length());

        usersettingseditor.putString("lastconnecteddevicename",text);
        usersettingseditor.commit();
    }
    public static void saveLastConnectedDeviceFullName(String text)
    {
        usersettingseditor.putString("lastconnecteddevicefullname",text);
        usersettingseditor.commit();
    }
    public static void saveLastConnectedDeviceAddr(String text)
    {
        usersettingseditor.putString("lastconnecteddeviceaddr",text);
        usersettingseditor.commit();
    }
    public static void saveLastConnectedDeviceDateAndTime(Long dateAndTime)
    {
        usersettingseditor.putLong("lastconnecteddate",dateAndTime);
        usersettingseditor.commit();
    }
    public static void saveTemperatureUnit(String text)
    {
        usersettingseditor.putString("temperatureunit",text);
        usersettingseditor.commit();
    }
    public static void saveRememberPasswordOption(boolean b)
    {
        usersettingseditor.putBoolean("RememberPasswordOption",b);
        usersettingseditor.commit();
    }
    public static void savePassword(String text)
    {
        usersettingseditor.putString("Password",text);
        usersettingseditor.commit();
    }

    /**
     * The key's spelling and case must match getLowBatteryWarning exactly, because
     * SharedPreferences keys are case-sensitive; the same holds for every other getter and saver
     * pair.
     */
    public static void saveLowBatteryWarning(int val)
    {
        usersettingseditor.putInt("LowBatteryWarning",val);
        usersettingseditor.commit();
    }

    public static void saveDeviceExpiryWarning(int val)
    {
        usersettingseditor.putInt("DeviceExpiryWarning",val);
        usersettingseditor.commit();
    }
    public static void saveMoistInterferenceWarning(int val)
    {
        usersettingseditor.putInt("moistinterferencewarning",val);
        usersettingseditor.commit();
    }
    /**
     * Each default below applies only until the matching saver first stores a value for that key.
     */
    public static int getRadarGain()
    {
        return usersettings.getInt("radargain", 5);
    }
    public static int getRadarViewMode()
    {
        return usersettings.getInt("radarviewmode", 1);
    }
    public static int getThermalGain()
    {
        return usersettings.getInt("thermalgain", 7);
    }
    public static int getMoistureGain() { return usersettings.getInt("moisturegain", 2); }
    /**
     * Relative moisture thresholds default to 2.5, 3.5 and 5.0, rising from wet to very wet; the
     * savers accept any float and do not enforce that order.
     */
    public static float getRelativeMoistureWet()
    {
        return usersettings.getFloat("moisturewet", 2.5f);
    }
    public static float getRelativeMoistureWetter()
    {
        return usersettings.getFloat("moisturewetter", 3.5f);
    }
    public static float getRelativeMoistureVeryWet()
    {
        return usersettings.getFloat("moistureverywet", 5.0f);
    }
    public static boolean getRelativeMoistureEnableSound()
    {
        return usersettings.getBoolean("moistureenablesound", false);
    }
    /**
     * Direct moisture thresholds default to 12.5, 13.5 and 15.0, and the min/max percent range
     * defaults to 5 to 30.
     */
    public static float getDirectMoistureWet()
    {
        return usersettings.getFloat("directmoisturewet", 12.5f);
    }
    public static float getDirectMoistureWetter()
    {
        return usersettings.getFloat("directmoisturewetter", 13.5f);
    }
    public static float getDirectMoistureVeryWet()
    {
        return usersettings.getFloat("directmoistureverywet", 15.0f);
    }
    public static boolean getDirectMoistureEnableSound()
    {
        return usersettings.getBoolean("directmoistureenablesound", false);
    }
    public static int getDirectMoistureMinPercent()
    {
        return usersettings.getInt("directmoisturemin", 5);
    }
    public static int getDirectMoistureMaxPercent()
    {
        return usersettings.getInt("directmoisturemax", 30);
    }
    /**
     * The default is MoistViewMode.Relative's ordinal, which is 0.
     */
    public static int getMoistViewMode() { return usersettings.getInt("moistviewmode", MoistViewMode.Relative.getValue()); }
    public static int getMoistInterferenceWarning() { return usersettings.getInt("moistinterferencewarning", 20); }
    public static boolean getDisableWifiOffWhileScan() { return usersettings.getBoolean("disablewifioff",false); }
    /**
     * The default "c" is the letter that TemperatureUnit.Celsius.toUnitString() returns.
     */
    public static String getTemperatureUnit() { return usersettings.getString("temperatureunit","c"); }
    public static void saveRadarGain(int gain)
    {
        usersettingseditor.putInt("radargain", gain);
        usersettingseditor.commit();
    }
    public static void saveRadarViewMode(int mode)
    {
        usersettingseditor.putInt("radarviewmode", mode);
        usersettingseditor.commit();
    }
    public static void saveThermalGain(int gain)
    {
        usersettingseditor.putInt("thermalgain", gain);
        usersettingseditor.commit();
    }
    public static void saveMoistureGain(int gain)
    {
        usersettingseditor.putInt("moisturegain", gain);
        usersettingseditor.commit();
    }
    public static void saveMoistViewMode(int mode)
    {
        usersettingseditor.putInt("moistviewmode", mode);
        usersettingseditor.commit();
    }
    public static void saveRelativeMoistureWet(float percent)
    {
        usersettingseditor.putFloat("moisturewet", percent);
        usersettingseditor.commit();
    }
    public static void saveRelativeMoistureWetter(float percent)
    {
        usersettingseditor.putFloat("moisturewetter", percent);
        usersettingseditor.commit();
    }
    public static void saveRelativeMoistureVeryWet(float percent)
    {
        usersettingseditor.putFloat("moistureverywet", percent);
        usersettingseditor.commit();
    }
    public static void saveDirectMoistureWet(float percent)
    {
        usersettingseditor.putFloat("directmoisturewet", percent);
        usersettingseditor.commit();
    }
    public static void saveDirectMoistureWetter(float percent)
    {
        usersettingseditor.putFloat("directmoisturewetter", percent);
        usersettingseditor.commit();
    }
    public static void saveDirectMoistureVeryWet(float percent)
    {
        usersettingseditor.putFloat("directmoistureverywet", percent);
        usersettingseditor.commit();
    }
    public static void saveDirectMoistureMinPercent(int percent)
    {
        usersettingseditor.putInt("directmoisturemin", percent);
        usersettingseditor.commit();
    }
    public static void saveDirectMoistureMaxPercent(int percent)
    {
        usersettingseditor.putInt("directmoisturemax", percent);
        usersettingseditor.commit();
    }
    public static void saveDisableWifiOffWhileScan(boolean b)
    {
        usersettingseditor.putBoolean("disablewifioff",b);
        usersettingseditor.commit();
    }
    public static void saveRelativeMoistureEnableSound(boolean b)
    {
        usersettingseditor.putBoolean("moistureenablesound",b);
        usersettingseditor.commit();
    }
    public static void saveDirectMoistureEnableSound(boolean b)
    {
        usersettingseditor.putBoolean("directmoistureenablesound",b);
        usersettingseditor.commit();
    }
    /**
     * Returns 25 until saveLowBatteryWarning stores a value; the expiry warning below defaults to
     * 30.
     */
    public static int getLowBatteryWarning()
    {
        return usersettings.getInt("LowBatteryWarning",25);
    }

    public static int getDeviceExpiryWarning()
    {
        return usersettings.getInt("DeviceExpiryWarning",30);
    }

    /**
     * Returns -1 when no location id has been saved, and getLastJob does the same for jobs, so -1
     * means nothing is stored.
     */
    public static long getLastLocation()
    {
        return usersettings.getLong("lastlocation",-1);
    }
    public static long getLastJob()
    {
        return usersettings.getLong("lastjob",-1);
    }
    public static void setLastLocation(long location_id)
    {
        usersettingseditor.putLong("lastlocation",location_id);
        usersettingseditor.commit();
    }
    public static void setLastJob(long rowid)
    {
        usersettingseditor.putLong("lastjob",rowid);
        usersettingseditor.commit();
    }
    /**
     * Returns an empty string when no registration id has been stored; the registered app version
     * defaults to 0.
     */
    public static String getRegistrationId()
    {
        return usersettings.getString("registrationid","");
    }
    public static void setRegistrationId(String id)
    {
        usersettingseditor.putString("registrationid",id);
        usersettingseditor.commit();
    }
    public static int getRegisteredAppVersion()
    {
        return usersettings.getInt("registeredappversion",0);
    }
    public static void setRegisteredAppVersion(int appVer)
    {
        usersettingseditor.putInt("registeredappversion",appVer);
        usersettingseditor.commit();
    }

    /**
     * getValue returns the declaration position, so Bar_Graph is 0 and Combined_Graph is 1; an int
     * saved from getValue changes meaning if the constants are reordered.
     */
    public enum RadarViewMode
    {
        Bar_Graph,
        Combined_Graph;

        @Override
        public String toString()
        {
            return super.toString();
        }

        public int getValue()
        {
            return super.ordinal();
        }
    }

    /**
     * Relative is 0 and Direct is 1, and getMoistViewMode falls back to Relative when nothing has
     * been saved.
     */
    public enum MoistViewMode
    {
        Relative,
        Direct;

        @Override
        public String toString()
        {
            return super.toString();
        }

        public int getValue()
        {
            return super.ordinal();
        }
    }

    public enum TemperatureUnit
    {
        Celsius,
        Fahrenheit;

        @Override
        public String toString()
        {
            return super.toString();
        }

        /**
         * Compares ordinals, so Celsius gives "c" and any other constant, which here can only be
         * Fahrenheit, gives "f".
         */
        public String toUnitString()
        {
            return getValue() == Celsius.getValue() ? "c" : "f";
        }

        public int getValue()
        {
            return super.ordinal();
        }
    }
}
