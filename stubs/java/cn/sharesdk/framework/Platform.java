// Stand-in for ShareSDK's Platform and Platform.ShareParams (types only: a share target and what is shared to it).
package cn.sharesdk.framework;

public abstract class Platform {
    public static class ShareParams {
    }
}
