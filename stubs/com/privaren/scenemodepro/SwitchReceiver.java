package com.privaren.scenemodepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privaren.volume.util.Scenes;
import com.privaren.volume.util.VolumeIntent;

import java.util.HashMap;

/**
 * Stand-in for the scene-mode app's switch receiver (VolumeIntent.SwitchIntent.SWITCH_ACTION):
 * keeps the current audio state under the intent's sip name when asked, applies a scene from
 * SceneProvider to the audio manager, and puts a kept state back for scene 0. The host registers
 * it; the app's manifest does not name it.
 */
public class SwitchReceiver extends BroadcastReceiver {
	private final HashMap<String, Scenes.SceneInfo> mKept = new HashMap<String, Scenes.SceneInfo>();

	@Override
	public void onReceive(Context context, Intent intent) {
		VolumeIntent.SwitchIntent si = VolumeIntent.newSwitchIntent();
		si.read(intent);
		boolean bFeedback = (1 == si.mFeedback);
		if (si.mSaveSIP && null != si.mSipName) {
			Scenes.SceneInfo current = Scenes.createSceneInfo(si.mSipName);
			current.importFromAM(context);
			mKept.put(si.mSipName, current);
		}
		if (si.mSceneID > 0) {
			Scenes.SceneInfo scene = Scenes.createSceneInfo(context, si.mSceneID);
			if (null != scene) {
				scene.exportToAM(context, bFeedback);
			}
		} else if (0 == si.mSceneID && null != si.mSipName) {
			Scenes.SceneInfo kept = mKept.remove(si.mSipName);
			if (null != kept) {
				kept.exportToAM(context, bFeedback);
			}
		}
	}
}
