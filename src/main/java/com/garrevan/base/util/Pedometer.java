package com.garrevan.base.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garrevan.base.data.DBUtil;

/**
 * 计步器：监听系统计步传感器，把上报的步数按天记入数据库（DBUtil.addStep）。
 */
public class Pedometer implements SensorEventListener {

	private final SensorManager sensorManager;

	public Pedometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** 注册计步传感器；设备没有计步传感器时什么也不做。 */
	public void register() {
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		DBUtil.instance().addStep((int) event.values[0], Util.getCurrentDate("yyyy-MM-dd"));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
