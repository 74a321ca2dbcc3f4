/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package es.vallatec.loc.droid.componets;

public interface SetLinePaint {

}
