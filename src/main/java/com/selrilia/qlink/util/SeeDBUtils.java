/*
 * Developer helpers that work on external storage. getDbFiles copies each of the app's databases
 * into a mydbs folder on a background thread, then broadcasts a media-scan request for every copy
 * on the main thread; insertTestUser fills the friend database with a numbered batch of users and
 * then runs that export. generate and generateXmlFile write scaled dimension resource files, while
 * modify and readcontent rewrite dp values in XML files into references to those dimension names,
 * so the naming scheme x_N, x__N, y_N and y__N must match on both sides. The search methods walk
 * external storage for JPEG paths, one breadth-first with a queue and one by recursion.
 */
package com.selrilia.qlink.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.lib.util.ScreenUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public final class SeeDBUtils {

    /**
     * Returns at once unless external storage is mounted read/write, so nothing is copied or
     * scanned when it is absent or read-only. The copy runs on a new thread and the broadcasts on
     * the main thread; the method itself returns before either happens.
     */
    public static void getDbFiles(final Context context) {
        String sdcardState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            return;
        }
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(Flowable.just(1).map(new Function<Integer, String[]>() {

            @Override
            public String[] apply(Integer integer) throws Exception {
                // databaseList gives only names, and getDatabasePath turns each into its file, so
                // dbStrs, dbFiles and dbPaths share one index.
                String[] dbStrs = context.getApplicationContext().databaseList();
                File[] dbFiles = new File[dbStrs.length];
                String[] dbPaths = new String[dbStrs.length];
                int i = 0;
                for (String dbStr : dbStrs) {
                    LogUtils.e(null, "db=" + dbStr);
                    dbFiles[i++] = context.getApplicationContext().getDatabasePath(dbStr);
                }

                // Each copy keeps its database's file name, so app.db lands at the external
                // storage root plus /mydbs/app.db, and an earlier copy with the same name is
                // overwritten.
                String dstPath = Environment.getExternalStorageDirectory() + "/mydbs/";
                File dirFile = new File(dstPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                for (i = 0; i < dbFiles.length; i++) {
                    copySdcardFile(dbFiles[i].getPath(), dstPath + dbFiles[i].getName());
                    dbPaths[i] = dstPath + dbFiles[i].getName();
                }
                return dbPaths;
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String[]>() {
                    @Override
                    public void accept(String[] dbPaths) throws Exception {
                        // One MEDIA_SCANNER_SCAN_FILE broadcast per copied path, each carrying
                        // that file's file URI.
                        for (String dbPath : dbPaths) {
                            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(Uri.fromFile(new File(dbPath)));
                            context.sendBroadcast(intent);
                        }
                    }
                }));
    }

    /**
     * Copies fromFile byte for byte into toFile, creating or truncating toFile, in reads of up to
     * 1024 bytes; returns 0 on success and -1 if opening, reading or writing throws anything.
     */
    private static int copySdcardFile(String fromFile, String toFile) {
        FileInputStream fosfrom = null;
        FileOutputStream fosto = null;
        try {
            fosfrom = new FileInputStream(fromFile);
            fosto = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];
            int c;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the > 0 test
            // stops the loop exactly at the end of the file.
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();
            return 0;

        } catch (Exception ex) {
            return -1;
        } finally {
            if (fosfrom != null) {
                try {
                    fosfrom.close();
                } catch (IOException e1) {
                }
            }
            if (fosto != null) {
                try {
                    fosto.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * Inserts 599 users with uids 800001 to 800599 on a new thread, then, back on the main thread,
     * calls getDbFiles so the filled database is exported.
     */
    public static void insertTestUser(final Context context) {
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {

                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        FriendDBManager dbManager = FriendDBManager.getInstance(context);
                        // The upper bound is exclusive, so the last uid is 800599. Each user gets
                        // account "account" plus the uid and tel "15820" plus the uid, e.g. uid
                        // 800001 gives 15820800001.
                        for (int i = 800001; i < 800600; i++) {
                            UserInfo user = new UserInfo();
                            user.setUid(i);
                            user.setAccount("account" + i);
                            user.setTel("15820" + i);
                            // Nicknames fall into three bands: uids 800001 to 800199 (199 users)
                            // take the first prefix, 800200 to 800499 (300) the second, and 800500
                            // to 800599 (100) the third; each nickname ends with its uid.
                            if (i < 800200) {
                                user.setNickname("张曼玉" + i);
                            } else if (i > 800199 && i < 800500) {
                                user.setNickname("张国荣" + i);
                            } else {
                                user.setNickname("王小明" + i);
                            }
                            user.setSex(0);
                            user.setAvatarId(3041L);
                            user.setType("qlink");
                            user.setPermission(0);
                            dbManager.updateBaseInfo(user);
                        }
                        return 0;
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                getDbFiles(context);
                            }
                        })
        );
    }


    /**
     * Screen sizes as width,height pairs separated by semicolons; generate parses this and writes
     * one values folder per pair.
     */
    private static final String SUPPORT_DIMESION = "240,320;320,480;480,800;720,1280;1080,1920;1440,2560";
    /**
     * In each template {0} is the dimension index and {1} its pixel value.
     */
    private static final String WTemplate = "<dimen name=\"x_{0}\">{1}px</dimen>\n";
    private static final String HTemplate = "<dimen name=\"y_{0}\">{1}px</dimen>\n";
    /**
     * The double-underscore names hold the negated value of the same index, so x__10 is minus
     * x_10.
     */
    private static final String W_Template = "<dimen name=\"x__{0}\">-{1}px</dimen>\n";
    private static final String H_Template = "<dimen name=\"y__{0}\">-{1}px</dimen>\n";
    private static final String VALUE_TEMPLATE = "values-{0}x{1}";

    /**
     * Reference design size: index N in the generated files stands for N pixels of a 1080x1920
     * layout, scaled to each target size.
     */
    private int baseW = 1080;
    private int baseH = 1920;
    /**
     * Output root, resolved against the working directory of the process.
     */
    private String dirStr = "./res";
    private String supportStr = SUPPORT_DIMESION;

    /**
     * Creates the output root with mkdir, which makes only the last directory level, then writes
     * dimens_x.xml and dimens_y.xml for every pair. A pair without a comma or with a non-numeric
     * part throws out of the loop, and the remaining pairs are not generated.
     */
    private void generate() {
        File file = new File(dirStr);
        if (!file.exists()) {
            file.mkdir();
        }
        System.out.println(file.getAbsoluteFile());
        String[] dimensions = supportStr.split(";");
        for (String d : dimensions) {
            String[] s = d.split(",");
            int w = Integer.parseInt(s[0]);
            int h = Integer.parseInt(s[1]);
            generateXmlFile(w, h);
        }
    }

    /**
     * Builds both files in memory before writing anything. For each index i below the base size,
     * the value is i times target/base, truncated (not rounded) to two decimals, and the base
     * index itself maps to exactly the target size.
     */
    private void generateXmlFile(int width, int height) {
        StringBuffer xBuffer = new StringBuffer();
        String template = "";
        xBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        xBuffer.append("<resources>");

        float scale = width * 1.0f / baseW;
        int i, j;
        for (i = 1; i < baseW; i++) {
            template = WTemplate.replace("{0}", i + "");
            // Worked example for width 720: scale is 720/1080, about 0.6667, so i = 10 gives 10 *
            // 0.6667 * 100 = 666.67, cast to 666, then 6.66, written as x_10 = 6.66px and x__10 =
            // -6.66px.
            float size = (int) (i * scale * 100) / 100f;
            xBuffer.append(template.replace("{1}", size + ""));

            template = W_Template.replace("{0}", i + "");
            xBuffer.append(template.replace("{1}", size + ""));
        }
        // Written outside the loop so that x_1080 equals the target width exactly, with no float
        // truncation.
        template = WTemplate.replace("{0}", baseW + "");
        xBuffer.append(template.replace("{1}", width + ""));
        template = W_Template.replace("{0}", baseW + "");
        xBuffer.append(template.replace("{1}", width + ""));
        xBuffer.append("</resources>");

        StringBuffer yBuffer = new StringBuffer();
        yBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        yBuffer.append("<resources>");

        scale = height * 1.0f / baseH;
        for (j = 1; j < baseH; j++) {
            template = HTemplate.replace("{0}", j + "");
            float size = (int) (j * scale * 100) / 100f;
            yBuffer.append(template.replace("{1}", size + ""));

            template = H_Template.replace("{0}", j + "");
            yBuffer.append(template.replace("{1}", size + ""));
        }
        template = HTemplate.replace("{0}", baseH + "");
        yBuffer.append(template.replace("{1}", height + ""));
        template = H_Template.replace("{0}", baseH + "");
        yBuffer.append(template.replace("{1}", height + ""));
        yBuffer.append("</resources>");

        // The folder name puts height first: the pair 720,1280 becomes values-1280x720 under
        // dirStr.
        File file = new File(dirStr + File.separator + VALUE_TEMPLATE.replace("{0}", height + "").replace("{1}", width + ""));
        file.mkdir();

        File wXMLFile = new File(file.getAbsolutePath(), "dimens_x.xml");
        File hXMLFile = new File(file.getAbsolutePath(), "dimens_y.xml");
        // Both writes share one try, so a FileNotFoundException on the x file also skips the y
        // file.
        try {
            PrintWriter out = null;
            out = new PrintWriter(new FileOutputStream(wXMLFile));
            out.print(xBuffer.toString());
            out.close();

            out = new PrintWriter(new FileOutputStream(hXMLFile));
            out.print(yBuffer.toString());
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites, on one worker thread, every file in res under external storage whose path ends in
     * xml, replacing dp values with dimension references. The listing is taken on the calling
     * thread; shutdown lets the single queued task finish while refusing new ones, and the method
     * returns without waiting.
     */
    public void modify(Context context) {
        String s = Environment.getExternalStorageDirectory() + "/res";
        File file = new File(s);
        final File[] files = file.listFiles();
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                for (File f : files) {
                    if (f.getPath().endsWith("xml")) {
                        String c = readcontent(f.getPath());
                        // A null result means the read or a parse failed, so that file is left as
                        // it was rather than overwritten.
                        if (c != null) {
                            writeback(f.getPath(), c);
                        }
                    }
                }

            }
        });
        threadPool.shutdown();
    }

    /**
     * Returns the file's text with every line ended by \r\n. Each line that contains dp followed
     * by a double quote has its quoted value replaced. Any exception, such as a quoted value that
     * does not parse as a number, makes the whole file return null.
     */
    private String readcontent(String path) {
        StringBuffer content = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                if (tempString.indexOf("dp\"") != -1) {
                    // The span between the first and the last double quote on the line is taken as
                    // the value, e.g. android:layout_width="10dp" gives 10dp, and then 10 once dp
                    // is removed.
                    int indexOf = tempString.indexOf("\"");
                    int ldp = tempString.lastIndexOf("\"");
                    float dp = Float.parseFloat(tempString.substring(indexOf + 1, ldp).replace("dp", ""));
                    // Zero is kept as written; the generated files start at index 1, so no x_0 or
                    // y_0 exists.
                    if(dp==0){
                        content.append(tempString);
                    } else {
                        // The attribute text picks the axis: width, Left or Right gives x; height,
                        // Top or Bottom gives y; anything else gives x. width is tested first, so
                        // a line naming both goes to x. A negative result adds an underscore to
                        // reach the negative name, and substring(ldp) keeps the closing quote, so
                        // if dip2px returned -15 for a marginTop line, the value becomes
                        // "@dimen/y__15".
                        int dip2px = ScreenUtil.dip2px(dp);
                        if(tempString.indexOf("width")!=-1||tempString.indexOf("Left")!=-1 ||tempString.indexOf("Right")!=-1){
                            tempString =tempString.substring(0,indexOf)+ "\"@dimen/x_"+(dip2px < 0 ? "_" : "") + Math.abs(dip2px) + tempString.substring(ldp);
                            content.append(tempString);
                        }else if(tempString.indexOf("height")!=-1||tempString.indexOf("Top")!=-1 ||tempString.indexOf("Bottom")!=-1){
                            tempString =tempString.substring(0,indexOf)+ "\"@dimen/y_"+(dip2px < 0 ? "_" : "") + Math.abs(dip2px) + tempString.substring(ldp);
                            content.append(tempString);
                        }else {
                            tempString =tempString.substring(0,indexOf)+ "\"@dimen/x_"+(dip2px < 0 ? "_" : "") + Math.abs(dip2px) + tempString.substring(ldp);
                            content.append(tempString);
                        }
                    }
                }else {
                    content.append(tempString);
                }
                // Lines are rejoined with \r\n, whatever line endings the file used before.
                content.append("\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return content.toString();
    }

    /**
     * Overwrites the file at path with content, using FileWriter's default charset; failures are
     * only printed, and the writer is closed in finally.
     */
    private void writeback(String path, String content) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(content);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                }
            }
        }
    }
    /**
     * Breadth-first walk of external storage: directories are appended to the tail of the queue
     * and taken from its head, so the tree is visited level by level without recursion. Files
     * ending in .jpg or .jpeg, in any letter case, go into a list local to this method.
     */
    public static void searchFileLinkList() {
        LinkedList<File> linkedList = new LinkedList<File>();
        ArrayList<String> fileList = new ArrayList<String>();
        String mpath = Environment.getExternalStorageDirectory().getPath();
        File filePath = new File(mpath);
        linkedList.add(filePath);
        while (!linkedList.isEmpty()) {
            File first = linkedList.removeFirst();
            File[] files = first.listFiles();
            // unreadable directories yield null
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.isDirectory())
                    linkedList.add(f);
                else {
                    if (f.getPath().toLowerCase().endsWith(".jpg") || f.getPath().toLowerCase().endsWith(".jpeg"))
                        fileList.add(f.getPath());
                }
            }
        }
    }

    /**
     * Depth-first recursive walk from Path that appends every .jpg or .jpeg path, matched in any
     * case, to the caller's list. Recursion depth grows with directory nesting, and a missing or
     * unreadable directory returns without adding anything.
     */
    public static void searchFileIterator(ArrayList<String> list, String Path) {
        File file = new File(Path);
        File[] array = file.listFiles();
        if (array == null) return;
        for (File f : array) {
            if (f.isDirectory())
                searchFileIterator(list, f.getPath());
            else {
                if (f.getPath().toLowerCase().endsWith(".jpg") || f.getPath().toLowerCase().endsWith(".jpeg"))
                    list.add(f.getPath());
            }
        }
    }

    /**
     * Runs the recursive search from the external storage root into a new list that exists only
     * for this call.
     */
    public static void searchFile() {
        ArrayList<String> list = new ArrayList<String>();
        String mpath = Environment.getExternalStorageDirectory().getPath();
        searchFileIterator(list, mpath);
    }

    private SeeDBUtils() {
    }
}
