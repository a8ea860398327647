// Stand-in for the gateway auth SDK's CustomInterface: receives taps on a custom view added to the page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
