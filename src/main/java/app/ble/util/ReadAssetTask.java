/*
 * Reads an asset file in the background and prepares it for sending to the device as 20-byte
 * writes. The file is cut into 2048-byte blocks. Each block becomes its own queue: first a 20-byte
 * header packet, then the block's data in 20-byte chunks, with the last chunk possibly shorter.
 * The outer queue keeps the blocks in file order. Progress, the result and cancellation go to an
 * optional Listener on the UI thread, and the result is null if the asset couldn't be read.
 */
package app.ble.util;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.CRC32;

public class  ReadAssetTask extends AsyncTask<String,Integer, Queue<Queue<byte[]>>> {
    private Listener listener;
    /**
     * A weak reference keeps the task from holding the Context alive; once it is gone, reading
     * returns null.
     */
    private WeakReference<Context> contextWeakReference;

    public ReadAssetTask(Context context){
        contextWeakReference=new WeakReference<>(context);
    }

    /**
     * Returns the whole asset as one array, or null on an I/O error or a cleared context.
     */
    private byte[] readAssetBytes(String path){
        byte[] buf=null;
        BufferedInputStream bis=null;
        ByteArrayOutputStream byteArrayOutputStream=null;
        try{
            if (contextWeakReference.get()==null){
                return null;
            }
            byteArrayOutputStream=new ByteArrayOutputStream();
            bis=new BufferedInputStream(contextWeakReference.get()
                .getAssets().open(path));
            byte[] tmp=new byte[8192];
            int len=0;
            while ((len= bis.read(tmp))!=-1){
                byteArrayOutputStream.write(tmp,0,len);
                byteArrayOutputStream.flush();
            }
            buf=byteArrayOutputStream.toByteArray();
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }finally {
            try {
                // The output stream is created before bis, so it is closed here only when opening
                // the asset succeeded.
                if (bis != null) {
                    bis.close();
                    byteArrayOutputStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return buf;
    }

    /**
     * 将字节数组分割为指定大小的数据包
     * */
    private Queue<byte[]> splitPackets(byte[] src, int maxPacketLength, byte[] packetHeader){
        Queue<byte[]> bufQueue = new LinkedList<>();
        if (packetHeader != null) {
            bufQueue.offer(packetHeader);
        }
        // A null source yields a queue holding just the header, if one was given.
        if (src == null) {
            return bufQueue;
        }
        int currentPos = 0;
        do {
            int remainingBytes = src.length - currentPos;
            byte[] tmp = new byte[remainingBytes];
            System.arraycopy(src, currentPos, tmp, 0, src.length - currentPos);
            byte[] packet;
            // For example, a 2048-byte block split by 20 gives 102 full chunks and a final chunk
            // of 8 bytes; an empty source gives one empty chunk, since the do-while runs once.
            if (remainingBytes <= maxPacketLength) {
                packet = new byte[remainingBytes];
                System.arraycopy(tmp, 0, packet, 0, remainingBytes);
                currentPos += remainingBytes;
            } else {
                packet = new byte[maxPacketLength];
                System.arraycopy(src, currentPos, packet, 0, maxPacketLength);
                currentPos += maxPacketLength;
            }
            bufQueue.offer(packet);
        } while (currentPos < src.length);
        return bufQueue;
    }

    /**
     * 异步任务，将文件数据分割为数据包
     * @param strings 要读取的asset文件路径, 只使用第一个
     * @return 文件数据包队列
     * */
    @Override
    protected Queue<Queue<byte[]>> doInBackground(String... strings) {
        byte[] src=this.readAssetBytes(strings[0]);
        if(src !=null){
            int offset = 0;
            Queue<Queue<byte[]>> fileList = new LinkedList<>();
            //分包
            Queue<byte[]> bufQueue = splitPackets(src, 2048, null);
            int index = 0;
            // peek leaves the block in place while its header is built, and poll below removes it;
            // so on the first pass size() still counts every block.
            while (bufQueue.peek() != null) {
                offset += bufQueue.peek().length;
                // 计算当前包的CRC
                CRC32 crc32 = new CRC32();
                crc32.update(bufQueue.peek(), 0, bufQueue.peek().length);
                byte[] packet = new byte[20];
                // 前12位有效数据
                packet[0] = (byte) 0xBB;
                packet[1] = 0x01;
                packet[2] = 0x02;
                packet[3] = 0x03;
                packet[4] = 0x04;
                packet[5] = 0x05;
                // 当前包号
                System.arraycopy(PacketCodec.intToBytes(index), 0, packet, 6, 2);
                // 当前包数据大小
                System.arraycopy(PacketCodec.intToBytes(bufQueue.peek().length), 0, packet, 8, 2);
                // Only the first header carries the total block count; later headers leave indexes
                // 10 and 11 zero.
                if (index == 0) {
                    // 总包数
                    int packetTotal = bufQueue.size();
                    System.arraycopy(PacketCodec.intToBytes(packetTotal), 0, packet, 10, 2);
                }
                // 小端模式
                byte[] checksum = PacketCodec.longToBytes(crc32.getValue());
                // Indexes 12 to 15 hold the CRC32 of the block's data, while appendCrc then covers
                // the header itself in 16 to 19.
                packet[12] = checksum[0];
                packet[13] = checksum[1];
                packet[14] = checksum[2];
                packet[15] = checksum[3];
                //追加CRC32校验码
                packet = PacketCodec.appendCrc(packet);
                fileList.offer(splitPackets(bufQueue.poll(), 20, packet));
                // Progress counts bytes consumed; for example, a 5000-byte file gives blocks of
                // 2048, 2048 and 904 bytes and reports 40, 81 and 100.
                publishProgress((offset * 100) / src.length);
                index += 1;
            }
            return fileList;
        }else{
            return null;
        }
    }

    /**
     * 任务被取消时调用
     * */
    @Override
    protected void onCancelled(Queue<Queue<byte[]>> queues) {
        // The default AsyncTask implementation forwards to onCancelled(), which notifies the
        // listener.
        super.onCancelled(queues);
    }

    /**
     * 异步任务结束时调用
     * */
    @Override
    protected void onPostExecute(Queue<Queue<byte[]>> queues) {
        super.onPostExecute(queues);
        if(this.listener !=null){
            // Receives null when the asset couldn't be read.
            listener.onResult(queues);
        }
    }

    /**
     * 异步任务进度更新时调用
     * */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(this.listener !=null){
            listener.onProgress(values[0]);
        }
    }

    /**
     * 设置异步任务监听器
     * */
    public void setListener(Listener listener){
        this.listener=listener;
    }

    /**
     * 异步任务开始前调用
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(this.listener !=null){
            this.listener.onStart();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(this.listener !=null){
            this.listener.onCancel();
        }
    }

    /**
     * All callbacks arrive on the UI thread through the AsyncTask callbacks above.
     */
    public interface Listener{
        void onStart();
        void onProgress(int progress);
        void onResult(@Nullable Queue<Queue<byte[]>> fileList);
        void onCancel();
    }
}
