package com.weltevel.tv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.mmkv.MMKV;
import com.weltevel.baselib.api.AppException;
import com.weltevel.baselib.json.JSON;
import com.weltevel.stubs.server.BackendServer;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.api.bean.BaseResultBean;
import com.weltevel.tv.api.bean.LoginInfoBean;
import com.weltevel.tv.utils.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The login info from the replacement backend, fetched by the app's own LoginApiUtils over the
 * res URL list: stored in MMKV as the code reads it, and its failures as the app's AppException codes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginApiUtilsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        server = new BackendServer(17080, new File("stubs/server/data"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginInfoIsStored() throws Throwable {
        LoginInfoBean bean = LoginApiUtils.getLoginInfoBean();

        // the replacement never registers a device: the device check stays in force
        assertEquals(0, bean.deviceType);
        assertEquals(0, MMKVUtil.getValue(LoginApiUtils.DEVICE_TYPE_KEY, -1));
        assertEquals(1, AppContext.isNotMineMac());
        assertEquals(1, MMKVUtil.getValue(LoginApiUtils.APP_ENABLE_KEY, -1));
        assertEquals(1, MMKVUtil.getValue(LoginApiUtils.IFLYTEK_KEY, -1));
        assertEquals(32, bean.token.length());
        assertEquals(bean.token, MMKVUtil.getValue(LoginApiUtils.PLAY_TOKEN_KEY, ""));
        assertEquals("http://127.0.0.1:17080/img/qr_service.png", MMKVUtil.getValue(LoginApiUtils.CUSTOMER_QR_URL_DATA_KEY, ""));
        assertEquals(bean.app_service_qr1, MMKVUtil.getValue(LoginApiUtils.CUSTOMER_QR_2_URL_DATA_KEY, ""));
        assertEquals(bean.app_service_qr2, MMKVUtil.getValue(LoginApiUtils.CUSTOMER_QR_3_URL_DATA_KEY, ""));
        assertNull(bean.app_update);
        assertFalse(bean.getAppNoticeBeanList().isEmpty());

        // the raw answer is kept and decrypts again the way MainActivity reads it
        String raw = (String) MMKVUtil.getValue("CONFIG_INFO_DATA_KEY", "");
        LoginInfoBean again = JSON.parseObject(JSON.parseObject(raw, BaseResultBean.class).getResultContent(), LoginInfoBean.class);
        assertEquals(bean.token, again.token);
        assertEquals(bean.app_notices.get(0).notice, again.app_notices.get(0).notice);
    }

    @Test
    public void loginInfoFailures() throws Throwable {
        MMKVUtil.setValue(LoginApiUtils.DEVICE_TYPE_KEY, 7);
        MMKVUtil.setValue("CONFIG_INFO_DATA_KEY", "before");
        ArrayList<String> urls = new ArrayList<>(AppContext.getUbApiUrls());
        try {
            // the server answers an unknown path with its own error code instead of 200
            AppContext.getUbApiUrls().clear();
            AppContext.getUbApiUrls().add("http://127.0.0.1:17080/ub/nothing/");
            assertFails(404, "接口不存在");

            // an empty url list
            AppContext.getUbApiUrls().clear();
            assertFails(-10012, null);
        } finally {
            AppContext.getUbApiUrls().clear();
            AppContext.getUbApiUrls().addAll(urls);
        }

        // server down
        server.stop();
        assertFails(-10403, "LOGIN_NETWORK_DATA_PARSER_ERROR");
        // nothing is stored on failure
        assertEquals(7, MMKVUtil.getValue(LoginApiUtils.DEVICE_TYPE_KEY, -1));
        assertEquals("before", MMKVUtil.getValue("CONFIG_INFO_DATA_KEY", ""));
    }

    private static void assertFails(int code, String message) throws Throwable {
        try {
            LoginApiUtils.getLoginInfoBean();
            fail("no AppException");
        } catch (AppException e) {
            assertEquals(code, e.getCode());
            if (message != null) assertEquals(message, e.getMessage());
            assertTrue(e.getMessage().length() > 0);
        }
    }
}
