/*
 * Sends a subscribe request with the first parameter in the background. On success 1, the main
 * thread records that value on the current user and sends message 9025. Failures send 9034 with
 * the mapped error-code text or the server message. A null result sends 9034 with the
 * server-unreachable string.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;

import com.garrevan.lib.R;
import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.domain.MTalkResult;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

public class OfficialSubcribeTask extends AsyncTask<String, Void, MTalkResult>
{
    private String suscribe = null;
	@Override
	protected MTalkResult doInBackground(String... params)
	{
	    MTalkResult res = null;
	    
	    try
        {
            // Kept so onPostExecute can copy the value to the user, but only after the server
            // confirms success.
            suscribe = params[0];
	        res = ActionControl.officialSubcribe(params[0]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	    return res;
	}
	
	@Override
	protected void onPostExecute(MTalkResult result)
	{
	    if (result != null)
        {
            if (result.getSuccess() == 1)        
            {
                Global.instance().getUser().setSubscribe(suscribe);
                Global.instance().sendMsg(9025);
            }
            else
            {
                if (result.getErrorcode() != null)
                {
                    Global.instance().sendMsg(9034, Errors.instance().getError(result.getErrorcode()));
                }
                else if (result.getMsg() != null)
                {
                    Global.instance().sendMsg(9034, result.getMsg());
                }
                
            }
        }
        else
        {
            Global.instance().sendMsg(9034, Util
                    .getString(R.string.tip_server_unconnect));
        }
	}
	
}
