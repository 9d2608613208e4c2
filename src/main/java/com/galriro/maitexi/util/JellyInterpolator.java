/*
 * Decaying oscillation: the output starts at 0 and swings around 1 with amplitude 2^(-10·input)
 * and period 0.15.
 */
package com.galriro.maitexi.util;

import android.view.animation.LinearInterpolator;

public class JellyInterpolator extends LinearInterpolator
{
    private float factor = 0.15f;

    @Override
    public float getInterpolation(float input)
    {
        return (float)(Math.pow(2, -10 * input) * Math.sin(2*(input - factor/4)*Math.PI/factor) + 1);
    }
}
