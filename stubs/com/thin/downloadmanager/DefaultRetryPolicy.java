// Small working ThinDownloadManager replacement: retry policy accepted, each download is tried once.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
}
