/*
 * Wraps a raw, untyped List in a Serializable holder. Serializing succeeds only if the list and
 * every element in it are serializable.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.List;

public class ListSerializable implements Serializable{

    List listSerializable;

    public List getListSerializable() {
        return listSerializable;
    }

    public void setListSerializable(List listSerializable) {
        this.listSerializable = listSerializable;
    }
}
