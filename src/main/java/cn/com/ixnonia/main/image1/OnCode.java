/*
 * Turns a cache key into a file name; FileCache calls only encode.
 */
package cn.com.ixnonia.main.image1;

/**
 * 文件名编码接口.
 */
public interface OnCode {
	public String encode(String chars);


	public String decode(String result);

}
