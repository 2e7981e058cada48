/*
 * Tests OpenPlatformImpl's open-key and sTickets requests, for a signed-in account and for one
 * that is not. Both listeners write into the shared answer array; each request clears answer[0]
 * first and await runs the main looper until a listener sets it. tearDown logs out, so no account
 * stays signed in for the next test.
 */
package com.tencent.open.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qzonex.app.QzoneApi;
import com.tencent.open.Loopers;
import com.tencent.open.adapter.datamodel.OpenWUserSigInfo;
import com.tencent.open.adapter.interfaces.OpenSdkPlatform;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenPlatformImplTest {

	/**
	 * Error code, account, openid and key for getOpenKey; error code, uin and sig info for
	 * getSTickets.
	 */
	private final Object[] answer = new Object[4];

	@After
	public void tearDown() {
		QzoneApi.logout();
	}

	private void await() throws Exception {
		// answer[0] holds the boxed error code and stays null until a listener runs; idleUntil
		// fails after about ten seconds.
		Loopers.idleUntil(() -> answer[0] != null);
	}

	private void getOpenKey(String uin) throws Exception {
		// Cleared so await cannot return on the previous request's answer.
		answer[0] = null;
		OpenPlatformImpl.getInstance().getOpenKey(uin, 100686848L, new OpenSdkPlatform.OnOpenGetOpenKeyListener() {
			@Override
			public void onGetOpenKeyListener(int errorCode, String account, byte[] openId, byte[] openKey) {
				answer[0] = errorCode;
				answer[1] = account;
				answer[2] = openId;
				answer[3] = openKey;
			}
		});
		await();
	}

	@Test
	public void openKeyOfASignedInAccountAndRefusalForAnother() throws Exception {
		QzoneApi.login(10001L, "alice");
		getOpenKey("10001");
		assertEquals(0, answer[0]);
		assertEquals("10001", answer[1]);
		byte[] openId = (byte[]) answer[2];
		assertNotNull(answer[3]);

		getOpenKey("10001");
		// A second request for the same account and app must give the same openid bytes as the
		// first.
		assertArrayEquals("the openid of one account and app stays", openId, (byte[]) answer[2]);

		getOpenKey("20002");
		// 20002 is not signed in: RET_NOT_LOGIN, with neither account nor openid.
		assertEquals(QzoneApi.RET_NOT_LOGIN, answer[0]);
		assertNull(answer[1]);
		assertNull(answer[2]);
	}

	@Test
	public void sTicketsCarryTheAccountsKeysOrComeEmpty() throws Exception {
		String sid = QzoneApi.login(10001L, "alice");
		OpenSdkPlatform.OnOpenGetSTicketsListener listener = new OpenSdkPlatform.OnOpenGetSTicketsListener() {
			@Override
			public void onGetSTicketsCompleted(int errorCode, String uin, OpenWUserSigInfo info) {
				answer[0] = errorCode;
				answer[1] = uin;
				answer[2] = info;
			}
		};
		OpenPlatformImpl.getInstance().getSTickets("10001", 681026901L, listener);
		await();
		assertEquals(0, answer[0]);
		OpenWUserSigInfo info = (OpenWUserSigInfo) answer[2];
		// The sKey is the sid that login returned, as bytes.
		assertArrayEquals(sid.getBytes(), info._sKey);
		assertNotNull(info._userSt_Key);
		assertNotNull(info._openid);

		// Cleared so the refusal below is awaited and not the earlier success.
		answer[0] = null;
		OpenPlatformImpl.getInstance().getSTickets("20002", 681026901L, listener);
		await();
		assertEquals(QzoneApi.RET_NOT_LOGIN, answer[0]);
		assertEquals("20002", answer[1]);
		// A refusal still gives an info object, with a null _sKey, and echoes the uin it was asked
		// for.
		assertNull(((OpenWUserSigInfo) answer[2])._sKey);
	}
}
