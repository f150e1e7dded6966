// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), only the members AnswerDetailsActivity calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** true if WeChat (package com.tencent.mm) is installed on the device */
	boolean isWXAppInstalled();

	/** hands the message to WeChat; false if WeChat is not installed */
	boolean sendReq(SendMessageToWX.Req req);
}
