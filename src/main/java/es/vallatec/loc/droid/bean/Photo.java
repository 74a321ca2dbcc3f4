/*
 * Serializable record of one photo: a numeric id, the ids of its track, owner and post, and URLs
 * for a small and an original image. All fields are private and start null.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

public class Photo implements Serializable{

    /**
     * Boxed Integer, so a photo without an id keeps null rather than 0. The related ids below are
     * strings instead.
     */
    private Integer id;
    private String idTrack;
    private String urlSmallPhoto;
    private String urlOriginalPhoto;
    private String idOwner;
    private String idPost;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdTrack() {
        return idTrack;
    }

    public void setIdTrack(String idTrack) {
        this.idTrack = idTrack;
    }

    public String getUrlSmallPhoto() {
        return urlSmallPhoto;
    }

    public void setUrlSmallPhoto(String urlSmallPhoto) {
        this.urlSmallPhoto = urlSmallPhoto;
    }

    public String getUrlOriginalPhoto() {
        return urlOriginalPhoto;
    }

    public void setUrlOriginalPhoto(String urlOriginalPhoto) {
        this.urlOriginalPhoto = urlOriginalPhoto;
    }

    public String getIdOwner() {
        return idOwner;
    }

    public void setIdOwner(String idOwner) {
        this.idOwner = idOwner;
    }

    public String getIdPost() {
        return idPost;
    }

    public void setIdPost(String idPost) {
        this.idPost = idPost;
    }
}
