/*
 * Contract for text effects: applyConfig loads settings, start shows text at a rectangle, stop
 * halts.
 */
package com.velrimex.effects.view.effects;

import android.graphics.Rect;

import com.alibaba.fastjson.JSONObject;

public interface TextEffect {
    void applyConfig(JSONObject configJs);

    void stop();

    void start(Rect screenRect, String clickText);
}
