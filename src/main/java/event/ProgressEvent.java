package event;

/**
 * Firmware update progress: type 1 carries the percentage, 2 reports success and 3 failure.
 */
public class ProgressEvent {

    private int type;
    private int progress;

    public ProgressEvent(int type, int progress) {
        this.type = type;
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public int getProgress() {
        return progress;
    }
}
