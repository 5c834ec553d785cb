/*
 * Encrypts a string through CryptoUtils with the embedded public key, Base64-encodes the bytes and
 * wraps the text in double quotes.
 */
package com.ym.jitv.Common;

import com.ym.util.Base64Util;
import com.ym.util.CryptoUtils;
import com.ym.util.Logger;

public class RsaEncrypter {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB";

	/**
	 * On any exception, including a null param, the error is logged and null is returned; getBytes
	 * uses the platform default charset.
	 */
	public static String encrypt(String param) {
        String pwd = null;
        try {
        	byte[] encrypted = CryptoUtils.encrypt(param.getBytes(), PUBLIC_KEY);
        	pwd = Base64Util.encode(encrypted);
        	pwd = "\"" + pwd + "\"";
        } catch (Exception e) {
            Logger.e("加密异常+" + e.getMessage());
            e.printStackTrace();
        }
        return pwd;
	}
}
