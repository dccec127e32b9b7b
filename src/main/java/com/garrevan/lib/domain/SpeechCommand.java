/*
 * Holds one parsed speech command: its text, a type code, the target device and device-type name,
 * and an ordered list of Operation entries. Callers build an Operation through createOperation,
 * fill it with setters, then append it with setOperation. Creating an Operation does not add it to
 * the list. getOperations returns the live list, so callers see later additions and can change the
 * list themselves.
 */
package com.garrevan.lib.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * @classname SpeechCommand
 * 
 */
public class SpeechCommand {

	private String commandContent;

	/**
	 * -1 marks a command whose type has not been set.
	 */
	private int commandType = -1;

	private Device device;

	private String deviceTypeName;

	/**
	 * Starts empty, never null; setOperation appends in call order.
	 */
	private List<Operation> operations = new ArrayList<SpeechCommand.Operation>();

	public String getCurrentCommandContent() {
		return commandContent;
	}

	public void setCurrentCommandContent(String commandContent) {
		this.commandContent = commandContent;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	public void setDeviceTypeName(String deviceTypeName) {
		this.deviceTypeName = deviceTypeName;
	}

	public List<Operation> getOperations() {
		return operations;
	}

	/**
	 * Appends rather than replaces, so calling it twice yields two entries.
	 */
	public void setOperation(Operation opeartion) {
		operations.add(opeartion);
	}

	/**
	 * Operation is an inner, non-static class, so it needs an enclosing SpeechCommand instance;
	 * this factory supplies one.
	 */
	public Operation createOperation() {
		return new Operation();
	}

	public class Operation {
		public static final int NUMBER_TYPE = 1;
		public static final int SWITCH_TYPE = 2;
		public static final int ENUM_TYPE = 5;

		/**
		 * Integer.MIN_VALUE marks that no dvid has been assigned yet.
		 */
		private int dvid = Integer.MIN_VALUE;
		private int dvtype;
		private String value, dvidMatchedKeyword, valueMatchedKeyword;
		private int order;
		/**
		 * New operations start valid until setValid(false) is called.
		 */
		private boolean isValid = true;

		public int getDvid() {
			return dvid;
		}

		public void setDvid(int dvid) {
			this.dvid = dvid;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public int getDvtype() {
			return dvtype;
		}

		public void setDvtype(int dvtype) {
			this.dvtype = dvtype;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public String getDvidMatchedKeyword() {
			return dvidMatchedKeyword;
		}

		public void setDvidMatchedKeyword(String dvMatchedTxt) {
			dvidMatchedKeyword = dvMatchedTxt;
		}

		public String getValueMatchedKeyword() {
			return valueMatchedKeyword;
		}

		public void setValueMatchedKeyword(String valueMatchedTxt) {
			valueMatchedKeyword = valueMatchedTxt;
		}

		public boolean getValid() {
			return isValid;
		}

		public void setValid(boolean isValid) {
			this.isValid = isValid;
		}
	}
}
