// Stand-in for the Tencent QQ open SDK's callback interface (no registry serves that SDK; QQ sign-in
// and share are outside services): Tencent and UserInfo answer through it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
