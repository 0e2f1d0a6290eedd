/*
 * Callback that receives a request's result string once the request has finished.
 */
package cn.com.ixnonia.main.util;

public interface IHandleBack {

    /**
     * 返回请求数据
     * @param responseJSONStr
     */
    public void iHandleBack(String responseJSONStr);

}
