package com.ue.asf.view;

/**
 * Told of a two-finger zoom: down at its start, zoom with the centre and the scale as it goes.
 */
public interface OnZoomLisenter
{

	void down(float x, float y);

	void zoom(float x, float y, float scale);
}
