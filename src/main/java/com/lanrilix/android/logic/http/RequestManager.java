package com.lanrilix.android.logic.http;

import android.content.Context;
import android.os.Message;

public class RequestManager
{
  /**
   * 向服务器发送用户服务请求
   * @param httpRequest   请求
   * @param notifyMsg     通知消息
   * */
  public static void sendRequest(Context context, HttpRequest httpRequest, Message notifyMsg)
  {
    HttpUtil.sendRequest(context, httpRequest, notifyMsg);
  }

}
