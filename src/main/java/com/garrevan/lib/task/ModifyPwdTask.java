/*
 * Changes the password in the background by passing the first two parameters, in order, to
 * editPassword, then hands the result (null after any exception) to Util.dealMtalkResult with 1017
 * and 1018 as its message codes.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;

import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.domain.MTalkResult;
import com.garrevan.lib.util.Util;

/**
 * <修改密码>
 *
 */
public class ModifyPwdTask extends AsyncTask<String, Void, MTalkResult>
{
    @Override
    protected MTalkResult doInBackground(String... params)
    {
        MTalkResult res = null;
        
        try
        {
            res = ActionControl.editPassword(params[0], params[1]);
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
        Util.dealMtalkResult(result, 1017, 1018);
    }
}
