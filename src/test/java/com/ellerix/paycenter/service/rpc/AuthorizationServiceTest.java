/*
 * Exercises authorizationService over RPC against a shared database and the host at standin.url.
 * setUp seeds the fixtures once per RUN suffix: one park for each group pay type, each with its
 * own WeChat and Alipay rows, and a park with no rows. It also adds a special merchant whose
 * WeChat row points at a parent, the platform WeChat and Alipay rows, two caller pids and a CCB
 * key. The tests check OAuth links from each park's own app and the fallback to the platform or
 * parent app. They also check one-time code exchange, seeded through the host's control paths, and
 * the pid secret lookups and MD5 signature checks.
 */
package com.ellerix.paycenter.service.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.hosts.AliHost;

/** authorizationService over RPC: OAuth links by the park's group pay type, code exchange, caller credentials. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AuthorizationServiceTest {

    /**
     * A per-run suffix (nanoTime mod 1000000) that every park code, pid and expected app id is
     * built from, so rows left by earlier runs against the same database do not collide with this
     * run's.
     */
    private static final String RUN = String.valueOf(System.nanoTime() % 1000000);
    /**
     * Each seeded park is PARK plus a group code, so PARK + 1 is the park whose group code is 1,
     * the parent used for the special merchant below.
     */
    private static final String PARK = "AUTH" + RUN + "T";
    private static final String PID = "auth-test" + RUN;
    /**
     * The group pay types that setUp seeds a park for and that the link test loops over; adding
     * one here adds both a park with rows and a case in that test.
     */
    private static final PlatformPayType[] GROUPS = {PlatformPayType.WX_ALI_PAY, PlatformPayType.CCB_PAY, PlatformPayType.ABC_PAY,
            PlatformPayType.PARKING_PAY, PlatformPayType.YZ_PAY, PlatformPayType.GS_PAY, PlatformPayType.FJ_PAY};

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private TestRestTemplate rest;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    private IAuthorizationService rpc;

    @BeforeEach
    void setUp() throws Exception {
        // The RPC proxy is built from the random port injected into this instance, so it is set up
        // before the guard below can return early.
        rpc = RpcClient.of(port, "authorizationService", IAuthorizationService.class);
        // JUnit makes a new instance and runs setUp before every test. Finding PARK + 1 means this
        // RUN is already seeded, and repeating the inserts would duplicate the rows the tests read
        // back with queryForObject.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM cloud_park WHERE park_code = ?", Integer.class, PARK + 1) > 0) {
            return;
        }
        // one park of each group pay type, each with its own WeChat and Alipay rows; park "N" of group CCB has none
        for (PlatformPayType group : GROUPS) {
            String park = PARK + group.getCode();
            jdbc.update("INSERT INTO cloud_park(park_code, park_name, group_pay_type) VALUES (?, 'auth test', ?)", park, group.getCode());
            // The app id is "wx" plus the park code, which is how the link assertions tell a
            // park's own app from the platform's or a parent's.
            jdbc.update("INSERT INTO park_weixin(park_code, sign_type, app_id, app_secret) VALUES (?, 1, ?, 'secret')", park, "wx" + park);
            // The Alipay row carries the key pair read by AliHost.key, and its app id follows the
            // same "ali" plus park code pattern.
            jdbc.update("INSERT INTO park_alipay(park_code, sign_type, app_id, private_key, ali_public_key) VALUES (?, 1, ?, ?, ?)",
                    park, "ali" + park, AliHost.key("ali_app_private.key"), AliHost.key("ali_gateway_public.key"));
        }
        // Park "N" has a cloud_park row in group CCB but no WeChat or Alipay rows, so its links
        // must come from the platform rows.
        jdbc.update("INSERT INTO cloud_park(park_code, park_name, group_pay_type) VALUES (?, 'auth test', ?)", PARK + "N", PlatformPayType.CCB_PAY.getCode());
        platformWx(jdbc);
        // FROM DUAL with NOT EXISTS inserts a platform Alipay row only if none exists, so a
        // pre-existing platform row keeps its own app id; the fallback test reads that id back
        // instead of assuming aliPLATFORM.
        jdbc.update("INSERT INTO park_alipay(park_code, sign_type, app_id, is_platform) SELECT 'PLATFORM-AUTH', 1, 'aliPLATFORM', 1 FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM park_alipay WHERE is_platform = 1)");
        // a special merchant of group WX_ALI_PAY: its links carry its parent's app
        Integer parent = jdbc.queryForObject("SELECT id FROM park_weixin WHERE park_code = ?", Integer.class, PARK + 1);
        // Group '1' is written as a literal here, the same code that PARK + 1 was seeded with.
        jdbc.update("INSERT INTO cloud_park(park_code, park_name, group_pay_type) VALUES (?, 'auth test', '1')", PARK + "S");
        // sign_type 2 with no app id, only parent_id, so any WeChat link for park "S" can only
        // carry the parent's app.
        jdbc.update("INSERT INTO park_weixin(park_code, sign_type, parent_id) VALUES (?, 2, ?)", PARK + "S", parent);
        // One pid with a secret and one with a NULL secret; the credentials test expects the NULL
        // one to answer like an unknown pid.
        jdbc.update("INSERT INTO third_info(pid, secret_key) VALUES (?, 'auth-secret'), (?, NULL)", PID, PID + "N");
        // The CCB key ends in RUN so the assertion can match this run's row rather than one left
        // by another run.
        jdbc.update("INSERT INTO park_ccb(park_code, pub_key) VALUES (?, 'ccbkey" + RUN + "')", PARK + 2);
    }

    /** The platform WeChat row (is_platform = 1), app wxPLATFORM, its own parent: the one row that getPlatformWxConfig reads. */
    static void platformWx(JdbcTemplate jdbc) {
        jdbc.update("INSERT INTO park_weixin(park_code, sign_type, is_platform) SELECT 'PLATFORM-WX', 1, 1 FROM DUAL "
                + "WHERE NOT EXISTS (SELECT 1 FROM park_weixin WHERE is_platform = 1)");
        jdbc.update("UPDATE park_weixin SET app_id = 'wxPLATFORM', parent_id = id WHERE is_platform = 1");
    }

    private String postControl(String path) {
        // Posts with no body to a control path on the host at standin.url and returns the response
        // body, which for some paths is the value the test then uses.
        return rest.postForObject(standin + path, null, String.class);
    }

    /** Follows a Yunzong openid link on the stand-in: it redirects only when the link's signature holds. */
    private String yzRedirect(String link) throws Exception {
        // Redirects are turned off so the 302 and its Location header can be read; any other
        // status fails the assertion before the header is read.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Test
    void authLinksCarryTheParkAppOrGoToYunzongForYzParks() throws Exception {
        for (PlatformPayType group : GROUPS) {
            String park = PARK + group.getCode();
            // Without a redirect argument the link carries the park's own app id and ##### as its
            // redirect_uri.
            assertTrue(rpc.getAuthLink4Wx(park).getData().contains("appid=wx" + park + "&redirect_uri=#####&"), park);
            assertTrue(rpc.getAuthLink4Ali(park).getData().endsWith("app_id=ali" + park + "&scope=auth_base&redirect_uri=#####"), park);
            String wx = rpc.getAuthLink4Wx(park, "http://h5.test/wx").getData();
            String ali = rpc.getAuthLink4Ali(park, "http://h5.test/ali").getData();
            // For YZ_PAY parks the links point at Yunzong on the host, so they are followed to
            // check that the redirect target gets an open_id appended.
            if (group == PlatformPayType.YZ_PAY) {
                assertTrue(yzRedirect(wx).matches("http://h5\\.test/wx\\?open_id=o\\w+"), wx);
                assertTrue(yzRedirect(ali).matches("http://h5\\.test/ali\\?open_id=2088\\d{12}"), ali);
            } else {
                assertTrue(wx.contains("appid=wx" + park + "&redirect_uri=http://h5.test/wx&"), wx);
                assertTrue(ali.endsWith("app_id=ali" + park + "&scope=auth_base&redirect_uri=http://h5.test/ali"), ali);
            }
        }
        // The Yunzong WeChat link takes no park, only the redirect target.
        assertTrue(yzRedirect(rpc.getYzAuthLink4Wx("http://h5.test/yz").getData()).startsWith("http://h5.test/yz?open_id=o"));
    }

    @Test
    void authLinksFallBackToPlatformUseParentOfSpecialMerchantAndFailWithoutConfig() {
        // Read from the database because the platform Alipay row may predate this run with a
        // different app id.
        String platformAli = jdbc.queryForObject("SELECT app_id FROM park_alipay WHERE is_platform = 1 LIMIT 1", String.class);
        assertTrue(rpc.getAuthLink4Wx(PARK + "N", "r").getData().contains("appid=wxPLATFORM&"));
        assertTrue(rpc.getAuthLink4Ali(PARK + "N", "r").getData().contains("app_id=" + platformAli + "&"));

        // The special merchant's link carries PARK + 1's app, the app of the row its parent_id
        // points at.
        assertTrue(rpc.getAuthLink4Wx(PARK + "S", "r").getData().contains("appid=wx" + PARK + "1&"));

        // WX_ALI_PAY parks use their own rows only; a park the cloud center does not know has no config
        jdbc.update("INSERT IGNORE INTO cloud_park(park_code, group_pay_type) VALUES (?, '1')", PARK + "W");
        // Park "W" is in group 1 but has no rows of its own and gets code 2006 rather than a
        // platform fallback; an unknown park code gets 2006 as well. INSERT IGNORE lets the row
        // survive reruns.
        assertEquals("2006", rpc.getAuthLink4Wx(PARK + "W").getCode());
        assertEquals("2006", rpc.getAuthLink4Ali(PARK + "W", "r").getCode());
        assertEquals("2006", rpc.getAuthLink4Wx(PARK + "unknown", "r").getCode());
    }

    @Test
    void redpackLinkTakesPlatformAppForModel2AndTheParkAppOtherwise() {
        // With model 2 the red-packet link uses the platform app, with model 1 the park's own app,
        // and with a null model the answer is code 2006.
        assertTrue(rpc.getRedpackAuthLink4Wx(PARK + 5, 2, "http://h5.test/hb").getData().contains("appid=wxPLATFORM&redirect_uri=http://h5.test/hb&"));
        assertTrue(rpc.getRedpackAuthLink4Wx(PARK + 5, 1, "http://h5.test/hb").getData().contains("appid=wx" + PARK + "5&redirect_uri=http://h5.test/hb&"));
        assertEquals("2006", rpc.getRedpackAuthLink4Wx(PARK + 5, null, "r").getCode());
    }

    @Test
    void wxCodeGivesTheOpenIdOnce() {
        String park = PARK + 3;
        // The host is told that this app id and secret exchange code W+RUN for openid o+RUN.
        postControl("/wx/_control/oauth?appid=wx" + park + "&secret=secret&code=W" + RUN + "&openid=o" + RUN);
        assertEquals("o" + RUN, rpc.getWxOpenId("W" + RUN, park).getData());
        // Exchanging the same code again gives code 500, so a code yields its openid only once.
        assertEquals("500", rpc.getWxOpenId("W" + RUN, park).getCode());
    }

    @Test
    void aliCodeGivesTheUserIdOnce() {
        // The host returns a fresh auth code bound to the user id; the second exchange at 150
        // expects code 500.
        String code = postControl("/ali/_control/authcode?user_id=2088" + RUN);
        ObjectResponse<String> answer = rpc.getAliUserId(code, PARK + 4);
        assertEquals("2088" + RUN, answer.getData());
        assertEquals("500", rpc.getAliUserId(code, PARK + 4).getCode());
    }

    @Test
    void callerCredentials() {
        // A pid with a secret returns it; a NULL secret and an unknown pid both give code 404.
        assertEquals("auth-secret", rpc.getSecurityByPid(PID).getData());
        assertEquals("404", rpc.getSecurityByPid(PID + "N").getCode());
        assertEquals("404", rpc.getSecurityByPid(PID + "unknown").getCode());

        assertEquals("ccbkey" + RUN, rpc.getCcbPubKey(PARK + 2).getData());
        assertEquals("404", rpc.getCcbPubKey(PARK + "unknown").getCode());

        PayCenterBaseRequest<Map<String, Object>> request = new PayCenterBaseRequest<>();
        request.setPid(PID);
        request.setServiceName("refund");
        request.setBizContent(Map.of("parkCode", PARK + 1));
        // The signature covers pid, service name and biz content, so it is computed after they are
        // set. Signing with another secret or clearing the service name makes verifySign return
        // false.
        request.setSign(SignTools.getMD5Sign(request, "auth-secret"));
        assertTrue(rpc.verifySign(request));
        request.setSign(SignTools.getMD5Sign(request, "wrong"));
        assertFalse(rpc.verifySign(request));
        request.setServiceName(null);
        assertFalse(rpc.verifySign(request));
    }
}
