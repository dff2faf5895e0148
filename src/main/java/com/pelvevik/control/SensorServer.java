/*
 * Turns device orientation into relative mouse moves. The sensor listener converts each reading
 * into pitch, roll and azimuth in degrees, taken from a rotation vector sensor or else from
 * accelerometer plus magnetic field, and hands it to a DataDeliver thread. That thread turns the
 * change since the last reading into clamped degrees-per-second speeds and, about every 30 ms,
 * passes those above a threshold to moveMouse. startSensor must run before events arrive, since it
 * fills floatStore and starts the thread; stopSensor unregisters the listener, ends the thread and
 * drops the player. mDataLiver is replaced and used only while holding this instance's lock.
 */
package com.pelvevik.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pelvevik.lgplayer.ILGPlayer;
import com.pelvevik.utils.Utils;
import com.branetec.lgvrtv.config.DebugUtils;

public class SensorServer {

    private Context					mCtx = null;
    private SensorManager   		mSensorManager = null;
    /**
     * One reusable array per possible event value count from 1 to 12, where index n-1 holds an
     * array of length n; allocated in startSensor.
     */
    float [][]						floatStore = new float[12][];
    private float[] 				rotation = new float[16];
    private float[] 				orientation = new float[3];
    /**
     * Shared output buffer: [0] pitch, [1] roll, [2] azimuth, in degrees, rewritten on every
     * reading just before addData reads it.
     */
    private float[]					dgreeRotationXYZ = new float[3];
    
    /**
     * Speed threshold in degrees per second; an axis whose clamped speed has magnitude 10 or less
     * is treated as still.
     */
    private float minRangeMoveStep = 10.0f;
    private int flexibility = 5;
    private DataDeliver mDataLiver = null;
    /**
     * Delivery thread sleep per poll, so at most one move is sent per 30 ms plus processing time.
     */
    private int					mFrameMs = 30;
    private ISensorListener		mSensorListener = null;
    private ILGPlayer			mLGPlayer = null;
    
	private final SensorEventListener mListener = new SensorEventListener() {
        // Last reading of each sensor, kept across events because each event carries only one of
        // the two.
        float[] accelerometerValues = new float[3];
        float[] magneticValues = new float[3];
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
			return;
		}

