/*
 * Static helpers for files on the device: recursive size and deletion, a size-capped log writer,
 * whole-file reading and copying, and external-storage state checks. They also exchange settings
 * through a key=value file on external storage. retrivePreConfigFile writes current values for a
 * fixed key list into that file. readPreConfigFile parses such a file into a SettingObject, then
 * deletes it and its companion trigger file after a one-second delay. Creating or deleting those
 * files is followed by refreshFile so the media scanner sees the change, and no method keeps state
 * between calls.
 */
package doro.assistance.app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import doro.assistance.app.R;
import doro.assistance.core.objects.dao.SettingObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File utils for file system actions
 */
public class FileUtils {

    /**
     * Get file size from a path
     * @param path Path of file
     * @return File size
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return getFileSize(file);
    }

    /**
     * Get file size from file object
     * @param file File object
     * @return File size
     */
    public static long getFileSize(File file) {
        long size = 0;
        // Directories are summed recursively. listFiles returns null for an unreadable directory,
        // which then counts as 0. Example: a folder with files of 10 and 20 bytes and an empty
        // subfolder sums to 30.
        if (file.isDirectory()) {
            File flist[] = file.listFiles();
            if (flist != null) {
                for (File f : flist) {
                    size += getFileSize(f);
                }
            }
        } else {
            size = file.length();
        }

        return size;
    }

