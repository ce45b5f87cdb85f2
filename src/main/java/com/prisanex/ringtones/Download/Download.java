/*
 * Keeps a download URL and file extension from the constructor in two package-visible fields.
 */
package com.prisanex.ringtones.Download;

public class Download {

    String url;
    String fileType;

    public Download(final String downloadURL, final String fileExtension) {
        url = downloadURL;
        fileType = fileExtension;
    }

    public void start(final String downloadURL, final String fileExtension) {
    }
}
