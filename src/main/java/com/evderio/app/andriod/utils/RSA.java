/*
 * Provides RSA key generation, SHA1withRSA signing and verification, and PKCS#1 block encryption,
 * passing keys and outputs around as strings made by Base64.encode. generateKeyPair encodes keys
 * as X.509 (public) and PKCS#8 (private), the formats restorePublicKey and restorePrivateKey parse
 * back. Its KeyHolder strings therefore feed directly into sign, verify, encrypt and decrypt. Each
 * method without a charset delegates with UTF-8. Signing returns null and verification false on
 * any failure, while encryption and decryption wrap failures in RSAException.
 */
package com.evderio.app.andriod.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * RSA安全加解密工具类
 */
public class RSA {
	private static final String KEY_ALGORITHM = "RSA";
	/**
	 * Used only by generateKeyPair; restored keys keep whatever size they were made with.
	 */
	private static final int KEY_SIZE = 2048;
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Immutable pair of the encoded key strings produced by generateKeyPair.
	 */
	public static final class KeyHolder implements Serializable {
		private static final long serialVersionUID = 208487348366745910L;
		private final String publicKey;
		private final String privateKey;

		protected KeyHolder(String publicKey, String privateKey) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
		}

		public String getPublicKey() {
			return publicKey;
		}

