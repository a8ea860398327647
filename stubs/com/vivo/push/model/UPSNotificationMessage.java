// Stand-in for the vivo push SDK's clicked notification: the project reads nothing from it,
// so it carries nothing.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
