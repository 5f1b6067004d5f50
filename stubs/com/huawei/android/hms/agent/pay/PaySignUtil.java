// Stand-in for the HMS agent's pay signing utility: real SHA256WithRSA signing.
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.entity.pay.PayReq;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {
	public static String getStringForSign(PayReq req) {
		Map<String, Object> fields = new TreeMap<String, Object>();
		try {
			for (Field f : PayReq.class.getFields()) {
				if (!"sign".equals(f.getName()) && f.get(req) != null) {
					fields.put(f.getName(), f.get(req));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return content.toString();
	}

	public static String rsaSign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance("SHA256WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
			signature.update(content.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			return null;
		}
	}
}
