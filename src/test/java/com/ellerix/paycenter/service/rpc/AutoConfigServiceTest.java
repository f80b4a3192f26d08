/*
 * Drives autoConfigService over RPC. Yunzong onboarding creates a park_yz row through the host at
 * standin.url and answers with an open-pay link. Status and link lookups then read that row, and a
 * second create for the same mch id is refused. WeChat auto-config keeps a single sub-merchant
 * park_weixin row per park, overwritten by later calls, with the platform row's parent. Parks come
 * from park(), which inserts with INSERT IGNORE and returns the id, so reruns reuse the row.
 */
package com.ellerix.paycenter.service.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.RpcClient;
import com.ellerix.paycenter.api.IAutoConfigService;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/** autoConfigService over RPC: Yunzong onboarding against the stand-in Yunzong host, and the WeChat sub-merchant row. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AutoConfigServiceTest {

    /**
     * Suffix of nanoTime mod 100000 so each run works on its own park codes.
     */
    private static final String PARK = "ACT" + System.nanoTime() % 100000;

    @Autowired
    private JdbcTemplate jdbc;
    @Value("${standin.url}")
    private String standin;
    @LocalServerPort
    private int port;

    private IAutoConfigService rpc;

    @BeforeEach
    void setUp() {
        rpc = RpcClient.of(port, "autoConfigService", IAutoConfigService.class);
    }

    /**
     * Ensures a cloud_park row exists for the code and returns its id, the key the service takes
     * in place of the park code.
     */
    private int park(String code) {
        jdbc.update("INSERT IGNORE INTO cloud_park(park_code, park_name, total_park, park_type) VALUES (?, 'auto config test', 20, 1)", code);
        return jdbc.queryForObject("SELECT id FROM cloud_park WHERE park_code = ?", Integer.class, code);
    }

    @Test
    void yunzongOnboardingCreatesTheParkThenGivesItsLinkAndStatus() {
        int parkId = park(PARK + "Y");
        Map<String, Object> params = new HashMap<>();
        params.put("parkAddressCode", "330000,330100,330106");
        params.put("parkAddress", "文三路 1 号");
        params.put("linkName", "张三");
        params.put("linkPhone", "13800000000");

        // The raw ObjectResponse is used because only the code and the link string in data are
        // checked.
        ObjectResponse created = rpc.createPark4Yz(parkId, params);
        assertEquals("200", created.getCode());
        // The onboarding row is read back to get the merchant id that the expected link and notify
        // URL are built from.
        Map<String, Object> parkYz = jdbc.queryForMap("SELECT park_id, mch_id, notify_url FROM park_yz WHERE park_code = ?", PARK + "Y");
        assertEquals(parkId, parkYz.get("park_id"));
        // The notify URL is the standin.url host plus /rmps/notify, so it follows the configured
        // host.
        assertEquals(standin + "/rmps/notify", parkYz.get("notify_url"));
        // The expected link is the host's open-pay path plus the mch_id stored in park_yz; create
        // and getLink4Yz must both give this value.
        String link = standin + "/yz/openpay/" + parkYz.get("mch_id");
        assertEquals(link, created.getData());

        assertEquals(link, rpc.getLink4Yz(parkId).getData());
        Map<String, String> status = rpc.queryYzStatus(parkId).getData();
        // A freshly onboarded park is expected to report account_state UNSIGNED.
        assertEquals("UNSIGNED", status.get("account_state"));

        params.put("mchId", parkYz.get("mch_id"));
        // Passing the mchId of an existing onboarding gives 405, and a park with no park_yz row
        // gives 404 from getLink4Yz.
        assertEquals("405", rpc.createPark4Yz(parkId, params).getCode());
        assertEquals("404", rpc.getLink4Yz(park(PARK + "N")).getCode());
    }

    @Test
    void wxSubMerchantRowIsInsertedThenUpdated() {
        // Makes sure a platform WeChat row exists, whose parent_id is the value the park's new row
        // must copy.
        AuthorizationServiceTest.platformWx(jdbc);
        Integer parentId = jdbc.queryForObject("SELECT parent_id FROM park_weixin WHERE is_platform = 1 LIMIT 1", Integer.class);
        int parkId = park(PARK + "W");

        // Two calls for the same park: the count of 1 shows the second updated the row instead of
        // adding one, and sub_mch_id holds the later value SUB2.
        assertEquals("200", rpc.autoConfig4Wx("SUB1", parkId).getCode());
        assertEquals("200", rpc.autoConfig4Wx("SUB2", parkId).getCode());
        Map<String, Object> row = jdbc.queryForMap("SELECT COUNT(*) n, MAX(sub_mch_id) sub, MAX(sign_type) type, MAX(parent_id) parent FROM park_weixin WHERE park_code = ?", PARK + "W");
        assertEquals(1L, ((Number) row.get("n")).longValue());
        assertEquals("SUB2", row.get("sub"));
        assertEquals(2, row.get("type"));
        assertEquals(parentId, row.get("parent"));

        // a park the cloud center does not know: its failed lookup is the answer
        assertEquals("404", rpc.autoConfig4Wx("SUB3", -1).getCode());
    }
}
