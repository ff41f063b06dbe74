/*
 * Encodes and checks the fixed 20-byte packets exchanged with the device. Outgoing packets start
 * with 0xBB and a command byte, carry payload in indexes 2 to 15, and end with the CRC32 of bytes
 * 0 to 15 stored little-endian in indexes 16 to 19 by appendCrc. isValidPacket accepts incoming
 * packets that start with PACKET_HEAD and carry a matching CRC. The remaining members convert
 * between little-endian bytes and int, long and boolean values.
 */
package app.ble.util;

import java.util.Arrays;
import java.util.zip.CRC32;

public class PacketCodec {
    public static final byte PACKET_HEAD=(byte)0xAA;
    public static final byte PACKET_PAYLOAD_11 =0x04;

    /**
     * Needs four bytes from pos on; for example, bytes 01 02 00 00 give 0x0201, which is 513.
     */
    public static int readIntLe(byte[] buf, int pos) {
        return
                (buf[pos]&0xff)|
                        ((buf[pos+1]&0xff)<<8)|
                        ((buf[pos+2]&0xff)<<16)|
                        ((buf[pos+3]&0xff)<<24);
    }

    /**
     * Always reads indexes 0 to 7 with the lowest byte first; indexes 3 and up are widened to long
     * before shifting so their bits aren't lost in 32-bit arithmetic.
     */
    public static long readLongLe(byte[] buf) {
        return ((buf[0]&0xff)) |
                ((buf[1]&0xff)<<8) |
                ((buf[2]&0xff)<<16) |
                (long)(buf[3]&0xff)<<24|
                (long)(buf[4]&0xff)<<32 |
                (long)(buf[5]&0xff)<<40 |
                (long)(buf[6]&0xff)<<48 |
                (long)(buf[7]&0xff)<<56 ;
    }

    public static byte booleanToByte(boolean isChecked) {
        return (byte)(isChecked?1:0);
    }
    public static boolean byteToBoolean(byte b) {
        // Only exactly 1 reads as true; 2 or -1 read as false.
        return b==1;
    }

    public static boolean isValidPacket(byte[] packet_data){
        if (packet_data==null)
            return false;
        //判断包头和CRC是否正确
        if(packet_data.length==20 && packet_data[0]== PACKET_HEAD){
            byte temp[] = new byte[8];
            temp[0] = packet_data[16];
            temp[1] = packet_data[17];
            temp[2] = packet_data[18];
            temp[3] = packet_data[19];
            // Zero-padding the four CRC bytes to eight lets them compare as a long with getValue,
            // which is unsigned 32-bit; for example, a CRC of 0x12345678 arrives as 78 56 34 12.
            temp[4] = 0x00;
            temp[5] = 0x00;
            temp[6] = 0x00;
            temp[7] = 0x00;
            byte[] checkedBytes = Arrays.copyOfRange(packet_data, 0, 16);
            CRC32 crc32 = new CRC32();
            crc32.update(checkedBytes);
            if (crc32.getValue() == readLongLe(temp)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] buildChemistryPacket(byte data1, byte data2, byte data3) {
        // Unset payload bytes stay zero and are still covered by the CRC.
        byte[] packet = new byte[20];
        // 前16位有效数据
        packet[0] = (byte) 0xBB;
        packet[1] = 0x07;
        packet[2] = data1;
        packet[3] = data2;
        packet[4] = data3;
        // 不够的位数用0填充

        return  appendCrc(packet);
    }

    public static byte[] buildTricklePacket(byte data1, byte data2, byte data3, byte data4, byte data5) {
        byte[] packet = new byte[20];

        packet[0] = (byte) 0xBB;
        packet[1] = 0x09;
        packet[2] = data1;
        packet[3] = data2;
        packet[4] = data3;
        packet[5] = data4;
        packet[6] = data5;

        return  appendCrc(packet);
    }

    public static byte[] buildTemperaturePacket(byte data1, byte data2, byte data3, byte data4) {
        byte[] packet = new byte[20];
        packet[0] = (byte) 0xBB;
        packet[1] = 0x0A;
        packet[2] = data1;
        packet[3] = data2;
        packet[4] = data3;
        packet[5] = data4;

        return  appendCrc(packet);
    }
    public static byte[] buildPacketCmd17(){
        byte[] packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=0x11;
        return appendCrc(packet);
    }

    public static byte[] buildChannelPacket(
            byte data1,byte data2,byte data3, byte data4, byte data5, byte data6,
            byte data7,byte data8,byte data9, byte data10, byte data11
    ) {
        byte[] packet = new byte[20];
        packet[0]= (byte) 0xBB;
        packet[1] = 0x08;
        packet[2] = data1;
        packet[3] = data2;
        packet[4] = data3;
        packet[5] = data4;
        packet[6] = data5;
        packet[7] = data6;
        packet[8] = data7;
        packet[9] = data8;
        packet[10] = data9;
        packet[11] = data10;
        packet[12] = data11;
        return appendCrc(packet);
    }
    /**
     * Returns null unless the payload is exactly 11 bytes, which fill indexes 2 to 12.
     */
    public static byte[] buildPacketPayload11(byte[] payload){
        if(payload.length !=11){
            return null;
        }
        byte[] packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=PacketCodec.PACKET_PAYLOAD_11;
        System.arraycopy(payload,0,packet,2,11);
        return appendCrc(packet);
    }
    public static byte[] buildPacketSingleByte(byte data){
        byte[] packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=0x05;
        // The value goes to index 3 here, with index 2 left zero, while buildPacketOneByte uses
        // the same command byte but places its value at index 2.
        packet[3]=data;
        return appendCrc(packet);
    }


    public static byte[] buildPacketOneByte(byte[] data){
        if(data.length !=1){return null;}

        byte[] packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=0x05;
        packet[2]=data[0];
        return appendCrc(packet);
    }

    public static byte[] buildPacketCmd3(byte mainMode, byte slaveMode, byte lightMode,byte startVol){
        byte[] packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=0x03;
        packet[2]=mainMode;
        packet[3]=slaveMode;
        packet[4]=lightMode;
        packet[5]=startVol;
        return appendCrc(packet);
    }

    public static byte[] buildResetPacket(){
        byte []packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=0x0B;
        return  appendCrc(packet);
    }
    public static byte[] buildPacketCmd16(){
        byte []packet=new byte[20];
        packet[0]=(byte) 0xBB;
        packet[1]=0x10;
        return appendCrc(packet);
    }
    /**
     * Changes the given array in place and returns it, so it must be at least 20 bytes; bytes 0 to
     * 15 must already hold their final values.
     */
    public static byte[] appendCrc(byte[] packet){
        // CRC32 计算, 对前16个byte计算
        CRC32 crc32 = new CRC32();
        crc32.update(packet, 0, 16);
        // 小端模式
        byte[] crc = longToBytes(crc32.getValue());
        // 添加校验码
        packet[16] = crc[0];
        packet[17] = crc[1];
        packet[18] = crc[2];
        packet[19] = crc[3];
        return  packet;
    }

    // 小端模式
    public static byte[] intToBytes(int num) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ((num >> 24) & 0xFF);
        bytes[2] = (byte) ((num >> 16) & 0xFF);
        bytes[1] = (byte) ((num >> 8) & 0xFF);
        bytes[0] = (byte) (num & 0xFF);

        return bytes;
    }

    public static byte[] longToBytes(long x) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Takes the lowest byte first, then shifts right, so the result is little-endian.
            buffer[i] = (byte) (x & 0xFF);
            x >>= 8;
        }
        return buffer;
    }
}
