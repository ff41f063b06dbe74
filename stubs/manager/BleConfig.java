// Stand-in for the BLE library: settings; only the connect timeout is used.
package manager;

public class BleConfig {
    private int connectTimeout = 10000;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Unlike the library, which applies these settings, this stub drops each value it is given.
     */
    public BleConfig setOperateTimeout(int operateTimeout) {
        return this;
    }

    public BleConfig setMtu(int mtu) {
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        return this;
    }

    public BleConfig setOperateRetryCount(int operateRetryCount) {
        return this;
    }

    public BleConfig setSplitWriteInterval(int splitWriteInterval) {
        return this;
    }

    public BleConfig setSplitWriteNum(int splitWriteNum) {
        return this;
    }
}
