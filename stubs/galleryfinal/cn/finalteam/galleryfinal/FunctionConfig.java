// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): only the members this app calls.
package cn.finalteam.galleryfinal;

/** What a crop may do: {@link GalleryFinal#openCrop} crops to a centred square when crop and square are on. */
public class FunctionConfig {

    private final boolean enableEdit; // editing needs a user: nothing here does it
    private final boolean enableCrop;
    private final boolean cropSquare;

    private FunctionConfig(Builder builder) {
        enableEdit = builder.enableEdit;
        enableCrop = builder.enableCrop;
        cropSquare = builder.cropSquare;
    }

    public boolean isEnableCrop() {
        return enableCrop;
    }

    public boolean isCropSquare() {
        return cropSquare;
    }

    public static class Builder {
        private boolean enableEdit;
        private boolean enableCrop;
        private boolean cropSquare;

        public Builder setEnableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            this.enableCrop = enableCrop;
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            this.cropSquare = cropSquare;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
