/*
 * Combines an optional device part and an optional module part into single answers. Each getter
 * prefers the device part and falls back to the module part, but the test that triggers the
 * fallback differs from getter to getter. getVersion joins both current versions with "_" when
 * both are non-empty.
 */
package com.garrevan.base.domain;

import android.text.TextUtils;

public class DeviceVersion {
	private DevVer deviceVer;
	private ModVer moduleVer;
	
	

	public DevVer getDeviceVer() {
		return deviceVer;
	}

	public void setDeviceVer(DevVer deviceVer) {
		this.deviceVer = deviceVer;
	}

	public ModVer getModuleVer() {
		return moduleVer;
	}

	public void setModuleVer(ModVer moduleVer) {
		this.moduleVer = moduleVer;
	}

	/**
	 * Returns "" only when both parts exist with empty versions or when neither exists; with just
	 * one part present, its ver is returned as is, possibly null. For example, device 1.2 and
	 * module 3.4 give 1.2_3.4.
	 */
	public String getVersion() {
		if (deviceVer != null && moduleVer != null) {
			if (!TextUtils.isEmpty(deviceVer.getVer()) && !TextUtils.isEmpty(moduleVer.getVer())) {
				return deviceVer.getVer() + "_" + moduleVer.getVer();
			} else if (!TextUtils.isEmpty(deviceVer.getVer())){
				return deviceVer.getVer();
			} else if (!TextUtils.isEmpty(moduleVer.getVer())) {
				return moduleVer.getVer();
			} 
		} else if (deviceVer != null) {
			return deviceVer.getVer();
		} else if (moduleVer != null) {
			return moduleVer.getVer();
		}
		
		return "";
	}
	
	
	/**
	 * Falls back to the module's newVer when the device value is null or empty; the result can
	 * still be null.
	 */
	public String getNewVersion() {
		String result = null;
		if (deviceVer != null) {
			result = deviceVer.getNewVer();
		} 
		
		if (TextUtils.isEmpty(result) && moduleVer != null) {
			result = moduleVer.getNewVer();
		} 
		
		return result;
	}
	
	public String getInfo() {
		String result = null;
		if (deviceVer != null) {
			result = deviceVer.getInfo();
		}
		
		// The fallback happens only on null, so an empty device info is returned instead of the
		// module's info.
		if (result == null && moduleVer != null) {
			result = moduleVer.getInfo();
		}
		
		return result;
	}
	
	public int getCancel() {
		int result = -1;
		if (deviceVer != null) {
			result = deviceVer.getCancel();
		}
		
		// The device part's cancel defaults to 0, so the module value is used only when the device
		// part is absent or its cancel was set to -1.
		if (result == -1 && moduleVer != null) {
			result = moduleVer.getCancel();
		}
		
		return result;
	}
	
	/**
	 * Parses the device part's ts. When ts is empty the current time is kept; when it does not
	 * parse or the device part is null, the exception is swallowed and the current time in
	 * milliseconds is returned.
	 */
	public Long getTime() {
		Long result = System.currentTimeMillis();
		try {
			if (!TextUtils.isEmpty(deviceVer.getTs())) {
				result = Long.parseLong(deviceVer.getTs());
			}
		} catch (Exception e) {
		}
		return result;
	}


	public static class DevVer {
		private String ver;
        private String newVer;
        private String info;
        private int cancel;
        private String ts;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getNewVer() {
            return newVer;
        }

        public void setNewVer(String newVer) {
            this.newVer = newVer;
        }
        
        public String getInfo() {
        	return info;
        }
        
        public void setInfo(String info) {
        	this.info = info;
        }
        
        public int getCancel() {
        	return cancel;
        }
        
        public void setCancel(int cancel) {
        	this.cancel = cancel;
        }

		public void setTs(String ts) {
			this.ts = ts;
		}

		public String getTs() {
			return ts;
		}
	}
	
	/**
	 * Unlike DevVer it has no ts, so getTime never reads the module part.
	 */
	public static class ModVer {
		private String ver;
        private String newVer;
        private String info;
        private int cancel;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getNewVer() {
            return newVer;
        }

        public void setNewVer(String newVer) {
            this.newVer = newVer;
        }
        
        public int getCancel() {
        	return cancel;
        }
        
        public void setCancel(int cancel) {
        	this.cancel = cancel;
        }
        
        public String getInfo() {
        	return info;
        }
        
        public void setInfo(String info) {
        	this.info = info;
        }
	}

}
