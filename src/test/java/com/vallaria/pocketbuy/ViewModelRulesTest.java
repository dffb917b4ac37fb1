/*
 * Checks how view models turn replies into results and error texts, first from the shared test
 * server, then from a local HttpServer that returns whatever reply holds, then with that server
 * stopped.
 */
package com.vallaria.pocketbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vallaria.model.SimpleReturn;
import com.vallaria.model.UserInfoModel;
import com.vallaria.utils.JsonToEntity;
import com.vallaria.viewmodel.MineViewModel;
import com.vallaria.viewmodel.MoreViewModel;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ViewModelRulesTest extends AppTestBase {

	/**
	 * The local server's handler reads this on every request, so setting it chooses the next
	 * call's reply.
	 */
	String reply;

	/** BaseViewModel: success, ResultCode 0 with its message or ResultObject, unreadable reply, no reply. */
	@Test
	public void viewModelsReadTheResultFieldsAndReportFailures() throws Exception {
		MineViewModel vm = new MineViewModel();
		UserInfoModel u = vm.getUserInfo(ACCOUNT, PASSWORD);
		assertEquals("小明", u.NickName);
		assertEquals(1, u.WaitDispatching);
		SimpleReturn sr = new MoreViewModel().feedback(ACCOUNT, "好");
		assertTrue(sr.isSuccess);
		assertEquals("感谢您的反馈", sr.szDesc);

		// A failed login returns null with the reason in ERROR_MSG, while a failed simple call
		// carries the reason in szDesc.
		assertNull(vm.getUserInfo(ACCOUNT, "wrong"));
		assertEquals("用户名或密码错误", vm.ERROR_MSG);
		sr = vm.sendSmsCode(ACCOUNT, "");
		assertFalse(sr.isSuccess);
		assertEquals("该手机号已注册", sr.szDesc);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
		http.start();
		try {
			System.setProperty("pocketbuy.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
			// With ResultCode 0 and an empty ResultMessage, the description must come from
			// ResultObject.
			reply = "{\"ResultCode\":0,\"ResultMessage\":\"\",\"ResultObject\":\"对象里的说明\"}";
			sr = vm.sendSmsCode(ACCOUNT, "");
			assertFalse(sr.isSuccess);
			assertEquals("对象里的说明", sr.szDesc);
			reply = "<html>garbage</html>";
			assertNull(vm.getUserInfo(ACCOUNT, PASSWORD));
			// The HTML body fails JSON parsing, and the parser's message, which names JSONObject,
			// becomes ERROR_MSG.
			assertTrue(vm.ERROR_MSG, vm.ERROR_MSG.contains("JSONObject"));
		} finally {
			http.stop(0);
		}
		// The property still names the stopped server, so the connection fails and the fixed
		// network error text is reported.
		assertNull(vm.getUserInfo(ACCOUNT, PASSWORD));
		assertEquals("网络错误,请检查网络是否可用！", vm.ERROR_MSG);
	}

	/** JsonToEntity: fields filled by name with mismatched types skipped; public fields written as strings. */
	@Test
	public void jsonToEntityBothWays() throws Exception {
		UserInfoModel u = JsonToEntity.jsonToEntity(new JSONObject(
				"{\"Id\":\"7\",\"NickName\":\"小红\",\"WaitDispatching\":3,\"Account\":5,\"Other\":1}"), UserInfoModel.class, "");
		// Id gets the string "7", so it stays 0 even though the string would parse; Account gets a
		// number and stays null; Other has no field.
		assertEquals(0, u.Id);
		assertEquals("小红", u.NickName);
		assertEquals(3, u.WaitDispatching);
		assertNull(u.Account);

		JSONObject j = new JSONObject(JsonToEntity.entityToJson(u));
		assertEquals("3", j.get("WaitDispatching"));
		assertEquals("0", j.get("Id"));
		assertEquals("小红", j.get("NickName"));
		assertEquals("", j.get("Account"));
		// Every public field appears, so the key count equals the public field count; the null
		// Account comes out as an empty string.
		assertEquals(UserInfoModel.class.getFields().length, j.length());
	}
}
