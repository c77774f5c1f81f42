/*
 * Pins down the SDK's request and answer protocol against the stub server. Each test restarts the
 * SDK, fires one AdRequestManager call and reads what reached the Capture callback. The packet
 * tests instead build an AdRequest directly, read its HTTP entity byte by byte, and feed a
 * hand-made answer to RequestInfo.parse, so both directions of the wire format are checked.
 */
package com.norvania.dianju.sdk.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Test
	public void initGetsClientIdKeptForNextStart() throws Exception {
		Application app = TestEnv.startSdk();
		String clientId = SdkSettings.getInstance().getClientId();
		assertEquals(32, clientId.length());
		// load(app) is run again as a later start would run it, and the id that init got must come
		// through it unchanged.
		SdkSettings.getInstance().load(app);
		assertEquals(clientId, SdkSettings.getInstance().getClientId());
	}

	@Test
	public void wallAdsComeAsAPageOfType3() throws Exception {
		Application app = TestEnv.startSdk();
		TestEnv.Capture<AdListResponse> cb = new TestEnv.Capture<AdListResponse>() {};
		AdRequestManager.getInstance().requestWallAd(app, 0, 1, cb);
		// The stub's wall list holds four w3xx ads while the page size is 10, so offset 0, page 1
		// returns the whole list as one page.
		AdListResponse wall = cb.await().data;
		assertEquals(10, wall.pageSize);
		assertEquals(Arrays.asList("w301", "w302", "w303", "w304"), adIds(wall));
	}

	@Test
	public void fullScreenAndBannerRequestsGetOneAdOfTheirType() throws Exception {
		Application app = TestEnv.startSdk();
		TestEnv.Capture<AdListResponse> full = new TestEnv.Capture<AdListResponse>() {};
		AdRequestManager.getInstance().requestFullAd(app, full);
		assertEquals(Arrays.asList("f201"), adIds(full.await().data));
		TestEnv.Capture<AdListResponse> banner = new TestEnv.Capture<AdListResponse>() {};
		AdRequestManager.getInstance().requestBannerAd(app, banner);
		assertEquals(Arrays.asList("b101"), adIds(banner.await().data));
	}

	@Test
	public void detailRequestGetsThatAd() throws Exception {
		Application app = TestEnv.startSdk();
		TestEnv.Capture<AdInfo> cb = new TestEnv.Capture<AdInfo>() {};
		AdRequestManager.getInstance().requestAdDetail(app, "w302", cb);
		AdInfo ad = cb.await().data;
		assertEquals("Pebblecount Budget", ad.appName);
		assertNotNull(ad.appDetail);
	}

	@Test
	public void serverErrorCodeReachesOnError() throws Exception {
		Application app = TestEnv.startSdk();
		TestEnv.Capture<AdInfo> cb = new TestEnv.Capture<AdInfo>() {};
		// An ad id the stub server does not know comes back as an error code that must arrive
		// through onError as ErrorInfo.MSG_NO_FOUND; data stays null because only onSuccess sets
		// it.
		AdRequestManager.getInstance().requestAdDetail(app, "nope", cb);
		assertEquals(ErrorInfo.MSG_NO_FOUND, cb.await().error);
		assertNull(cb.data);
	}

	@Test
	public void unreachableServerReachesOnException() throws Exception {
		Application app = TestEnv.startSdkWithServerGone();
		TestEnv.Capture<AdListResponse> cb = new TestEnv.Capture<AdListResponse>() {};
		AdRequestManager.getInstance().requestFullAd(app, cb);
		assertNotNull(cb.await().exception);
	}

	@Test
	public void pagingValuesAreClamped() throws Exception {
		Application app = TestEnv.startSdk();
		TestEnv.Capture<AdListResponse> cb = new TestEnv.Capture<AdListResponse>() {};
		// Offset -3 must be raised to 0 and page 0 to 1, as the answer's offset and page fields
		// show.
		AdRequestManager.getInstance().requestWallAd(app, -3, 0, cb);
		AdListResponse page = cb.await().data;
		assertEquals(0, page.offset);
		assertEquals(1, page.page);
	}

	@Test
	public void packetHeaderAndBodyForModes1To3() throws Exception {
		TestEnv.startSdk();
		String clientId = SdkSettings.getInstance().getClientId();
		for (byte mode = 1; mode <= 3; mode++) {
			AdRequest request = new AdRequest((short) 1005, mode);
			AdInfo body = new AdInfo();
			body.adId = "w301";
			request.setBody(null, body);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(EntityUtils.toByteArray(request.toHttpEntity())));
			// Request header, big-endian: short 1, mode byte, action code, body length int, the
			// client id's bytes and 23 zero bytes; with a 32-character id that is 2+1+2+4+32+23 =
			// 64 bytes before the body.
			assertEquals(1, in.readShort());
			assertEquals(mode, in.readByte());
			assertEquals(1005, in.readShort());
			int length = in.readInt();
			byte[] id = new byte[clientId.length()];
			in.readFully(id);
			assertEquals(clientId, new String(id));
			byte[] reserved = new byte[23];
			in.readFully(reserved);
			assertArrayEquals(new byte[23], reserved);
			assertEquals(length, in.available());
			byte[] data = new byte[length];
			in.readFully(data);
			// The body is Base64 without line breaks over the ciphertext. Mode 1 is BaseCipher
			// alone and mode 2 DataCipher alone, while mode 3 wraps BaseCipher in DataCipher, so
			// it is undone outer layer first.
			byte[] plain = Base64.decode(data, Base64.NO_WRAP);
			plain = mode == 1 ? BaseCipher.decrypt(plain) : DataCipher.decrypt(plain);
			if (mode == 3) {
				plain = BaseCipher.decrypt(plain);
			}
			AdInfo sent = new JsonHelper().fromJson(new String(plain), AdInfo.class);
			assertEquals("w301", sent.adId);

			byte[] answer = mode == 1 ? BaseCipher.encrypt("{\"x\":1}".getBytes()) : mode == 2
					? DataCipher.encrypt("{\"x\":1}".getBytes()) : DataCipher.encrypt(BaseCipher.encrypt("{\"x\":1}".getBytes()));
			RequestInfo info = new RequestInfo();
			// 10042 goes into the answer's result-code field, and after parse resultCode must
			// equal ErrorInfo.NO_ADVERTISMENT while getResult still yields the deciphered body.
			info.rawData = response(mode, 10042, Base64.encode(answer, Base64.NO_WRAP));
			info.parse();
			assertEquals(1005, info.actionCode);
			assertEquals(ErrorInfo.NO_ADVERTISMENT, info.resultCode);
			assertEquals("{\"x\":1}", info.getResult());
		}
	}

	@Test
	public void mode4EncryptsWithTheRsaPublicKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		String modulus = ((RSAPublicKey) pair.getPublic()).getModulus().toString(16);
		Application app = TestEnv.startSdk(null, modulus);
		AdRequest request = new AdRequest((short) 1006, (byte) 4);
		ReportData body = new ReportData(EventType.WALL_OPEN.code, "t", "a");
		request.setBody(app, body);
		byte[] packet = EntityUtils.toByteArray(request.toHttpEntity());
		// Bytes 5 to 8 hold the body length, after the 2-byte short, the mode byte and the 2-byte
		// action code.
		int length = new BigInteger(Arrays.copyOfRange(packet, 5, 9)).intValue();
		byte[] encrypted = Base64.decode(Arrays.copyOfRange(packet, packet.length - length, packet.length), Base64.NO_WRAP);
		// A 1024-bit key gives 128-byte RSA blocks, and PKCS#1 padding lets each carry at most 117
		// plain bytes, so a body longer than one block proves the JSON was split and ciphered
		// chunk by chunk.
		assertEquals(0, encrypted.length % 128);
		assertTrue(encrypted.length > 128);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i < encrypted.length; i += 128) {
			cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			plain.write(cipher.doFinal(encrypted, i, 128));
		}
		assertEquals(new JsonHelper().toJson(body), plain.toString());
	}

	/**
	 * Answer layout as parse expects it: mode byte, action code, result code int, body length int
	 * and 21 zero bytes, a 32-byte header (1+2+4+4+21) with no leading short, unlike the request.
	 */
	private static byte[] response(byte mode, int code, byte[] body) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeByte(mode);
		out.writeShort(1005);
		out.writeInt(code);
		out.writeInt(body.length);
		out.write(new byte[21]);
		out.write(body);
		return bos.toByteArray();
	}

	private static java.util.List<String> adIds(AdListResponse response) {
		java.util.List<String> ids = new java.util.ArrayList<String>();
		for (AdInfo ad : response.ads) {
			ids.add(ad.adId);
		}
		return ids;
	}
}
