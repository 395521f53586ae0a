/*
 * Stand-in for the Cocos2d-x engine's GL surface view: no renderer runs here. It keeps the EGL
 * configuration it is given and paints the game area as one solid colour so a screen shows it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

    private int[] eglConfig = new int[0];

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,
                                    int alphaSize, int depthSize, int stencilSize) {
        eglConfig = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }

    public int[] getEGLConfig() {
        return eglConfig;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(20, 40, 90));
    }
}
