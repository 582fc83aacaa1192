/*
 * Builds a MessageApiImpl, choosing the Activity constructor when the context is an Activity so
 * lifecycle tracking is set up; a null context returns null rather than throwing.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.nearby.message.MessageOption;

public class MessageApiFactory {

  public static MessageApi create(Context context, MessageOption option) {
    MessageApi messageApi = null;
    if (context != null) {
      if (context instanceof Activity) {
        // create MessageApi instance
        Activity activity = (Activity) context;
        messageApi = new MessageApiImpl(activity, option);
      }else{
        messageApi = new MessageApiImpl(context, option);
      }
    }
    return messageApi;
  }
}