		@Override
		@SuppressLint("NewApi")
		public void onSensorChanged(SensorEvent se) {
			int sensor_type =se.sensor.getType();
			if (sensor_type == Sensor.TYPE_ROTATION_VECTOR || sensor_type == Sensor.TYPE_GAME_ROTATION_VECTOR) {
				float[] valuesTmp = se.values;
		        // The bound matches the 12 sizes preallocated in floatStore.
		        if(valuesTmp.length < 1 || valuesTmp.length > 12) return;
		        // reuse a preallocated array matching the event's value count
		        float lastValues[] = floatStore[valuesTmp.length - 1];
		        for (int i=0; i<valuesTmp.length; i++) { 
		        	lastValues[i] = valuesTmp[i];
                }
		        
		        // rotation has 16 elements, so a 4x4 matrix is produced; getOrientation accepts
		        // either size.
		        SensorManager.getRotationMatrixFromVector(rotation, lastValues);
		        SensorManager.getOrientation(rotation, orientation);
		        // getOrientation gives azimuth, pitch and roll in radians at indices 0, 1 and 2;
		        // they are reordered here to pitch, roll, azimuth.
		        dgreeRotationXYZ[0] = (float)Math.toDegrees(orientation[1]);
		        dgreeRotationXYZ[1] = (float)Math.toDegrees(orientation[2]);
		        dgreeRotationXYZ[2] = (float)Math.toDegrees(orientation[0]);
		        // Same lock as startSensor and stopSensor, so mDataLiver cannot become null
		        // between the check and the call.
		        synchronized (SensorServer.this) {
				    if(mDataLiver != null){
					    mDataLiver.addData(dgreeRotationXYZ); 
				    }
		        }
			} else {
                if (sensor_type == Sensor.TYPE_ACCELEROMETER){
                    // Copied because the framework can reuse SensorEvent objects and their arrays.
                    accelerometerValues = se.values.clone();
                } else if (sensor_type == Sensor.TYPE_MAGNETIC_FIELD){
                    magneticValues = se.values.clone();
                }
                float[] gyroscope_rot = new float[9];
                float[] gyroscope_ange = new float[3];
                // Nothing is sent until both sensors have given a reading.
                if (!SensorManager.getRotationMatrix(gyroscope_rot, null, accelerometerValues, magneticValues)) return;
                SensorManager.getOrientation(gyroscope_rot, gyroscope_ange);
                dgreeRotationXYZ[0] = (float)Math.toDegrees(gyroscope_ange[1]);
                dgreeRotationXYZ[1] = (float)Math.toDegrees(gyroscope_ange[2]);
                dgreeRotationXYZ[2] = (float)Math.toDegrees(gyroscope_ange[0]);
                synchronized (SensorServer.this) {
				    if(mDataLiver != null){
					    mDataLiver.addData(dgreeRotationXYZ); 
				    }
	            }
            }
		}
	};
    
    public SensorServer(ILGPlayer m, Context ctx){
    	mCtx = ctx;
    	mLGPlayer = m;
    }
    
    public void setSensorListener(ISensorListener l){
    	mSensorListener = l;
    }
    
    /**
     * Routes a move to the sensor listener when one is set, otherwise to the player; with neither,
     * it only logs.
     */
    private void moveMouse(String t, byte dx, byte dy){
    	if(mSensorListener != null) mSensorListener.moveToDrect(dx, dy);
    	else if(mLGPlayer != null) mLGPlayer.mouseMotionEx(dx, dy);
    	else
    		DebugUtils.printInfo("moveMouse", "moveMouse mLGPlayer== null "+(mLGPlayer == null)  + " , mSensorListener==null "+(mSensorListener == null));
    }
    
    /**
     * Registration takes the first that succeeds: game rotation vector, then rotation vector, then
     * accelerometer and magnetic field together. Any exception is logged and also skips starting
     * the delivery thread.
     */
    public void startSensor(){
    	for(int i=0; i<12; i++){
    		floatStore[i] = new float[i+1];
    	}
    	try{
        	mSensorManager = (SensorManager)mCtx.getSystemService(Context.SENSOR_SERVICE);
            boolean bRet = false;
            bRet = mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),SensorManager.SENSOR_DELAY_FASTEST);
            if(!bRet) bRet = mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),SensorManager.SENSOR_DELAY_FASTEST);
            if (!bRet){
                // fall back to accelerometer + magnetic field
                boolean bMagRet = false, bAcceRet = false;
                bAcceRet = mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST);
                bMagRet  = mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_FASTEST);
                if (bMagRet && bAcceRet){
                }
            }

            synchronized (this) {
            	mDataLiver = new DataDeliver(); 
            	mDataLiver.start();
            }
    	}catch (Exception err){
    		Utils.Log("Init Sensor Err:"+err.toString());
    	}
    }
    
    /**
     * Unregisters every sensor bound to mListener; if startSensor never ran, the resulting
     * exception is logged.
     */
    public void stopSensor(){
		try{
		mSensorManager.unregisterListener(mListener);
		}catch (Exception err){
			Utils.Log("stopSensor Err:"+err.toString());
		}
	    synchronized (this) {
	    	if(mDataLiver != null){
	    		mDataLiver.stopDeliver();
	    		Utils.stopThread(mDataLiver);
	    		mDataLiver = null;
	    	}
	    }
	    // From here on, moves can reach only a sensor listener.
	    mLGPlayer = null;
    }
    
    /**
     * Hands speeds from the sensor thread to its own loop through bReadyData: addData fills
     * rotSpeed and sets the flag, and run sends the speeds and clears it. While the flag is set,
     * addData drops readings without updating lastRotation or lastSpeedDataTime, so the next
     * accepted speed spans the whole gap.
     */
    class DataDeliver extends Thread{
    	private boolean			bStart = false;
    	private volatile boolean	bRun = false;
    	private boolean			bReadyData = false;
    	float[] 	lastRotation = new float[3];
    	float[] 	dRot = new float[3];
    	byte[] 		rotSpeed = new byte[3];
    	long 		elapsedTime;
    	/**
    	 * Set at construction, so the first addData measures time from then; its dRot is 0 because
    	 * bStart seeds lastRotation.
    	 */
    	long 		lastSpeedDataTime = System.currentTimeMillis();	
    	public DataDeliver(){
    		
    	}
    	
    	public void addData(float[] rot){
    		if(bReadyData) return;
    		if(!bStart){
    			bStart = true;
				for(int i=0; i<3; i++) lastRotation[i] = rot[i];
    		}
			// Two readings in the same millisecond give 0: no speed is produced, but the clock
			// still advances.
			elapsedTime = System.currentTimeMillis() - lastSpeedDataTime;
			lastSpeedDataTime = System.currentTimeMillis();
			if(elapsedTime > 0){
				// angular speed in degrees per second, clamped to a signed byte
				for(int i=0; i<3; i++){
					dRot[i] = rot[i] - lastRotation[i];
					// A turn across +-180 degrees is the short way round, e.g. 170 to -170 is +20.
					if (dRot[i] > 180) dRot[i] -= 360;
					else if (dRot[i] < -180) dRot[i] += 360;
					// Example: 2 degrees in 16 ms gives 125, and 3 degrees in 10 ms gives 300,
					// which is clamped to 127. The byte cast truncates, so 12.5 becomes 12.
					rotSpeed[i] = (byte)Math.min(Math.max(1000f * dRot[i] / elapsedTime, -127), 127);
				}
				for(int i=0; i<3; i++) lastRotation[i] = rot[i];
				bReadyData = true;
			}	
    	}
    	
    	public void stopDeliver(){
    		bRun = false;
    	}
    	
    	/**
    	 * Flags are reset before the thread runs so that the first reading seeds lastRotation.
    	 */
    	public void start(){
    		bRun = true;
    		bReadyData = false;
    		bStart = false;
    		super.start();
    	}
    	
    	public void run(){
    		while(bRun){
    			if(bReadyData){
    				boolean bRotX = false;
    				if(Math.abs(rotSpeed[0]) > minRangeMoveStep) bRotX = true;
    				else bRotX = false;
    				boolean bRotY = false;
    				if(Math.abs(rotSpeed[1]) > minRangeMoveStep) bRotY = true;
    				else bRotY = false;
    				boolean bRotZ = false;
    				if(Math.abs(rotSpeed[2]) > minRangeMoveStep) bRotZ = true;
    				else bRotZ = false;

    				// dx is the azimuth speed and dy the roll speed, each sent as 0 when at or
    				// below the threshold; pitch alone sends nothing. Example: speeds {50, 5, 40}
    				// give moveMouse with 40 and 0.
    				if(bRotX || bRotY || bRotZ){
    					if(bRotX){
    						if(bRotY && bRotZ) moveMouse("h-v", rotSpeed[2], rotSpeed[1]);
    						else if(bRotY) moveMouse("h  ", (byte)0, rotSpeed[1]);
    						else if(bRotZ) moveMouse("v  ", rotSpeed[2], (byte)0);
    					}else if(bRotY){
    						if(bRotZ) moveMouse("h-v", rotSpeed[2], rotSpeed[1]);
    						else moveMouse("h  ", (byte)0, rotSpeed[1]);
    					}else if(bRotZ){
    						moveMouse("v  ", rotSpeed[2], (byte)0);
    					}
    				}
    				bReadyData = false;
    			}
    			try{
    				// An interrupt is swallowed; only stopDeliver ends the loop, after the current
    				// sleep.
    				Thread.sleep(mFrameMs);
    			}catch (Exception err){}
    		}
    	}
    }
    
}
