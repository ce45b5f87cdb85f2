// Small working ThinDownloadManager replacement.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
  public enum Priority { HIGH }
  final Uri uri;
  Uri destination;
  DownloadStatusListener listener;
  public DownloadRequest(Uri uri) { this.uri = uri; }
  public DownloadRequest setRetryPolicy(DefaultRetryPolicy p) { return this; }
  public DownloadRequest setDestinationURI(Uri d) { destination = d; return this; }
  /**
   * Ignored here; the library orders queued downloads by it.
   */
  public DownloadRequest setPriority(Priority p) { return this; }
  public DownloadRequest setDownloadListener(DownloadStatusListener l) { listener = l; return this; }
}
