/*
 * Wraps device-control commands behind plain method calls. Most methods build an Intent with a
 * fixed action string, sometimes with extras or an explicit settings component, and broadcast it.
 * The actual work is left to receivers on the device, and no result is checked. Two app lists are
 * kept in Settings.System as semicolon-joined strings. The app whitelist is read here but changed
 * only by broadcasting the rebuilt string, while the disabled-app list is both read and written
 * here. Four network filter lists are kept as CRLF-separated text files under external storage,
 * each written by a Set method that then broadcasts a notice and read back by the matching Get
 * method.
 */
package com.fenviro.bearguard.child.api;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TecCustomApi {

	private Context mContext;
	private ContentResolver cr;
	private String TAG = "TecCustomApi";
	
	private static final String URL_URI = "content://com.android.provider.whitelist.WhitelistProvider/url";
	public static final String CUSTOM_ACTION = "mid.action.custom.addurl";
	private final String SILIENT_INSTALL = "com.roco.silientinstall";
	private final String SILIENT_UNINSTALL = "com.roco.silientuninstall";
	private static final String ACTION_POWERON = "com.action.setPowerOn";
	private static final String ACTION_POWEROFF = "com.action.setPowerOff";
	
	/**
	 * Keeps the context for sending broadcasts and starting activities, and caches its
	 * ContentResolver for the Settings.System list reads and writes.
	 */
	public TecCustomApi(Context context){
		mContext = context;
		cr=mContext.getContentResolver();
	}
	
	/**
	 * Each enable/disable pair below only broadcasts an implicit intent with its own action string
	 * and no extras. Whether anything happens depends on a receiver registered for that action,
	 * and no reply is awaited.
	 */
	public void enableCamera(){
		Intent intent = new Intent();
		intent.setAction("roco.camera.open");
		mContext.sendBroadcast(intent);
	}
	
	public void disableCamera(){
		Intent intent = new Intent();
		intent.setAction("roco.camera.close");
		mContext.sendBroadcast(intent);
	}
	
	public void disableGPS(){
		Intent intent = new Intent();
		intent.setAction("roco.gps.close");
		mContext.sendBroadcast(intent);
	}
	
	public void enableGPS(){
		Intent intent = new Intent();
		intent.setAction("roco.gps.open");
		mContext.sendBroadcast(intent);
	}
	
	public void disableRecent(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.recentkey");
		mContext.sendBroadcast(intent);
	}
	
	public void enableRecent(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.recentkey");
		mContext.sendBroadcast(intent);		
	}

	public void disableHome(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.homekey");
		mContext.sendBroadcast(intent);
	}
	
	public void enableHome(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.homekey");
		mContext.sendBroadcast(intent);		
	}
	
	public void disableBack(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.backkey");
		mContext.sendBroadcast(intent);
	}
	
	public void enableBack(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.backkey");
		mContext.sendBroadcast(intent);		
	}
	
	public void disableShortPressPower(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.shortpower");
		mContext.sendBroadcast(intent);
	}
	
	public void enableShortPressPower(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.shortpower");
		mContext.sendBroadcast(intent);		
	}
	
	public void disableLongPressPower(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.longpower");
		mContext.sendBroadcast(intent);
	}
	
	public void enableLongPressPower(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.longpower");
		mContext.sendBroadcast(intent);		
	}
	
	public void enableVolume(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.downupkey");
		mContext.sendBroadcast(intent);
	}
	
	public void disableVolume(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.downupkey");
		mContext.sendBroadcast(intent);		
	}

	/**
	 * Sends the APK path as the "file_path" extra to one explicit receiver in the settings
	 * package. The path is logged and passed through unchecked, so a null or nonexistent path
	 * reaches the receiver as is.
	 */
	public void silentInstall(final String path){
		Log.d(TAG, "silentInstall() path = " + path);
		Intent intent = new Intent();
		intent.setAction("com.bird.silentinstall");
		intent.setComponent(new ComponentName("com.android.settings","com.android.settings.AutoInstallApkReceiver"));    	
		intent.putExtra("file_path", path);
		mContext.sendBroadcast(intent);
	}
	
	public void silentUnInstall(final String pkgName){
		
		// Null or empty package names return early, so no delete request with an empty package URI
		// is started.
		if(null==pkgName || pkgName.equals("")){
			return ;
		}
		
		// Uses the standard delete action with a package: URI, plus an "isSilentUninstall" boolean
		// for whichever activity handles it.
		Intent intent = new Intent(Intent.ACTION_DELETE,Uri.fromParts("package", pkgName, null));
        Bundle data = new Bundle();
        data.putBoolean("isSilentUninstall", true);
        intent.putExtras(data);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an Activity. EXCLUDE_FROM_RECENTS keeps the handling screen out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);

	}

	public void enableAppWhiteList(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.appwhitelist");
		mContext.sendBroadcast(intent);
	}

	public void disableAppWhiteList(){
		Intent intent = new Intent();
		intent.setAction("roco.dis.appwhitelist");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Parses the semicolon-joined whitelist setting into a fresh mutable list, and a missing or
	 * empty setting gives an empty list. String.split drops trailing empty strings, so "a;b;"
	 * yields [a, b], but an empty middle item as in "a;;b" is kept as "".
	 */
	public List<String> getAppWhiteList(){

		String whiteListAppString = Settings.System.getString(cr, "roco_custom_white_app_list_string");
        Log.d(TAG, "getAppWhiteList() whiteListAppString = " + whiteListAppString);

		List<String> whiteList = new ArrayList<String>();

		if(null != whiteListAppString && whiteListAppString.length() > 0){
			String[] parts = whiteListAppString.split(";");
			for(int i=0;i<parts.length;i++){
				whiteList.add(parts[i]);
			}
		}

		return whiteList;
	}

	/**
	 * Merges the given packages into the current whitelist and broadcasts the whole rebuilt string
	 * rather than writing the setting itself. getAppWhiteList reflects the change only after a
	 * receiver stores it.
	 */
	public boolean addAppWhiteList(List<String> appList){

		if(appList == null || appList.size() < 1){
			return false;
		}

		List<String> whiteListApps = getAppWhiteList();

		for(int j=0;j<appList.size();j++){

			String appPakageName = appList.get(j);
			Log.d(TAG, "addAppWhiteList() appPakageName = " + appPakageName);
			// Entries that are null or blank after trimming are skipped, but accepted entries are
			// stored untrimmed, so " a" and "a" count as different packages.
			if(appPakageName != null && !appPakageName.trim().equals("") ){
				if(!whiteListApps.contains(appPakageName)) {
					whiteListApps.add(appPakageName);
				}
			}
		}

		// Every entry gets a trailing separator: stored "a;b" plus [b, c] gives "a;b;c;".
		Iterator<String> iter = whiteListApps.iterator();
        StringBuffer whiteListAppStr = new StringBuffer();
        while(iter.hasNext())
        {
			String item = iter.next();
			whiteListAppStr.append(item + ";");
		}

        Log.d(TAG, "addAppWhiteList() whiteListAppStr = " + whiteListAppStr.toString());

        // Returns false only when the stored list is empty and every input was skipped, in which
        // case no broadcast is sent.
        if(whiteListAppStr.length() < 1){
        	return false;
		}

        Intent intent = new Intent();
        intent.setAction("sk.action.modify_appwhitelist");
        intent.putExtra("white_app_strings", whiteListAppStr.toString());
        mContext.sendBroadcast(intent);

		return true;
	}

	/**
	 * Removes the given packages from the current whitelist and always broadcasts the result,
	 * returning true even when nothing matched.
	 */
	public boolean removeAppWhiteList(List<String> appList){

		if(appList == null || appList.size() < 1){
			return false;
		}

		List<String> whiteListApps = getAppWhiteList();

		for(int j=0;j<appList.size();j++){
			String appPakageName = appList.get(j);
			Log.d(TAG, "removeAppWhiteList() appPakageName = " + appPakageName);
			// List.remove(Object) drops only the first match, so a package stored twice keeps one
			// copy after this call.
			if(whiteListApps.contains(appPakageName)) {
				whiteListApps.remove(appPakageName);
			}
		}

		Iterator<String> iter = whiteListApps.iterator();
		StringBuffer whiteListAppStr = new StringBuffer();
		while(iter.hasNext())
		{
			String item = iter.next();
			whiteListAppStr.append(item + ";");
		}

		String newWhiteListAppStr = whiteListAppStr.toString();
		Log.d(TAG, "removeAppWhiteList() newWhiteListAppStr = " + newWhiteListAppStr);

		newWhiteListAppStr = newWhiteListAppStr.length() < 1 ? "" : newWhiteListAppStr;

		// An emptied list is still broadcast, as "", and that is sent as the full new whitelist:
		// stored "a;b" minus [a, b] sends "".
		Intent intent = new Intent();
		intent.setAction("sk.action.modify_appwhitelist");
		intent.putExtra("white_app_strings", newWhiteListAppStr);
		mContext.sendBroadcast(intent);

		return true;
	}	
	
	/**
	 * Same parsing as getAppWhiteList, but over the disabled-app setting; each element is also
	 * logged with its index.
	 */
	public List<String> getDisableApp(){

		String disableAppString = Settings.System.getString(cr, "custom_disable_app_list_string");
		Log.d(TAG, "disableAppString  : " + disableAppString);

		List<String> appList = new ArrayList<String>();
		if(null != disableAppString && disableAppString.length() > 0){
			String[] array = disableAppString.split(";");
			for(int i=0;i<array.length;i++){
				appList.add(array[i]);
				Log.d(TAG, "sourceStrArray[" + i + "]  : " + array[i]);
			}
		}
		return appList;
	}	
	
	/**
	 * Adds the given packages to the disabled-app setting and writes it directly through
	 * Settings.System, returning true whether or not anything changed.
	 */
	public boolean disableApp(List<String> appList){

		if(appList == null || appList.size() < 1){
			return false;
		}

		List<String> disableAppList = getDisableApp();

		if(disableAppList != null && disableAppList.size() > 0){
	    	for (String disableAppItem : disableAppList) {
	    		Log.d(TAG, "disableAppItem  : " + disableAppItem);
			}
		}

		// Unlike addAppWhiteList, items are not checked for null or blank here, only for an exact
		// duplicate already in the list.
		for (String item : appList) {
			Log.d(TAG, "disableItem  : " + item);
			if(!disableAppList.contains(item)){
				disableAppList.add(item);
			}
		}

    	StringBuffer newDisableAppStr = new StringBuffer();
    	for (String disableAppItem : disableAppList) {
    		Log.d(TAG, "disableAppItem  : " + disableAppItem);
    		newDisableAppStr.append(disableAppItem + ";");
		}


    	Log.d(TAG, "newDisableAppStr  : " + newDisableAppStr.toString());
    	// The final separator is cut off before storing: existing "a" plus [b] builds "a;b;" and
    	// stores "a;b".
    	if (newDisableAppStr.toString().length() > 0) {
			Settings.System.putString(cr, "custom_disable_app_list_string", newDisableAppStr.substring(0, newDisableAppStr.length()-1));
			Log.d(TAG, "newDisableAppStr  : " + newDisableAppStr.substring(0, newDisableAppStr.length()-1));
		}else{
    		Settings.System.putString(cr, "custom_disable_app_list_string", "");
		}
		return true;
	}	

	/**
	 * Removes the given packages from the disabled-app setting. When the stored list is already
	 * empty, nothing is written and the method still returns true.
	 */
	public boolean enableApp(List<String> appList){

		if(appList == null || appList.size() < 1){
			return false;
		}

		List<String> disableAppList = getDisableApp();
		if(disableAppList != null && disableAppList.size() > 0){
			for (String disableAppItem : disableAppList) {
				Log.d(TAG, "disableAppItem  : " + disableAppItem);
			}

			for (String item : appList) {
				Log.d(TAG, "enableItem  : " + item);      
				if(disableAppList.contains(item)){
					disableAppList.remove(item);
				}
			}

			StringBuffer newDisableAppStr = new StringBuffer();
			Iterator<String> disableAppListitter = disableAppList.iterator();
			while(disableAppListitter.hasNext())
			{
				String item = disableAppListitter.next();
				Log.d(TAG, "disableAppItem  : " + item);
				newDisableAppStr.append(item + ";");
			}
			Log.d(TAG, "newDisableAppStr  : " + newDisableAppStr.toString());
			// Stored "a;b" minus [a, b] leaves an empty buffer, so "" is written instead of taking
			// a substring ending at index -1.
			if (newDisableAppStr.toString().length() > 0) {
				Settings.System.putString(cr, "custom_disable_app_list_string", newDisableAppStr.substring(0, newDisableAppStr.length()-1));
				Log.d(TAG, "newDisableAppStr  : " + newDisableAppStr.substring(0, newDisableAppStr.length() - 1));
			} else {
				Settings.System.putString(cr, "custom_disable_app_list_string", "");
			}
		}
		return true;
	}

	/**
	 * Broadcasts the request, then a background thread waits 700 ms and calls the adapter directly
	 * if Bluetooth still reports STATE_OFF. The method returns before that check runs, and a state
	 * such as STATE_TURNING_ON skips the fallback.
	 */
	public void enableBluetooth(){
		Intent intent = new Intent();
		intent.setAction("roco.enable.bluetooth");
		mContext.sendBroadcast(intent);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(700);
					if(getBluethState() == BluetoothAdapter.STATE_OFF){
						BluetoothAdapter.getDefaultAdapter().enable();						
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Mirror of enableBluetooth: after 700 ms the adapter is switched off directly only if it
	 * still reports STATE_ON.
	 */
	public void disableBluetooth(){
		Intent intent = new Intent();
		intent.setAction("roco.disable.bluetooth");
		mContext.sendBroadcast(intent);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(700);
					if(getBluethState() == BluetoothAdapter.STATE_ON){
						BluetoothAdapter.getDefaultAdapter().disable();						
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}	

	/**
	 * Queries the default adapter each time, so the delayed checks see the state as it is after
	 * the wait.
	 */
	private int getBluethState(){
		return BluetoothAdapter.getDefaultAdapter().getState();
	}
	
	public  void hideNavigationBar(){
		Intent intent = new Intent();
		intent.setAction("roco.navigationBarView.close");
		mContext.sendBroadcast(intent);
	}
	
	public void showNavigationBar(){
		Intent intent = new Intent();
		intent.setAction("roco.navigationBarView.show");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Only the time of day is sent, as int extras "hour", "minute" and "second". No date is
	 * included and the values are not range-checked here.
	 */
	public void modifySystemTime(int hour,int minute,int second){
		Intent intent = new Intent();
		intent.putExtra("hour", hour);
		intent.putExtra("minute", minute);
		intent.putExtra("second", second);
		intent.setAction("roco.change.systemtime");
		mContext.sendBroadcast(intent);
	}
		
	/**
	 * Both names must be non-empty or nothing is sent; they go out as the "pName" and "cName"
	 * extras.
	 */
	public void setDefaultLauncher(String packagename,String classname){
		
		if(packagename==null || packagename.length()<1 || classname==null || classname.length()<1){
			return ;
		}
		Intent i=new Intent();
		i.setAction("sk.action.set_def_launcher");
		i.putExtra("pName", packagename);
		i.putExtra("cName", classname);
		mContext.sendBroadcast(i);
	}

	public void setDefaultBrowser(String packagename){
		
		// A null or empty package name is dropped without a broadcast.
		if(packagename==null || packagename.length()<1){
			return ;
		}
		       
		Intent i=new Intent();
		i.setAction("sk.action.set_def_browser");
		i.putExtra("pName", packagename);
		mContext.sendBroadcast(i);
	}  

	public void setDefaultIme(String imeName){
		
		// A null or empty name is dropped without a broadcast; otherwise it is sent as given in
		// the "imeName" extra.
		if(imeName==null || imeName.length()<1){
			return ;
		}
		Intent i=new Intent();
		i.setAction("sk.action.set_def_ime");
		i.putExtra("imeName", imeName);
		mContext.sendBroadcast(i);
	}   
	

	/**
	 * Targets one explicit receiver in the settings package, so the broadcast reaches only that
	 * component.
	 */
	public void masterClear(){
		 Intent intent=new Intent();
	 	 intent.setAction("com.sk.masterclear");
	 	 intent.setComponent(new ComponentName("com.android.settings","com.android.settings.MasterClearReceiver"));    	
	 	 mContext.sendBroadcast(intent);
	}
	
	
	public void disableADB(){
		Intent intent=new Intent();
	 	intent.setAction("sk.action.dis_adb");
	 	mContext.sendBroadcast(intent);
	}
	
	public void enableADB(){
		Intent intent=new Intent();
	 	intent.setAction("sk.action.enable_adb");
	 	mContext.sendBroadcast(intent);
	}

	 
	/**
	 * Like the pairs above, this and the following methods only broadcast their action string with
	 * no extras.
	 */
	public void enableNetwork(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.ENABLE_NETWORK");
		 mContext.sendBroadcast(intent);
	}
	

	public void disableNetwork(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.DISABLE_NETWORK");
		 mContext.sendBroadcast(intent);
	}
	

	public void enableDial(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.ENABLE_DIAL");
		 mContext.sendBroadcast(intent);
	}
	

	public void disableDial(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.DISABLE_DIAL");
		 mContext.sendBroadcast(intent);
	}
	
	public void enableSms(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.ENABLE_SMS");
		 mContext.sendBroadcast(intent);
	}
	

	public void disableSms(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.DISABLE_SMS");
		 mContext.sendBroadcast(intent);
	}
	

	public void ClearLockscreenPwd(){
		 Intent intent=new Intent();
		 intent.setAction("android.intent.action.CLEAR_LOCKPASSWORD");
		 mContext.sendBroadcast(intent);
	}

	/**
	 * Builds a path under the shared external storage root, in Android/data/com.android.settings,
	 * where all four network filter files are kept. The directory itself is not created here, so
	 * createNewFile throws an IOException if it is missing.
	 */
	private String getExternalStoragePath(String fileName){
		   return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.android.settings/" + fileName;
	}
    
    public void SetAppBlackListForNetwork(String value){
    	// Converts literal backslash-r-backslash-n text into real CRLF line breaks, so "a\r\nb"
    	// typed as six characters becomes two lines. A null value throws here, before the try
    	// block.
    	String tempString = value.replace("\\r\\n", "\r\n");
		try {
			String path=getExternalStoragePath("AppNetBlackFilter.txt");
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileReader fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			// FileWriter without the append flag truncates the file when it opens, so the old list
			// does not survive this call.
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			String line = bufferedReader.readLine();
			while (line != null) {
				bw.newLine();
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.write(tempString);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The notice carries no data; the list itself is only in the file written above.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.ADD_APPNETBLACK");
		mContext.sendBroadcast(intent);
    }
    
    /**
     * Same steps as SetAppBlackListForNetwork, on AppNetWhiteFilter.txt with its own notice
     * action.
     */
    public void SetAppWhiteListForNetwork(String value){
    	String tempString = value.replace("\\r\\n", "\r\n");
		try {
			String path=getExternalStoragePath("AppNetWhiteFilter.txt");
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileReader fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			String line = bufferedReader.readLine();
			while (line != null) {
				bw.newLine();
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.write(tempString);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		Intent intent = new Intent();
		intent.setAction("android.intent.action.ADD_APPNETWHITE");
		mContext.sendBroadcast(intent);
    }	

    
    /**
     * Same steps as SetAppBlackListForNetwork, on AppWebBlackFilter.txt with its own notice
     * action.
     */
    public void SetWebBlackListForNetwork(String value){
    	String tempString = value.replace("\\r\\n", "\r\n");
		try {
			String path=getExternalStoragePath("AppWebBlackFilter.txt");
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileReader fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			String line = bufferedReader.readLine();
			while (line != null) {
				bw.newLine();
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.write(tempString);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
        Intent intent = new Intent();
        intent.setAction("android.intent.action.ADD_WEBBLACK");
        mContext.sendBroadcast(intent);
    }   

    
    /**
     * Same steps as SetAppBlackListForNetwork, on AppWebWhiteFilter.txt with its own notice
     * action.
     */
    public void SetWebWhiteListForNetwork(String value){
    	String tempString = value.replace("\\r\\n", "\r\n");
		try {
			String path=getExternalStoragePath("AppWebWhiteFilter.txt");
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileReader fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			String line = bufferedReader.readLine();
			while (line != null) {
				bw.newLine();
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.write(tempString);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
        Intent intent = new Intent();
        intent.setAction("android.intent.action.ADD_WEBWHITE");
        mContext.sendBroadcast(intent);
    }   

    
    /**
     * Returns the file's lines joined by CRLF with no trailing separator, so lines a and b give
     * "a\r\nb". A missing file is created and yields "". On an I/O error, the lines read so far
     * are returned.
     */
    public String GetAppBlackListForNetwork(){
		FileReader fr = null;
		File file = null;
		String data = null;
		String value = "";
		try {
			String path=getExternalStoragePath("AppNetBlackFilter.txt");
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			// This writer opens in append mode, so it leaves the contents about to be read
			// unchanged.
			FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
			BufferedWriter bw = new BufferedWriter(fw);
			data = bufferedReader.readLine();
			int i = 0;
			while (data != null) {
				if (i > 0) {
					value += "\r\n";
				}
				i++;
				value += data;
				data = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
    }

    /**
     * Same as GetAppBlackListForNetwork, reading AppNetWhiteFilter.txt.
     */
    public String GetAppWhiteListForNetwork(){
		FileReader fr = null;
		File file = null;
		String data = null;
		String value = "";
		try {
			String path=getExternalStoragePath("AppNetWhiteFilter.txt");
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
			BufferedWriter bw = new BufferedWriter(fw);
			data = bufferedReader.readLine();
			int i = 0;
			while (data != null) {
				if (i > 0) {
					value += "\r\n";
				}
				i++;
				value += data;
				data = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
    }


      /**
       * Same as GetAppBlackListForNetwork, reading AppWebBlackFilter.txt.
       */
      public String GetWebBlackListForNetwork(){
		FileReader fr = null;
		File file = null;
		String data = null;
		String value = "";
		try {
			String path=getExternalStoragePath("AppWebBlackFilter.txt");
			file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fr = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fr);
			FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
			BufferedWriter bw = new BufferedWriter(fw);
			data = bufferedReader.readLine();
			int i = 0;
			while (data != null) {
				if (i > 0) {
					value += "\r\n";
				}
				i++;
				value += data;
				data = bufferedReader.readLine();
			}
			bufferedReader.close();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
    }


    /**
     * Same as GetAppBlackListForNetwork, reading AppWebWhiteFilter.txt.
     */
    public String GetWebWhiteListForNetwork(){
		  FileReader fr = null;
		  File file = null;
		  String data = null;
		  String value = "";
		  try {
				String path=getExternalStoragePath("AppWebWhiteFilter.txt");
				file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				fr = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fr);
				FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
				BufferedWriter bw = new BufferedWriter(fw);
				data = bufferedReader.readLine();
				int i = 0;
				while (data != null) {
					if (i > 0) {
						value += "\r\n";
					}
					i++;
					value += data;
					data = bufferedReader.readLine();
				}
				bufferedReader.close();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return value;
    }
}
