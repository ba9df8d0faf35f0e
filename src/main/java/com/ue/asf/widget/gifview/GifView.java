package com.ue.asf.widget.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View of an animated GIF; the program only declares fields of this type.
 */
public class GifView extends View
{

	public GifView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
