/*
 * Keeps each cache entry in its own file under one directory, in a fixed binary layout: marker,
 * key, ETag, server date, ttl, soft ttl, counted header pairs, then counted body bytes. get
 * refreshes a file's modification time, and put first prunes the oldest files by that time, so
 * eviction is least recently used. Every public method locks the instance, and the lock is
 * reentrant, so invalidate's calls to get and put do not block.
 */
package com.norvefen.xysj.android.net.toolbox;

import com.norvefen.xysj.android.net.Cache;
import com.norvefen.xysj.android.net.DLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cache with one file per key under the given directory. Past the size limit the least recently
 * used files are deleted.
 */
public class DiskBasedCache implements Cache {

    static final String TAG = "DiskBasedCache";
    private static final int MAGIC = 0x58595301;
    /**
     * 5,242,880 bytes; pruning then aims below nine tenths of it, 4,718,592.
     */
    private static final long DEFAULT_MAX_BYTES = 5 * 1024 * 1024;

    private final File mRootDirectory;

    public DiskBasedCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    @Override
    public synchronized Entry get(String key) {
        File file = getFileForKey(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // Two keys may share a file name; the stored key tells them apart.
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                // A wrong marker or a colliding key returns null but keeps the file; only read
                // errors delete it.
                return null;
            }
            Entry e = new Entry();
            String etag = in.readUTF();
            // put writes a missing ETag as an empty string, so an empty one reads back as null.
            e.etag = etag.length() == 0 ? null : etag;
            e.serverDate = in.readLong();
            e.ttl = in.readLong();
            e.softTtl = in.readLong();
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (int n = in.readInt(); n > 0; n--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            e.responseHeaders = headers;
            e.data = new byte[in.readInt()];
            in.readFully(e.data);
            // Touching the file moves it to the back of the pruning order.
            file.setLastModified(System.currentTimeMillis());
            return e;
        } catch (IOException ex) {
            DLog.d(TAG, "unreadable cache file " + file + ": " + ex);
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry e) {
        // The directory may have been removed; recreating it first keeps listing and writing
        // working.
        initialize();
        pruneIfNeeded(e.data.length);
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeUTF(e.etag == null ? "" : e.etag);
            out.writeLong(e.serverDate);
            out.writeLong(e.ttl);
            out.writeLong(e.softTtl);
            out.writeInt(e.responseHeaders.size());
            for (Map.Entry<String, String> h : e.responseHeaders.entrySet()) {
                out.writeUTF(h.getKey());
                // writeUTF throws an IOException for strings over 65535 encoded bytes, which sends
                // the write to the catch and deletes the partial file.
                out.writeUTF(h.getValue());
            }
            out.writeInt(e.data.length);
            out.write(e.data);
            out.close();
            // Nulled so the catch does not close the stream again after a successful close.
            out = null;
        } catch (IOException ex) {
            DLog.d(TAG, "could not write " + file + ": " + ex);
            close(out);
            file.delete();
        }
    }

    /** Creates the directory if it is missing (it may have been cleared). */
    @Override
    public synchronized void initialize() {
        if (!mRootDirectory.exists() && !mRootDirectory.mkdirs()) {
            DLog.d(TAG, "could not create " + mRootDirectory);
        }
    }

    @Override
    public synchronized void invalidate(String key, boolean fullExpire) {
        Entry e = get(key);
        if (e != null) {
            // Soft ttl is always zeroed and the hard ttl only with fullExpire; put then rewrites
            // the file, which also refreshes its age.
            e.softTtl = 0;
            if (fullExpire) {
                e.ttl = 0;
            }
            put(key, e);
        }
    }

    @Override
    public synchronized void remove(String key) {
        getFileForKey(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File getFileForKey(String key) {
        int half = key.length() / 2;
        // Example: "abcd" splits into "ab" and "cd", which hash to 3105 and 3169, so the file is
        // "31053169". An odd length gives the extra character to the second half.
        return new File(mRootDirectory, key.substring(0, half).hashCode() + "" + key.substring(half).hashCode());
    }

    /** Deletes the oldest files until neededSpace fits in nine tenths of the limit. */
    private void pruneIfNeeded(int neededSpace) {
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total + neededSpace < DEFAULT_MAX_BYTES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                // The sign of the long difference is used, since casting it to int could overflow.
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        for (File f : files) {
            // Example: 5,000,000 bytes stored and 400,000 needed pass the first check, so the
            // oldest files go until the total drops below 4,318,592.
            if (total + neededSpace < DEFAULT_MAX_BYTES * 0.9f) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
