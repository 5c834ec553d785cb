/*
 * Callback that receives a renderer name string.
 */
package com.ym.a.a.render;

public interface GlInfoListener
{
	public void onRendererInfo(String rendererName);
}