		public String getPrivateKey() {
			return privateKey;
		}
	}

	public static final class RSAException extends Exception {
		private static final long serialVersionUID = -7421629051359080100L;

		public RSAException() {
		}

		public RSAException(String message) {
			super(message);
		}

		public RSAException(Throwable cause) {
			super(cause);
		}

		public RSAException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * 生成加解密秘钥对
	 * 
	 * @return
	 */
	public static KeyHolder generateKeyPair() {
		// Stays null, after the stack trace is printed, when no provider offers an RSA key
		// generator.
		KeyHolder keyHolder = null;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			generator.initialize(KEY_SIZE);
			KeyPair keyPair = generator.generateKeyPair();
			// getEncoded yields X.509 SubjectPublicKeyInfo for the public key and PKCS#8 for the
			// private key, matching the specs used to restore them.
			String publicKey = encode(keyPair.getPublic());
			String privateKey = encode(keyPair.getPrivate());
			keyHolder = new KeyHolder(publicKey, privateKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyHolder;
	}

	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey) {
		return sign(content, privateKey, DEFAULT_CHARSET);
	}

	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param privateKey
	 *            商户私钥
	 * @param charset
	 *            字符集，如UTF-8, GBK, GB2312
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey, String charset) {
		try {
			PrivateKey prk = restorePrivateKey(privateKey);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(prk);
			// The signature covers the content bytes in the given charset, so verify must use the
			// same charset to succeed.
			signature.update(content.getBytes(charset));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 验证签名
	 * 
	 * @param content
	 *            原始数据
	 * @param sign
	 *            签名
	 * @param publicKey
	 *            公钥
	 * @return 是否通过验证
	 */
	public static boolean verify(String content, String sign, String publicKey) {
		return verify(content, sign, publicKey, DEFAULT_CHARSET);
	}

	/**
	 * 验证签名
	 * 
	 * @param content
	 *            原始数据
	 * @param sign
	 *            签名
	 * @param publicKey
	 *            公钥
	 * @param charset
	 *            字符集
	 * @return 是否通过验证
	 */
	public static boolean verify(String content, String sign, String publicKey, String charset) {
		try {
			PublicKey puk = restorePublicKey(publicKey);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(puk);
			signature.update(content.getBytes(charset));
			// A malformed key, signature or unknown charset lands in the catch and reads as a
			// failed check.
			return signature.verify(Base64.decode(sign));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 公钥加密
	 * 
	 * @param plaintext
	 *            待加密数据
	 * @param publicKey
	 *            公钥
	 * @return 加密数据
	 * @throws RSAException
	 *             加密成功调用{@link String#getBytes()}会产生乱码,请使用{@link Base64#decode(String)}
	 */
	public static String encrypt(String plaintext, String publicKey) throws RSAException {
		return encrypt(plaintext, publicKey, DEFAULT_CHARSET);
	}

	/**
	 * 公钥加密
	 * 
	 * @param plaintext
	 *            待加密数据
	 * @param publicKey
	 *            公钥
	 * @param charset
	 *            字符集
	 * @return 加密数据
	 * @throws RSAException
	 *             加密成功调用{@link String#getBytes()}会产生乱码,请使用{@link Base64#decode(String)}
	 */
	public static String encrypt(String plaintext, String publicKey, String charset) throws RSAException {
		try {
			PublicKey puk = restorePublicKey(publicKey);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, puk);
			InputStream ins = new ByteArrayInputStream(plaintext.getBytes(charset));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PKCS#1 v1.5 padding takes 11 bytes of each block, so a 117-byte chunk fits any
			// modulus of 128 bytes or more. Each chunk becomes one modulus-sized block: 300
			// plaintext bytes split into 117, 117 and 66 give three 256-byte blocks with a
			// 2048-bit key, 768 bytes before encoding.
			byte[] buffer = new byte[117];

			int len;
			while ((len = ins.read(buffer)) != -1) {
				byte[] block = null;
				// A short final read is copied to its exact length, since passing the whole buffer
				// would also encrypt leftover bytes from the previous chunk.
				if (len == buffer.length) {
					block = buffer;
				} else {
					block = Arrays.copyOf(buffer, len);
				}
				out.write(cipher.doFinal(block));
			}

			return Base64.encode(out.toByteArray());
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 私钥解密
	 * 
	 * @param ciphertext
	 *            待解密数据
	 * @param privateKey
	 *            私钥
	 * @return 解密数据
	 * @throws RSAException
	 */
	public static String decrypt(String ciphertext, String privateKey) throws RSAException {
		return decrypt(ciphertext, privateKey, DEFAULT_CHARSET);
	}

	/**
	 * 私钥解密
	 * 
	 * @param ciphertext
	 *            待解密数据
	 * @param privateKey
	 *            私钥
	 * @param charset
	 *            字符集
	 * @return 解密数据
	 * @throws RSAException
	 */
	public static String decrypt(String ciphertext, String privateKey, String charset) throws RSAException {
		try {
			PrivateKey prk = restorePrivateKey(privateKey);
			// the padding that encrypt uses; each block is as long as the key's modulus
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, prk);
			InputStream ins = new ByteArrayInputStream(Base64.decode(ciphertext));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Each ciphertext block is modulus length, 256 bytes for a 2048-bit key, so reading in
			// this size hands exactly one block to each doFinal.
			byte[] buffer = new byte[((RSAKey) prk).getModulus().bitLength() / 8];

			int len;
			while ((len = ins.read(buffer)) != -1) {
				byte[] block = null;
				if (buffer.length == len) {
					block = buffer;
				} else {
					block = Arrays.copyOf(buffer, len);
				}
				out.write(cipher.doFinal(block));
			}
			
			// The bytes of all blocks are joined before decoding, so a multi-byte character split
			// across two 117-byte chunks comes back whole.
			return new String(out.toByteArray(),charset);
		} catch (Exception e) {
			throw new RSAException(e);
		}
	}

	/**
	 * 公钥的字符串恢复公钥实例
	 * 
	 * @param publicKey
	 *            原始的公钥字符串
	 * @return 公钥实例
	 * @throws Exception
	 */
	private static PublicKey restorePublicKey(String publicKey) throws Exception {
		// Expects the Base64.encode form of an X.509 SubjectPublicKeyInfo, as written by
		// encode(Key).
		byte[] keyBytes = Base64.decode(publicKey);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey puk = keyFactory.generatePublic(x509KeySpec);
		return puk;
	}

	/**
	 * 私钥的字符串恢复私钥实例
	 * 
	 * @param privateKey
	 *            原始的私钥字符串
	 * @return 私钥实例
	 * @throws Exception
	 */
	private static PrivateKey restorePrivateKey(String privateKey) throws Exception {
		// Expects the Base64.encode form of a PKCS#8 key, as written by encode(Key).
		byte[] keyBytes = Base64.decode(privateKey);
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey prk = keyFactory.generatePrivate(keySpec);
		return prk;
	}
	
      private static final String encode(Key key) 
      { 
    	  return Base64.encode(key.getEncoded());
      }  
      
      
      public static void main(String[] args) {
		String b = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdnYySOOL5eN7cdKn35afINp9hbKC/rbiyPt0f/3xbtnbJoTLzjvYxibCRSUKaQjNJFahoeI74HZugcJ9FLCZ/OV5gRnemPv0LU79Mtfw1qkutkkUwsYvzcQQ7tRhovUukGdL1N8mdmuus41hgHv6GrnvCSeTOIHHtFmElk4PtlQIDAQAB";
		String c = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdnYySOOL5eN7cdKn35afINp9hbKC/rbiyPt0f/3xbtnbJoTLzjvYxibCRSUKaQjNJFahoeI74HZugcJ9FLCZ/OV5gRnemPv0LU79Mtfw1qkutkkUwsYvzcQQ7tRhovUukGdL1N8mdmuus41hgHv6GrnvCSeTOIHHtFmElk4PtlQIDAQAB";
		
		System.out.println(b.equals(c));
	}
}
