/*
 * Answers Resources.getBoolean for every resource through the real implementation, except the
 * framework's config_defaultInTouchMode, which reads false once its id has been found.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The TV's part: a TV's framework sets config_defaultInTouchMode to false, so a view that is not
 * yet attached (e.g. in onCreate) takes focus from requestFocus. Robolectric's framework values
 * are a phone's (true). Use with {@code @Config(shadows = TvResources.class)}.
 */
@Implements(Resources.class)
public class TvResources extends ShadowResources {
	private static int defaultInTouchMode;

	@RealObject
	private Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		// The id is looked up once and kept in a static; getIdentifier gives 0 when no such
		// resource exists, and then the lookup is repeated on every call.
		if (defaultInTouchMode == 0) {
			defaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
		}
		return id != defaultInTouchMode && reflector(ResourcesReflector.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
