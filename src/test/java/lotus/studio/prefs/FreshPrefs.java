/*
 * Clears the cached singletons of AppPrefs and AdPrefs.
 */
package lotus.studio.prefs;

/**
 * Robolectric gives every test a new application, while static fields live on: the preference
 * singletons are dropped before each test so that they bind to that test's application.
 */
public class FreshPrefs {

    public static void reset() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{AppPrefs.class, AdPrefs.class}) {
            // The field is looked up by the name instance, so renaming it fails here with
            // NoSuchFieldException; the target is null because the field is static.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
