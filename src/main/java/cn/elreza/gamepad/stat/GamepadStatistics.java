/*
 * Appends one comma-separated line per statistics event to a cache file in the app's files
 * directory, and upload later sends those lines to a stats server as binary packets. The
 * constructor fills in channel (from the KO_CHANNEL meta-data), package name, version name and
 * pid, resolves the server host and port, and then opens the cache file. Every log method calls
 * writeRecord with its own flag. upload works on a new thread: it reads the file under lock, sends
 * each eight-field line as a StatsPacket, and rewrites the file so that it holds only records
 * logged while sending.
 */
package cn.elreza.gamepad.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.elreza.gamepad.utils.DeviceUtils;
import cn.elreza.gamepad.utils.FileContentReader;
import cn.elreza.ko.net.ServerConfigsManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public final class GamepadStatistics implements StatsRecorder {
    private Context context;
    public final String channelKey = "KO_CHANNEL";
    private String channel = "openID";
    private String packageName = "app_pkgname";
    private String versionName = "app_pkgname";
    String pid = "pid";
    FileOutputStream fileStream;
    String cachePath = "E:\\fileStatiCache.txt";
    String serverHost = "stats.example";
    int serverPort = 51234;

    public GamepadStatistics(Context context) {
        this.context = context;
        // The cache file sits in the app's internal files directory.
        this.cachePath = context.getFilesDir() + File.separator + "fileStatiCache.txt";
        this.channel = "chanel_default";
        this.packageName = "app_pkgname";
        this.versionName = "app_version";
        try {
            // GET_META_DATA fills appInfo.metaData; if the package lookup throws, the default
            // strings set just above remain.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            pid = DeviceUtils.getPid(context);
            if (null != appInfo && null != appInfo.metaData) {
                // If the key is absent, channel becomes null, and writeRecord writes null as an
                // empty field.
                channel = appInfo.metaData.getString(channelKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The configured stat server is passed along with a tcp URI built from the default host
        // and port.
        URI stats = URI.create(ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().statServer,
                "tcp://" + serverHost + ":" + serverPort));
        serverHost = stats.getHost();
        // URI.getPort returns -1 when the URI has no port, in which case the default 51234 is
        // kept.
        serverPort = stats.getPort() > 0 ? stats.getPort() : serverPort;
        // This must run after cachePath is set, because openFile opens that path.
        openFile();
    }

    /*
        普通记录,每条一行,以","分割
    */
    private void writeRecord(String flag, String... attrs) {
        int logsCount = 8;
        // Needs at least four attrs, otherwise the array index fails. The order matches
        // StatsPacket's parameters, so attrs[1] goes to gp_desc and attrs[0] to gp_name;
        // logAdd("pad","desc","12","34") yields gpAdd,channel,pkg,version,desc,pad,12,34.
        String[] logs = {flag, channel, packageName, versionName, attrs[1], attrs[0], attrs[2], attrs[3]};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < logsCount; i++) {
            sb.append(logs[i] == null ? "" : logs[i]);
            if (i < logsCount - 1) {
                sb.append(",");
            }
        }
        String info = sb.toString();
        // upload replaces fileStream under this same lock, so writes never reach a closed stream.
        synchronized (lock) {
            try {
                fileStream.write(info.toString().getBytes("UTF-8"));
                fileStream.write("\n".getBytes());
                // Each record is flushed, so upload's read under the lock sees every line logged
                // before it.
                fileStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void logAdd(String... args) {
        writeRecord("gpAdd", args);
    }

    @Override
    public final void logActive(String... args) {
        writeRecord("gpActive", args);
    }

    @Override
    public final void logMapLocT(String... args) {
        writeRecord("gpMapLocT", args);
    }

    @Override
    public final void logMapLocSP(String... args) {
        writeRecord("gpMapLocSP", args);
    }

    @Override
    public final void logSdkActive(String... args) {
        writeRecord("sdkActive", args);
    }

    @Override
    public final void logReMap(String... args) {
        writeRecord("gpReMap", args);
    }

    @Override
    public final void logMapSucc(String... args) {
        writeRecord("gpMapSucc", args);
    }

    @Override
    public final void logMapFail(String... args) {
        writeRecord("gpMapFail", args);
    }

    @Override
    public final void logMapNet(String... args) {
        writeRecord("gpMapNet", args);
    }

    @Override
    public final void upload() {
        System.out.println("GamepadStatistser:upload");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sending waits 60 seconds after upload is called.
                    sleep(60000);

                    // If connect throws, the IOException handler below catches it and the cache
                    // file is left untouched.
                    StatsSocket sock = new StatsSocket(serverHost, serverPort);
                    sock.connect();
                    DataOutputStream os = sock.getOutput();

                    String content;
                    try {
                        synchronized (lock) {
                            // content is the exact snapshot whose lines are sent; later appends go
                            // after it in the file.
                            content = FileContentReader.readFileToString(new File(cachePath));
                        }
                        String[] logs = content.split("\n");
                        for (int i = 0; i < logs.length; i += 1) {
                            // The -1 limit keeps trailing empty fields, so a record like
                            // a,b,c,d,e,f,, still splits into 8 values; a value containing a comma
                            // yields more than 8, and that line is skipped.
                            String[] values = logs[i].split(",", -1);
                            if (null == values || values.length != 8) {
                                continue;
                            }
                            StatsPacket pak = new StatsPacket(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], pid);
                            os.write(pak.toBytes());
                            os.flush();
                        }
                    } finally {
                        // Closing the stream also closes the socket's output.
                        os.close();
                    }
                    synchronized (lock) {
                        File f = new File(cachePath);
                        // Because the file is only appended to, the text beyond the snapshot's
                        // length is made up of the records logged during sending.
                        String rest = FileContentReader.readFileToString(f).substring(content.length());
                        try {
                            // The cache is replaced only after every line was sent; records logged
                            // meanwhile are carried over. If sending throws, the file stays for the
                            // next upload.
                            fileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (f.exists()) {
                            f.delete();
                        }
                        // This reopens a fresh cache file, and the carried-over records become its
                        // first content.
                        openFile();
                        fileStream.write(rest.getBytes("UTF-8"));
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Guards fileStream and the cache file. Although it is declared late, it is set with the other
     * field initializers before the constructor body runs, so the constructor's openFile call can
     * lock on it.
     */
    Object lock = new Object();

    /**
     * Creates the cache file if it is missing and opens it in append mode, so lines cached earlier
     * survive a restart; on IOException, fileStream keeps its previous value.
     */
    public final void openFile() {
        synchronized (lock) {
            try {

                File f = new File(cachePath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                fileStream = new FileOutputStream(cachePath, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
