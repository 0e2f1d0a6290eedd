/*
 * Picks a storage folder for the app and records its path in static fields that other code reads
 * through the getters. CreatePath() uses a "familyapp" folder on external storage when that
 * storage is mounted, creating it if needed. Otherwise it looks for a "familyapp" folder under the
 * data directory. Both paths stay null until CreatePath() sets them.
 */
package cn.com.ixnonia.main.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class SdCardTool {

    /**
     * 默认存储位置
     */
    private static  String HomePath = null;

    /**
     *SD卡存储位置
     */
    private static  String SDHomePath = null;

    public static void CreatePath(){

        String state = Environment.getExternalStorageState();
        try {
            // Only MEDIA_MOUNTED counts as usable; read-only and all other states take the
            // internal path.
            if(state.equals(Environment.MEDIA_MOUNTED)){
        	//有SD卡
            Log.v("--SdCardTool--", "SD\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        	File sdCardDir = Environment.getExternalStorageDirectory(); 
        	setSDHomePath(sdCardDir+File.separator+"familyapp");

        	File fileSDHome = new File(getSDHomePath());
        	if(!fileSDHome.exists()){
        	    fileSDHome.mkdirs();
        	}
            }else{
        	//没有SD卡插入或者无法使用
        	Log.v("--SdCardTool--", "SD\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        	File fileHome = new File(Environment.getDataDirectory()+File.separator+"data"+File.separator+"familyapp");
        	// The internal path is recorded only if the folder already exists; otherwise HomePath
        	// stays null.
        	if(fileHome.exists()){
        	    setHomePath(fileHome+"");
        	    File homeDir = new File(getHomePath());
        	    if(!homeDir.exists()){
        		homeDir.mkdirs();
        	    }
        	}
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, and paths already set stay in place.
            Log.e("SdCardTool CreatePath Exception", e.getMessage());
            e.printStackTrace();
        }
    }

    public static String getSDHomePath(){
        return SDHomePath;
    }
    public static void setSDHomePath(String path){
        SDHomePath=path;
    }

    public static String getHomePath(){
        return HomePath;
    }
    public static void setHomePath(String path){
        HomePath=path;
    }
}