    /**
     * Delete the files under a dir, except those whose names are in the filters
     * @param dir Dir whose content is deleted
     * @param filters Names of files to keep
     */
    public static void deleteDir(File dir, final String... filters) throws IOException {
        // Only direct children are matched against filters, by exact name. A kept subdirectory
        // keeps all its content; every other child is removed recursively through delete.
        // IOException from delete is caught here, so callers never see it despite the throws
        // clause.
        try {
            if (dir == null || !dir.exists()) {
                return;
            }

            for (File f : dir.listFiles()) {
                boolean isValid = true;

                for (String filter : filters) {
                    if (f.getName().equals(filter)) {
                        isValid = false;
                        break;
                    }
                }

                if (isValid) {
                    delete(f);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete file of dir
     * @param f File to be deleted
     * @return Status
     */
    public static boolean delete(File f) throws IOException {
        // Children go first because File.delete fails on a non-empty directory. The return value
        // reports only whether f itself was removed, and a missing file yields false.
        if (f.exists()) {
            if (f.isFile()) {
                return f.delete();
            } else if (f.isDirectory()) {
                File files[] = f.listFiles();
                for (File file : files) {
                    delete(file);
                }
                return f.delete();
            }
        }
        return false;
    }

    /**
     * Thread safe method for write log to file
     * @param path Path of log file
     * @param stringBuffer Log to write
     */
    public static synchronized void writeAppend(String path, String stringBuffer) {
        // Being synchronized on the FileUtils class, concurrent calls write one after another
        // rather than interleaving within the file.
        try {
            File file = new File(path);
            // Rollover rule: text is appended while the file exists and is at most 1,000,000
            // bytes. Otherwise the old file is removed and a new one starts with only this text,
            // keeping the log near that size at the cost of its history. A missing file takes the
            // same branch and is simply created.
            if (file.exists() && getFileSize(file) <= 1000000L) {
                FileWriter fw = new FileWriter(file, true);
                fw.write(stringBuffer);
                fw.flush();
                fw.close();
            } else {
                delete(file);
                FileOutputStream fos = new FileOutputStream(file);
                // Both branches encode with the platform default charset: getBytes here, and
                // FileWriter in the append branch.
                fos.write(stringBuffer.getBytes());
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            // Failures, including a missing parent directory, are printed and swallowed, and the
            // text is dropped.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get logs from file
     * @param path Path of log file
     * @return Log in string
     */
    public static String getLogText(String path) {
        String logText = "";

        try {
            File logFile = new File(path);
            if (logFile.exists()) {
                FileInputStream fis = new FileInputStream(logFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String buffer;
                while ((buffer = br.readLine()) != null) {
                    // readLine strips line terminators, so CRLF and LF both come back as \n, and a
                    // non-empty result always ends with \n.
                    sb.append(buffer + "\n");
                }
                br.close();

                logText = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing file gives an empty string. So does a read error, since logText is only
        // assigned after the whole file was read.
        return logText;
    }

    /**
     * Copy file src to dst
     * @param src Source file
     * @param dst Destination file
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop. The 1 KB buffer bounds memory
        // regardless of file size, and dst is created or truncated.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Whether the external storage is mounted read-only
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        // Only the exact read-only mounted state counts, so unmounted or writable storage returns
        // false.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Whether the external storage is mounted
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        // Only the writable mounted state counts, so read-only storage returns false here.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }


    /**
     * Check if file exist
     * @param file the file path relative to the sdCard
     * @return true : if the file exist
     */
    public static boolean checkFileExist(String file) {

        // the base sdCard
        File sdCard = Environment.getExternalStorageDirectory();

        // build the file
        File reqFile = new File(sdCard, file);

        // checkFileExist if the req file exist
       return reqFile.exists();

    }

    /**
     * Read SettingFile.ini from sdCard and override SettingObject
     * @param context Context
     * @param settings Object to override
     * @return SettingObject after override, or null when the file is missing or cannot be read
     */
    public static SettingObject readPreConfigFile(final Context context, SettingObject settings) {
        File root = android.os.Environment.getExternalStorageDirectory();
        StringBuilder MyData = new StringBuilder();
        // The preconfig files
        final File FILE_PATH = new File(root, "Doro/@Telecare/Settings/SettingFile.ini");
        final File TRIGGER_FILE = new File(root, "Doro/@Telecare/Settings/TriggerSettings.bin");
        // null here means there is no file to apply. An IOException below also returns null,
        // possibly after some settings were already updated.
        if (!FILE_PATH.exists()) return null;

        LogUtils.e("PATH", "Doro/@Telecare/Settings/SettingFile.ini");
        try {
            // The trigger file is created and scanned before the settings are parsed;
            // createNewFile leaves an existing file untouched.
            TRIGGER_FILE.createNewFile();
            refreshFile(context, TRIGGER_FILE);

            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(FILE_PATH), "utf-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                // Strip the byte order mark
                if (!line.isEmpty() && line.toCharArray()[0] == 65279) {
                    line = line.substring(1);
                }
                String[] split = null;
                try {
                    // Limit 2 splits on the first '=' only, so a value may itself contain '='. A
                    // line without '=' has no split[1], throws ArrayIndexOutOfBoundsException and
                    // is skipped by the catch; blank lines are skipped the same way.
                    split = line.split("=", 2);
                    // Keys are lowercased and trimmed, so "GPSREP = 15" becomes key gpsrep with
                    // value 15; values are only trimmed and keep their case.
                    String key = split[0].toLowerCase().trim();
                    String value = split[1].trim();
                    LogUtils.e("Config", key + ":" + value);

                    if (key.equals("activate")) {
                        PreferenceUtils.getInstance().init(context);
                        // The activate value is compared case-sensitively, and anything other than
                        // YES or NO leaves STATUS unchanged. PreferenceUtils gets the context
                        // before the static putBoolean calls.
                        if (value.equals("YES")) {
                            PreferenceUtils.putBoolean("STATUS", true);
                        } else if (value.equals("NO")) {
                            PreferenceUtils.putBoolean("STATUS", false);
                        }
                        continue;
                    }

                    // Every key other than activate is handed to SettingsValidator.updateSetting
                    // together with the settings object.
                    SettingsValidator.updateSetting(settings, key, value);
                    // have a try catch, in case there are any unwanted formatting values we should continue
                } catch (Exception e) {
                    continue;
                }
            }

            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A success toast is shown only in preconfig modes 1 and 3.
        if (Constant.PRECONFIG_MODE == 1 || Constant.PRECONFIG_MODE == 3)
            Toast.makeText(context, R.string.configuration_success, Toast.LENGTH_LONG).show();

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The trigger file is deleted only if the settings file was; a failed settings
                // delete leaves both files in place.
                if (FILE_PATH.delete()) {
                    refreshFile(context, FILE_PATH);
                    // Delete the trigger file too
                    if(TRIGGER_FILE.delete()){
                        refreshFile(context, TRIGGER_FILE);
                    }
                }
            }
        }, 1000);

        // Returns the same settings instance it received, updated in place.
        return settings;

    }

    /**
     * Ask the media scanner to pick up changes to a file
     * @param context Context
     * @param file Changed file
     */
    public static void refreshFile(Context context, File file) {
        // On KitKat and later a single-file scan is requested. Earlier versions get a broadcast
        // announcing the whole external storage as mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Exports current settings to the same SettingFile.ini path that readPreConfigFile imports.
     * Each non-empty value becomes one key=value line ending in CRLF, in createQueryList order.
     * FileOutputStream truncates any existing file, so only listed keys remain. Errors are printed
     * and swallowed.
     */
    public static void retrivePreConfigFile(Context context) {

        List<String> list = createQueryList();
        HashMap<String, String> map = CommonUtils.readQuery(context, list);
        File root = android.os.Environment.getExternalStorageDirectory();
        File file = new File(root, "Doro/@Telecare/Settings/SettingFile.ini");
        // The scan is requested before the file is created or written.
        refreshFile(context, file);
        try {
            if (!file.exists())
                file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
            for (String key : list) {
                String value = map.get(key);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    bw.write(key + "=" + value + "\r\n");
                }
            }
            bw.close();
            // A success toast is shown only in preconfig mode 2.
            if (Constant.PRECONFIG_MODE == 2)
                Toast.makeText(context, R.string.configuration_success, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The list order fixes both the lookup order passed to CommonUtils.readQuery and the line
     * order of the exported file. The keys are lowercase, matching the lowercasing
     * readPreConfigFile applies on import.
     */
    private static List<String> createQueryList() {
        List<String> list = new ArrayList<>();
        list.add("bearm");
        list.add("beart");
        list.add("ipsirf");
        list.add("ipsirf_p");
        list.add("url1");
        list.add("url2");
        list.add("ico");
        list.add("smode");
        list.add("alarm_xxx");
        list.add("statrep");
        list.add("ambcan");
        list.add("amber");
        list.add("ambnot");
        list.add("ambtim");
        list.add("ambtxt");
        list.add("rukotxt");
        list.add("ruokcan");
        list.add("ruokdur");
        list.add("ruoknot");
        list.add("ruokper");
        list.add("ruoksta");
        list.add("ruoktim");
        list.add("ruoktxt");
        list.add("anstxt");
        list.add("echfree");
        list.add("emc");
        list.add("emcnot");
        list.add("emctxt");
        list.add("fallsms");
        list.add("telarc");
        list.add("silentpanic");
        list.add("anstim");
        list.add("emp");
        list.add("empmic");
        list.add("empnot");
        list.add("empnum");
        list.add("empspk");
        list.add("georepsms");
        list.add("gpsrep");
        list.add("gpsstat");
        list.add("report");
        list.add("utce");
        list.add("utcs");
        list.add("datemenu");
        list.add("gprsout");
        list.add("gpsmenu");
        list.add("spklev");
        list.add("handsfree");
        list.add("simlist");
        list.add("smsbkp");
        list.add("gpsint");
        list.add("grace");
        list.add("gracetxt");
        list.add("zone_1");
        list.add("zone_2");
        list.add("zone_3");
        list.add("zone_4");
        list.add("zone_5");
        list.add("zone_6");
        list.add("zone_7");
        list.add("zone_8");
        list.add("zone_9");
        list.add("zone_10");
        list.add("zone_11");
        list.add("zone_12");
        list.add("zone_13");
        list.add("zone_14");
        list.add("zone_15");
        list.add("zone_16");
        list.add("zone_17");
        list.add("zone_18");
        list.add("zone_19");
        list.add("zone_20");
        list.add("zonebr");
        list.add("zonenot");
        list.add("zonetxt");
        list.add("apn_n");
        list.add("apn_p");
        list.add("apn_u");
        list.add("iccid");
        list.add("mapn_n");
        list.add("mapn_p");
        list.add("mapn_u");
        list.add("mms_c");
        list.add("mms_pa");
        list.add("mms_pp");
        list.add("mms_pwd");
        list.add("mms_u");
        list.add("numtelsim");
        list.add("pass");
        list.add("pineqpass");
        list.add("batal");
        list.add("batbas");
        list.add("batnot");
        list.add("battxt");
        list.add("batful");
        list.add("batout");
        list.add("hbi");
        list.add("firmver");
        list.add("imei");
        list.add("name");
        list.add("sw");
        list.add("trx");
        list.add("uismsnot");
        return list;
    }

    public static void createPreconfigFolder(final Context context) {
        // mkdirs creates any missing parent folders too. The scan is requested only when the
        // folder was absent.
        File preconfigFolder = new File(Environment.getExternalStorageDirectory() + "/Doro/@Telecare/Settings/");
        if (!preconfigFolder.exists()) {
            LogUtils.e("FileUtils", "Creating preconfig folder");
            preconfigFolder.mkdirs();
            refreshFile(context, preconfigFolder);
        }
    }

}
