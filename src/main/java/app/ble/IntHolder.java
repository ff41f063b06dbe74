/*
 * Holds one int fixed at construction; no method changes it.
 */
package app.ble;

public class IntHolder {

    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
