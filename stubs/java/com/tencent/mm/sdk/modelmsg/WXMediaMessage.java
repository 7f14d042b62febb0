// Stand-in for the WeChat SDK's shared message (no registry serves that SDK): title, description,
// thumbnail bytes and the shared object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {}

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) { this.mediaObject = mediaObject; }
}
