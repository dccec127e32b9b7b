/*
 * Queries the server version for the id in the first parameter and posts the ModuleUpdateMessage,
 * null included, with message 9024 on the main thread.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;

import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.message.ModuleUpdateMessage;
import com.garrevan.lib.util.Global;

/**
 * <服务器版本查询>
 *
 */
public class GetDeviceVersionTask extends AsyncTask<String, Void, ModuleUpdateMessage>
{
    @Override
    protected ModuleUpdateMessage doInBackground(String... params)
    {
        return ActionControl.getDeviceVersionByMsgDid(params[0]);
    }
    
    @Override
    protected void onPostExecute(ModuleUpdateMessage result)
    {
        Global.instance().sendMsg(9024, result);
    }
}
