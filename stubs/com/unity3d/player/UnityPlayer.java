// Stand-in for Unity's player class, which the Unity engine provides at run time and which
// is not rebuilt here: it holds only the game's running Activity that the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
