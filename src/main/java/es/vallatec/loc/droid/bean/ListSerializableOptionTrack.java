/*
 * Serializable holder for a list of OptionsTrack entries. The setter keeps the caller's list
 * reference, so later changes show through the getter.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.List;

public class ListSerializableOptionTrack implements Serializable{

    List<OptionsTrack> listaOptionsTracks;

    public List<OptionsTrack> getListaOptionsTracks() {
        return listaOptionsTracks;
    }

    public void setListaOptionsTracks(List<OptionsTrack> listaOptionsTracks) {
        this.listaOptionsTracks = listaOptionsTracks;
    }
}
