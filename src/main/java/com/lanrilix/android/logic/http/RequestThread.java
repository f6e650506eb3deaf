/*
 * Runs one HttpUtil.RequestRunnable on a new thread, and sendToServer starts that thread, so an
 * instance can send only once.
 */
package com.lanrilix.android.logic.http;

public class RequestThread extends Thread
{
  private HttpUtil.RequestRunnable runnable;

  public RequestThread(Runnable run)
  {
    // The cast throws ClassCastException at construction if the runnable is not a RequestRunnable.
    this.runnable = (HttpUtil.RequestRunnable) run;
  }

  public void sendToServer()
  {
    start();
  }

  @Override
  public void run()
  {
    runnable.run();
  }
}
