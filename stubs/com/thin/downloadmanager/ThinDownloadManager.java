// Small working ThinDownloadManager replacement: downloads on a worker thread, reports on the main looper.
package com.thin.downloadmanager;

import android.os.*;
import java.io.*;
import java.net.*;

public class ThinDownloadManager {
  private int lastId;

  public synchronized int add(DownloadRequest r) {
    int id = ++lastId;
    // A new thread per request, with no limit, unlike the library, which queues requests for a
    // fixed set of dispatcher threads.
    new Thread() {
      public void run() { download(r, id); }
    }.start();
    return id;
  }

  // Writes <file>.part and renames it when complete, so a failure leaves no partial file.
  private static void download(DownloadRequest r, int id) {
    DownloadStatusListener l = r.listener;
    Handler main = new Handler(Looper.getMainLooper());
    File file = new File(r.destination.getPath()), part = new File(file.getPath() + ".part");
    int code = -1;
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(r.uri.toString()).openConnection();
      code = c.getResponseCode();
      if (code / 100 != 2) throw new IOException("HTTP " + code);
      long total = c.getContentLengthLong(), done = 0;
      file.getAbsoluteFile().getParentFile().mkdirs();
      try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
        byte[] buf = new byte[8192];
        for (int n, p = -1; (n = in.read(buf)) != -1; ) {
          out.write(buf, 0, n);
          long d = done += n;
          int q = total > 0 ? (int) (d * 100 / total) : 0;
          if (q != p && l != null) main.post(new Runnable() {
            public void run() { l.onProgress(id, total, d, q); }
          });
          p = q;
        }
      }
      if (!part.renameTo(file)) throw new IOException("Cannot write " + file);
      if (l != null) main.post(new Runnable() {
        public void run() { l.onDownloadComplete(id); }
      });
    } catch (Exception e) {
      part.delete();
      int error = code; // the HTTP status, or -1 when there was none
      if (l != null) main.post(new Runnable() {
        public void run() { l.onDownloadFailed(id, error, e.toString()); }
      });
    }
  }
}
