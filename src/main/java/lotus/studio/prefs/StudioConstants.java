/*
 * Single list of theme asset folders; a theme's position indexes it.
 */
package lotus.studio.prefs;

public class StudioConstants {

    /**
     * Asset folders of the clock themes, in the order the theme grid shows them.
     */
    public static final String[] clockPaths = {"themes/theme1", "themes/theme2"};
}
