// Stand-in for the App Center SDK (not served here).
package com.microsoft.appcenter;

public interface AppCenterService {
}
