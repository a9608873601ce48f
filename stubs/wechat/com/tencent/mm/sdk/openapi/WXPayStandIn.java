// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): only the members this app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * The stand-in for the WeChat app (no part of the real SDK). {@code sendReq} accepts a request,
 * records it and sends nothing anywhere. WeChat pay is a billing service, so a well-formed
 * {@link PayReq} (appId, partnerId, prepayId, packageValue, nonceStr, timeStamp and sign all set)
 * is always answered unpaid: a {@link PayResp} with errCode -2 (user cancelled), delivered on the
 * main looper to the handler most recently given to {@code handleIntent}. Only a test may make it answer paid (errCode 0), with
 * {@link #answerPaid(boolean)}; the app must never call that.
 */
public final class WXPayStandIn {

    private static final String TAG = "WXPayStandIn";

    private static final Object LOCK = new Object();
    private static boolean answerPaid;
    private static BaseReq lastRequest;
    private static IWXAPIEventHandler handler;

    private WXPayStandIn() {
    }

    /** For tests only: whether later pay requests are answered paid (errCode 0). Default false. */
    public static void answerPaid(boolean paid) {
        synchronized (LOCK) {
            answerPaid = paid;
        }
    }

    static BaseReq lastRequest() {
        synchronized (LOCK) {
            return lastRequest;
        }
    }

    /** What {@link WXAPIFactory#createWXAPI} hands out. */
    static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) return false;
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) return false;
            if (req instanceof PayReq && !isComplete((PayReq) req)) {
                Log.w(TAG, "PayReq rejected: a required field is empty");
                return false;
            }
            synchronized (LOCK) {
                lastRequest = req;
            }
            Log.i(TAG, "accepted " + req.getClass().getName() + " from app " + appId);
            if (req instanceof PayReq) answer((PayReq) req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
            if (eventHandler == null) return false;
            synchronized (LOCK) {
                handler = eventHandler;
            }
            return true;
        }
    }

    private static boolean isComplete(PayReq req) {
        return !TextUtils.isEmpty(req.appId) && !TextUtils.isEmpty(req.partnerId)
                && !TextUtils.isEmpty(req.prepayId) && !TextUtils.isEmpty(req.packageValue)
                && !TextUtils.isEmpty(req.nonceStr) && !TextUtils.isEmpty(req.timeStamp)
                && !TextUtils.isEmpty(req.sign);
    }

    private static void answer(PayReq req) {
        PayResp resp = new PayResp();
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        synchronized (LOCK) {
            if (answerPaid) {
                resp.errCode = 0;
            } else {
                resp.errCode = -2;
                resp.errStr = "用户取消";
            }
        }
        deliver(resp);
    }

    /** Hands resp, on the main looper, to the handler current then. */
    private static void deliver(final PayResp resp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IWXAPIEventHandler target;
                synchronized (LOCK) {
                    target = handler;
                }
                if (target != null) target.onResp(resp);
            }
        });
    }
}
