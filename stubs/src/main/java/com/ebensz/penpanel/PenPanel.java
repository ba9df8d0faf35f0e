// Stand-in for the Ebensz pen SDK (not served by any registry): pen settings and their callback.
package com.ebensz.penpanel;

import android.content.Context;

public class PenPanel {

	public interface Callback {
		void sendPenChanged(Context context, Pen pen);
	}

	public static class Pen {
		private int penColor;
		private float penWidth;

		public Pen(int penColor, float penWidth) {
			this.penColor = penColor;
			this.penWidth = penWidth;
		}

		public int getPenColor() {
			return penColor;
		}

		public float getPenWidth() {
			return penWidth;
		}
	}
}
