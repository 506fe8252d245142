/*
 * Serializes one statistics record into a little-endian binary packet. The packet holds a fixed
 * header, a 32-byte token field, eight name/value string pairs each preceded by its byte length,
 * and two trailing zero ints. The length field at offset 12 is patched after the bytes are built.
 */
package cn.elreza.gamepad.stat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatsPacket {
    int length = 0;
    private String[] values;
    /**
     * Paired by index with values, so the names must stay in the constructor's parameter order.
     */
    String[] fieldNames = new String[]{"action", "chanel", "app_pkgname", "app_version", "gp_desc", "gp_name", "gp_pid", "gp_vid"};
    private String token;

    public StatsPacket(String action, String chanel, String appPkgname, String appVersion, String gpDesc, String gpName, String gpPid, String gpVid, String token) {
        this.values = new String[]{action, chanel, appPkgname, appVersion, gpDesc, gpName, gpPid, gpVid};
        this.token = token;
    }

    public final byte[] toBytes() throws IOException {
        int lbs_type = 0;
        int gid = 888;
        // Seconds since the epoch, truncated to int.
        int time = (int) (System.currentTimeMillis() / 1000);
        // The token is copied in default-charset bytes, cut off at 32 bytes or zero-padded up to
        // 32.
        byte[] tokenBytes = new byte[32];
        if (null != token && token.length() > 0) {
            byte[] tokenB = token.getBytes();
            int size = tokenB.length > tokenBytes.length ? tokenBytes.length : tokenB.length;
            System.arraycopy(tokenB, 0, tokenBytes, 0, size);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
        LittleEndianOutputStream out = new LittleEndianOutputStream(os);
        out.writeInt(10);
        out.writeInt(-1005992951);
        out.writeInt(time);// timestamp
        out.writeInt(0);// packet length, patched below
        out.writeShort((short) 9001);
        out.writeShort((short) lbs_type);
        out.writeInt(gid);
        out.writeInt(tokenBytes.length);
        out.write(tokenBytes);
        out.writeInt(values.length);
        // length of the packet after its first 16 bytes
        int totalLen = 48;
        for (int i = 0; i < fieldNames.length; i++) {
            byte[] bname = fieldNames[i].getBytes("UTF-8");
            out.writeInt(bname.length);
            totalLen += 4;
            out.write(bname);
            totalLen += bname.length;
            byte[] bvalue = values[i].getBytes("UTF-8");
            out.writeInt(bvalue.length);
            out.write(bvalue);
            totalLen += 4;
            totalLen += bvalue.length;
        }
        out.writeInt(0);
        out.writeInt(0);
        out.flush();
        byte[] ret = baos.toByteArray();
        // The two trailing zero ints add 8, so the value equals the total size minus 16. For
        // example, pairs totalling 200 bytes give 48+200+8 = 256 in a 272-byte packet.
        byte[] lenB = LittleEndianOutputStream.toLittleEndianBytes(totalLen + 4 + 4);
        ret[12] = lenB[0];
        ret[13] = lenB[1];
        ret[14] = lenB[2];
        ret[15] = lenB[3];
        out.close();
        return ret;
    }
}
