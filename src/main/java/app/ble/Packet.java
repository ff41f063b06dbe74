/*
 * Pairs an int type with a byte payload; the type-only constructor leaves data null, so getData
 * can return null.
 */
package app.ble;

public class Packet {

    private int type;
    private byte[] data;

    public Packet(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public Packet(int type) {
        this.type = type;
    }
}
