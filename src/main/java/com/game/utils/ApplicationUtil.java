/*
 * Provides device, app-info and local-notification helpers to the game. init stores the activity
 * and application context in static fields, then derives the device id, version name and label,
 * which the static getters return; every static helper reads these fields, so init must run first.
 * createChannel sets notificationManager, which sendNotification reads. sendNotification schedules
 * an exact AlarmManager broadcast to AlarmReceiver and records its id in SharedPreferences for
 * cancelAllPendingNotification. When notifications are off it requests permission and queues the
 * call in cacheNotifyList until onRequestPermissionsResult replays it.
 */
package com.game.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cocos.game.BuildConfig;
import com.cocos.lib.GlobalObject;
import com.game.receiver.AlarmReceiver;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class ApplicationUtil implements SDKInterface{
    protected static Activity app;
    protected static Context context;
    protected static String deviceID;
    protected static String appVersion;
    /**
     * Request code passed with the notification permission request and matched in
     * onRequestPermissionsResult to recognise its answer.
     */
    protected static int REQ_NOTIFICATIONS = 100;
    protected static String TAG = "ApplicationUtil";
    private static String appName="";
    /**
     * Null until createChannel runs; on Android 7.0 and later sendNotification calls it, so a
     * channel must be created first.
     */
    private static NotificationManager notificationManager;
    /**
     * Holds sends made while a permission request is pending; on a grant they are replayed in
     * order, and on any answer the list is cleared.
     */
    private static ArrayList<NotificationData> cacheNotifyList = new ArrayList<NotificationData>();

    /**
     * Constant reported by getCoreVersion; nothing here changes it.
     */
    private static int _coreVer = 1;
    /**
     * True from the moment the permission request is made until onRequestPermissionsResult
     * receives its answer.
     */
    protected static Boolean bReqPermission = false;
    public static int getCoreVersion(){
        return _coreVer;
    }

    /**
     * Returns the app label, or "" when the package lookup fails.
     */
    protected static String getName(){
        String name = "";
        try{
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            name = (String) packageManager.getApplicationLabel(applicationInfo);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return name;
    }
    /**
     * A lookup failure is rethrown unchecked, so it would abort init.
     */
    protected static String getApplicationVersion() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * May return null, which getDeviceIdentifier treats as absent.
     */
    protected static String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a 15-digit string from the last digit of each field's length. For example, MODEL
     * "Pixel 7" (length 7) gives 7, and the ABI list rendered as "[arm64-v8a, armeabi-v7a]"
     * (length 24) gives 4. Devices whose fields have matching lengths produce the same string.
     */
    protected static String getPseudoID() {
        return "" +
                (Build.BOARD.length() % 10) +
                (Arrays.deepToString(Build.SUPPORTED_ABIS).length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.BOOTLOADER.length() % 10) +
                (Build.HARDWARE.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
    }

    /**
     * Appending the package name gives the same device a different identifier in each app.
     */
    protected static String getDeviceIdentifier() {
        String deviceIdentifier = null;
        String androidID = getAndroidID();
        // A null ANDROID_ID or this one fixed value selects the build-based pseudo id instead.
        if (androidID != null && !androidID.equals("9774d56d682e549c")) {
            deviceIdentifier = androidID + getPackage();
        }
        else{
            deviceIdentifier = getPseudoID() + getPackage();
        }
        return deviceIdentifier;
    }

    /**
     * Returns 32 lowercase hex characters, or null if MD5 is unavailable; the string is encoded
     * with the platform default charset, UTF-8 on Android.
     */
    protected static String getMD5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xff maps negative bytes to 0..255, so -1 becomes "ff"; single
                // digits are left-padded, so 0x0a becomes "0a".
                String hex = Integer.toHexString(0xff & aByte);
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceId(){
        return deviceID;
    }

    public static String getAppVersion(){
        return appVersion;
    }

    /**
     * context must be assigned before getDeviceIdentifier runs, since getAndroidID and getPackage
     * both read it.
     */
    @Override
    public void init(Activity _act) {
        app = _act;
        context = _act.getApplicationContext();
        deviceID = getMD5(getDeviceIdentifier());
        appVersion = getApplicationVersion();
        appName = getName();
        Log.i(TAG, deviceID);
        Log.i(TAG, appVersion);
        Log.i(TAG, appName);
    }

    /**
     * Returns the channel value fixed in BuildConfig at build time.
     */
    public static String getChanel(){
        Log.i(TAG,"getChanel=="+BuildConfig.CHANEL);
        return BuildConfig.CHANEL;
    }

    public static boolean getObfuscation(){
        boolean res = BuildConfig.OBFUSCATION;
        Log.i(TAG,"getObfuscation=="+res);
        return res;
    }

    /**
     * Must run before sendNotification because it sets notificationManager. Below Android 8.0 only
     * the manager is fetched and no channel is made. Calling it again with an existing id updates
     * that channel's name and description.
     */
    public static void createChannel(String _id,String _name,String _desc,int _importance){
        Log.i(TAG,"createChannel:"+_id+":"+_id+":"+_desc+":"+_importance);
        notificationManager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(_id, _name,_importance);

            // _desc must be non-null. An empty description is left unset.
            if(!_desc.isEmpty()){
                channel.setDescription(_desc);
            }

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * _time is an absolute wall-clock time in milliseconds held as a string; for example,
     * System.currentTimeMillis() + 3600000 fires one hour later. A non-numeric value throws
     * NumberFormatException from Long.parseLong.
     */
    @SuppressLint("ScheduleExactAlarm")
    public static void sendNotification(String title,String content,String _time, String _channelId,int _notifyId){
        // While a permission request is pending, every send is queued without scheduling anything.
        if(bReqPermission){
            NotificationData dt = new NotificationData(title,content,_time,_channelId,_notifyId);
            addNotify2Array(dt);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // When the user has notifications turned off, the permission is requested once, and
            // this call and later ones are queued until the answer arrives.
            if(!notificationManager.areNotificationsEnabled()){
                ActivityCompat.requestPermissions(app, new String[]{Manifest.permission.POST_NOTIFICATIONS},REQ_NOTIFICATIONS);
                bReqPermission = true;
                NotificationData dt = new NotificationData(title,content,_time,_channelId,_notifyId);
                addNotify2Array(dt);
                Log.i(TAG, "sendNotification no permission");
                return;
            }
        }
        Log.i(TAG, "sendNotification:"+title+":"+content+":"+_time+":"+_channelId+":"+_notifyId);
        AlarmManager alarmManager = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(app, AlarmReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("channelId", _channelId);
        intent.putExtra("notifyId", _notifyId);
        // The request code is the notifyId, so each id has its own PendingIntent. Setting the same
        // id again reschedules that alarm with the new extras instead of adding a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(app, _notifyId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = Long.parseLong(_time);
        // RTC_WAKEUP wakes the device at the given wall-clock time, and AllowWhileIdle lets the
        // alarm fire in Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pIntent);
        // The id is appended even if it is already stored; for example, scheduling 5, 7 and then 5
        // again stores "5,7,5".
        saveNotifyId(_notifyId);
    }

    private static void addNotify2Array(NotificationData data){
        cacheNotifyList.add(data);
    }

    /**
     * Cancels every alarm whose id saveNotifyId recorded, then empties the stored list.
     */
    public static void cancelAllPendingNotification() {
        SharedPreferences prefs = app.getSharedPreferences("App", Context.MODE_PRIVATE);
        String notifyIds = prefs.getString("notifyIDs", "");
        String[] ids = notifyIds.split(",");
        // Splitting "" yields one empty element, so the isEmpty check keeps parseInt from
        // receiving "".
        if(!notifyIds.isEmpty() && ids.length > 0){
            for(int i = 0; i < ids.length; i++){
                cancelPendingNotification(Integer.parseInt(ids[i]));
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notifyIDs", "");
        editor.apply();
        return;
    }

    /**
     * Ids are kept comma-joined under "notifyIDs" in the private "App" preferences; apply writes
     * them asynchronously.
     */
    private static void saveNotifyId(int id){
        SharedPreferences prefs = app.getSharedPreferences("App", Context.MODE_PRIVATE);
        String notifyIds = prefs.getString("notifyIDs", "");
        String idsString = "";
        if(notifyIds.isEmpty()){
            idsString = String.valueOf(id);
        }else{
            idsString = notifyIds+","+id;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notifyIDs", idsString);
        editor.apply();
        return;
    }

    private static void cancelPendingNotification(int _id){
        Intent intent = new Intent(app, AlarmReceiver.class);
        // Intent matching ignores extras, so an intent with the same component and request code
        // finds the alarm that sendNotification set for this id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, _id, intent, PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Log.i(TAG, "cancelPendingNotification:"+_id);
        }
    }

    /**
     * Only the exact string "V" selects portrait; any other value, including "v", selects
     * landscape. Both modes follow the sensor, so the screen can flip within the chosen
     * orientation.
     */
    public static void setOrientation(String _ort){
        if(_ort.equals("V")){
            GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }else{
            GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Reads context, so it needs init to have run.
     */
    public static String getPackage(){
        return context.getPackageName();
    }
    public static String getAppName() {
        Log.i(TAG, "getAppName:"+appName);
        return appName;
    }

    /**
     * Reads the BUGLY_APPID meta-data entry from the manifest. If the package lookup fails, or the
     * value is not a string so the cast throws, the exception is caught and "" is returned.
     */
    public static String getBuglyID(){
        String buglyId = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                buglyId = (String) appInfo.metaData.get("BUGLY_APPID");
            }
        } catch (Exception e) {
        }
        return buglyId.toString();
    }

    /**
     * Returns the text of the first item on the primary clip, or "" when there is no clip, the
     * clip has no items, the item holds no text, or access throws.
     */
    public static String getClipboardText() {
        String text = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null || !clipboard.hasPrimaryClip()) {
                return "";
            }
            ClipData clip = clipboard.getPrimaryClip();
            if(clip == null || clip.getItemCount() <= 0){
                return "";
            }
            CharSequence sequence = clip.getItemAt(0).getText();
            if (sequence != null) {
                text = sequence.toString();
            }
        } catch (SecurityException e) {
            Log.e("getClipboardText:","error 2: " + e.getMessage());
        } catch (Exception e) {
            Log.e("getClipboardText:","error: " + e.getMessage());
        }
        Log.i("getClipboardText:","" + text);
        return text;
    }

    /**
     * Returns false when nothing exists at sPath; otherwise it dispatches on whether the path is a
     * file or a directory.
     */
    public static boolean DeleteFolder(String sPath)
    {
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) {  // 不存在返回 false
            return false;
        }
        else {
            // 判断是否为文件
            if (file.isFile()) {  // 为文件时调用删除文件方法
                return deleteFile(sPath);
            }
            else {  // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /**
     * Returns false for a directory or a missing path, and otherwise returns the result of
     * File.delete.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes depth-first and stops at the first failure, leaving the remaining entries and this
     * directory in place. A trailing separator is added first, so "/data/x" becomes "/data/x/".
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前空目录
        return dirFile.delete();
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and throws when called on the main thread;
     * that failure, like any other, is caught and returns "".
     */
    public static String getGPS_ADID() {
        String gps_adid = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            gps_adid = adInfo.getId();
        } catch (Exception e) {
            Log.i(TAG, "getGPS_ADID error");
        }
        return gps_adid;
    }

    /**
     * This and the other lifecycle overrides, except onRequestPermissionsResult, only forward this
     * instance and their arguments to SDKLifecycleDispatcher.
     */
    @Override
    public void onResume() {
        SDKLifecycleDispatcher.onResume(this);
    }

    @Override
    public void onPause() {
        SDKLifecycleDispatcher.onPause(this);
    }

    @Override
    public void onDestroy() {
        SDKLifecycleDispatcher.onDestroy(this);
    }

    @Override
    public void onStart() {
        SDKLifecycleDispatcher.onStart(this);
    }

    @Override
    public void onStop() {
        SDKLifecycleDispatcher.onStop(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SDKLifecycleDispatcher.onSaveInstanceState(this,outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKLifecycleDispatcher.onRestoreInstanceState(this,savedInstanceState);
    }

    @Override
    public void onRestart() {
        SDKLifecycleDispatcher.onRestart(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLifecycleDispatcher.onActivityResult(this,requestCode,resultCode,data);
    }

    /**
     * Unlike the other callbacks, this one is not forwarded to SDKLifecycleDispatcher, and only
     * REQ_NOTIFICATIONS is handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_NOTIFICATIONS) {
            // The flag must be cleared before the replay; otherwise sendNotification would queue
            // the cached entries again instead of scheduling them.
            bReqPermission = false;
            // Only the first result is checked. On a denial or an empty result, the cached sends
            // are discarded without being scheduled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(cacheNotifyList.isEmpty() == false){
                    for(int i=0;i<cacheNotifyList.size();i++){
                        NotificationData dt = cacheNotifyList.get(i);
                        sendNotification(dt.getTitle(),dt.getContent(),
                                dt.getTime(),dt.getChannelId(),dt.getNotifyId());
                    }
                }
            }
            // The answered request's notifications are not replayed by a later one.
            cacheNotifyList.clear();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLifecycleDispatcher.onNewIntent(this,intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKLifecycleDispatcher.onConfigurationChanged(this,newConfig);
    }

    @Override
    public void onLowMemory() {
        SDKLifecycleDispatcher.onLowMemory(this);
    }

    @Override
    public void onBackPressed() {
        SDKLifecycleDispatcher.onBackPressed(this);
    }
}
