/*
 * Declares one callback that opens the video play screen from a Context with two boolean flags.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.Context;

public interface VideoPlayLauncher {
	void openVideoPlayActivity(Context context, boolean flag, boolean flag1);
}
