/*
 * Parses a response packet. It reads a 32-byte header (mode byte, action short, result int, length
 * int, 21 reserved bytes), then Base64-decodes and decrypts the rest according to that mode. The
 * response header has no protocol version or client id, unlike AdRequest's header. Empty raw data
 * leaves every field unset, and a parse failure sets DATA_ERROR before throwing PacketException.
 */
package com.norvania.dianju.sdk.other;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RequestInfo extends BaseResponse {
	private byte encryptMode;
	public short actionCode;
	public ErrorInfo resultCode;
		
	private int dataLength;				
	private byte[] reserved = new byte[21];
	public String result;
	
	@Override
	public void parse() throws PacketException {
		if (rawData == null || rawData.length <= 0) {
			return;
		}
		
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new ByteArrayInputStream(rawData));
			readHeader(dis);
			
			// The body is everything after the header. dataLength is not used to size it.
			byte[] bytes = new byte[dis.available()];
			int count = dis.read(bytes);
			if (count > 0) {
				result = decode(bytes);
			}
		} catch(Exception e) {
			Log.e("Log", "dj parse error");
			resultCode = ErrorInfo.DATA_ERROR;
			throw new PacketException(e.getMessage());
		} finally {
			if(dis != null) {
				try {
					dis.close();
					dis = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String decode(byte[] bytes) throws Exception {
		// NO_WRAP matches the request encoding.
		byte[] result = Base64.decode(bytes, Base64.NO_WRAP);
		// Mode 3 undoes the request order, DataCipher first and then BaseCipher. Mode 4 and
		// unknown modes return the Base64-decoded bytes as they are.
		switch (encryptMode) {
		case 1:
			result = BaseCipher.decrypt(result);
			break;
		case 2:
			result = DataCipher.decrypt(result);
			break;
		case 3:
			result = DataCipher.decrypt(result);
			result = BaseCipher.decrypt(result);
			break;
		}
		
		return new String(result);
	}
	
	private void readHeader(DataInputStream dis) throws IOException {				
		encryptMode = dis.readByte();
		actionCode = dis.readShort();
		resultCode = ErrorInfo.fromCode(dis.readInt());
		dataLength = dis.readInt();
		dis.read(reserved);
	}
	
	@Override
	public String getResult() {
		return result;
	}
}
