package com.prisanex.ringtones.Interfaces;

import com.prisanex.ringtones.Entities.Ringtone;

/**
 * Implement this interface to catch the Playing command and play the ringtone
 */

public interface PlayRingtone
{
    /**
     * Implementers receive the ringtone to play and decide how playback runs.
     */
    public void play(Ringtone ringtone);
}
