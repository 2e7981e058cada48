/*
 * Holds one app's shield entry: id, display name, icon URL and shielded flag.
 */
package com.tencent.open.appfeed;

public class AppShieldData {

    public AppShieldData() {}

    public String appid;
    public String appNameString;
    public String appIconUrlString;
    public boolean ifShielded;

}
