/*
 * Runs the system ping command once against address and keeps the output lines that contain
 * "time=". It parses the number between "time=" and " ms" as a float, so a line ending in
 * "time=23.4 ms" yields 23.4. An IOException yields -1, and output with no such line, as when no
 * reply arrives, yields 0.
 */
package com.calvilio.engine.sdk.net;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class PingUtil {
    public static float pingLatency(String address) {
        Process process = null;
        String line = "";
        StringBuilder sb = new StringBuilder(line);
        try {
            String command = "ping -c 1 " + address;
            process = Runtime.getRuntime().exec(command);
            InputStreamReader r = new InputStreamReader(process.getInputStream());
            LineNumberReader returnData = new LineNumberReader(r);
            //读取命令执行结果
            while ((line = returnData.readLine()) != null) {
                if (line.contains("time=")) {
                    //执行结果进行存储
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            //杀死进程，finally语句块中，保证进程是会被杀死的，防止僵尸进程的产生
            try {
                process.destroy();
            } catch (Exception e) {
            }
        }
        //截取时间部分
        String array[] = sb.toString().split("time=");
        // Splitting on "time=" puts the value at the start of the piece that follows it. The first
        // piece that contains " ms" is cut there and parsed.
        for (int i = 0; i < array.length; i++) {
            String element = array[i];
            if (element.contains(" ms")) {
                return Float.parseFloat(element.split(" ms")[0]);
            }
        }
        return 0;
    }
}
