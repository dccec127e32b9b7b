/*
 * Holds a menu's id, name, step count and raw JSON; getNotice reparses that JSON on each call to
 * pick the startNotice text of one entry in acts.steps, chosen from the reported step and status.
 */
package com.garrevan.lib.domain;

import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中控菜单类
 * 
 */
public class Menu
{
    private String id;

    private String menuJson;

    private String name;

    private int totalStep = 0;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getMenuJson()
    {
        return menuJson;
    }

    public void setMenuJson(String menuJson)
    {
        this.menuJson = menuJson;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getTotalStep()
    {
        return totalStep;
    }

    public void setTotalStep(int totalStep)
    {
        this.totalStep = totalStep;
    }

    public String getNotice(String step, String status)
    {
        if (Util.isNumeric(step))
        {
            int index;
            // The index is step minus 2, except on the last step with status "4", which uses step
            // minus 1. For example, with totalStep 3, step "3" with status "4" gives index 2, step
            // "3" with another status gives 1, and step "1" gives -1 and so "".
            if (totalStep == Integer.parseInt(step) && "4".equals(status))
            {
                index = Integer.parseInt(step) - 1;
            }
            else
            {
                index = Integer.parseInt(step) - 2;
            }
            if (menuJson != null)
            {
                try
                {
                    JSONArray array = new JSONObject(menuJson).getJSONObject("acts").getJSONArray("steps");
                    if (index < array.length() && index >= 0)
                    {
                        return array.getJSONObject(index).optString("startNotice");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Also reached for a non-numeric step, a null menuJson, bad JSON or an index out of range;
        // a step entry without startNotice yields "" from optString as well.
        return "";
    }
}
