package com.prisanex.ringtones.Interfaces;

/**
 * Implement this interface to catch it and reset the loading status
 */

public interface ResetLoading
{
    /**
     * Takes no arguments, so implementers reset whatever loading state they hold.
     */
    public void resetLoading();
}
