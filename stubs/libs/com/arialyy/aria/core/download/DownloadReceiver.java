// Stand-in for the Aria downloader (com.arialyy.aria), not served here: registers the
// "<class>$$DownloadGroupListenerProxy" of an object and starts group downloads for it.
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.download.target.GroupBuilderTarget;
import com.arialyy.aria.core.scheduler.NormalTaskListener;
import com.arialyy.aria.core.task.DownloadGroupTask;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class DownloadReceiver {
    private static final Map<Object, NormalTaskListener<DownloadGroupTask>> LISTENERS =
            new IdentityHashMap<Object, NormalTaskListener<DownloadGroupTask>>();

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    // Instantiates obj's proxy class, if it has one, and keeps it for obj.
    @SuppressWarnings("unchecked")
    public void register() {
        String proxyName = obj.getClass().getName() + "$$DownloadGroupListenerProxy";
        NormalTaskListener<DownloadGroupTask> listener;
        try {
            Class<?> proxyClass = Class.forName(proxyName, true, obj.getClass().getClassLoader());
            listener = (NormalTaskListener<DownloadGroupTask>) proxyClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + proxyName, e);
        }
        listener.setListener(obj);
        synchronized (LISTENERS) {
            LISTENERS.put(obj, listener);
        }
    }

    public void unRegister() {
        synchronized (LISTENERS) {
            LISTENERS.remove(obj);
        }
    }

    public GroupBuilderTarget loadGroup(List<String> urls) {
        return new GroupBuilderTarget(obj, urls);
    }

    // The proxy currently registered for obj, or null.
    public static NormalTaskListener<DownloadGroupTask> findListener(Object obj) {
        synchronized (LISTENERS) {
            return LISTENERS.get(obj);
        }
    }
}
