// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.constants.ConstantsAPI); not the SDK
// itself. The kinds of request and response.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
