// Stand-in for the OPPO (HeyTap) push SDK's service for older push service versions: it takes
// and logs data messages exactly as DataMessageCallbackService does.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
