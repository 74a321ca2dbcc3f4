/*
 * Declares an empty class with no fields or methods.
 */
package es.vallatec.loc.droid.activity;

public class CuentaActivity {
}
