/*
 * Plain holder for an image's link, source and title strings, all null until set. It does not
 * implement Serializable, so it cannot go through Java serialization directly.
 */
package es.vallatec.loc.droid.bean;

public class Image {

    String linkImage;
    String srcImage;
    String titleImage;

    public String getLinkImage() {
        return linkImage;
    }

    public void setLinkImage(String linkImage) {
        this.linkImage = linkImage;
    }

    public String getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }
}
