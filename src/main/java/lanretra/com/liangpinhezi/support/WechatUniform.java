/*
 * Carries the parameters of a WeChat app payment request as public string fields. toString renders
 * every field on one line in name='value' form, with a null field printed as null.
 */
package lanretra.com.liangpinhezi.support;

public class WechatUniform {
	public String appid;            //App账号ID
	public String noncestr;         //随机字符串
	public String packageValue;     //"Sign=WXPay"
	public String partnerid;        //商户号
	public String prepayid;         //预付订单id
	public String timestamp;        //UNIX时间戳
	public String sign;             //签名

	@Override
	public String toString() {
		return "WechatUniform{" +
				"appid='" + appid + '\'' +
				", noncestr='" + noncestr + '\'' +
				", packageValue='" + packageValue + '\'' +
				", partnerid='" + partnerid + '\'' +
				", prepayid='" + prepayid + '\'' +
				", timestamp='" + timestamp + '\'' +
				", sign='" + sign + '\'' +
				'}';
	}
}
