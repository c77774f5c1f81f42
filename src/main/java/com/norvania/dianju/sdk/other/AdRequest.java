/*
 * Builds the binary request packet for the SDK: a fixed header followed by the JSON body,
 * encrypted according to encryptMode and then Base64-encoded. setBody turns a RequestBean into the
 * raw content bytes. toHttpEntity first encrypts them and then builds the header, whose length
 * field is read from the encrypted bytes. Any failure is printed and yields a null entity.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class AdRequest extends BaseRequest {
	private short protocolVersion = 1; // 协议版本号
	public byte encryptMode;// 加密方式1字节
	public short actionCode;			// code
	private int dataLength; // 数据长度4字节
	private String clientId; // 客户端ID
	/**
	 * Zero padding that closes the header. With the 2+1+2+4 bytes before the client id, the header
	 * is 32 bytes plus the client id length.
	 */
	private byte[] reserved = new byte[23];
	private byte[] content;

	private byte[] encryptedContent;

	public AdRequest(short action, byte encryptMode) {
		this.actionCode = action;
		this.encryptMode = encryptMode;
		this.clientId = SdkSettings.getInstance().getClientId();
	}
	
	public AdRequest(short action){
		// With no mode given, mode 2 is used, which selects DataCipher alone in encrypt.
		this(action, (byte)2); // code, 默认加密方式
	}
	
	public void setClientId(String id) {
		this.clientId = id;
	}
	
	public void setBody(Context context, RequestBean bean) {
		if (bean != null) {
			if (context != null) {				
				bean.init(context);
			}
			
			String s = new JsonHelper().toJson(bean);
			// An empty or null JSON string leaves content unchanged, so bytes from an earlier call
			// would still be sent.
			if (s != null && s.length() > 0) {
				content = s.getBytes();
			}
		}
	}
	
	@Override
	public HttpEntity toHttpEntity() {
		byte[] data = null;		
		try {
			// Must run before buildHeader, because the header's length field is taken from
			// encryptedContent.
			encryptedContent = encrypt(content);
			byte[] header = buildHeader();
			int length = 0;
			if (header != null) {
				length += header.length;
			}
			if (encryptedContent != null) {
				length += encryptedContent.length;
			}
			
			ByteArrayBuffer bos = new ByteArrayBuffer(length);
			bos.append(header, 0, header.length);
			if (encryptedContent != null) {
				bos.append(encryptedContent, 0, encryptedContent.length);
			}
			
			data = bos.toByteArray();				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null clientId makes buildHeader throw a NullPointerException, which it does not catch,
		// so it lands here and the entity is null.
		return data == null ? null : new ByteArrayEntity(data);
	}
	
	private byte[] buildHeader() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// With no body, the length field is 0 and the packet is the header alone.
			dataLength = encryptedContent == null ? 0 : encryptedContent.length;
			dos.writeShort(protocolVersion);
			dos.writeByte(encryptMode);
			dos.writeShort(actionCode);
			dos.writeInt(dataLength);
			// Written with the platform default charset and not padded, so the header length
			// changes with the id.
			dos.write(clientId.getBytes());
			dos.write(reserved);
			dos.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bos.toByteArray();
	}
					
	private byte[] encrypt(byte[] data) throws Exception {
		byte[] encrypted = null;
		if (data != null) {
			// Mode 3 chains BaseCipher, then DataCipher. Modes outside 1 to 4 send the plaintext,
			// but it is still Base64-encoded below.
			switch (encryptMode) {
			case 1:
				encrypted = BaseCipher.encrypt(data);			
				break;
			case 2:
				encrypted = DataCipher.encrypt(data);
				break;
			case 3:
				encrypted = BaseCipher.encrypt(data);
				encrypted = DataCipher.encrypt(encrypted);
				break;
			case 4:
				encrypted = KeyCipher.encrypt(data, SdkSettings.getInstance().getEncryptKey(), "10001");
				break;
			default:
				encrypted = data;
				break;
			}
			
			encrypted = Base64.encode(encrypted, Base64.NO_WRAP);
		}
		
		return encrypted;
	}
}
