/*
 * Watches a folder tree by running the root observer plus one extra FileObserver for each sub
 * folder. Each extra observer passes its events to this class's onEvent, prefixed with that sub
 * folder's path relative to the root. The sub folders are listed once, in startWatching;
 * stopWatching stops and drops the extra observers, so a later startWatching lists the folders
 * again.
 */
package principle.suite.three.observer;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A FileObserver that watches a folder and every folder below it. Events of the sub folders are
 * reported to onEvent with the path relative to the watched root.
 */
public class RecursiveFileObserver extends FileObserver {

    private final String rootPath;
    private final int mask;
    /**
     * Holds the child observers. Android stops delivering events from a FileObserver that is
     * garbage collected, so they must stay referenced here.
     */
    private final List<FileObserver> observers = new ArrayList<>();

    public RecursiveFileObserver(String path) {
        this(path, ALL_EVENTS);
    }

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        this.rootPath = path;
        this.mask = mask;
    }

    @Override
    public void startWatching() {
        super.startWatching();
        watchSubFolders(new File(rootPath));
    }

    private void watchSubFolders(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                // Example: root /data/a and sub folder /data/a/b/c give the prefix "b/c/", so file
                // x in that folder is reported as "b/c/x". The +1 skips the separator after the
                // root, so rootPath must not end with one.
                final String prefix = file.getAbsolutePath().substring(rootPath.length() + 1) + File.separator;
                FileObserver observer = new FileObserver(file.getAbsolutePath(), mask) {
                    @Override
                    public void onEvent(int event, String path) {
                        // A null path, for an event without a file name, is passed on as null
                        // rather than as the bare prefix.
                        RecursiveFileObserver.this.onEvent(event, path == null ? null : prefix + path);
                    }
                };
                observer.startWatching();
                observers.add(observer);
                watchSubFolders(file);
            }
        }
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        for (FileObserver observer : observers)
            observer.stopWatching();
        observers.clear();
    }

    @Override
    public void onEvent(int event, String path) {
    }
}
