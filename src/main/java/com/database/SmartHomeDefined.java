/*
 * Static maps from scene action keys to a display-name resource and, for some actions, an icon
 * resource. Both maps are filled once when the class loads.
 */
package com.database;

import java.util.HashMap;
import java.util.Map;

import com.ixlalia.R;

/**
 * 场景动作(Fun)对应的名称和图标
 */
public class SmartHomeDefined {
	public static final Map<String, Integer> SCENE_ACTION_NAME = new HashMap<String, Integer>();
	public static final Map<String, Integer> SCENE_ACTION_ICON = new HashMap<String, Integer>();

	static {
		SCENE_ACTION_NAME.put("on", R.string.scene_act_on);
		SCENE_ACTION_NAME.put("off", R.string.scene_act_off);
		SCENE_ACTION_NAME.put("moveToLevel", R.string.scene_act_level);
		// Hue, saturation and combined hue-and-saturation actions all share one colour label, so
		// the name alone does not tell them apart.
		SCENE_ACTION_NAME.put("moveToHue", R.string.scene_act_colour);
		SCENE_ACTION_NAME.put("moveToSaturation", R.string.scene_act_colour);
		SCENE_ACTION_NAME.put("moveToHueAndSaturation", R.string.scene_act_colour);
		SCENE_ACTION_NAME.put("moveToColorTemp", R.string.scene_act_colour_temp);
		SCENE_ACTION_NAME.put("curtain_open", R.string.scene_act_curtain_open);
		SCENE_ACTION_NAME.put("curtain_close", R.string.scene_act_curtain_close);
		SCENE_ACTION_NAME.put("curtain_stop", R.string.scene_act_curtain_stop);
		SCENE_ACTION_NAME.put("reset", R.string.scene_act_reset);
		SCENE_ACTION_NAME.put("test", R.string.scene_act_test);
		SCENE_ACTION_NAME.put("close", R.string.scene_act_close);

		// Only "on" and "off" have icons; any other action key returns null from this map and
		// needs a fallback.
		SCENE_ACTION_ICON.put("on", R.drawable.act_on);
		SCENE_ACTION_ICON.put("off", R.drawable.act_off);
	}
}
