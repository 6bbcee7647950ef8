package alberen.sdk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AlberenSmokeTmpTest {
	@Test
	public void smoke() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkConfig.context = app;
		SdkConfig.publisherId = "pub";
		AlberenAdSDK sdk = new AlberenAdSDK();
		sdk.init2(app);
		assertFalse(sdk.isAdReady2("20372", app, "", "nativeAd"));
		assertFalse(sdk.isAdReady2("20298", app, "", "banner"));
		assertFalse(sdk.isAdReady2("20370", app, "", "mid"));

		Intent intent = new Intent(app, DisplayAds.class).putExtra("zoneId", "20370").putExtra("adLocation", "mid");
		DisplayAds screen = Robolectric.buildActivity(DisplayAds.class, intent).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout container = new LinearLayout(host);
		container.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		host.setContentView(container);
		new DisplayAds().displayCustomView(host, container, "banner", "20298");
		new DisplayAds().displayCustomView(host, container, "nativeAd", "20300");
		Thread.sleep(1500);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, container.getChildCount());

		InAppBrowser browser = Robolectric.buildActivity(InAppBrowser.class,
				new Intent(app, InAppBrowser.class).putExtra("URL", "about:blank")).setup().get();
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class).putExtra("xTime", "1")).setup();
		new com.alberen.AlberenReceiver().onReceive(app, new Intent("android.intent.action.PHONE_STATE"));
		new com.alberen.ReceiverScreen().onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED", android.net.Uri.parse("package:x.y")));
		Thread.sleep(3000);
	}
}
