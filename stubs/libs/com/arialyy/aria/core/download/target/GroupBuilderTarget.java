// Stand-in for the Aria downloader (com.arialyy.aria), not served here: builds a group download.
// create() fetches every url with OkHttp on a background thread into dirPath (existing files are
// overwritten; sizes are never needed up front) and reports onTaskRunning, then onTaskComplete or
// onTaskFail, on the main thread to the proxy registered for the calling object.
package com.arialyy.aria.core.download.target;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.scheduler.NormalTaskListener;
import com.arialyy.aria.core.task.DownloadGroupTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GroupBuilderTarget {
    private static final int RUNNING = 0;
    private static final int COMPLETE = 1;
    private static final int FAIL = 2;
    private static final AtomicLong NEXT_TASK_ID = new AtomicLong(1);
    private static OkHttpClient client;

    private final Object obj;
    private final List<String> urls;
    private String dirPath;
    private List<String> subFileNames;
    private String alias;

    public GroupBuilderTarget(Object obj, List<String> urls) {
        this.obj = obj;
        this.urls = urls == null ? new ArrayList<String>() : new ArrayList<String>(urls);
    }

    public GroupBuilderTarget ignoreFilePathOccupy() {
        return this;
    }

    public GroupBuilderTarget unknownSize() {
        return this;
    }

    public GroupBuilderTarget setDirPath(String dirPath) {
        this.dirPath = dirPath;
        return this;
    }

    public GroupBuilderTarget setSubFileName(List<String> subFileNames) {
        this.subFileNames = subFileNames == null ? null : new ArrayList<String>(subFileNames);
        return this;
    }

    public GroupBuilderTarget setGroupAlias(String alias) {
        this.alias = alias;
        return this;
    }

    // Starts the download; returns the task id.
    public long create() {
        final List<String> names = new ArrayList<String>();
        List<DownloadEntity> subEntities = new ArrayList<DownloadEntity>();
        for (int i = 0; i < urls.size(); i++) {
            String name = subFileNames != null && i < subFileNames.size() ? subFileNames.get(i) : null;
            if (name == null || name.isEmpty()) {
                name = Uri.parse(urls.get(i)).getLastPathSegment();
            }
            names.add(name);
            subEntities.add(new DownloadEntity(name));
        }
        final DownloadGroupTask task = new DownloadGroupTask(new DownloadGroupEntity(alias, subEntities));
        final String dir = dirPath;
        long taskId = NEXT_TASK_ID.getAndIncrement();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent once, before any byte is fetched and with no progress; Aria calls
                // onTaskRunning repeatedly while a group downloads so progress can be shown.
                deliver(RUNNING, task, null);
                try {
                    downloadAll(dir, names);
                } catch (Exception e) {
                    deliver(FAIL, task, e);
                    return;
                }
                deliver(COMPLETE, task, null);
            }
        }, "aria-group-" + taskId);
        worker.setDaemon(true);
        worker.start();
        return taskId;
    }

    private void downloadAll(String dir, List<String> names) throws IOException {
        if (dir == null || dir.isEmpty()) {
            throw new IOException("No dir path set");
        }
        File dirFile = new File(dir);
        if (!dirFile.isDirectory() && !dirFile.mkdirs()) {
            throw new IOException("Cannot create " + dirFile);
        }
        for (int i = 0; i < urls.size(); i++) {
            if (names.get(i) == null || names.get(i).isEmpty()) {
                throw new IOException("No file name for " + urls.get(i));
            }
            download(urls.get(i), new File(dirFile, names.get(i)));
        }
    }

    private static void download(String url, File file) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                throw e;
            }
        }
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private void deliver(final int event, final DownloadGroupTask task, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NormalTaskListener<DownloadGroupTask> listener = DownloadReceiver.findListener(obj);
                if (listener == null) {
                    return;
                }
                if (event == RUNNING) {
                    listener.onTaskRunning(task);
                } else if (event == COMPLETE) {
                    listener.onTaskComplete(task);
                } else {
                    listener.onTaskFail(task, e);
                }
            }
        });
    }
}
