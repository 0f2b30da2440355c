/*
 * Holds one snapshot of rowing-machine readings and passes it between Android components as a
 * Parcelable. Every field starts at -1, which marks a reading the machine has not reported, so a
 * real 0 can be told apart from "unset". Callers fill in only the readings they have through the
 * individual setters. logSummary and toString then render all seventeen fields. writeToParcel and
 * the Parcel constructor must walk the fields in exactly the same order and with the same types,
 * because a Parcel carries no field names.
 */
package com.solnotor.sdk.fitnessmachineservice.model.Rower;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import machinedata.FitnessMachineData;

public class FitnessRowerData implements Parcelable, FitnessMachineData {
    /**
     * Strokes per minute according to logSummary's label; a double, so its unset value is -1.0
     * rather than -1.
     */
    private double stroke;
    private int strokeCount;
    private double avgStroke;
    private int totalDistance;
    private int pace;
    private int avgPace;
    private int power;
    private int avgPower;
    private int resistanceLevel;
    private int expendedEnergy; //kcal
    private int energyPerHour; //kcal/hours
    private int energyPerMinutes; //kcal/minute
    private int heartRate;
    private double metabolicEquivalent;
    /**
     * elapsedTime and remainingTime are labelled as seconds in logSummary, but raceTime is
     * labelled as milliseconds.
     */
    private int elapsedTime;
    private int remainingTime;
    private int raceTime;

    /**
     * Sets all fields to the -1 unset marker, with -1.0 for the three doubles, so a freshly built
     * object reports nothing until setters run.
     */
    public FitnessRowerData(){
        stroke = -1.0d;
        strokeCount = -1;
        avgStroke = -1.0d;
        totalDistance = -1;
        pace = -1;
        avgPace = -1;
        power = -1;
        // avgPower uses the same -1 unset marker as the other int fields, so a check for -1 finds it
        // unset.
        avgPower = -1;
        resistanceLevel = -1;
        expendedEnergy = -1;
        energyPerHour = -1;
        energyPerMinutes = -1;
        heartRate = -1;
        metabolicEquivalent = -1.0d;
        elapsedTime = -1;
        remainingTime = -1;
        raceTime = -1;
    }

    /**
     * Writes every field to a single Log.d line under the caller's TAG, each value followed by its
     * unit in brackets. Unset fields appear as -1 or -1.0.
     */
    public void logSummary(String TAG){
        Log.d(TAG, "Stroke: "+stroke+"[1/min]"
                +"- Stroke count: "+strokeCount+"[#]"
                +"- avgStroke: "+avgStroke+"[1/min]"
                +"- totalDist: "+totalDistance+"[meters]"
                +"- pace: "+pace+"[sec/500m]"
                +"- avgPace: "+avgPace+"[sec/500m]"
                +"- power: "+power+"[w]"
                +"- avgPower: "+avgPower+"[w]"
                +"- level: "+resistanceLevel+"[#]"
                +"- energy: "+expendedEnergy+"[kcal]"
                +"- energyPerHour: "+energyPerHour+"[kcal/hour]"
                +"- energyPerMinutes: "+energyPerMinutes+"[kcal/minutes]"
                +"- HR: "+heartRate+"[bpm]"
                +"- mets: "+metabolicEquivalent+"[mets]"
                +"- elapsedTime: "+elapsedTime+"[s]"
                +"- remainingTime: "+remainingTime+"[s]"
                +"- raceTime: "+raceTime+"[millisec]"
        );
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public void setAvgStroke(double avgStroke) {
        this.avgStroke = avgStroke;
    }

    /**
     * Returns 0 because only primitive numbers are written to the Parcel and no file descriptors
     * are involved.
     */
    public int describeContents() {
        return 0;
    }

    public void setElapsedTime(int elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setExpendedEnergy(int expendedEnergy) {
        this.expendedEnergy = expendedEnergy;
    }

    public void setEnergyPerHour(int energyPerHour) {
        this.energyPerHour = energyPerHour;
    }

    public void setEnergyPerMinutes(int energyPerMinutes) {
        this.energyPerMinutes = energyPerMinutes;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setMetabolicEquivalent(double metabolicEquivalent) {
        this.metabolicEquivalent = metabolicEquivalent;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setRaceTime(int raceTime) {
        this.raceTime = raceTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setResistanceLevel(int resistanceLevel) {
        this.resistanceLevel = resistanceLevel;
    }

    @Override
    public String toString() {
        // Lists every field on one line, including values still at -1, which makes it useful for
        // comparing objects in logs.
        return "FitnessRowerData{" +
                "stroke=" + stroke +
                ", strokeCount=" + strokeCount +
                ", avgStroke=" + avgStroke +
                ", totalDistance=" + totalDistance +
                ", pace=" + pace +
                ", avgPace=" + avgPace +
                ", power=" + power +
                ", avgPower=" + avgPower +
                ", resistanceLevel=" + resistanceLevel +
                ", expendedEnergy=" + expendedEnergy +
                ", energyPerHour: "+energyPerHour+
                ", energyPerMinutes: "+energyPerMinutes+
                ", heartRate=" + heartRate +
                ", metabolicEquivalent=" + metabolicEquivalent +
                ", elapsedTime=" + elapsedTime +
                ", remainingTime=" + remainingTime +
                ", raceTime=" + raceTime +
                '}';
    }

    public void setStroke(double stroke) {
        this.stroke = stroke;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    /**
     * Writes 17 values: doubles for stroke, avgStroke and metabolicEquivalent, and ints for the
     * rest. flags is not consulted. Adding, removing or reordering a field here without the same
     * change in the Parcel constructor shifts every later read. For example, swapping pace and
     * avgPace would silently exchange their values, and swapping an int with a double would
     * misalign all following fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(stroke);
        dest.writeInt(strokeCount);
        dest.writeDouble(avgStroke);
        dest.writeInt(totalDistance);
        dest.writeInt(pace);
        dest.writeInt(avgPace);
        dest.writeInt(power);
        dest.writeInt(avgPower);
        dest.writeInt(resistanceLevel);
        dest.writeInt(expendedEnergy);
        dest.writeInt(energyPerHour);
        dest.writeInt(energyPerMinutes);
        dest.writeInt(heartRate);
        dest.writeDouble(metabolicEquivalent);
        dest.writeInt(elapsedTime);
        dest.writeInt(remainingTime);
        dest.writeInt(raceTime);
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * Reads the fields back in the exact order and types that writeToParcel used; the byte stream
     * carries no names to match them by.
     */
    protected FitnessRowerData(Parcel in) {

        stroke = in.readDouble();
        strokeCount = in.readInt();
        avgStroke = in.readDouble();
        totalDistance = in.readInt();
        pace = in.readInt();
        avgPace = in.readInt();
        power = in.readInt();
        avgPower = in.readInt();
        resistanceLevel = in.readInt();
        expendedEnergy = in.readInt();
        energyPerHour = in.readInt();
        energyPerMinutes = in.readInt();
        heartRate = in.readInt();
        metabolicEquivalent = in.readDouble();
        elapsedTime = in.readInt();
        remainingTime = in.readInt();
        raceTime = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild objects on the receiving side.
     * createFromParcel delegates to the Parcel constructor, and newArray supplies typed arrays of
     * the requested size.
     */
    public static final Creator<FitnessRowerData> CREATOR = new Creator<FitnessRowerData>() {
        @Override
        public FitnessRowerData createFromParcel(Parcel in) {
            return new FitnessRowerData(in);
        }

        @Override
        public FitnessRowerData[] newArray(int size) {
            return new FitnessRowerData[size];
        }
    };
}
