/*
 * Pairs an ImageView with a Bitmap, both given to the constructor, so the two can be passed along
 * as one object. Either can be replaced later through its setter.
 */
package es.vallatec.loc.droid.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.Serializable;

public class PhotoLoader implements Serializable {


	ImageView imageViewProcess;

    public PhotoLoader(ImageView imageView, Bitmap loadedImage) {
        this.imageViewProcess = imageView;
        this.loadedImageProcess = loadedImage;
    }
    /**
     * Although it is declared after the constructor, this is an ordinary instance field, and the
     * constructor assigns it.
     */
    Bitmap loadedImageProcess;

    public ImageView getImageViewProcess() {
        return imageViewProcess;
    }

    public void setImageViewProcess(ImageView imageViewProcess) {
        this.imageViewProcess = imageViewProcess;
    }

    public Bitmap getLoadedImageProcess() {
        return loadedImageProcess;
    }

    public void setLoadedImageProcess(Bitmap loadedImageProcess) {
        this.loadedImageProcess = loadedImageProcess;
    }
}
