package com.evrifen.flashoncallsms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

/**
 * Blinks the camera torch from a worker thread. The intent extras choose the pattern, the blink
 * count and the spacing between blinks.
 */
public class OutgoingService extends Service{
	
	public static boolean outgoingFlag = false;
	int delayTime = 50;
	int flashAmount = 2;
	boolean threadFlag = true;
	boolean isTrue;
	int whichOne;
	
	Thread mThread; 
	Camera camera ; 
    Parameters p ;
		
    @Override
    public IBinder onBind(Intent arg0) {
            return null;
    }

    @Override
    public void onCreate() {
            super.onCreate();
    }
    SharedPreferences spService;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int startValue = START_STICKY;

        try {
                camera	=  Camera.open();	
                p		= camera.getParameters();

                threadFlag = true;
                isTrue = true;

                // Each extra falls back to 1 when absent. An "indication" of 0 selects the call
                // pattern and 1 selects the message pattern.
                whichOne = intent.getIntExtra("indication", 1);
                spService = getSharedPreferences("flash_light", Context.MODE_PRIVATE );
                flashAmount = intent.getIntExtra("inc_amount", 1);
                // A count of 0 is raised to 1 so at least one blink always happens.
                if(flashAmount == 0)
                        flashAmount++;
                delayTime = intent.getIntExtra("inc_blink", 1);

                // A thread left over from an earlier start is interrupted before the new one takes
                // over.
                if(mThread != null)
                        mThread.interrupt();
                mThread = new FlashThread(getApplicationContext());
                mThread.start();

        } catch (Exception e) {
                // A failed start leaves threadFlag false, so onDestroy does not try to interrupt a
                // thread that may not exist. A camera that a failed first start opened (no thread
                // ever took it) is released.
                threadFlag = false;
                if (mThread == null && camera != null) {
                        camera.release();
                        camera = null;
                }
                startValue = super.onStartCommand(intent, flags, startId);
        }
        return startValue;
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
            // Clearing isTrue ends the tillDisconnect loop and lets myCall break out early.
            isTrue = false;
            if(threadFlag)
                    mThread.interrupt();

    }
	class FlashThread extends Thread{

		Context context;
		// The camera opened for this thread: a thread that a new start interrupts releases its own
		// camera, not the one the new thread blinks on.
		Camera camera = OutgoingService.this.camera;

		public FlashThread(Context context){
			this.context = context;
		}
		@Override
		public void run() {

			camera.startPreview();
			// Any other value only starts and stops the preview before the camera is released.
			switch (whichOne) {
			case 0:
				if(!spService.getBoolean("till_disconnect", false)){
					myCall();
				}
				else{
					tillDisconnect();
				}
				break;

			case 1:
				myMessage();
				break;	
			default:
				break;
			}

			if ( camera != null){
				camera.setPreviewCallback(null);
			    camera.stopPreview();
			    camera.release();
			    camera = null;
			}
		}

		void tillDisconnect(){

			// This repeats until the thread is interrupted or the service is destroyed, with no
			// count limit.
			while (!isInterrupted() && isTrue) {

				startF();
				stopF();

				try {
					// For example, a delayTime of 30 gives a 302 ms pause after each blink.
					sleep(delayTime*10+2);
				}
				catch (Throwable e) {
					e.printStackTrace();
					// Catching the interrupt clears it: it is set again so the loop ends.
					interrupt();
				}
			}
		}
		void myCall(){

			for(int i = 0 ; i<flashAmount ; i++){
				startF();
				stopF();

				try {
					sleep(delayTime*10+2);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}

				if(!isTrue)
					break;
			}
			if (mThread == this)
				stopSelf();	
		}
		synchronized void myMessage(){

			for(int i = 0 ; i<flashAmount; i++){
				startF();
				stopF();

				try {
					sleep(delayTime*10+2);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Only the latest start's thread stops the service, so an earlier one that ends does
			// not cut the new run short.
			if (mThread == this)
				stopSelf();
		}
	}
	private synchronized void startF() {		

		if( camera != null){
			p = camera.getParameters();

			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
		}
	}

	private synchronized void stopF() {

		if( camera != null){

			p = camera.getParameters();
			// Parameters are written back only when the torch is on.
			if(p.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){

				p.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
			}
		}
	}

}
