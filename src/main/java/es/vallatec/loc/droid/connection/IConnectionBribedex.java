package es.vallatec.loc.droid.connection;

/**
 * Interface que define los servicios de conexión.
 */
public interface IConnectionBribedex {

}
