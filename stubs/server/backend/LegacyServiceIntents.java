// Device part that Robolectric lacks (see Host): a device lets an app that targets an SDK below 21 (this one
// targets 19) start and stop services by an implicit intent, as EcouteFragment does with PlayerService's action;
// the system only logs a warning. Robolectric's ContextImpl refuses every implicit service intent.
// A shadow: given with @Config(shadows = LegacyServiceIntents.class) or in robolectric.properties.
package backend;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LegacyServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, a device also refuses implicit service intents, so only then is
			// Robolectric's check kept.
			super.validateServiceIntent(service);
		}
	}
}
