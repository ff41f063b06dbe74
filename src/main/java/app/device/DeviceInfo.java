/*
 * Mutable bean of device settings and status: booleans, signed single-byte values, two strings and
 * a light-state array. Each field has a plain getter and setter that do no range checks or
 * conversion. Fields keep their defaults until set: false, 0, empty strings and twelve zero bytes.
 * toString prints every field for logging.
 */
package app.device;

import java.util.Arrays;

public class DeviceInfo {

    /**
     * Boolean flags default to false, so an instance that was never filled in reads as every flag
     * off.
     */
    private boolean shifting;
    private boolean startVol;
    private boolean turn;
    private boolean whistling;
    private boolean autoStart;
    private boolean backing;
    private boolean brake;
    private boolean dangerWarnFlash;
    private boolean highTemperature;
    private boolean remoteControlInputError;
    private boolean neutral;
    /**
     * Byte fields are signed: 200 (0xC8) is stored and returned as -56, and toString prints -56;
     * mask with 0xFF where the unsigned value is wanted.
     */
    private byte mainMode;
    private byte slaveMode;
    private byte lightMode;
    private byte batteryType;
    private byte batteryCount;
    private byte shiftingVol;
    private byte whistlingVol;
    private byte turnVol;
    private byte turnto;
    private byte brakeSound;
    private byte brakeVol;
    private byte autoStartTime;
    private byte sensitivity;
    private byte direction;
    private byte highTemperatureNum;
    private boolean batteryVoltageProtect;
    /**
     * Both strings start empty rather than null, so they can be concatenated or compared without a
     * null check until a setter stores null.
     */
    private String deviceType = "";
    private String deviceNum = "";
    /**
     * Twelve zeroed bytes by default; the setter replaces this array with whatever it is given, so
     * the length is twelve only until then.
     */
    private byte[] lightStates = new byte[12];

    public boolean getShifting() {
        return shifting;
    }

    public boolean getStartVol() {
        return startVol;
    }

    public boolean getTurn() {
        return turn;
    }

