/*
 * Runs HttpUtil requests off the main thread with AsyncTask and passes each result string to an
 * IHandleBack. The singleton starts one task per call and stores it in currentTask so that
 * killTask() can cancel it. Each task's doInBackground picks the HttpUtil method, and
 * onPostExecute delivers the result on the main thread. Only the latest task is tracked, so
 * starting another overwrites the reference and the earlier task can no longer be cancelled
 * through killTask().
 */
package cn.com.ixnonia.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.util.Map;

public class RequestTask {

    /**
     * Most recently started task; null before any start and after killTask().
     */
    public AsyncTask currentTask;

    private static RequestTask instance;

    private RequestTask(){}

    public static RequestTask getInstance(){
        if(instance == null){
            instance = new RequestTask();
        }
        return instance;
    }

    /**
     * Cancels the tracked task with interruption and clears the reference. Returns true also when
     * there was nothing to cancel, and false only if cancel throws. A cancelled AsyncTask skips
     * onPostExecute, so its callback is not called.
     */
    public final boolean killTask(){
        boolean isSuccess = true;
        try{
            if(currentTask != null ){
                currentTask.cancel(true);
                currentTask = null;
            }
        }catch(Exception e){
            isSuccess = false;
            e.printStackTrace();
        }
        return isSuccess;
    }



    /**
     * 基本请求方式
     */

    public final void GetBase(Context context,String url,Map<String, String> map,IHandleBack iHandleBack){
        // The callback gets whatever executeGet returns: the body, "", the timeout JSON or null.
        TaskBase task = new TaskBase(context,url, map, iHandleBack);
        currentTask = task.execute();
    }
    
    /**
     * A null bitmap map sends a plain form POST; a non-null one, even if empty, goes through the
     * multipart upload.
     */
    public final void PostBase(Context context,String url,Map<String, String> map,IHandleBack iHandleBack,Map<String, Bitmap> bitmap){
        PostTaskBase taskPost = new PostTaskBase(context,url, map, bitmap, iHandleBack);
        currentTask = taskPost.execute();
    }
    
    
    
    /**
     * Like PostBase, but with files, which go to uploadFile when the map is non-null.
     */
    public final void PostFileBase(Context context,String url,Map<String, String> map,IHandleBack iHandleBack,Map<String, File> files){
        PostFileTaskBase taskPost = new PostFileTaskBase(context,url, map, files, iHandleBack);
        currentTask = taskPost.execute();
    }
    /**
     * @描述:带有Context的task
     */
    class TaskBase extends AsyncTask<String, String, String> {

        private Context context;
        private String url;
        private Map<String, String> map;
        private IHandleBack back;
        public TaskBase(Context context,String url,Map<String, String> map,IHandleBack iHandleBack) {
            this.context = context;
            this.url = url;
            this.map = map;
            this.back = iHandleBack;
        }
        @Override
        protected String doInBackground(String... params) {
        	String iHandleBackStr = null;
        	// A null url skips the request and delivers null to the callback.
        	if(url==null){
        		iHandleBackStr=null;
        	}else{
        	 iHandleBackStr = HttpUtil.getHttpInstance().executeGet(url, map);
        	}
            return iHandleBackStr;
        }

        @Override
        protected void onPostExecute(String responseJSONStr) {
            super.onPostExecute(responseJSONStr);
            // Runs on the main thread, so the callback may update the UI; back must be non-null,
            // or this throws.
            back.iHandleBack(responseJSONStr);
        }

    }

    
    
    class PostTaskBase extends AsyncTask<String, String, String> {

        private Context context;
        private String url;
        private Map<String, String> map;
        private Map<String, Bitmap> bitmap = null;
        private IHandleBack back;
        public PostTaskBase(Context context,String url,Map<String, String> map,Map<String, Bitmap> bitmap,IHandleBack iHandleBack) {
            this.context = context;
            this.url = url;
            this.map = map;
            this.bitmap = bitmap;
            this.back = iHandleBack;
        }
        @Override
        protected String doInBackground(String... params) {
        	String iHandleBackStr = null;
        	if(url==null){
        		iHandleBackStr=null;
        	}else{
        		// The choice depends only on whether a map was given, not on its size.
        		if(bitmap==null){
        			iHandleBackStr = HttpUtil.getHttpInstance().executePost(url, map);
        		}else{
        	    	 iHandleBackStr = HttpUtil.getHttpInstance().upload(url, map, bitmap);
        		}
        	
        	}
            return iHandleBackStr;
        }

        @Override
        protected void onPostExecute(String responseJSONStr) {
            super.onPostExecute(responseJSONStr);
            back.iHandleBack(responseJSONStr);
        }

    }

    
    
    
    class PostFileTaskBase extends AsyncTask<String, String, String> {

        private Context context;
        private String url;
        private Map<String, String> map;
        private Map<String, File> files = null;
        private IHandleBack back;
        public PostFileTaskBase(Context context,String url,Map<String, String> map,Map<String, File> files,IHandleBack iHandleBack) {
            this.context = context;
            this.url = url;
            this.map = map;
            this.files = files;
            this.back = iHandleBack;
        }
        @Override
        protected String doInBackground(String... params) {
        	String iHandleBackStr = null;
        	if(url==null){
        		iHandleBackStr=null;
        	}else{
        		// A null files map falls back to a plain form POST.
        		if(files==null){
        			iHandleBackStr = HttpUtil.getHttpInstance().executePost(url, map);
        		}else{
        	    	 iHandleBackStr = HttpUtil.getHttpInstance().uploadFile(url, map, files);
        		}
        	
        	}
            return iHandleBackStr;
        }

        @Override
        protected void onPostExecute(String responseJSONStr) {
            super.onPostExecute(responseJSONStr);
            back.iHandleBack(responseJSONStr);
        }

    }

}
