package com.garrevan.lib.util;

/**
 * Enumerations shared by the cloud client and the message receiver.
 */
public class EnumData {

	/** The kind of client that took over the account (codes 9991 to 9995 of the login server). */
	public enum ClientType {
		APP(0), ANDROID(1), IOS(2), WINDOW(3), WEB(4), WEIXIN(5);

		private final int type;

		ClientType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public static ClientType valueOf(int type) {
			for (ClientType clientType : values()) {
				if (clientType.type == type) {
					return clientType;
				}
			}
			return APP;
		}
	}
}
