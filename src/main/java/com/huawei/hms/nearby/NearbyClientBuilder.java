/*
 * Factory for the HMS client machinery: builds a NearbyHmsClient from the context, the client
 * settings and the connection listeners. Object is the options type argument given to the builder.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

public class NearbyClientBuilder extends AbstractClientBuilder<NearbyHmsClient, Object> {
  @Override
  public NearbyHmsClient buildClient(Context context, ClientSettings settings, BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callbacks) {
    return new NearbyHmsClient(context, settings, listener, callbacks);
  }
}
