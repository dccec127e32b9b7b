/*
 * Static slot for the application Context, set by BleConfigFacade's constructor.
 */
package com.ralvitra.bleconfig;

import android.content.Context;

public class AppContextHolder
  {
    public static Context appContext;
  }
