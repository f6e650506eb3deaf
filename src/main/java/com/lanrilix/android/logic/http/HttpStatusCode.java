/*
 * Names zero as the server's success result code that parsed resultCode values are compared
 * against.
 */
package com.lanrilix.android.logic.http;

public class HttpStatusCode
{

  /**
   * 交互结果返回码-成功
   * */
  public static final int CODE_RESULT_OK = 0;

}
