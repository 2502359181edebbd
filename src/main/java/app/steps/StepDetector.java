package app.steps;

import android.hardware.SensorEvent;

import java.util.LinkedList;

/**
 * STEP DETECTOR
 * STEP DETECTOR helps the app to detect movement of the users and to measure step frequency.
 *
 * Step detector uses accelerometer events to count the user's steps and to measure steps per minute.
 *
 */
public final class StepDetector {
	/** Threshold above which a detected peak is considered a step */
	private static int runningThreshold = 10;
	/** Previous averaged position */
	private float[] history = new float[2*3];
	/** Smoothing factors */
	private float[] smoothingWeights = new float[2];
	/** Baseline */
	private float baseline = 0;
	/** History directions */
	private float[] lastDirection =new float[2*3];
	/** Valley and peak history */
	private float[][] valPeakHistory=new float[2][2*3];
   	/** Delta amplitude */
	private float[] deltaAmplitude=new float[2*3];
	
	/**
	 * Holds which extreme type, 0 for valley or 1 for peak, produced the last counted step. It is
	 * -1 after a turn that cleared the threshold but was rejected.
	 */
	private int lastPeakIndex = -1;
	private int stepCount =0;
	/** Step history */
	LinkedList<Long> stepTimes = 
		new LinkedList<Long>();
    
	/**
	 * Initializes the baseline and the smoothing factors.
	 */
	public StepDetector() {
		super();
		// ival is 480 * 0.5 = 240, so the baseline is 240, smoothingWeights[0] is about -12.24 and
		// smoothingWeights[1] is about -4.0.
		final float ival = (240*2) * 0.5f;
		this.baseline = ival;
		this.smoothingWeights[0] = -(0.05098581f * ival);
		this.smoothingWeights[1] = -(ival * 0.016666668f);
	}

	/**
	 * Processes sensor events, calculates acceleration and detects footstep peaks and valleys.
	 * 
	 * @param sensorEvent sensor event data 
	 */
	public final void processSensorEvent(final SensorEvent sensorEvent) {
		if (sensorEvent == null)
			return;
		
		float pos = 0;

		// Each axis gives 240 - 12.24 * value and the sum is divided by 3. All-zero values give
		// 240, and larger accelerations give a smaller pos.
		for(int i=0;i<3;i++) {
			pos += this.baseline
					+ sensorEvent.values[i] * this.smoothingWeights[0];
		}
		
		pos/=3;

		// 0 indicates STABLE CONDITION, 1 indicates RISING, -1 indicates FALLING
		final float direction = (pos > this.history[0] ? 1.0f : (pos < this.history[0] ? -1.0f : 0.0f));
		// Compares as floats, where 0.0f equals -0.0f.
		if(direction == -this.lastDirection[0]) {
			// Direction changed
			// indicates which one of the magnitude of peak and valley will be changed.
			final int extType = (direction > 0.0f ? 0 : 1); 
			this.valPeakHistory[extType][0] = this.history[0];				
			final float diff = (float) Math.abs(this.valPeakHistory[extType][0] - this.valPeakHistory[1-extType][0]);	

			if(diff > runningThreshold) {
				// Example: a previous amplitude of 30 and a diff of 24 pass both ratio checks,
				// because 24 > 20 and 30 > 8.
				final boolean isAlmostAsLargeAsPrev = diff > (this.deltaAmplitude[0] *2/3 );
				final boolean isPreviousLargeEnough = this.deltaAmplitude[0] > (diff/3 );
				// Once a step is counted at one extreme type, a turn of the other type cannot
				// count until a rejected turn resets the index to -1.
				final boolean isNotContra 			= lastPeakIndex != 1-extType;
				if(isAlmostAsLargeAsPrev 
						&& isPreviousLargeEnough 
							&& isNotContra) {
					stepCount++;							
					synchronized(stepTimes) {
						this.stepTimes.add(System.currentTimeMillis());								
					}
					
					lastPeakIndex=extType;
				} else {
					lastPeakIndex=-1;		
				}																
			} 	

			// Updated on every turn, including turns that stay under the threshold.
			this.deltaAmplitude[0] = diff;										
		}				
		
		this.lastDirection[0] = direction;	
		this.history[0] = pos;									
	}

	/** 
	 * This sets the step threshold to 36 for running.
	 * 
	 */
	public static void useRunningThreshold()
	{
		// The threshold is static, so this changes it for every detector. The class offers no way
		// to restore 10.
		runningThreshold=36;
	}
	/**
	 *  This gives the current step frequency.
	 *  Only steps of the last 10000 milliseconds are considered.
	 *  Minimum duration between first and last step for measuring frequency is 5000 milliseconds. 
	 *  
	 * @return step frequency per minute
	 */
	public final float getCadence() {
		int size;
		synchronized(stepTimes) {
			final long minimumTime = System.currentTimeMillis()-10000;
			// Drops steps older than 10 s. Index 0 is the oldest step and the last index is the
			// newest.
			while(!stepTimes.isEmpty() && stepTimes.get(0)<minimumTime) {
				stepTimes.remove(0);
			} 
			size = stepTimes.size();
			if(size >= 2) {
				long firstStep=stepTimes.get(size-1);
				long lastStep=stepTimes.get(0);
				long diff = firstStep-lastStep;
				if(diff < 5000) return 0;
				// Example: 9 steps spread over 6000 ms give 8 * 60000 / 6000 = 80. Long division
				// truncates the result before it becomes a float.
				return ((size-1)*60*1000L)/diff;
			}
		}

		return 0;
	}
	/**
	 * Gives the number of steps detected by step detector
	 * @return steps:int
	 */
	public final int getStepCount() {
		return stepCount;
	}
	
}
