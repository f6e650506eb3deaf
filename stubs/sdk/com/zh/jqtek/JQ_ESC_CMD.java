// Stand-in for the JQ printer SDK's JQ_ESC_CMD (the printer maker's SDK, no copy to be had): collects an ESC/POS
// command buffer - ESC @ to initialise, ESC a n to align, text encoded GBK ('\n' is the printer's line feed).
package com.zh.jqtek;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class JQ_ESC_CMD {
	private static final byte ESC = 0x1B;
	private static final Charset GBK = Charset.forName("GBK");

	private final ByteArrayOutputStream mData = new ByteArrayOutputStream();

	//初始化打印机 ESC @
	public void esc_init_printer() {
		mData.write(ESC);
		mData.write('@');
	}

	//对齐方式 ESC a n
	public void esc_align_set(JQ_TYPE.MODE_ALIGN align) {
		mData.write(ESC);
		mData.write('a');
		mData.write(align.getValue());
	}

	//文本，GBK编码
	public void esc_text_print(String text) {
		byte[] b = text.getBytes(GBK);
		mData.write(b, 0, b.length);
	}

	public byte[] esc_data_get() {
		return mData.toByteArray();
	}

	public int esc_length_get() {
		return mData.size();
	}
}
