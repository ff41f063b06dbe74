/*
 * Mutable holder for a device's version string, release number, state code, voltage and label,
 * filled through setters with no checks.
 */
package app.device;

public class DeviceState {

    /**
     * version starts null while label starts empty, so version needs a null check before use;
     * toString prints it as null until set.
     */
    private String version;
    private int release;
    private int state;
    private float voltage;
    private String label = "";

    public String getLabel() {
        return label;
    }

    public int getRelease() {
        return release;
    }

    public int getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRelease(int release) {
        this.release = release;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    @Override
    public String toString() {
        // label is left out of this output, so two states that differ only in label print the
        // same.
        return "DeviceState{" +
                "state=" + state +
                ", voltage=" + voltage +
                ", version='" + version + '\'' +
                ", release=" + release +
                '}';
    }

}
