// Stand-in for the WeChat SDK's shared web page (no registry serves that SDK).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
