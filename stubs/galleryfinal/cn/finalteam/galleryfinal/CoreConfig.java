// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): only the members an Application needs to init it.
package cn.finalteam.galleryfinal;

import android.content.Context;

/** What {@link GalleryFinal#init} is given: {@code new CoreConfig.Builder(context).build()}. */
public class CoreConfig {

    private CoreConfig() {
    }

    public static class Builder {
        /**
         * Only a Context is taken, and then dropped, while the library's builder also takes an
         * image loader and a theme for its picker screens.
         */
        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("CoreConfig needs a Context");
        }

        public CoreConfig build() {
            return new CoreConfig();
        }
    }
}
