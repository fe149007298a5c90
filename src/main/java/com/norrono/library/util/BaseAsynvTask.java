/*
 * Runs one HTTP call against the API off the main thread and reports the outcome to a Handler.
 * doInBackground signs the parameter map, picks the endpoint and method, and returns the response
 * object, or null on any exception. onPostExecute then turns that result into a Message whose what
 * is HttpValue.SUCCESS or HttpValue.FAIL. The caller's map is changed in place.
 */
package com.norrono.library.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.norrono.library.ExitApplication;

import java.util.Map;

import org.json.JSONObject;

public class BaseAsynvTask extends AsyncTask<String, Integer, Object> {
    /**
     * Default endpoint. It is replaced by the share statistics URL for the share API and extended
     * with a query string for GET; since an AsyncTask instance executes only once, it is extended
     * at most once.
     */
    private String mUrl = HttpValue.APP_URL;
    private Handler mHandler;
    private Map<String, String> mMap;
    private Context mContext;


    public BaseAsynvTask(Handler mHandler, Map<String, String> mMap) {
        this.mHandler = mHandler;
        this.mMap = mMap;

    }

    @Override
    protected Object doInBackground(String... strings) {
        try {
            if (mMap != null) {
                // The app key and version are added before the crc is computed, so the checksum
                // covers them as well.
                mMap.put("appkey", "YOUR_APP_KEY");
                mMap.put("ver", "1.0");
                mMap.put("crc", HttpTool.getCrc(mMap));
            }
            mContext = ExitApplication.getInstance().currentActivity();
            // Requests whose api parameter matches SHARE_LAIZHUAN, ignoring case, go to the share
            // statistics URL instead of APP_URL.
            if (mMap != null && Util.getString(mMap.get("api")).equalsIgnoreCase(Constant.SHARE_LAIZHUAN)) {
                mUrl = Constant.SHARE_STATISCS_URL;
            }
            // The first execute argument chooses the method: "get" in any case sends the map as a
            // query string, and anything else, including no argument, posts the map.
            if (strings != null && strings.length > 0 && strings[0].equalsIgnoreCase("get")) {
                mUrl = mUrl + "?" + HttpTool.getMapAppendUrl(mMap);
                return HttpTool.getRequest(mContext, mUrl);
            } else {
                return HttpTool.postRequest(mContext, mUrl, mMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a step above threw; onPostExecute turns this null into a FAIL message.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        Message msg = Message.obtain();
        if (mHandler != null) {
            if(o != null) {
                msg.obj = o;
                msg.what = HttpValue.SUCCESS;
                mHandler.sendMessage(msg);
            }else{
                msg.what = HttpValue.FAIL;
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
        }
    }

    private boolean isSuccess(Object json) {
        boolean b = false;
        try {
            JSONObject jsonObject = new JSONObject(json.toString());
            if (jsonObject.has("err")) {
                int err = jsonObject.getInt("err");
                if (err == 0) {
                    b = true;
                }
            }
        }catch (Exception e){

        }
        return b;
    }

}
