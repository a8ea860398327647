// Stand-in for the gateway auth SDK's AuthUIControlClickListener: receives the auth page's taps by code.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
