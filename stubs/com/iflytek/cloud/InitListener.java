// Stand-in for the cloud speech SDK, which no registry serves: called members only.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
