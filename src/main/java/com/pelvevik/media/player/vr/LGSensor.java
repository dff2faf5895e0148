/*
 * Turns device orientation sensor readings into head rotation angles for an ILGVRPlayer. start
 * registers one listener on the best available source: the game rotation vector, else the rotation
 * vector, else the accelerometer paired with the magnetic field sensor. Each event is turned into
 * pitch, roll and azimuth in degrees and passed to rotateBySensor, which calls setHmdRotate on the
 * player. stop unregisters the listener; pause and resume only record a state value.
 */
package com.pelvevik.media.player.vr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LGSensor {
	/**
	 * Copy buffers indexed by value count minus one, so slot n-1 has length n; they are allocated
	 * in start, so start must run before any rotation-vector event arrives.
	 */
	float[][] floatStore=new float[12][];
	private float[] rotation = new float[16];
	private float[] orientation = new float[3];
	private float[] dgreeRotationXYZ= new float[3];
	
	private SensorManager mSensorManager=null;
	private float rotateX=0;
	private float rotateY=0;
	private float rotateZ=0;
	private float lastX=0;
	private float lastY=0;
	private float [] initRoatate=new float[3];
	private boolean bInit=false;
	private boolean bInitByHandle=false;
	
	private ILGVRPlayer mPlayer = null;
	private Context mContext = null;
	
	private final  static int STATE_IDLE =0;
	private final static int STATE_PAUSE =1;
	private final static int STATE_START =2;
	private  final  static  int STATE_RESUME =3;
	private int mCurrentState=STATE_IDLE;
	
	public LGSensor(Context context, ILGVRPlayer player) {
		super();
		this.mPlayer = player;
		this.mContext = context;
	}

	/**
	 * Only initRoatate is subtracted, and the shown code only ever sets it to zero, so the angles
	 * pass through unchanged apart from the +90 on roll: roll 0 and azimuth 30 give
	 * setHmdRotate(90, -30, 0). rotateX and rotateY keep the last values sent.
	 */
	private void rotateBySensor(float[] dgreeRotation){
		// the first reading after start only resets the reference
		if(bInit){
			bInit=false;
			for(int i=0;i<3;i++){
				initRoatate[i]=0;
			}
			return;
		}
		float x=dgreeRotation[0]-initRoatate[0];
		float y=dgreeRotation[1]-initRoatate[1]+90;
		float z=dgreeRotation[2]-initRoatate[2];		
		rotateY=y;
		rotateX=-z;

		// y comes from roll and z from azimuth.
		mPlayer.setHmdRotate(y,-z,0);				
	}	
	private void reset(){
		rotateX=0;
		rotateY=0;
		rotateZ=0;
		lastX=0;
		lastY=0;
	}

	@SuppressLint("InlinedApi")
	public void start(){
		// Unregisters any earlier listener first so repeated start calls do not stack
		// registrations, and bInit makes the first new reading be skipped.
		stop();
		reset();
		bInit=true;
		bInitByHandle=true;
		mCurrentState = STATE_START;
		for(int i=0;i<12;i++){
			floatStore[i]=new float[i+1];
		}
		int ct=3;
		try{
			// 得到系统的传感器管理服务
	        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
	        //获取传感器游戏姿态
	        boolean bRet=mSensorManager.registerListener(mListener,mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR),SensorManager.SENSOR_DELAY_FASTEST);
	        // registerListener returns false when the sensor is missing, for example when
	        // getDefaultSensor gave null, and that drives each step of this fallback.
	        if(!bRet){//获取传感器组合姿态
	        	bRet=mSensorManager.registerListener(mListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),SensorManager.SENSOR_DELAY_FASTEST);
	        }
	        if(!bRet){        	
	        	ct--;
	        	//获取加速度/磁场传感器
	        	boolean bRet1=mSensorManager.registerListener(mListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_FASTEST);        
	        	boolean bRet2=mSensorManager.registerListener(mListener,mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_FASTEST);
	        	if(!bRet1 || !bRet2){
	        		ct--;
	        	}
	        }
	        
		}
		catch(Exception e){}
	}

	public void stop(){
		mCurrentState = STATE_IDLE;
		try{
			// Before the first start mSensorManager is null; the catch swallows the resulting
			// exception.
			mSensorManager.unregisterListener(mListener);
		}
		catch(Exception e){}
	}


	public void resume(){
		mCurrentState = STATE_RESUME;
	}

	public void pause(){
		mCurrentState = STATE_PAUSE;
	}

	/**
	 * One listener serves all registered sensor types and tells them apart by event type.
	 */
	private final SensorEventListener mListener = new SensorEventListener() {

		// Latest accelerometer and magnetic readings, kept between events because each event
		// carries only one of them.
		float[] accelerometerValues=new float[3];
		float[] magneticValues=new float[3];
		
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		@SuppressLint("NewApi")
		@Override
		public void onSensorChanged(SensorEvent se) {
			int type=se.sensor.getType();
			if(type ==Sensor.TYPE_ROTATION_VECTOR || type ==Sensor.TYPE_GAME_ROTATION_VECTOR){//传感器组合姿态 && 陀螺仪加速器传感器融合游戏姿态			
			    float[] values = se.values;
			    // Rejects lengths that have no matching slot in floatStore.
			    if(values.length<1 || values.length>12){
			    	return;
			    }
			    	// Copies into a reused buffer of exactly the event's length, avoiding an
			    	// allocation per event while keeping the array length equal to se.values.
			    	float[] temp = floatStore[values.length-1];
					for(int i=0;i<values.length;i++){
						temp[i]=values[i];
					}
					SensorManager.getRotationMatrixFromVector(rotation,temp);//得到旋转矩阵
					SensorManager.getOrientation(rotation, orientation);//得到姿态
					// getOrientation yields azimuth, pitch and roll in radians; they are stored as
					// pitch, roll, azimuth in degrees.
					dgreeRotationXYZ[0]=(float) Math.toDegrees(orientation[1]);//转换为角度
					dgreeRotationXYZ[1]=(float) Math.toDegrees(orientation[2]);//转换为角度
					dgreeRotationXYZ[2]=(float) Math.toDegrees(orientation[0]);//转换为角度
					rotateBySensor(dgreeRotationXYZ);
			}
			else if(type == Sensor.TYPE_ACCELEROMETER){
				// Cloned because the framework may reuse the event's values array.
				accelerometerValues=se.values.clone();//加速度
			}
			else if(type == Sensor.TYPE_MAGNETIC_FIELD){
				magneticValues=se.values.clone();//磁场
			}
			
			// Runs on each accelerometer or magnetic event, combining it with the latest reading
			// of the other, once both have given one. The angles go in the same order as in the
			// rotation-vector path.
			if(type!=Sensor.TYPE_ROTATION_VECTOR && type!=Sensor.TYPE_GAME_ROTATION_VECTOR){
				float[] R=new float[9];
				float[] values=new float[3];
				// Skips the event when getRotationMatrix fails, as it does while the accelerometer
				// array still holds its initial zeros.
				if(!SensorManager.getRotationMatrix(R,null,accelerometerValues,magneticValues)) return;
				SensorManager.getOrientation(R, values);
				dgreeRotationXYZ[0]=(float) Math.toDegrees(values[1]);//转换为角度
				dgreeRotationXYZ[1]=(float) Math.toDegrees(values[2]);//转换为角度
				dgreeRotationXYZ[2]=(float) Math.toDegrees(values[0]);//转换为角度
				rotateBySensor(dgreeRotationXYZ);
			}
		}
	};
	
}
