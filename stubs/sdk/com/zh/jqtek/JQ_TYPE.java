// Stand-in for the JQ printer SDK's JQ_TYPE (the printer maker's SDK, no copy to be had): the constants the app passes
// to JQ_ESC_CMD. MODE_ALIGN carries the n of ESC a n.
package com.zh.jqtek;

public class JQ_TYPE {

	public enum MODE_ALIGN {
		ALIGN_LEFT(0), ALIGN_CENTER(1);

		private final int value;

		MODE_ALIGN(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
