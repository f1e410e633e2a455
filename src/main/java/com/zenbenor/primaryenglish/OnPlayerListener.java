/*
 * Callbacks for a player: playback completed, or stopped with a file path.
 */
package com.zenbenor.primaryenglish;

public interface OnPlayerListener {
    void onComplete();

    void onStop(String filePath);
}
