// Small stand-in for the edmodo Android-Image-Cropper library (CropImageView), written for this app.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * When the crop window shows its guidelines.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