    public boolean getWhistling() {
        return whistling;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAutoStartTime(byte autoStartTime) {
        this.autoStartTime = autoStartTime;
    }

    public void setBacking(boolean backing) {
        this.backing = backing;
    }

    public void setBatteryCount(byte batteryCount) {
        this.batteryCount = batteryCount;
    }

    public void setBatteryType(byte batteryType) {
        this.batteryType = batteryType;
    }

    public void setBatteryVoltageProtect(boolean batteryVoltageProtect) {
        this.batteryVoltageProtect = batteryVoltageProtect;
    }

    public void setBrake(boolean brake) {
        this.brake = brake;
    }

    public void setBrakeSound(byte brakeSound) {
        this.brakeSound = brakeSound;
    }

    public void setBrakeVol(byte brakeVol) {
        this.brakeVol = brakeVol;
    }

    public void setDangerWarnFlash(boolean dangerWarnFlash) {
        this.dangerWarnFlash = dangerWarnFlash;
    }

    /**
     * No null check: passing null replaces the empty default, and toString then prints
     * deviceNum='null'.
     */
    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public void setHighTemperature(boolean highTemperature) {
        this.highTemperature = highTemperature;
    }

    /**
     * Stored independently of the highTemperature flag; nothing here keeps the flag and this
     * number consistent.
     */
    public void setHighTemperatureNum(byte highTemperatureNum) {
        this.highTemperatureNum = highTemperatureNum;
    }

    public void setLightMode(byte lightMode) {
        this.lightMode = lightMode;
    }

    /**
     * Stores the caller's array reference without copying, so later writes to that array show
     * through this object; null or any length is accepted.
     */
    public void setLightStates(byte[] lightStates) {
        this.lightStates = lightStates;
    }

    public void setMainMode(byte mainMode) {
        this.mainMode = mainMode;
    }

    public void setNeutral(boolean neutral) {
        this.neutral = neutral;
    }

    public void setRemoteControlInputError(boolean remoteControlInputError) {
        this.remoteControlInputError = remoteControlInputError;
    }

    public void setSensitivity(byte sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setShifting(boolean shifting) {
        this.shifting = shifting;
    }

    /**
     * Signed like the other byte getters: a byte cast from 130 reads back here as -126.
     */
    public byte getAutoStartTime() {
        return autoStartTime;
    }

    public void setShiftingVol(byte shiftingVol) {
        this.shiftingVol = shiftingVol;
    }

    /**
     * Returns the byte as stored, for example -56 when 0xC8 was set; getBatteryCount() & 0xFF
     * turns that back into 200.
     */
    public byte getBatteryCount() {
        return batteryCount;
    }

    public void setSlaveMode(byte slaveMode) {
        this.slaveMode = slaveMode;
    }

    public byte getBatteryType() {
        return batteryType;
    }

    public void setStartVol(boolean startVol) {
        this.startVol = startVol;
    }

    public byte getBrakeSound() {
        return brakeSound;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }

    public byte getBrakeVol() {
        return brakeVol;
    }

    public void setTurnVol(byte turnVol) {
        this.turnVol = turnVol;
    }

    public String getDeviceNum() {
        return deviceNum;
    }

    /**
     * turnto, turn and turnVol are separate fields, and each setter writes only its own field, so
     * callers must update related fields together.
     */
    public void setTurnto(byte turnto) {
        this.turnto = turnto;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setWhistling(boolean whistling) {
        this.whistling = whistling;
    }

    public byte getDirection() {
        return direction;
    }

    public void setWhistlingVol(byte whistlingVol) {
        this.whistlingVol = whistlingVol;
    }

    public byte getHighTemperatureNum() {
        return highTemperatureNum;
    }

    public byte getLightMode() {
        return lightMode;
    }

    /**
     * Returns the internal array itself, so writing into the result changes this object's state.
     */
    public byte[] getLightStates() {
        return lightStates;
    }

    public byte getMainMode() {
        return mainMode;
    }

    public byte getSensitivity() {
        return sensitivity;
    }

    public byte getShiftingVol() {
        return shiftingVol;
    }

    public byte getSlaveMode() {
        return slaveMode;
    }

    public byte getTurnVol() {
        return turnVol;
    }

    public byte getTurnto() {
        return turnto;
    }

    public byte getWhistlingVol() {
        return whistlingVol;
    }

    public boolean getAutoStart() {
        return autoStart;
    }

    public boolean getBacking() {
        return backing;
    }

    public boolean getBatteryVoltageProtect() {
        return batteryVoltageProtect;
    }

    public boolean getBrake() {
        return brake;
    }

    public boolean getDangerWarnFlash() {
        return dangerWarnFlash;
    }

    public boolean getHighTemperature() {
        return highTemperature;
    }

    public boolean getNeutral() {
        return neutral;
    }

    public boolean getRemoteControlInputError() {
        return remoteControlInputError;
    }

    @Override
    public String toString() {
        // Concatenates all thirty fields in a fixed order that differs from declaration order.
        // Bytes print as signed decimals, and lightStates goes through Arrays.toString, giving [0,
        // 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0] for the default or null if set to null. Three labels
        // differ in capitalisation from their fields: hightemperature, hightemperatureNum and
        // dangerWarnflash.
        return "DeviceInfo{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceNum='" + deviceNum + '\'' +
                ", mainMode=" + mainMode +
                ", slaveMode=" + slaveMode +
                ", lightMode=" + lightMode +
                ", startVol=" + startVol +
                ", lightStates=" + Arrays.toString(lightStates) +
                ", batteryVoltageProtect=" + batteryVoltageProtect +
                ", batteryType=" + batteryType +
                ", batteryCount=" + batteryCount +
                ", shifting=" + shifting +
                ", shiftingVol=" + shiftingVol +
                ", whistling=" + whistling +
                ", whistlingVol=" + whistlingVol +
                ", turn=" + turn +
                ", turnVol=" + turnVol +
                ", turnto=" + turnto +
                ", backing=" + backing +
                ", brake=" + brake +
                ", brakeSound=" + brakeSound +
                ", brakeVol=" + brakeVol +
                ", autoStart=" + autoStart +
                ", autoStartTime=" + autoStartTime +
                ", sensitivity=" + sensitivity +
                ", direction=" + direction +
                ", neutral=" + neutral +
                ", hightemperature=" + highTemperature +
                ", hightemperatureNum=" + highTemperatureNum +
                ", remoteControlInputError=" + remoteControlInputError +
                ", dangerWarnflash=" + dangerWarnFlash +
                '}';
    }
}
