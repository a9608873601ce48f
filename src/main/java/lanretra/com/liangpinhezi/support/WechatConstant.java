/*
 * Holds the WeChat app id as a mutable static string, readable from anywhere in the app.
 */
package lanretra.com.liangpinhezi.support;

/**
 * 微信App_id常量
 */
public class WechatConstant {

	public static String appid = "WECHAT_APP_ID";
}
