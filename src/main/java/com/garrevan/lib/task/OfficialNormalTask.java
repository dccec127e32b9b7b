/*
 * Loads an OfficialNormalInfo for the id in the first parameter and posts it, null included, with
 * message 9010 on the main thread.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;

import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.domain.OfficialNormalInfo;
import com.garrevan.lib.util.Global;

public class OfficialNormalTask extends AsyncTask<String, Void, OfficialNormalInfo>
{
    
    
    @Override
    protected com.garrevan.lib.domain.OfficialNormalInfo doInBackground(
        String... params)
    {
        return ActionControl.getOfficialByMsgId(params[0]);
    }
    
    @Override
    protected void onPostExecute(OfficialNormalInfo info)
    {
        Global.instance().sendMsg(9010, info);
    }
    
}
