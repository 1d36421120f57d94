/*
 * Checks how AdPageHelper builds offer-wall links and their keycodes, and that openAdPage rejects
 * bad configs before starting XWWebActivity. setUp fixes appId 28761 and the secret so each
 * expected keycode can be rebuilt here.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import app.util.AppConfig;
import app.util.AppUtils;
import com.cf.games.channel.xw.page.XWWebActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPageHelperTest {
    /**
     * The androidosv parameter and the keys both use the SDK level that Robolectric runs at.
     */
    private static final String OSV = String.valueOf(Build.VERSION.SDK_INT);

    @Before
    public void setUp() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
        AppConfig.setAppId("28761");
        AppConfig.setAppSecret("secret");
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x keeps leading zeros, giving 32 lower-case hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void listLinkCarriesEveryParameterAndTheTypeKey() throws Exception {
        AdConfig config = new AdConfig.ConfigBuilder("sign").setMsaoaId("oa").build();
        // The list key is built in this order: appId, deviceId, msaoaId, OS version, "2", appSign,
        // then the secret.
        String key = md5("28761" + "dev" + "oa" + OSV + "2" + "sign" + "secret");
        assertEquals(AdConfig.ConfigBuilder.DEFAULT_LIST_LINK + "ptype=2&deviceid=dev&appid=28761&msaoaid=oa&androidosv=" + OSV
                + "&appsign=sign&keycode=" + key + "&xwversion=2", AdPageHelper.buildAdLink(config, "dev"));
    }

    @Test
    public void detailLinksCarryTheAdvertIdAndItsKey() throws Exception {
        // The detail key uses a different order: "2" first, then deviceId, the unset msaoaId as an
        // empty string, OS version, appId, appSign, advertId and the secret.
        String key = md5("2" + "dev" + "" + OSV + "28761" + "sign" + "7960" + "secret");
        String tail = "ptype=2&adid=7960&deviceid=dev&appid=28761&msaoaid=&androidosv=" + OSV + "&appsign=sign&keycode=" + key + "&xwversion=2";
        AdConfig.ConfigBuilder builder = new AdConfig.ConfigBuilder("sign").setAdvertId("7960");
        // The builder is reused, and each setAdType before build changes only the base URL, so
        // types 1 and 2 share one tail.
        assertEquals(AdConfig.ConfigBuilder.DEFAULT_CPL_PLUS_URL + tail, AdPageHelper.buildAdLink(builder.setAdType(1).build(), "dev"));
        assertEquals(AdConfig.ConfigBuilder.DEFAULT_STRATEGY_URL + tail, AdPageHelper.buildAdLink(builder.setAdType(2).build(), "dev"));
    }

    @Test
    public void otherTypesAndLinksThatAlreadyHaveParameters() {
        AdConfig daily = new AdConfig.ConfigBuilder("sign").setAdType(3).setAdvertId("7960").build();
        // A null deviceId becomes an empty deviceid value; split keeps only the part before
        // &appid.
        assertEquals(AdConfig.ConfigBuilder.DEFAULT_DAILY_BONUS_URL + "ptype=2&deviceid=",
                AdPageHelper.buildAdLink(daily, null).split("&appid")[0]);
        AdConfig own = new AdConfig.ConfigBuilder("sign").build();
        AdConfig.setListLinkName(own, "https://list.example/page?from=app");
        // A custom link that already has a query string gets ptype joined with &.
        assertEquals("https://list.example/page?from=app&ptype=2", AdPageHelper.buildAdLink(own, "d").split("&deviceid")[0]);
    }

    @Test
    public void openAdPageChecksItsConfigThenOpensThePage() {
        try {
            AdPageHelper.openAdPage(new AdConfig.ConfigBuilder("sign").setAdType(1).build());
            fail("a detail ad type needs an advertId");
        } catch (IllegalArgumentException expected) {
        }
        // An empty appId is refused too, and it is restored so the last call can succeed.
        AppConfig.setAppId("");
        try {
            AdPageHelper.openAdPage(new AdConfig.ConfigBuilder("sign").build());
            fail("an empty appId is refused");
        } catch (IllegalArgumentException expected) {
        }
        AppConfig.setAppId("28761");
        AdPageHelper.openAdPage(new AdConfig.ConfigBuilder("sign").setAdType(1).setAdvertId("7960").build());
        // The started Intent is read from the shadow Application, which records it without
        // launching anything.
        assertEquals(XWWebActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
