/*
 * Holds one bio table row as plain strings, filled column by column in order by
 * DBHandler.loadData.
 */
package com.lanratro.biogarden;

public class BioInfo {
	public String Date;
	public String RhythmTime;
	public String Rhythm;
	public String MoonPhaseTime1;
	public String MoonPhase1;
	public String MoonPositionTime1;
	public String MoonPosition1;
	public String MoonPhaseTime2;
	public String MoonPhase2;
	public String MoonPositionTime2;
	public String MoonPosition2;
}
