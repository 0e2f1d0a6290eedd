/*
 * Names cache files by passing the key through Mademd5.toMd5. decode always returns null, since
 * FileCache only needs encode.
 */
package cn.com.ixnonia.main.image1;

import com.ndktools.javamd5.Mademd5;

public class MD5 implements OnCode {


	@Override
	public String encode(String chars) {
		String code = null;
		Mademd5 md5 = new Mademd5();
		code = md5.toMd5(chars);
		return code;
	}


	@Override
	public String decode(String result) {
		return null;
	}

}
