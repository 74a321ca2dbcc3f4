/*
 * Holds one post: its own id, key and idPadre, the author and creator, the wall owner, a date, an
 * update type and operation, text, two photo URLs, a reply count and a paging flag. The values are
 * package-private fields exposed through getters and setters, and the class is Serializable, so
 * every field it holds is written with it.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

public class Post implements Serializable {
 String id;
 String autor;
 String creador;
 String propietarioMuro;
 String idPadre;
 /**
  * The date is kept as text. Nothing here parses it, so its format is whatever the caller stores.
  */
 String fecha;
 String LinkAutor;
 String autorImage;
 String tipoActualidad;
 String tipoActualidadOperacion;
 String actualidad;
 /**
  * urlPhotoPost and urlPhoto, declared further down, are separate fields, each with its own getter
  * and setter.
  */
 String urlPhotoPost;
 /**
  * A primitive boolean, so it reads false until set.
  */
 boolean paginator;
 String texto;
 /**
  * idKey is stored separately from id, and neither setter changes the other.
  */
 String idKey;
 /**
  * A primitive int, so an unset reply count reads 0 rather than null.
  */
 int numRespuestas;



    public String getActualidad() {
        return actualidad;
    }

    public void setActualidad(String actualidad) {
        this.actualidad = actualidad;
    }

    public String getCreador() {
        return creador;
    }

    public void setCreador(String creador) {
        this.creador = creador;
    }

    /**
     * This is an ordinary field even though it is declared between methods.
     */
    String urlPhoto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdKey() {
        return idKey;
    }

    public void setIdKey(String idKey) {
        this.idKey = idKey;
    }

    public int getNumRespuestas() {
        return numRespuestas;
    }

    public void setNumRespuestas(int numRespuestas) {
        this.numRespuestas = numRespuestas;
    }

    public String getIdPadre() {
        return idPadre;
    }

    public void setIdPadre(String idPadre) {
        this.idPadre = idPadre;
    }

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    public String getPropietarioMuro() {
        return propietarioMuro;
    }

    public void setPropietarioMuro(String propietarioMuro) {
        this.propietarioMuro = propietarioMuro;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getTipoActualidad() {
        return tipoActualidad;
    }

    public void setTipoActualidad(String tipoActualidad) {
        this.tipoActualidad = tipoActualidad;
    }

    public String getTipoActualidadOperacion() {
        return tipoActualidadOperacion;
    }

    public void setTipoActualidadOperacion(String tipoActualidadOperacion) {
        this.tipoActualidadOperacion = tipoActualidadOperacion;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getLinkAutor() {
        return LinkAutor;
    }

    public void setLinkAutor(String linkAutor) {
        // The assignment needs no "this." because the parameter name differs from the capitalised
        // field name in case.
        LinkAutor = linkAutor;
    }

    public String getAutor() {
        return autor;
    }

    public void setAutor(String autor) {
        this.autor = autor;
    }

    public String getAutorImage() {
        return autorImage;
    }

    public void setAutorImage(String autorImage) {
        this.autorImage = autorImage;
    }

    public boolean isPaginator() {
        return paginator;
    }

    public void setPaginator(boolean paginator) {
        this.paginator = paginator;
    }

    public String getUrlPhotoPost() {
        return urlPhotoPost;
    }

    public void setUrlPhotoPost(String urlPhotoPost) {
        this.urlPhotoPost = urlPhotoPost;
    }
}
