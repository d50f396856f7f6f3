/*
 * Wraps the EgamePay billing SDK: the constructor initializes EgamePay and CheckTool, pause and
 * resume go to EgameAgent, and onPay sends a tool alias built from the product id. Its listener
 * maps cancel, failure and success to REMOVED, FAILED and PURCHAED, all under
 * PAY_SOURCE_ChinaTelecom.
 */
package com.raldanex.thirdsdk.threeservice.platforms;

import android.app.Activity;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;

import com.raldanex.thirdSdk.iap.IapAdapter;
import com.raldanex.thirdSdk.iap.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class PlatformChinaTelecom extends PlatformBase {
	
	/**
	 * Prefixes the product id with "TOOL", so product "3" gives alias "TOOL3"; any id is accepted
	 * unchanged.
	 */
	private String getPayCode(String product_id)
    {
        String payCode = "TOOL";
        payCode += product_id;
        
        return payCode;
    }

	public PlatformChinaTelecom(Activity activity, IapAdapter iap) {
		super(activity, iap);
		// 启动计费服务
        EgamePay.init(getMainActivity());
        CheckTool.init(getMainActivity());
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onPause() {
	    EgameAgent.onPause(getMainActivity());
	}

	@Override
	public void onPay(final String product_id, Boolean isSound, int paychanal) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();

        // 设置计费代码
        paramsMap.put("toolsAlias",
                getPayCode(product_id));
        EgamePayListener payCallback = new EgamePayListener() {
            @Override
            public void payCancel(Map<String, String> result) {
                System.out.print("cancel");
                // Cancellation is reported as REMOVED, not FAILED.
                getIap().onPayResponse(product_id, ResultCode.IAP_PAYMENT_REMOVED, IapAdapter.PAY_SOURCE_ChinaTelecom);
            }
            @Override
            public void payFailed(Map<String, String> result, int errCode) {
                getIap().onPayResponse(product_id, ResultCode.IAP_PAYMENT_FAILED, IapAdapter.PAY_SOURCE_ChinaTelecom);
                // The listener is told FAILED before this long toast shows the SDK error code.
                Toast.makeText(getMainActivity(), "支付失败：错误代码：" + errCode,
                        Toast.LENGTH_LONG).show();
            }
            @Override
            public void paySuccess(Map<String, String> result) {
                getIap().onPayResponse(product_id, ResultCode.IAP_PAYMENT_PURCHAED, IapAdapter.PAY_SOURCE_ChinaTelecom);
            }
        };
        // The result arrives later through payCallback; onPay itself returns without reporting
        // anything.
        EgamePay.pay(getMainActivity(), paramsMap, payCallback);
	}

	@Override
	public void onResume() {
		EgameAgent.onResume(getMainActivity());
	}

}
