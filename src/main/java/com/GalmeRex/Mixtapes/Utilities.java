package com.GalmeRex.Mixtapes;

public class Utilities {
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public String milliSecondsToTimer(int milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = milliseconds / (1000*60*60);
		int minutes = milliseconds % (1000*60*60)/(1000*60);
		int seconds = milliseconds % (1000*60*60) % (1000*60) / 1000;
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}
	
	/**
	 * This returns true only for a "minutes:seconds" string with 0 minutes and under 5 seconds,
	 * such as "0:03". Parse failures and short strings give false.
	 */
	public Boolean isUnderFiveSeconds(String time){
		Boolean timerUp = false;
		try {
			String time_array[] = time.split(":");
			int minutes = Integer.parseInt(time_array[0]);
			int seconds = Integer.parseInt(time_array[1]);
			if(seconds < 5 && minutes == 0){
				timerUp = true;
			} else {
				timerUp = false;
			}
		} catch (Exception e) {
			timerUp = false;
		}
		return timerUp;
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;

		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;

		// return percentage
		return percentage.intValue();
	}
	
	/**
	 * Function to change progress to timer
	 * @param progress
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}
	
}
