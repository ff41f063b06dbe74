// Stand-in for the BLE library: settings; only the connect timeout is used.
package manager;

public class BleConfig {
    private int connectTimeout = 10000;
    private int operateTimeout;
    private int mtu;
    private int connectRetryCount;
    private int connectRetryInterval;
    private int operateRetryCount;
    private int splitWriteInterval;
    private int splitWriteNum;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public BleConfig setMtu(int mtu) {
        this.mtu = mtu;
        return this;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public BleConfig setConnectRetryInterval(int connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public BleConfig setOperateRetryCount(int operateRetryCount) {
        this.operateRetryCount = operateRetryCount;
        return this;
    }

    public BleConfig setSplitWriteInterval(int splitWriteInterval) {
        this.splitWriteInterval = splitWriteInterval;
        return this;
    }

    public BleConfig setSplitWriteNum(int splitWriteNum) {
        this.splitWriteNum = splitWriteNum;
        return this;
    }
}
