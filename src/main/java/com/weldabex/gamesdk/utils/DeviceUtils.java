/*
 * Derives and caches device identifiers: an oaid read from preferences, per-slot IMEIs, the
 * Android ID, a colon-free Wi-Fi MAC, a UDID and the first usable IPv6 address. Most getters first
 * look up a string in SPConfigStaticUtils and query the system only on a miss, then store what
 * they found, so later calls keep returning that first result. getNewMac and getDeviceUniqueValue
 * join IMEIs, Android ID, MAC and oaid into one MD5 hash. The callback form of
 * getDeviceUniqueValue, on API 29 and up, retries the oaid once after three seconds before falling
 * back to that hash.
 */
package com.weldabex.gamesdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.weldabex.gamesdk.utils.md5.MD5Utils;
import com.weldabex.gamesdk.utils.sp.SPConfigStaticUtils;
import com.weldabex.gamesdk.utils.sp.key.SpKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class DeviceUtils {

    public static boolean supportOaid() {
        // True when an oaid is already available or the OS is API 29 or newer, so on such devices
        // it is true even if no oaid has been stored yet.
        return !TextUtils.isEmpty(getUmengOaid(AppContext.context)) || Build.VERSION.SDK_INT >= 29;
    }

    public static String getUmengOaid(Context context) {
        // The UserInfoUtil value wins; the preference file is read only when it is empty, and a
        // value found there is saved under SpKey.USER_PHONE_OAID.
        String userPhoneOaId = UserInfoUtil.userPhoneOAId();
        if (TextUtils.isEmpty(userPhoneOaId)) {
            userPhoneOaId = "";
            // Any Throwable while opening or reading the preference file is swallowed, leaving the
            // empty string as the result.
            try {
                if (context != null) {
                    SharedPreferences sp = context.getSharedPreferences("umeng_sp_oaid", 0);
                    if (sp != null) {
                        userPhoneOaId = sp.getString("key_umeng_sp_oaid", "");
                    }
                }
            } catch (Throwable t) {
            }
            if (!TextUtils.isEmpty(userPhoneOaId)) {
                SPConfigStaticUtils.put(SpKey.USER_PHONE_OAID, userPhoneOaId);
            }
        }
        Log.d("test_oaid", "oaid -- >" + userPhoneOaId);
        return userPhoneOaId;
    }

    /**
     * Picks, in order, a meaningful oaid, then the cached "STR_NEW_MAC", then a new MD5 of IMEIs
     * plus Android ID. Only the last two are stored under "STR_NEW_MAC"; the oaid is returned as
     * is.
     */
    public static String getNewMac() {

        String oaid = getUmengOaid(AppContext.context);

        // An oaid made only of zeros, dashes and edge spaces, such as
        // "00000000-0000-0000-0000-000000000000", strips to "" and counts as missing.
        if (!TextUtils.isEmpty(oaid) && !TextUtils.isEmpty(oaid.replace("0", "").replace("-", "").trim())) {
            Log.d("new_mac_address", "oaid : " + oaid);
            return oaid;
        }

        String mac = SPConfigStaticUtils.getString("STR_NEW_MAC");

        if (!TextUtils.isEmpty(mac)) {
            // 替换掉已知的无效缓存值
            if (mac.equals("1e4a1b03d1b6cd8a174a826f76e009f4")) {
                // The replacement is 32 random characters, not a hash, and is stored at once so
                // later calls see the same value.
                mac = getNumSmallLetter(32);
                SPConfigStaticUtils.put("STR_NEW_MAC", mac);
            }
            return mac;
        }

        String imei0 = getIMEI(AppContext.context, 0);
        String imei1 = getIMEI(AppContext.context, 1);
        StringBuilder stringBuilder = new StringBuilder();
        // Both slots "A" and "B" give "A,B"; only slot 1 gives "B"; only slot 0 gives "A," with a
        // trailing comma.
        stringBuilder.append(TextUtils.isEmpty(imei0) ? "" : imei0 + ",").append(TextUtils.isEmpty(imei1) ? "" : imei1);
        Log.d("new_mac_address", "imei : " + stringBuilder.toString());

        String androidId = getANDROIDID(AppContext.context);
        Log.d("new_mac_address", "androidId : " + androidId);

        String macStr = stringBuilder.toString() + androidId;
        try {
            // If the joined IMEI and Android ID text is blank, or only zeros and dashes, 32 random
            // characters are hashed instead, so the result is never the hash of an empty string.
            if (TextUtils.isEmpty(macStr) || TextUtils.isEmpty(macStr.replace("0", "").replace("-", "").trim())) {
                macStr = getNumSmallLetter(32);
            }
        } catch (Exception ex) {
        }
        String md5 = MD5Utils.getStringMD5(macStr);
        Log.d("new_mac_address", "MD5 : " + md5);
        // Storing the hash makes the "STR_NEW_MAC" check return it directly on every later call.
        SPConfigStaticUtils.put("STR_NEW_MAC", md5);
        return md5;
    }

    /**
     * 随机生成指定位数的小写字母加数字
     */
    public static String getNumSmallLetter(int length) {
        // A length of zero or less yields an empty string; a new unseeded Random is made per call,
        // so results are not reproducible.
        StringBuffer valSbf = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            // Letters and digits are picked with equal chance; letters fall in 'a' to 'z'.
            if (random.nextInt(2) % 2 == 0) {
                valSbf.append((char) (random.nextInt(26) + 'a'));
            } else {
                valSbf.append(random.nextInt(10));
            }
        }
        return valSbf.toString();
    }

    /**
     * Android Id
     */
    public static String getANDROIDID(Context context) {
        // On a miss the system value is stored whatever it is; if it is empty the next call
        // queries the system again, because an empty cache counts as a miss.
        String aId = SPConfigStaticUtils.getString("STR_SLOTID_ANDROID_ID");
        if (TextUtils.isEmpty(aId)) {
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SPConfigStaticUtils.put("STR_SLOTID_ANDROID_ID", androidId);
            return androidId;
        } else {
            return aId;
        }
    }

    /**
     * 获取IMEI
     */
    public static String getIMEI(Context context, int slotId) {
        // Each slot has its own cache key, for example slot 1 uses "STR_SLOTID_1".
        String key = "STR_SLOTID_" + slotId;
        try {
            String imei = SPConfigStaticUtils.getString(key);
            if (TextUtils.isEmpty(imei)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getImei(int) is looked up by reflection; if it is missing or the call throws,
                // the catch below records the slot as failed.
                Method method = telephonyManager.getClass().getMethod("getImei", int.class);
                imei = (String) method.invoke(telephonyManager, slotId);
                if (TextUtils.isEmpty(imei)) {
                    // The "default" marker records an empty lookup so later calls return ""
                    // without asking the system again.
                    imei = "default";
                    SPConfigStaticUtils.put(key, imei);
                    return "";
                } else {
                    SPConfigStaticUtils.put(key, imei);
                    return imei;
                }
            } else {
                if ("default".equals(imei)) {
                    return "";
                } else {
                    return imei;
                }
            }

        } catch (Exception e) {
            // Any failure also stores "default", so a slot that failed once is never queried
            // again.
            SPConfigStaticUtils.put(key, "default");
            return "";
        }
    }

    public static void getDeviceUniqueValue(final Context context, final DeviceUniqueValueInter callback) {
        // The oaid path runs only on API 29 and up; older versions get the hash at once with an
        // empty oaid.
        if (Build.VERSION.SDK_INT > 28) {
            String oaid = getUmengOaid(context);
            if (!TextUtils.isEmpty(oaid)) {
                callback.getSuccess(oaid);
            } else {
                // new Handler() binds to the calling thread's Looper, so this must be called on a
                // thread that has one; the callback then runs on that thread after 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String tempOaid = DeviceUtils.getUmengOaid(context);
                        // The callback gets the raw oaid when one appears, otherwise the hash; in
                        // each branch it is called exactly once.
                        callback.getSuccess(TextUtils.isEmpty(tempOaid) ? DeviceUtils.getDeviceUniqueValue("") : tempOaid);
                    }
                }, 3000);
            }
        } else {
            callback.getSuccess(getDeviceUniqueValue(""));
        }
    }


    public static String getDeviceUniqueValue(String oaid) {
        String imei0 = getIMEI(AppContext.context, 0);
        String imei1 = getIMEI(AppContext.context, 1);

        StringBuilder strIMEI = new StringBuilder();
        strIMEI.append(TextUtils.isEmpty(imei0) ? "" : imei0 + ",").append(TextUtils.isEmpty(imei1) ? "" : imei1);
        String androidID = getANDROIDID(AppContext.context);
        String max = getMax(AppContext.context);
        // For IMEIs "A,B", Android ID "x", MAC "y" and oaid "", the MD5 is of "A,Bxy"; since the
        // parts are cached, the hash stays stable across calls.
        String str = strIMEI.toString() + androidID + max + oaid;
        return MD5Utils.getStringMD5(str);
    }

    /**
     * 获取去掉冒号的MAC地址，Android 7.0 及以上返回空
     * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
     */
    public static String getMax(Context context) {
        // Below API 23 the MAC comes from WifiManager, from API 23 up to 24 from the wlan0 sysfs
        // file, and from API 24 on it is "".
        String max_address = SPConfigStaticUtils.getString("STR_SLOTID_MAX");
        if (TextUtils.isEmpty(max_address)) {
            String wifi = "";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                wifi = getMacDefault(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wifi = getMacAddress();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wifi = "";
            } else {
                wifi = "02:00:00:00:00:00";
            }
            // An empty or null result is returned as "" and not cached, so it is looked up again
            // next call.
            if (TextUtils.isEmpty(wifi)) {
                return "";
            }
            // Colons are removed before caching, so "02:00:00:00:00:00" becomes "020000000000".
            wifi = wifi.replace(":", "");
            SPConfigStaticUtils.put("STR_SLOTID_MAX", wifi);
            return wifi;
        } else {
            return max_address;
        }
    }

    /**
     * Android  6.0 之前（不包括6.0）
     */
    public static String getMacDefault(Context context) {
        if (context == null) {
            return "";
        }
        // Uses its own cache key, separate from the colon-free value getMax keeps.
        String mac_address = SPConfigStaticUtils.getString("STR_SLOTID_MAX_DEFAULT");
        if (!TextUtils.isEmpty(mac_address)) {
            return mac_address;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            // This fixed placeholder is returned without being cached.
            mac_address = "02:00:00:00:00:00";
            return mac_address;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
        }
        if (info == null) {
            // Returns null rather than ""; getMax treats both as empty.
            return null;
        }
        mac_address = info.getMacAddress();
        if (!TextUtils.isEmpty(mac_address)) {
            mac_address = mac_address.toUpperCase(Locale.ENGLISH);
        }
        // Stored even when empty, but an empty cache is treated as a miss on the next call.
        SPConfigStaticUtils.put("STR_SLOTID_MAX_DEFAULT", mac_address);
        return mac_address;
    }

    /**
     * Android 6.0（包括） - Android 7.0（不包括）
     */
    public static String getMacAddress() {
        String strMacAddr = SPConfigStaticUtils.getString("STR_SLOTID_MAC_ADDRESS");
        if (TextUtils.isEmpty(strMacAddr)) {
            // Only the first line of the file is read; try-with-resources closes the reader on
            // both paths.
            try (BufferedReader reader = new BufferedReader(new FileReader(
                        new File("/sys/class/net/wlan0/address")))) {
                strMacAddr = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                // On read failure the placeholder is cached, so later calls return it without
                // reading the file again.
                strMacAddr = "02:00:00:00:00:00";
            }
            SPConfigStaticUtils.put("STR_SLOTID_MAC_ADDRESS", strMacAddr);
            return strMacAddr;
        } else {
            return strMacAddr;
        }
    }


    public static String getUDID(Context context) {
        String dUdid = SPConfigStaticUtils.getString("STR_UDID");
        if (TextUtils.isEmpty(dUdid)) {
            UUID uuid = null;
            String id = getANDROIDID(context);
            try {
                // Any Android ID other than this fixed literal is hashed directly; only that
                // literal falls through to the telephony device ID.
                if (!"9774d56d682e549c".equals(id)) {
                    // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same Android ID
                    // always yields the same UUID.
                    uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8"));
                    dUdid = uuid.toString();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            // Without READ_PHONE_STATE nothing is cached, so the lookup is retried
                            // on the next call.
                            return "";
                        }
                    }
                    String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if (deviceId != null) {
                        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    } else {
                        // A random UUID is used when there is no device ID; caching it below keeps
                        // it fixed afterwards.
                        uuid = UUID.randomUUID();
                    }
                    dUdid = uuid.toString();
                }
            } catch (UnsupportedEncodingException e) {

            }
            // If encoding fails, dUdid stays empty and nothing is stored.
            if (!TextUtils.isEmpty(dUdid)) {
                SPConfigStaticUtils.put("STR_UDID", dUdid);
            }
        }
        return TextUtils.isEmpty(dUdid) ? "" : dUdid;
    }


    public static final String getIpv6() {

        try {
            String ipv6 = fetchIpv6();
            if (ipv6 != null) {
                return ipv6;
            }
        } catch (SocketException se) {
        }
        // The loopback text "::1" is returned when no address is found or interface listing fails.
        return "::1";
    }

    private static String fetchIpv6() throws SocketException {
        List<String> addrs;
        // The first pass leaves out site-local addresses; they are allowed only if no other
        // address is found. The first address in interface order wins.
        addrs = getAvailableIpv6s(true);
        if ((addrs == null || addrs.isEmpty())) {
            addrs = getAvailableIpv6s(false);
        }

        if (addrs != null && !addrs.isEmpty()) {
            return addrs.iterator().next();
        }
        return null;
    }

    public static final List<String> getAvailableIpv6s(boolean filterSiteAddresses) throws SocketException {
        String ipChar;
        List<String> addrs = new ArrayList<String>();
        Enumeration<NetworkInterface> enIfs = NetworkInterface.getNetworkInterfaces();
        while (enIfs.hasMoreElements()) {
            NetworkInterface nIf = enIfs.nextElement();
            Enumeration<InetAddress> enInetAddrs = nIf.getInetAddresses();
            while (enInetAddrs.hasMoreElements()) {
                InetAddress addr = enInetAddrs.nextElement();
                // Loopback, link-local and every IPv4 address are skipped, so only IPv6 addresses
                // remain.
                if (addr.isLoopbackAddress() || addr.isLinkLocalAddress() ||
                        Inet4Address.class.isAssignableFrom(addr.getClass())) {
                    continue;
                }

                if (filterSiteAddresses && addr.isSiteLocalAddress()) {
                    continue;
                }

                ipChar = addr.getHostAddress();
                // A scope suffix is cut off, so "2001:db8::1%wlan0" becomes "2001:db8::1".
                int index = ipChar.indexOf('%');
                if (index > -1) {
                    ipChar = ipChar.substring(0, index);
                }
                addrs.add(ipChar);
            }
        }
        return addrs;
    }


}
